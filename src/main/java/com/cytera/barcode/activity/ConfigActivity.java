/*
 * Lets the user set the server address, choose the web-service type and the interface language,
 * and then confirms that the device is registered before moving on to login. Pressing OK saves the
 * address and compares a locally stored applyNo/registerNo pair with values derived from the
 * device number. If they do not match, it asks the server. Each server step is a pair of EventBus
 * events: an async handler makes the blocking call and fills sbError and data, then posts a
 * main-thread event whose handler reads them. When the server has no valid record, the code clears
 * it, fetches the project and registers online; if that fails, it asks for a code typed by hand.
 */
package com.cytera.barcode.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.ProjectData;
import com.cytera.barcode.Entity.Register;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.barcodeInterface.PopInputTextListener;
import com.cytera.barcode.event.ConfigAsyncEvent;
import com.cytera.barcode.event.ConfigMainEvent;
import com.cytera.barcode.event.LoginToConfigToLoginEvent;
import com.cytera.barcode.listener.BarcodeWsInfo;
import com.cytera.barcode.listener.SelectListener;
import com.cytera.barcode.listener.WsQuestListener;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsApplication;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.LanguageSetting;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.NewWsUtil;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.util.WebServices;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function：配置服务器IP、判断注册码
 */
public class ConfigActivity extends RxFragmentActivity implements View.OnClickListener {

    private Button btnConfigOk;
    private Button btnConfigClear;
    private Button btnConfigCancel;
    private EditText etConfigIp;

    private RadioButton rdConfigLanguageChinese;
    private RadioButton rdConfigLanguageEnglish;
    private RadioGroup rdgConfigLanguage;

    private LoadProgressDialog dialog;

    //提示错误的弹框和TextView
    private LinearLayout messageLayout;
    private TextView tvConfigMessage;

    //注册时弹出的警告框
    private AlertDialog.Builder builder;
    /**
     * Error text shared by the two halves of each task: the background step writes it, and the
     * main-thread step reads, shows and clears it. An empty buffer means no error so far.
     */
    private StringBuffer sbError = null;
    //设备申请码
    private String applyNo = "";
    //注册返回码
    private String registerNo = "";
    /**
     * Task ids carried in both ConfigAsyncEvent and ConfigMainEvent, so the main-thread handler
     * knows which background step just finished.
     */
    private final int CHECK_REGISTER_TASK = 1;
    private final int CLEAR_REGISTER_TASK = 2;
    /**
     * Set from the launching intent; the language radio group is visible only when it is true.
     */
    private boolean isShowLanguage = false;

    /**
     * Parsed server reply left by checkAsync or clearRegisterAsync for the matching main-thread
     * step; each background step overwrites it before its main step reads it.
     */
    private WsData data;

    private TextView tvWSType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        OtherUtil.registerEvent(this);
        // findView must run before init and onClick, because both use the views it looks up.
        findView();
        init();
        onClick();

