/*
 * Shows the logged-in main menu: the menu list passed in the starting intent is grouped by folder
 * into a grid, and a config entry is appended last. Two bottom buttons, or keys 137 and 138, open
 * a dimmed popup that lists either fixed config actions (index 0) or the same menu groups (index
 * 1). Choosing a group opens a function screen picked from the menu's mode fields, or a sub-menu
 * screen for a folder. `appLocalMenuList` is shared by the grid adapter, the popups and the
 * refresh path. It is always regrouped by `arrangeMeuList` and then completed by
 * `showFunctionPopList`, in that order. `onCreate` also starts the background service and
 * registers a broadcast receiver that `onDestroy` unregisters.
 */
package com.cytera.barcode.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.MenuAdapter;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.listener.SureListener;
import com.cytera.barcode.reciver.OtherReceiver;
import com.cytera.barcode.service.RunningService;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.LanguageSetting;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.util.ServiceUtils;
import com.cytera.barcode.util.TimeUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.RxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * 功能：菜单页面
 * 详细：作为登录程序的主菜单，在此页面可以进入多个功能页面
 */
public class MenuAcitivity extends RxActivity implements View.OnClickListener, View.OnKeyListener {
    private TextView tvMenuVersion;
    private GridView gvMenu;
    private Button btnMenuConfig;
    private Button btnMenuFunction;
    private MenuAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Grouped menus that back the grid. After `showFunctionPopList` runs, the last group is always
     * the single system-config entry. The `MenuAdapter` holds this same list, so it is changed in
     * place and never reassigned.
     */
    private List<List<AppLocalMenu>> appLocalMenuList;           // 模块集合
    private List<Map<String, String>> listPopFouction;        // 弹出框菜单
    private List<Map<String, String>> listPopConfig;          // 配置弹出框菜单
    private List<String> listConfig;                            // 配置集合
    private List<Integer> listImage;                            // 图标集合
    /**
     * Menu groups without the system-config entry, in grid order, so a function-popup position
     * maps to the same index in `appLocalMenuList`.
     */
    private List<List<AppLocalMenu>> listFunctions;           // 功能集合

