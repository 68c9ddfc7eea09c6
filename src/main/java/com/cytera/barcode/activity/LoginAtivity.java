/*
 * Runs the login screen: it loads the company list into a spinner, signs the user in, fetches that
 * user's menus, then opens the menu screen. Each background step follows the same pattern. An
 * index reaches async on a worker thread, the matching ...Async method fills the shared sbError,
 * sbValues and wsData, and a MainEvent with the same index is posted. main then runs the matching
 * ...Main method on the UI thread, which reads that shared state. Login is chained: LOGIN_INDEX
 * queues MENU_INDEX only after success, and the menu step ends in next().
 */
package com.cytera.barcode.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.Company;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.LoginUser;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.CompanyAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.LoginToConfigToLoginEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.EventIndex;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.NewWsUtil;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.util.WebServices;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.RxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func1;

/**
 * 用户登录界面
 */
public class LoginAtivity extends RxActivity {
    /**
     * 登录公司的布局
     */
    private LinearLayout loginCompanyLayout;
    /**
     * 登录界面跳转配置界面button
     */
    private Button btnConfig;
    /**
     * 用户进行登录的button
     */
    private Button btnLogin;
    /**
     * 用户编号的edittext
     */
    private EditText etLoginUserNo;
    /**
     * 用户密码点edittext
     */
    private EditText etLoginPwd;
    /**
     * 提示信息
     */
    private TextView tvLoginMessage;
    /**
     * 漂亮进度对话框
     */
    private LoadProgressDialog dialog;
    /**
     * 错误信息
     */
    private StringBuffer sbError;
    /**
     * 通过webservice方法获取的基础数据
     */
    private WsData wsData = null;
    /**
     * 返回的数据
     */
    private StringBuffer sbValues;
    /**
     * 用户编号
     */
    private String userNo;
    /**
     * 密码
     */
    private String pwd = null;
    /**
     * 登录的用户
     */
    private LoginUser loginUser;
    /**
     * 本地数据库插入标志
     */
    private boolean isInsertOk = true;
    /**
     * 用户获取的菜单
     */
    private List<AppLocalMenu> listMenu;
    /**
     * 登录界面公司配置的spinner
     */
    private Spinner spLoginCompany;
    /**
     * 公司集合
     */
    private List<Company> companyList;
    /**
     * 公司集合的适配器
     */
    private CompanyAdapter companyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        OtherUtil.registerEvent(this);
        findView();
        init();
        // Both fields must be non-empty before the request starts. An empty user number is
        // reported first, so with both fields blank only that toast shows.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNo = etLoginUserNo.getText() + "";
                pwd = etLoginPwd.getText() + "";
                if (userNo.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_no_input_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                if (pwd.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.password_input_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog stays up across the whole login chain: LOGIN_INDEX, then MENU_INDEX,
                // which dismisses it unless an error stops the chain first.
                OtherUtil.showLoadDialog(dialog);
                // The LoginAtivity.class passed here is what the getClass() checks in async and
                // main compare against, so other screens' events with the same index are ignored.
                WsUtil.toAsync(EventIndex.LOGIN_INDEX, LoginAtivity.class,null);
            }
        });
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginAtivity.this, ConfigActivity.class);
                // Nothing reads this request code here. The company list is reloaded when a
                // LoginToConfigToLoginEvent arrives, through fromToConfig.
                startActivityForResult(intent, 0);
            }
        });
        spLoginCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Persists the chosen company's id and name locally under "company_id" and
                // "company_name". getCompanyMain later compares rows against the saved company id
                // to restore this choice.
                Company company = companyList.get(position);
                DMLDBHelper.saveData(company.ICOMPANYID, "company_id", getApplicationContext());
                DMLDBHelper.saveData(company.SCOMPANYNAME, "company_name", getApplicationContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etLoginUserNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the user number field asks the server which company belongs to that
                // user, so the spinner can be preselected before login.
                if (!hasFocus) {
                    OtherUtil.showLoadDialog(dialog);
                    NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(LoginAtivity.this, "").
                            map(new Func1<String, HsWebInfo>() {
                                @Override
                                public HsWebInfo call(String o) {
                                    // The request string always starts with sUserNo.
                                    // ",sMacAddr=<device number>" is appended only when
                                    // spappCompanyList's parameter list has a parameter named
                                    // "smacaddr". For user "A01" with that parameter, this gives
                                    // "sUserNo=A01,sMacAddr=…".
                                    List<ProcedureParam> listPp = OtherUtil.getProcedureBySql("spappCompanyList", getApplicationContext());
                                    String paraStr = "sUserNo=" + etLoginUserNo.getText().toString();
                                    for (ProcedureParam procedureParam : listPp) {
                                        switch (procedureParam.NAME) {
                                            case "smacaddr":
                                                paraStr += ",sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    return NewRxjavaWebUtils.getJsonData(getApplicationContext(),"spappCompanyList", paraStr, Company.class.getName(), true, false, "");
                                }
                            }), LoginAtivity.this, dialog, null, new SimpleHsWeb() {
                        @Override
                        public void success(HsWebInfo hsWebInfo) {
                            List<WsEntity> list = hsWebInfo.wsData.LISTWSDATA;
                            // Only the first returned company is used. An empty result, or a
                            // company id missing from companyList, leaves the current spinner
                            // selection unchanged.
                            if (list.isEmpty()) return;
                            Company company = (Company) list.get(0);
                            int index = -1;
                            for (int i = 0; i < companyList.size(); i++) {
                                Company c = companyList.get(i);
                                if (c.ICOMPANYID.equals(company.ICOMPANYID)) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index == -1) return;
                            // Matching is by exact ICOMPANYID equality, unlike the
                            // case-insensitive match in getCompanyMain.
                            companyAdapter.notifyDataSetChanged();
                            spLoginCompany.setSelection(index, true);
                        }
                    });
                }
            }
        });
        // The dialog is dismissed in main when the COMPANY_INDEX result comes back.
        OtherUtil.showLoadDialog(dialog);
        // COMPANY_INDEX loads the company list when the screen opens.
        WsUtil.toAsync(EventIndex.COMPANY_INDEX, getClass(),null);
    }

    private void findView() {
        btnConfig = (Button) findViewById(R.id.btnConfig);
        etLoginUserNo = (EditText) findViewById(R.id.etLoginUserNo);
        etLoginPwd = (EditText) findViewById(R.id.etLoginPwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvLoginMessage = (TextView) findViewById(R.id.tvLoginMessage);
        loginCompanyLayout = (LinearLayout) findViewById(R.id.loginCompanyLayout);
        spLoginCompany = (Spinner) findViewById(R.id.spLoginCompany);
    }

    private void init() {
        companyList = new ArrayList<>();
        dialog = new LoadProgressDialog(this);
        sbError = new StringBuffer();
        sbValues = new StringBuffer();
        listMenu = new ArrayList<>();
        // Prefills the user number that next() saved under "user_no" on the last successful login.
        etLoginUserNo.setText(DMLDBHelper.getData("user_no", getApplicationContext()));
        companyAdapter = new CompanyAdapter(getApplicationContext(), companyList);
        spLoginCompany.setAdapter(companyAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {
        // Events meant for other activity classes are dropped, because every screen shares the
        // same bus and index values.
        if (mainEvent.aClass != getClass()) return;
        switch (mainEvent.index) {
            case EventIndex.LOGIN_INDEX:
                loginMain();
                // On a successful login the dialog stays open, because loginMain has just queued
                // the menu step, which dismisses it.
                if (!sbError.toString().isEmpty()) OtherUtil.dismissLoadDialog(dialog);
                break;
            case EventIndex.MENU_INDEX:
                getMenuMain();
                OtherUtil.dismissLoadDialog(dialog);
                break;
            case EventIndex.COMPANY_INDEX:
                getCompanyMain();
                // The company row is hidden when the error equals the net_not_error text or when
                // no companies were loaded. The error itself is still shown below.
                if (sbError.toString().equalsIgnoreCase(getString(R.string.net_not_error)) || companyList.size() == 0)
                    loginCompanyLayout.setVisibility(View.GONE);
                OtherUtil.dismissLoadDialog(dialog);
                break;
            default:
                break;
        }
        // Any error left by the step that just ran is shown in tvLoginMessage. It covers all three
        // indices, so it runs after the switch.
        if (!sbError.toString().isEmpty()) {
            tvLoginMessage.setText(sbError.toString());
            tvLoginMessage.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {
        if (asyncEvent.aClass != getClass()) return;
        // The MainEvent is built before the work and posted whether or not the step failed, so
        // error handling always happens on the main side.
        MainEvent mainEvent = new MainEvent();
        mainEvent.aClass = getClass();
        mainEvent.index = asyncEvent.index;
        switch (asyncEvent.index) {
            case EventIndex.LOGIN_INDEX:
                loginAsync();
                break;
            case EventIndex.MENU_INDEX:
                getMenuAsync();
                break;
            case EventIndex.COMPANY_INDEX:
                getCompanyAsync();
                break;
            default:
                break;
        }
        EventBus.getDefault().post(mainEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromToConfig(LoginToConfigToLoginEvent loginToConfigToLoginEvent) {
        // Shows the dialog and reloads the company list; the COMPANY_INDEX branch in main
        // dismisses the dialog again.
        OtherUtil.showLoadDialog(dialog);
        WsUtil.toAsync(EventIndex.COMPANY_INDEX, getClass(),null);
    }

    /**
     * 主线程运行之后异步线程进行用户登录
     */
    private void loginAsync() {
        // Clearing wsData and both buffers first keeps data from an earlier attempt from reaching
        // loginMain.
        wsData = null;
        WsUtil.clearSb(sbError, sbValues);
        String serviceName = "UserLogin";
        Map<String, String> mapParameter = new HashMap<>();
        WebServices webServices = new WebServices(getApplicationContext());
        // The backend type comes from the local "wsType" setting, which defaults to "IIS". For
        // "Python", the call goes through GetJsonData with procedure spappUserLogin and one string
        // such as "sUserNo=A01,sPassword=123". Otherwise UserLogin gets the two values as separate
        // parameters.
        if (DMLDBHelper.getData("wsType", getApplicationContext(), "IIS").equals("Python")) {
            serviceName = "GetJsonData";
            mapParameter.put("str", "spappUserLogin");
            mapParameter.put("sParaStr", "sUserNo=" + userNo + ",sPassword=" + pwd);
        } else {
            mapParameter.put("sUserNo", userNo);
            mapParameter.put("sPassword", pwd);
        }
        sbValues.append(webServices.getData(serviceName, mapParameter, getApplicationContext(), getString(R.string.login_error)));
        // Errors in the raw response are checked first. wsData is parsed only when none are found,
        // so on error wsData stays null.
        sbError.append(NewWsUtil.getErrorFromWs(getApplicationContext(), sbValues.toString(), getString(R.string.login_error)));
        if (sbError.toString().isEmpty()) wsData = JSONEntity.GetWsData(sbValues.toString(), LoginUser.class.getName());// 转为json实体类
    }

    /**
     * 主线程中录入登录信息后获取菜单
     */
    private void loginMain() {
        // An error from the async half means wsData may be null, so this return must come before
        // any use of wsData.
        if (!sbError.toString().isEmpty()) return;
        // This second check runs on the parsed data, covering failures that only show after
        // parsing.
        sbError.append(WsUtil.getErrorFromWs(wsData, false, false, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;
        // The first returned row is taken as the signed-in user. next() reads its SUSERNAME.
        loginUser = (LoginUser) wsData.LISTWSDATA.get(0);
        // Starts the menu step while the dialog from the login click is still showing.
        WsUtil.toAsync(EventIndex.MENU_INDEX, getClass(),null);
    }

    /**
     * 异步线程获取菜单信息
     */
    private void getMenuAsync() {
        // Resets the menu list and error text. sbValues is not used by this step, because the raw
        // reply is held in strWS.
        listMenu.clear();
        WsUtil.clearSb(sbError);
        wsData = null;
        // Menus are requested per device number and user number, with update_menu_error as the
        // failure text.
        String strWS = WsUtil.getJsonData("spceBarcodeGetMenuConfig", "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + ",sUserNo=" + userNo,
                getApplicationContext(), getString(R.string.update_menu_error));
        sbError.append(WsUtil.getErrorFromWs(strWS, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;
        wsData = JSONEntity.GetWsData(strWS, AppLocalMenu.class.getName());
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;
        List<WsEntity> listWsEntityMenu = wsData.LISTWSDATA;
        // The stored menus for this user are deleted before the fresh rows are inserted, so the
        // local table holds only the latest server list. listMenu gets the same rows in the same
        // order.
        DMLDBHelper.deleteAppLocalMenu(OtherUtil.getDb(getApplicationContext()), userNo);
        for (int i = 0; i < listWsEntityMenu.size(); i++) {
            AppLocalMenu appLocalMenu = (AppLocalMenu) listWsEntityMenu.get(i);
            DMLDBHelper.insertToAppLocalMenu(OtherUtil.getDb(getApplicationContext()), null, appLocalMenu, userNo);
            listMenu.add(appLocalMenu);
        }
    }

    private void getMenuMain() {
        // Runs on the main thread, where starting the next activity and finishing this one are
        // done.
        next();
    }

    /**
     * 异步线程获取公司列表
     */
    private void getCompanyAsync() {
        WsUtil.clearSb(sbValues, sbError); // 清空上次错误信息
        wsData = null; // 重置结构数据
        // An empty parameter string requests every company, unlike the per-user query in the focus
        // listener.
        sbValues.append(WsUtil.getJsonData("spappCompanyList", "", getApplicationContext(), getString(R.string.success_to_login))); // 获取公司列表数据
        sbError.append(WsUtil.getErrorFromWs(sbValues.toString(), getApplicationContext())); // 取回返回值，判断出错
        if (sbError.toString().isEmpty()) wsData = JSONEntity.GetWsData(sbValues.toString(), Company.class.getName()); // 转为json实体类
    }

    /**
     * 主线程中遍历公司列表，增加到spinner中
     */
    private void getCompanyMain() {
        // The spinner's list is emptied here on the main thread, where the spinner reads it.
        companyList.clear(); // 每次刷新时候先清空重新来取
        // On error the list stays empty, which makes main hide the company layout.
        if (!sbError.toString().isEmpty()) return;
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;
        int position = -1;
        List<WsEntity> listWsEntityCompany = wsData.LISTWSDATA; // 取回实体类
        for (int i = 0; i < listWsEntityCompany.size(); i++) {
            Company company = (Company) listWsEntityCompany.get(i);
            companyList.add(company);
            // Remembers the row whose id matches the saved company id, ignoring case. If several
            // rows match, the last one wins.
            if (company.ICOMPANYID.equalsIgnoreCase(OtherUtil.getCompanyId(getApplicationContext())))
                position = i;
        }
        // The adapter is notified before setSelection, so the spinner already has the new rows
        // when the position is applied.
        companyAdapter.notifyDataSetChanged();
        // Without a match, the spinner keeps the adapter's default position.
        if (position != -1) spLoginCompany.setSelection(position, true);
    }

    /**
     * 跳转到菜单选择界面前准备数据
     */
    private void next() {
        // loginUser is always set here, because MENU_INDEX is only queued by loginMain after it
        // assigns loginUser.
        HsData.userNo = userNo;
        HsData.userName = loginUser.SUSERNAME;
        DMLDBHelper.saveData(userNo, "user_no", getApplicationContext());
        DMLDBHelper.saveData(loginUser.SUSERNAME, "user_name", getApplicationContext());
        // Saves "is_login_out" as "false", marking that a user is now signed in.
        DMLDBHelper.saveData("false", "is_login_out", getApplicationContext());
        Intent intent = new Intent(LoginAtivity.this, MenuAcitivity.class);
        // listMenu was created as an ArrayList in init, so the cast to Serializable holds.
        intent.putExtra("list_menu", (Serializable) listMenu);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the menu screen
        // does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this destroyed instance, including results of
        // requests still in flight.
        OtherUtil.unregisterEvent(this);
    }

    /**
     * 使用默认配置，不随系统字体设置变化
     * @return
     */
    @Override
    public Resources getResources() {
        // Each call resets the shared Resources to a fresh default Configuration, so any scaling
        // the system applied is undone before every lookup.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