        // Passes the stored language, lower-cased, together with both radio buttons so the current
        // choice can be shown.
        LanguageSetting.changeLanguage(rdConfigLanguageChinese, rdConfigLanguageEnglish, LanguageSetting
                .getLanguage(getApplicationContext()).toLowerCase(), getResources());
    }

    /**
     * EventBus runs this on a background thread, which keeps the blocking web-service call off the
     * UI thread. A ConfigMainEvent is posted after every call; for an unknown index that event
     * keeps its index unchanged.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(ConfigAsyncEvent inEvent) {
        ConfigMainEvent configMainEvent = new ConfigMainEvent();
        switch (inEvent.index) {
            case CHECK_REGISTER_TASK:
                checkAsync();
                configMainEvent.index = CHECK_REGISTER_TASK;
                break;
            case CLEAR_REGISTER_TASK:
                clearRegisterAsync();
                configMainEvent.index = CLEAR_REGISTER_TASK;
                break;
            default:
                break;
        }
        EventBus.getDefault().post(configMainEvent);
    }

    /**
     * Runs on the UI thread after the background step. Any error dismisses the loading dialog, is
     * shown in messageLayout, and is then cleared so the next task starts empty. On success the
     * step's own handler decides what happens to the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(ConfigMainEvent inEvent) {
        switch (inEvent.index) {
            case CHECK_REGISTER_TASK:
                checkMain();
                if (!sbError.toString()
                        .isEmpty()) {
                    dialog.dismiss();
                }
                break;
            case CLEAR_REGISTER_TASK:
                clearRegisterMain();
                if (!sbError.toString()
                        .isEmpty()) {
                    dialog.dismiss();
                }
                break;
        }
        if (!sbError.toString()
                .isEmpty()) {
            messageLayout.setVisibility(View.VISIBLE);
            tvConfigMessage.setText(sbError.toString());
            WsUtil.clearSb(sbError);
        }
    }

    private void findView() {
        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
        tvConfigMessage = (TextView) findViewById(R.id.tvConfigMessage);
        btnConfigOk = (Button) findViewById(R.id.btnConfigOk);
        btnConfigClear = (Button) findViewById(R.id.btnConfigClear);
        btnConfigCancel = (Button) findViewById(R.id.btnConfigCancel);
        etConfigIp = (EditText) findViewById(R.id.etConfigIp);

        rdgConfigLanguage = (RadioGroup) findViewById(R.id.rdgConfigLanguage);
        rdConfigLanguageChinese = (RadioButton) findViewById(R.id.rdConfigLanguageChinese);
        rdConfigLanguageEnglish = (RadioButton) findViewById(R.id.rdConfigLanguageEnglish);

        tvWSType = (TextView) findViewById(R.id.tvWSType);
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // One builder is kept and reused each time the register dialog is shown.
        builder = new AlertDialog.Builder(ConfigActivity.this);
        dialog = new LoadProgressDialog(ConfigActivity.this);
        // Prefills the address saved by an earlier OK press.
        etConfigIp.setText(DMLDBHelper.getData("ip", getApplicationContext()));
        sbError = new StringBuffer();

        isShowLanguage = getIntent().getBooleanExtra("isShowLanguage", false);
        if (!isShowLanguage) {
            rdgConfigLanguage.setVisibility(View.GONE);
        } else {
            rdgConfigLanguage.setVisibility(View.VISIBLE);
        }

        // Shows the stored web-service type, or IIS when none is saved.
        tvWSType.setText(" ：" + DMLDBHelper.getData("wsType", getApplicationContext(), "IIS"));
    }

    /**
     * Public with a View argument so it can serve as a click handler. It saves the chosen entry,
     * IIS or Python, under wsType and updates the label.
     */
    public void changeWSType(View v) {
        final String[] arr = new String[]{"IIS", "Python"};
        OtherUtil.showSelectDialog(this, getResources().getString(R.string.setting_ws_type), arr, new SelectListener() {
            @Override
            public void sure(int pos) {
                DMLDBHelper.saveData(arr[pos], "wsType", getApplicationContext());
                tvWSType.setText(" ：" + arr[pos]);
            }
        });
    }

    private void onClick() {
        btnConfigOk.setOnClickListener(this);
        btnConfigCancel.setOnClickListener(this);
        btnConfigClear.setOnClickListener(this);

        rdConfigLanguageChinese.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Updates the radio buttons, saves the choice under language and applies it to the
                // resources. recreate() then rebuilds the activity so every text is reloaded in
                // the new language.
                LanguageSetting.changeLanguage(rdConfigLanguageChinese, rdConfigLanguageEnglish, "zh", getResources());
                DMLDBHelper.saveData("zh", "language", getApplicationContext());
                LanguageSetting.changeLanguage("zh", getResources());
                ConfigActivity.this.recreate();
            }
        });
        rdConfigLanguageEnglish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the Chinese button, using en.
                LanguageSetting.changeLanguage(rdConfigLanguageChinese, rdConfigLanguageEnglish, "en", getResources());
                DMLDBHelper.saveData("en", "language", getApplicationContext());
                LanguageSetting.changeLanguage("en", getResources());

                ConfigActivity.this.recreate();
            }
        });
    }

    /**
     * 配置信息正确后,进入登录页面
     */
    private void getMenuConfig() {
        // Without a network the registration dialog is offered instead of continuing.
        if (!WsUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.net_not_error), Toast.LENGTH_SHORT).show();
            showRegisterDialog();
        } else {
            boolean isLoginOut;
            // An empty stored is_login_out counts as logged out. Otherwise Boolean.valueOf gives
            // true only for the text "true", in any letter case.
            if (DMLDBHelper.getData("is_login_out", getApplicationContext()).isEmpty()) {
                isLoginOut = true;
            } else {
                isLoginOut = Boolean.valueOf(DMLDBHelper.getData("is_login_out", getApplicationContext()));
            }
            // Saves the typed address again before leaving, so it is kept even when this screen
            // only finishes.
            DMLDBHelper.saveData(etConfigIp.getText() + "", "ip", getApplicationContext());

            // A logged-in user who has not logged out just returns to the previous screen.
            // Otherwise both checks below can fire: a logged-out state posts
            // LoginToConfigToLoginEvent, and an empty userNo also opens the login screen.
            if (!isLoginOut && !HsData.userNo.isEmpty()) {
                finish();
            } else {
                if (isLoginOut) {
                    EventBus.getDefault().post(new LoginToConfigToLoginEvent());
                    finish();
                }
                if (HsData.userNo.isEmpty()) {
                    startActivity(new Intent(ConfigActivity.this, LoginAtivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * 检查激活码是否激活
     */
    private void checkRegistered() {
        // applyNo is the MD5 of the device number plus a fixed suffix. registerNo applies MD5
        // twice to applyNo, adding the same fixed suffix each time. Both depend only on the
        // device, so one device always gets the same pair.
        applyNo = OtherUtil.getMD5(PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + "APPLY_SALT_PLACEHOLDER");
        registerNo = OtherUtil.getMD5(OtherUtil.getMD5(applyNo + "REGISTER_SALT_PLACEHOLDER") + "REGISTER_SALT_PLACEHOLDER");
        // Every successful path stores this value as "applyNo,registerNo". A pair matching both
        // parts skips the server; any other stored value is wiped and the server is asked.
        String derviceNo = DMLDBHelper.getData("derviceNo", getApplicationContext());
        if (!derviceNo.isEmpty()) {
            if (applyNo.equals(derviceNo.split(",")[0]) && registerNo.equals(derviceNo.split(",")[1])) {
                getMenuConfig();
                return;
            } else {
                DMLDBHelper.saveData("", "derviceNo", getApplicationContext());
            }
        }
        checkRegisteredSub();
    }

    private void checkRegisteredSub() {
        // Shows the loading dialog and posts the check task; main or checkMain dismisses the
        // dialog later.
        if (!WsUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.net_not_error), Toast.LENGTH_SHORT).show();
        } else {
            dialog.showLoadDialog();
            ConfigAsyncEvent configAsyncEvent = new ConfigAsyncEvent();
            configAsyncEvent.index = CHECK_REGISTER_TASK;
            EventBus.getDefault().post(configAsyncEvent);
        }
    }

    private void showRegisterDialog() {
        // Not cancelable, so the user must either close it or enter a code. The positive button
        // only closes the dialog; the neutral one opens an input that shows applyNo.
        builder
                .setPositiveButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.self_input), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OtherUtil.showInputDialog(ConfigActivity.this, "", getString(R.string.input) + getString(R
                                .string.check_code), getString(R.string.request_code) + "：" + applyNo, new
                                PopInputTextListener() {

                                    @Override
                                    public void setEdit(EditText edit) {

                                    }

                                    @Override
                                    public void sure(String token) {
                                        // Accepts only the exact registerNo derived for this
                                        // device. On a match the pair is stored locally, written
                                        // to the server record, and the flow continues to
                                        // getMenuConfig.
                                        if (!token.equals(registerNo)) {
                                            OtherUtil.toast(getString(R.string.check_code) + getString(R.string.input)
                                                    + getString(R.string.sFalse), getApplicationContext());
                                            return;
                                        } else {
                                            DMLDBHelper.saveData(applyNo + "," + registerNo, "derviceNo",
                                                    getApplicationContext());
                                            updateWebRegister(applyNo, registerNo);
                                            getMenuConfig();
                                        }
                                    }
                                });
                    }
                })
                .setTitle(getString(R.string.please_register) + ":")
                .setMessage(getString(R.string.request_code) + ":" + applyNo + "\n" + getString(R.string
                        .register_to_manger))
                .setCancelable(false)
                .show();
    }

    /**
     * Records the registration on the server. For the enabled row whose sSerialNo matches, it sets
     * sWelcomeWord, the last login time and sLastLoginUserID 'Register'.
     */
    private void updateWebRegister(String sSerialNo, String sWelcomeWord) {
        String sql = "UPDATE smSysRegInfo SET sWelcomeWord = '" + sWelcomeWord + "',tLastLoginTime=getdate()," +
                "sLastLoginUserID='Register' WHERE sSerialNo = '" + sSerialNo + "' and bDisabled=0;";

        NewRxjavaWebUtils.getJsonData(sql, "", "", WsData.class.getName(), ConfigActivity.this, false, false,
                NewRxjavaWebUtils.ErrorType.TOAST, dialog, null, new WsQuestListener() {

                    @Override
                    public void success(BarcodeWsInfo barcodeWsInfo) {

                    }

                    @Override
                    public void error(BarcodeWsInfo barcodeWsInfo) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfigCancel:
                ConfigActivity.this.finish();
                break;
            case R.id.btnConfigClear:
                etConfigIp.setText("");
                break;
            case R.id.btnConfigOk:
                if (etConfigIp == null || ("" + etConfigIp.getText()).equals("")) {
                    Toast.makeText(this, getString(R.string.ip_not_empty), Toast.LENGTH_LONG).show();
                    break;
                } else {
                    String ip = "" + etConfigIp.getText();
                    HsApplication.sCustomerProjectServerIP = "http://" + ip + "/HSBarcodeAPPWS";
                    //先将配置的内网ip保存
                    DMLDBHelper.saveData(etConfigIp.getText() + "", "ip", getApplicationContext());
                    checkRegistered();
                    break;
                }
        }

    }

    /**
     * 同步检测注册码
     */
    private void checkAsync() {
        // Runs on the background thread and asks spappBarcodeRegister, with sAction=Get, for this
        // device's record. A service error goes into sbError; otherwise the reply is parsed as
        // Register rows into data.
        WsUtil.clearSb(sbError);
        WebServices webServices = new WebServices(getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("str", "spappBarcodeRegister");
        String para = "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + ",sSerialNo="
                + applyNo + ",sAction=Get";

        map.put("sParaStr", para);
        String wsResult = webServices.getData("GetJsonData", map, getApplicationContext(),
                getString(R.string.config_IP_input_error_msg));
        String error = NewWsUtil.getErrorFromWs(getApplicationContext(), wsResult, getString(R.string
                .config_IP_input_error_msg));
        if (!error.isEmpty()) {
            sbError.append(error);
            return;
        }
        data = JSONEntity.GetWsData(wsResult, Register.class.getName());


    }

    /**
     * 检测注册码后回调
     */
    private void checkMain() {
        // Checks in this order: an earlier error, a missing reply, a non-zero SSTATUS (its
        // SMESSAGE is shown) and an empty row list. Each failure appends to sbError, so main shows
        // it and dismisses the dialog.
        if (!sbError.toString()
                .isEmpty()) {
            return;
        }
        if (data == null) {
            sbError.append(getString(R.string.server_request_error_msg));
            return;
        }
        if (!data.SSTATUS.equals("0")) {
            sbError.append(data.SMESSAGE);
            return;
        }
        List<WsEntity> listWsData = data.LISTWSDATA;
        if (listWsData == null || listWsData.size() == 0) {
            sbError.append(getString(R.string.config_not_register_msg));
            return;
        }
        Register register = (Register) listWsData.get(0);
        // Falls back to SNEWSERIALNO when the reply has no SSERIALNO.
        if (register.SSERIALNO == null) {
            register.SSERIALNO = register.SNEWSERIALNO;
        }
        // A record matching both applyNo and registerNo is stored locally and the flow continues.
        // Otherwise the Clear task is posted; because sbError stays empty, the loading dialog
        // stays up through that task.
        if (applyNo.equals(register.SSERIALNO) && register.SWELCOMEWORD.equals(registerNo)) {
            DMLDBHelper.saveData(applyNo + "," + registerNo, "derviceNo", getApplicationContext());
            getMenuConfig();
            dialog.dismiss();
        } else {
            ConfigAsyncEvent configAsyncEvent = new ConfigAsyncEvent();
            configAsyncEvent.index = CLEAR_REGISTER_TASK;
            EventBus.getDefault().post(configAsyncEvent);
        }
    }

    /**
     * 清除激活码
     */
    private void clearRegisterAsync() {
        // Background half of the Clear task: the same procedure with sAction=Clear and no custom
        // error text. The reply is parsed as plain WsData because only its status is read.
        WsUtil.clearSb(sbError);
        WebServices webServices = new WebServices(getApplicationContext());
        Map<String, String> map = new HashMap<>();
        map.put("str", "spappBarcodeRegister");
        String para = "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + ",sSerialNo="
                + applyNo + ",sAction=Clear";
        map.put("sParaStr", para);
        String wsResult = webServices.getData("GetJsonData", map, getApplicationContext(), null);
        String error = NewWsUtil.getErrorFromWs(getApplicationContext(), wsResult, null);
        if (!error.isEmpty()) {
            sbError.append(error);
            return;
        }
        data = JSONEntity.GetWsData(wsResult, WsData.class.getName());

    }

    /**
     * 清除激活码后回调
     */
    private void clearRegisterMain() {
        // Same error checks as checkMain. After a successful clear, the dialog is dismissed and
        // two chained calls run. spappGetProjectData on the customer server gives IPROJECTID, then
        // spappRegisterOnlineForBarcodeApp on the HS server registers online with it.
        if (!sbError.toString()
                .isEmpty()) {
            return;
        }
        if (data == null) {
            sbError.append(getString(R.string.server_request_error_msg));
            return;
        }
        if (!data.SSTATUS.equals("0")) {
            sbError.append(data.SMESSAGE);
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        NewRxjavaWebUtils.getJsonData("spappGetProjectData",
                "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()), "", ProjectData.class.getName(),
                ConfigActivity.this, true, true, NewRxjavaWebUtils.ErrorType.TOAST, dialog, null, new
                        WsQuestListener() {

                            @Override
                            public void success(BarcodeWsInfo barcodeWsInfo) {
                                // Only the first project row is used.
                                ProjectData projectData = (ProjectData) barcodeWsInfo.wsData.LISTWSDATA.get(0);
                                NewRxjavaWebUtils.getJsonData("spappRegisterOnlineForBarcodeApp",
                                        "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + "," +
                                                "iProjectId=" + projectData.IPROJECTID + ",sSerialNo=" + applyNo,
                                        "", Register.class.getName(), ConfigActivity.this, true, true,
                                        NewRxjavaWebUtils.ErrorType.TOAST, dialog, null,
                                        new WsQuestListener() {

                                            @Override
                                            public void success(BarcodeWsInfo barcodeWsInfo) {
                                                Register register = (Register) barcodeWsInfo.wsData.LISTWSDATA.get(0);
                                                // A returned welcome word equal to registerNo
                                                // completes registration the same way the manual
                                                // path does. A different one, or an error in either
                                                // call, falls back to the manual register dialog.
                                                if (!registerNo.equals(register.SWELCOMEWORD)) {
                                                    showRegisterDialog();
                                                } else {
                                                    DMLDBHelper.saveData(applyNo + "," + registerNo, "derviceNo",
                                                            getApplicationContext());
                                                    updateWebRegister(applyNo, registerNo);
                                                    getMenuConfig();
                                                }
                                            }

                                            @Override
                                            public void error(BarcodeWsInfo barcodeWsInfo) {
                                                showRegisterDialog();
                                            }
                                        }, WebServices.IISType.HS_WEB);
                            }

                            @Override
                            public void error(BarcodeWsInfo barcodeWsInfo) {
                                showRegisterDialog();
                            }

                        }, WebServices.IISType.CUSTOM_WEB);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops event delivery to the destroyed activity.
        OtherUtil.unregisterEvent(this);
    }

    /**
     * On every call, replaces the configuration of the resources with a fresh default
     * Configuration. Values such as font scale are therefore back at their defaults whenever this
     * activity reads a resource.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return res;
    }

}