    /**
     * False while a popup opened by key is up, so keys 137/138 do not stack a second popup;
     * `onDismiss` resets it to true.
     */
    private boolean isF1OrF2Show = true;    // F1和F2键显示标识
    /**
     * Time in milliseconds of the last key accepted. It starts at 0, so the first key always
     * passes the 300 ms gap check, and the popup's key listener shares it.
     */
    private long keyTime = 0L;              // 按钮时间记录
    /**
     * Popup kind: 0 is config and 1 is functions. It is set before `showWindow` and reset to -1
     * when the popup closes.
     */
    private int index;
    private LoadProgressDialog dialog;
    private OtherReceiver receiver;
    private StringBuffer sbError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before `init` fills them and before `click` attaches listeners to
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        findView();
        init();
        click();
        // The service is started only when `ServiceUtils` does not report it already running, so
        // reopening the menu does not issue a second start.
        if (!ServiceUtils.isServiceRunning(this.getApplicationContext(), RunningService.class.getName())) {
            // 启动后台服务
            Intent intent = new Intent(this, RunningService.class);

            startService(intent);// 启动服务
        }
    }

    /**
     * 功能：组件实例化
     * 详细：实例化组件出来，获取组件标识
     */
    private void findView() {
        tvMenuVersion = (TextView) findViewById(R.id.tvMenuVersion);
        gvMenu = (GridView) findViewById(R.id.gvMeun);
        btnMenuConfig = (Button) findViewById(R.id.btnMenuConfig);
        btnMenuFunction = (Button) findViewById(R.id.btnMenuFunction);
    }

    /**
     * 功能：初始化
     * 详细：各数据的初始化
     */
    private void init() {
        try {
            String companyName = OtherUtil.getCompanyName(getApplicationContext());
            // With no company name the label is "v" plus the version name; otherwise it is company
            // + "-" + user + "(v" + version + ")". For example, company "Co" and user "u1" give
            // "Co-u1(v" followed by the version name and ")".
            tvMenuVersion.setText(companyName.isEmpty() ? "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName : companyName + "-" + (OtherUtil.getUserName(getApplicationContext()) + "(" + "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 版本更新注册广播
        receiver = new OtherReceiver();
        // The receiver listens for finished downloads and for Bluetooth discovery-finished,
        // device-found and bond-state changes. It stays registered until `onDestroy`.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 作用：搜索结束后
        filter.addAction(BluetoothDevice.ACTION_FOUND);   // 作用：找到设备时
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);   // 作用：配对状态改变时
        registerReceiver(receiver, filter);
        dialog = new LoadProgressDialog(MenuAcitivity.this);
        appLocalMenuList = new ArrayList<>();
        listPopFouction = new ArrayList<>();
        listPopConfig = new ArrayList<>();
        listConfig = new ArrayList<>();
        listFunctions = new ArrayList<>();
        listImage = new ArrayList<>();
        // All lists must exist before this call. A missing extra yields null, which
        // `arrangeMeuList` turns into an empty menu.
        arrangeMeuList(((List<AppLocalMenu>) getIntent().getSerializableExtra("list_menu")));
        // `fillList` must run after grouping, because its `showFunctionPopList` copies the groups
        // and then appends the config entry as the last grid item.
        fillList();
        // The adapter receives the live list, so a later `notifyDataSetChanged` after regrouping
        // is enough to redraw the grid.
        adapter = new MenuAdapter(getApplicationContext(), appLocalMenuList, listImage);
        gvMenu.setAdapter(adapter);
        // The groups are copied here on the main thread, since a menu refresh regroups the live
        // list while the worker below may still be reading.
        final List<List<AppLocalMenu>> menuGroups = new ArrayList<>(appLocalMenuList);
        new Thread(new Runnable() { // 启动线程去获取图片名字
            @Override
            public void run() {
                List<AppLocalMenu> list = new ArrayList<>();
                // The flattened copy is built on the worker thread from the groups copied above.
                for (List<AppLocalMenu> val : menuGroups) {
                    list.addAll(val);
                }
                // The flattened list includes the system-config entry, since the groups were
                // copied after `fillList` appended it.
                OtherUtil.initCaptionName(getApplicationContext(), list);
            }
        }).start();
    }

    /**
     * 功能：菜单布局排列
     * 详细：按菜单文件夹分组，未分文件夹的菜单各自成组，再按组大小和文件夹名排序
     *
     * @param lsit 菜单集合信息，待排列的数据
     */
    private void arrangeMeuList(List<AppLocalMenu> lsit) {
        // Null input is treated as an empty menu, so the grid then shows only the config entry.
        List<AppLocalMenu> appLocalMenuArr = (lsit == null ? new ArrayList<AppLocalMenu>() : lsit);
        // Buckets menus by folder name. `HashMap` gives no iteration order, so the final order
        // comes only from the sort below.
        Map<String, List<AppLocalMenu>> map = new HashMap<>();
        appLocalMenuList.clear();
        for (AppLocalMenu val : appLocalMenuArr) {
            List<AppLocalMenu> subList = map.get(val.SMENUFOLDER);
            if (subList == null) {
                subList = new ArrayList<>();
            }
            subList.add(val);
            map.put(val.SMENUFOLDER, subList);
        }
        for (Map.Entry<String, List<AppLocalMenu>> val : map.entrySet()) {
            String folder = val.getKey();
            List<AppLocalMenu> list = val.getValue();
            // Menus with an empty folder each become their own one-item group instead of one
            // shared folder.
            if (folder.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    AppLocalMenu menu = list.get(i);
                    List<AppLocalMenu> tempList = Collections.singletonList(menu);
                    appLocalMenuList.add(tempList);
                }
            } else {
                appLocalMenuList.add(list);
            }
        }
        // Orders groups by size, largest first; equal sizes are ordered by the first item's folder
        // name. Example: A,B in "X", C in "", D in "Y" give [A,B], then [C], then [D], because ""
        // sorts before "Y". The sort is stable, so ungrouped menus keep their bucket order among
        // themselves.
        Collections.sort(appLocalMenuList, new Comparator<List<AppLocalMenu>>() {
            @Override
            public int compare(List<AppLocalMenu> o1, List<AppLocalMenu> o2) {
                if (o1.size() > o2.size()) {
                    return -1;
                }
                if (o1.size() < o2.size()) {
                    return 1;
                }
                if (o1.get(0).SMENUFOLDER.compareTo(o2.get(0).SMENUFOLDER) > 0) {
                    return 1;
                }
                if (o1.get(0).SMENUFOLDER.compareTo(o2.get(0).SMENUFOLDER) < 0) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * 功能：注册点击监听器
     * 详细：监听事件放于此方法中
     */
    private void click() {
        // The same key handler is attached to the grid and to both buttons, so keys 137/138 work
        // wherever focus is.
        gvMenu.setOnKeyListener(this);
        btnMenuConfig.setOnKeyListener(this);
        btnMenuFunction.setOnKeyListener(this);
        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last grid position is always the system-config entry appended by
                // `showFunctionPopList`. It opens a two-item chooser instead of a function.
                if (position == appLocalMenuList.size() - 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MenuAcitivity.this).setItems(new String[]{getString(R.string.IP_config),
                            getString(R.string.printer_config_title)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            switch (which) {
                                case 0:
                                    intent.setClass(MenuAcitivity.this, ConfigActivity.class);
                                    break;
                                case 1:
                                    intent.setClass(MenuAcitivity.this, PrinterConfigActivity.class);
                                    break;
                                default:
                                    break;
                            }
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    intoFunctionActivity(position);
                }
            }
        });
        btnMenuFunction.setOnClickListener(this);
        btnMenuConfig.setOnClickListener(this);
    }

    /**
     * 功能：初始化配置，图标集合
     * 详细：填充配置菜单选项和菜单图标，并初始化功能选项集合
     */

    private void fillList() {
        // The order of these nine labels is the contract with the config popup's click switch,
        // where position 0 is update menu through position 8 is change language. Reordering one
        // side breaks the other.
        listConfig.add(getString(R.string.update_menu));
        listConfig.add(getString(R.string.config));
        listConfig.add(getString(R.string.exit));
        listConfig.add(getString(R.string.logout));
        listConfig.add(getString(R.string.setting));
        listConfig.add(getString(R.string.log));
        listConfig.add(getString(R.string.version_update));
        listConfig.add(getString(R.string.print));
        listConfig.add(getString(R.string.change_language));

        listImage.add(R.drawable.icon_meun1);
        listImage.add(R.drawable.icon_meun2);
        listImage.add(R.drawable.icon_meun3);
        listImage.add(R.drawable.icon_meun4);
        listImage.add(R.drawable.icon_meun5);
        listImage.add(R.drawable.icon_meun6);
        listImage.add(R.drawable.icon_meun7);
        listImage.add(R.drawable.icon_meun8);
        listImage.add(R.drawable.icon_meun9);
        listImage.add(R.drawable.icon_meun10);
        listImage.add(R.drawable.icon_meun11);
        listImage.add(R.drawable.icon_meun12);
        listImage.add(R.drawable.icon_meun_all);
        listImage.add(R.drawable.icon_menu_config);

        // Run last so the config entry lands after all grouped menus.
        showFunctionPopList();
    }

    /**
     * 功能：初始化功能弹出框选项
     * 详细：通过服务器获取得到的数据初始化功能选项，将员工有权限的功能选项显示出来
     */
    private void showFunctionPopList() {
        // Copies group references before the config entry is added, so `listFunctions` never
        // contains it.
        listFunctions.clear();
        for (int i = 0; i < appLocalMenuList.size(); i++) {
            listFunctions.add(appLocalMenuList.get(i));
        }
        AppLocalMenu menu = new AppLocalMenu();
        menu.STYPENAME = getString(R.string.system_config);
        // The entry has only `STYPENAME` set. A singleton list keeps it size 1, so it displays
        // like a single menu.
        appLocalMenuList.add(Collections.singletonList(menu));
    }

    /**
     * 功能：显示弹出框
     * 详细：通过监听点击的是功能还是配置区域进行判断展示出不同的数据在弹出框中
     */
    private void showWindow() {
        showWindowByIndex();
    }

    /**
     * 功能：根据点击的类型展示对应类型的菜单选择
     * 详细：根据使用者点击的是功能选项还是配置选项进行选择，来展示出对应栏目的菜单使用项目
     */
    private void showWindowByIndex() {
        View popupView = null;
        ListView lvPopup = null;
        LinearLayout popupLayout = null;

        // Any index other than 0 or 1 leaves `popupLayout` null, and the method returns without
        // showing anything.
        if (index == 0) {
            popupView = LayoutInflater.from(this).inflate(R.layout.popup_config_listview, null);
            lvPopup = (ListView) popupView.findViewById(R.id.lvPopupConfig);
            popupLayout = (LinearLayout) popupView.findViewById(R.id.popupConfigLayout);
        } else {
            if (index == 1) {
                popupView = LayoutInflater.from(this).inflate(R.layout.popup_function_listview, null);
                lvPopup = (ListView) popupView.findViewById(R.id.lvPopupFounction);
                popupLayout = (LinearLayout) popupView.findViewById(R.id.popupFounctionLayout);
            }
        }

        if (popupLayout == null) {
            return;
        }

        // The layout must be focusable to receive keys while the popup has focus; otherwise
        // 137/138 could not close it.
        popupLayout.setFocusable(true);
        popupLayout.setFocusableInTouchMode(true);
        popupLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case 137:
                    case 138:
                        // Uses the same 300 ms debounce as `onKey`. Returning false lets the event
                        // continue to other handlers.
                        if (keyTime != -1
                                && TimeUtil.getCurrentTimeWithMillisecond() - keyTime > 300) {
                            keyTime = TimeUtil.getCurrentTimeWithMillisecond();

                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if (lvPopup == null) {
            return;
        }

        lvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions follow the label order in `fillList`: 0 refresh, 1 IP config, 2 exit,
                // 3 logout, 4 settings, 5 log, 6 version update, 7 print, 8 language.
                if (index == 0) {
                    switch (position) {
                        case 0:
                            // The load dialog is shown first because `refreshMenu` passes this
                            // same `dialog` to the web call helper.
                            OtherUtil.showLoadDialog(dialog);
                            refreshMenu();
                            break;
                        case 1:
                            startActivity(new Intent(MenuAcitivity.this, ConfigActivity.class));
                            break;
                        case 2:
                            exitDialogShow();
                            break;
                        case 3:
                            // The "is_login_out" flag is stored before the login screen opens, and
                            // this screen is finished so back does not return to the menu.
                            DMLDBHelper.saveData("true", "is_login_out", getApplicationContext());
                            Intent intent = new Intent(MenuAcitivity.this, LoginAtivity.class);

                            startActivity(intent);
                            finish();       // 点击退出菜单退出到登陆页面的时候，把当前页面finish掉
                            break;
                        case 4:
                            intent = new Intent(MenuAcitivity.this, SettingActivity.class);

                            startActivity(intent);
                            break;
                        case 5:
                            intent = new Intent(MenuAcitivity.this, LogActivity.class);

                            startActivity(intent);
                            break;
                        case 6:
                            OtherUtil.showSureDialog(null, MenuAcitivity.this, getString(R.string.update_tips), getString(R.string.version_update), new SureListener() {
                                @Override
                                public void sure(boolean sure) {
                                    if (sure) {
                                        OtherUtil.down(getApplicationContext(), "https://downloads.example/app/app-barcode-release.apk");
                                    }
                                }
                            });
                            break;
                        case 7:
                            intent = new Intent(MenuAcitivity.this, PrintActivity.class);

                            startActivity(intent);
                            break;
                        case 8:
                            changeLanguage();
                            break;
                        default:
                            break;
                    }
                } else if (index == 1) {
                    // Valid because `listFunctions` and the first part of `appLocalMenuList` share
                    // the same order.
                    intoFunctionActivity(position);
                }
                popupWindow.dismiss();
            }
        });

        // The content list must be filled before the `SimpleAdapter` is built on it; each row maps
        // the "item" key to `tvPopupItem`.
        setPopupWindowContent(index);// 将相对应的数据添加到相应的popupWindow里面。
        SimpleAdapter adapter = null;
        if (index == 0) {
            adapter = new SimpleAdapter(MenuAcitivity.this, listPopConfig, R.layout.popup_listview_item, new String[]{"item"}, new int[]{R.id.tvPopupItem});
        } else {
            if (index == 1) {
                adapter = new SimpleAdapter(MenuAcitivity.this, listPopFouction, R.layout.popup_listview_item, new String[]{"item"}, new int[]{R.id.tvPopupItem});
            }
        }

        lvPopup.setAdapter(adapter);
        // A new popup is built on every open, replacing the previous reference.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A non-null background lets outside touches and the back key dismiss the popup on
        // platform versions that require one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 40% while the popup is up; `onDismiss` restores full alpha.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popupWindow.setAnimationStyle(R.style.popw_bottom_anim_style);
        // With `Gravity.BOTTOM`, the y offset lifts the popup by the config button's height, so it
        // sits just above the bottom button row.
        popupWindow.showAtLocation(btnMenuConfig, Gravity.BOTTOM, 0, btnMenuConfig.getHeight());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores key toggling, button colors and window alpha, and clears `index`, so a
                // stray item click after closing matches neither popup kind.
                isF1OrF2Show = true;
                btnMenuConfig.setBackgroundResource(R.color.btn_normal);
                btnMenuFunction.setBackgroundResource(R.color.btn_normal);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                index = -1;
            }
        });
    }

    /**
     * 功能：Activity跳转方法
     *
     * @param i 第几个选项
     */
    private void intoFunctionActivity(int i) {
        // A group of one opens its function screen directly; a larger group is a folder and opens
        // the sub-menu screen. The groups built here are never empty.
        List<AppLocalMenu> menuList = appLocalMenuList.get(i);
        switch (menuList.size()) {
            case 0:
                break;
            case 1:
                showFunctionViewer(menuList.get(0));
                break;
            default:
                // 描述：根据文件名字判断，打开文件夹选择功能
                showSubMenu(menuList);
                break;
        }
    }

    private void showFunctionViewer(AppLocalMenu menu) {
        Intent intent = new Intent();
        // A null or non-numeric `IMODE` throws inside the try and leaves the mode at 0, which
        // selects the flag-based path below.
        int mode = 0;
        try{
            mode = Integer.valueOf(menu.IMODE);
        } catch (Exception ex){

        }
        // Example: `IMODE` "x", `BCOUNTBARCODEMODE` "False" and `BCHECKBARCODE` "TRUE" give mode
        // 0, and the case-insensitive checks choose `FunctionSecondActivity`.
        if (mode < 1) {        // 描述：未设置模式时，根据盘点条码模式和校验条码标识选择页面
            if(menu.BCOUNTBARCODEMODE.toLowerCase().equals("true")){
                intent.setClass(this, FunctionFirstActivity.class);
            } else {
                if(menu.BCHECKBARCODE.toLowerCase().equals("true")){
                    intent.setClass(this, FunctionSecondActivity.class);
                } else {
                    intent.setClass(this, FunctionFirstActivity.class);
                }
            }
        } else {
            // Modes 1 and 3 share the same screen. Only mode 6 adds the extra
            // "last_activity_intent", as an empty string.
            switch (mode) {
                case 1:
                    intent.setClass(this, FunctionFirstActivity.class);
                    break;
                case 2:
                    intent.setClass(this, FunctionSecondActivity.class);
                    break;
                case 3:
                    intent.setClass(this, FunctionFirstActivity.class);
                    break;
                case 4:
                    intent.setClass(this, FunctionFourActivity.class);
                    break;
                case 5:
                    intent.setClass(this, BatchMatchMainActivity.class);
                    break;
                case 6:
                    intent.setClass(this, FunctionSixActivity.class);
                    intent.putExtra("appLocalMenu", menu);
                    intent.putExtra("last_activity_intent", "");
                    break;
                case 7:
                    intent.setClass(this, FunctionSevenActivity.class);
                    break;
                case 8:
                    intent.setClass(this, FunctionEightActivity.class);
                    break;
            }
        }
        Bundle bundle = new Bundle();
        // Every target receives the menu under "appLocalMenu". For mode 6 this overwrites the same
        // key set above with the same object.
        bundle.putSerializable("appLocalMenu", menu);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showSubMenu(List<AppLocalMenu> menuList) {
        Intent intent = new Intent(this, SubMenuAcitivity.class);
        // Groups of two or more are `ArrayList` instances from `arrangeMeuList`, so the
        // `Serializable` cast holds.
        intent.putExtra("subMenu", (Serializable) menuList);
        startActivity(intent);
    }

    /**
     * 功能：添加内容到Popup框
     * 详细：在弹出框未弹出前，对弹出框进行数据存放
     *
     * @param index 0表示配置，1表示功能
     */
    private void setPopupWindowContent(int index) {
        switch (index) {
            case 0:
                fillListPop(listConfig, listPopConfig);
                break;
            case 1:
                // Labels are built from `listFunctions`: a single menu shows its `STYPENAME`, and
                // a folder group shows the folder name of its first item.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < listFunctions.size(); i++) {
                    List<AppLocalMenu> menuList = listFunctions.get(i);
                    switch (menuList.size()) {
                        case 0:
                            break;
                        case 1:
                            list.add(menuList.get(0).STYPENAME);
                            break;
                        default:
                            list.add(menuList.get(0).SMENUFOLDER);
                            break;
                    }
                }
                fillListPop(list, listPopFouction);
                break;
            default:
                break;
        }
    }

    private void fillListPop(List<String> list, List<Map<String, String>> tempList) {
        // The target list is cleared first, so reopening a popup does not append duplicate rows.
        tempList.clear();
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put("item", list.get(i));
            tempList.add(map);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenuConfig:
                // `index` must be set before `showWindow`, which reads it to pick the layout and
                // data.
                index = 0;
                showWindow();
                btnMenuConfig.setBackgroundResource(R.color.btn_click);
                btnMenuFunction.setBackgroundResource(R.color.btn_normal);
                break;
            case R.id.btnMenuFunction:
                index = 1;
                showWindow();
                btnMenuFunction.setBackgroundResource(R.color.btn_click);
                btnMenuConfig.setBackgroundResource(R.color.btn_normal);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // 避免连打
        if (keyTime != -1 && TimeUtil.getCurrentTimeWithMillisecond() - keyTime > 300) {
            keyTime = TimeUtil.getCurrentTimeWithMillisecond();
            switch (keyCode) {
                case 137:
                    // Skipped while a key-opened popup is up; the popup's own listener handles
                    // 137/138 then.
                    if (isF1OrF2Show) {
                        index = 0;
                        showWindow();
                        btnMenuConfig.setBackgroundResource(R.color.btn_click);
                        btnMenuFunction.setBackgroundResource(R.color.btn_normal);
                        isF1OrF2Show = false;
                    }
                    break;
                case 138:
                    if (isF1OrF2Show) {
                        index = 1;
                        showWindow();
                        btnMenuFunction.setBackgroundResource(R.color.btn_click);
                        btnMenuConfig.setBackgroundResource(R.color.btn_normal);
                        isF1OrF2Show = false;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with no auto-repeat, asks to exit. Returning true stops the
        // default handling from finishing the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDialogShow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshMenu() {
        // The chain runs in order: the web call fetches menus for this device and user, then the
        // result is written to the database, then `success` regroups the grid.
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(this, "")
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        return NewRxjavaWebUtils.getJsonData(getApplicationContext(), "spceBarcodeGetMenuConfig", "sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + ",sUserNo=" + (OtherUtil.getUserNo(getApplicationContext())), AppLocalMenu.class.getName(), true, true, getString(R.string.update_menu_error));
                    }
                }).map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        // On failure the stored menus are left untouched and the result passes on
                        // unchanged.
                        if (!hsWebInfo.success) {
                            return hsWebInfo;
                        }
                        // 将获取到的菜单权限数据保存到数据库中
                        DMLDBHelper.deleteAppLocalMenu(OtherUtil.getDb(getApplicationContext()), OtherUtil.getUserNo(getApplicationContext()));
                        List<WsEntity> list = hsWebInfo.wsData.LISTWSDATA;
                        List<AppLocalMenu> appLocalMenuList = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            // The cast relies on the items being parsed as the `AppLocalMenu`
                            // class name passed to `getJsonData`.
                            AppLocalMenu entity = (AppLocalMenu) list.get(i);

                            DMLDBHelper.insertToAppLocalMenu(OtherUtil.getDb(getApplicationContext()), null, entity, OtherUtil.getUserNo(getApplicationContext()));
                            appLocalMenuList.add(entity);
                        }
                        // The list is carried to `success` through `object`.
                        hsWebInfo.object = appLocalMenuList;
                        return hsWebInfo;
                    }
                }), getApplicationContext(), dialog, null, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                List<AppLocalMenu> menuList = (List<AppLocalMenu>) hsWebInfo.object;
                // Regroup first, then append the config entry, then notify the adapter. Reversing
                // the first two would drop the config entry, because `arrangeMeuList` clears the
                // list.
                arrangeMeuList(menuList);
                showFunctionPopList();
                adapter.notifyDataSetChanged();
                OtherUtil.toast(getString(R.string.update_menu) + getString(R.string.success) + "！！", getApplicationContext());
                // The groups are copied here on the main thread, as another refresh may regroup
                // the field while the worker reads.
                final List<List<AppLocalMenu>> menuGroups = new ArrayList<>(appLocalMenuList);
                new Thread(new Runnable() { // 启动线程去获取图片名字
                    @Override
                    public void run() {
                        List<AppLocalMenu> list = new ArrayList<>();
                        // This uses the copied field, which now also holds the system
                        // configuration entry.
                        for (List<AppLocalMenu> val : menuGroups) {
                            list.addAll(val);
                        }
                        OtherUtil.initCaptionName(getApplicationContext(), list);
                    }
                }).start();
            }
        });
    }

    private void exitDialogShow() {
        // OK finishes this activity, and Cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle(getString(R.string.exit_dialog_title)).setMessage(getString(R.string.exit_dialog_content)).setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void changeLanguage() {
        String[] languages = new String[]{getString(R.string.language_chinese), getString(R.string.language_english)};
        // -1 shows no item checked when the stored language is neither "zh" nor "en".
        int position = -1;
        switch (LanguageSetting.getLanguage(this.getApplicationContext()).toLowerCase()) {
            case "zh":
                position = 0;
                break;
            case "en":
                position = 1;
                break;
            default:
                break;
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(languages, position,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String language = "";
                        switch (which) {
                            case 0:
                                language = "zh";
                                break;
                            case 1:
                                language = "en";
                                break;
                            default:
                                break;
                        }
                        // The choice is saved and applied. The activity then relaunches itself
                        // with the menu list from the intent that started it, not the refreshed
                        // one, so the new language takes effect.
                        DMLDBHelper.saveData(language, "language", getApplicationContext());
                        LanguageSetting.changeLanguage(language, MenuAcitivity.this.getResources());
                        MenuAcitivity.this.finish();
                        Intent intent = new Intent(MenuAcitivity.this, MenuAcitivity.class);
                        intent.putExtra("list_menu", getIntent().getSerializableExtra("list_menu"));
                        MenuAcitivity.this.startActivity(intent);
                    }
                }).show();
    }

    @Override
    public Resources getResources() {
        //关键在下面的两个配置类
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in `init`.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
