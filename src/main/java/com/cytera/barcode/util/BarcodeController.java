/*
 * Drives the two function-menu popups of the barcode scanning screen and the network work behind
 * their items: uploading scanned barcodes, choosing an operator, printing or saving the returned
 * bill, and downloading bills to check against. showWindowByIndex builds a popup whose item clicks
 * go through onIClick to a handler for each functionType, which calls back into FunctionFragment,
 * opens dialogs, or starts an Rx chain. Each chain runs its map steps through NewRxjavaWebUtils
 * and hands an HsWebInfo to a SimpleHsWeb callback. Upload is a fixed sequence:
 * uploadDataByChoosePerson checks the network and, for type 2, the download check state;
 * subUploadDataByChoosePerson packs local scan rows and may fetch operators;
 * uploadDataAfterChoosePerson submits, then clears data and offers printing. The singleton keeps
 * no state of its own and works through its arguments, the static HsData fields and local storage
 * via DMLDBHelper.
 */
package com.cytera.barcode.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalDownData;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanData;
import com.cytera.barcode.Entity.DownBillNoList;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.Print;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.SubmitData;
import com.cytera.barcode.Entity.UploadPerson;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.activity.ConfigActivity;
import com.cytera.barcode.adapter.PopAdapter;
import com.cytera.barcode.barcodeInterface.ChoosePersonSuccessListener;
import com.cytera.barcode.barcodeInterface.PopInputTextListener;
import com.cytera.barcode.event.BarcodeUtilToFunctionActivityEvent;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.listener.FunTwoDownloadSuccessListener;
import com.cytera.barcode.sqlitebean.PrintInSQLite;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

//功能条码的控制类

public class BarcodeController {

    /**
     * Lazily created by getInstance; the class has no other fields, so every call works only on
     * its arguments, HsData and local storage.
     */
    private static BarcodeController barcodeController;

    /**
     * Private so that instances come only from getInstance.
     */
    private BarcodeController() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BarcodeController getInstance() {
        if (barcodeController == null) {
            barcodeController = new BarcodeController();
        }
        return barcodeController;
    }

    /**
     * Index value put on the event posted when a menu popup is dismissed; being negative, it
     * cannot match the 0 or 1 popup indexes used here.
     */
    public static final int CHANEG_F1_OR_F2_BOOLEAN = -100;
    public static final int DISMISS_POPUP = -101;


    /**
     * Routes a popup item click by functionType: types 1 and 2 have their own menu layouts, where
     * position is the clicked row and index tells which popup (0 or 1) it came from. Any other
     * functionType does nothing, and in that case the popup is not dismissed here.
     */
    public void onIClick(final int position, int index, final int functionType, final RxFragmentActivity activity,
                         final LoadProgressDialog dialog, final Vibrator vibrator,
                         final TextView tvWarningShow, final AppLocalMenu appLocalMenu, final PopupWindow popupWindow,
                         final String palletName, final FunctionFragment fragment) {
        switch (functionType) {
            case 1:
                onIClickByFunctionFirst(position, index, activity, dialog, vibrator,
                        tvWarningShow, appLocalMenu, popupWindow, functionType, palletName, fragment);
                break;
            case 2:
                onIClickByFunctionSecond(position, index, activity, dialog, vibrator, tvWarningShow, appLocalMenu, popupWindow, functionType, palletName, fragment);
                break;
        }
    }

    /**
     * Handles items for functionType 1. In popup 0, positions 0 to 8 are upload, help, read RFID,
     * config screen, clear all local data, close the activity, toggle HsData.isShowMsg, and edit
     * default diff 1 or 2. In popup 1, positions 0 to 5 are the pallet and barcode operations
     * named in the case comments, and 6 and 7 are the same two default diff edits. Unknown
     * positions do nothing, but the popup is still dismissed at the end.
     */
    private void onIClickByFunctionFirst(final int position, final int index,
                                         final RxFragmentActivity act, final LoadProgressDialog dialog,
                                         final Vibrator vibrator, final TextView tvWarningShow,
                                         final AppLocalMenu appLocalMenu, final PopupWindow popupWindow,
                                         final int functionType, String palletName, final FunctionFragment fragment) {
        switch (index) {
            case 0:
                switch (position) {
                    case 0:
                        // The setting is stored as a string and defaults to "true", so a missing
                        // entry shows the confirm dialog; any stored value other than a
                        // case-insensitive "true" goes straight to the upload.
                        if (Boolean.valueOf(DMLDBHelper.getData("showSureUploadData", act, "true"))) {
                            OtherUtil.showChooseDialog(act, act.getString(R.string.dialog_ok) + act.getString(R.string.submit_data) + "？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    //上传云端之前需要先选择人员
                                    uploadDataByChoosePerson(appLocalMenu, functionType, act, dialog,
                                            vibrator, tvWarningShow, fragment);
                                }
                            });
                        } else {
                            uploadDataByChoosePerson(appLocalMenu, functionType, act, dialog, vibrator,
                                    tvWarningShow, fragment);
                        }
                        break;
                    case 1:
                        //帮助
                        showHelp(act, palletName);
                        break;
                    case 2:
                        //获取RFID
                        fragment.readRFIDInfo();
                        break;
                    case 3:
                        //手持配置
                        act.startActivity(new Intent(act, ConfigActivity.class));
                        break;
                    case 4:
                        //清空所有本地数据
                        clearAllWithDialog(act,fragment);
                        break;
                    case 5:
                        act.finish();
                        break;
                    case 6:
                        //切换是否显示界面消息
                        HsData.isShowMsg = !HsData.isShowMsg;
                        break;
                    case 7:
                        // Prefills the dialog with the stored value; the keys are prefixed by the
                        // menu's STYPECODE, so each function keeps its own default diff values.
                        OtherUtil.showInputDialog(act, null, DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1", act), new PopInputTextListener() {
                            @Override
                            public void setEdit(EditText editText) {

                            }

                            @Override
                            public void sure(String inPutMsg) {
                                // Saves before calling WsUtil.toAsync with code 108 for
                                // FunctionFragment, so whatever that call triggers already finds
                                // the new value.
                                DMLDBHelper.saveData(inPutMsg, appLocalMenu.STYPECODE + "modeOneDefaultSDiff1", act);
                                WsUtil.toAsync(108, FunctionFragment.class, "");
                            }
                        });
                        break;
                    case 8:
                        // Same as position 7, but reads and writes the second diff key.
                        OtherUtil.showInputDialog(act, null, DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2", act), new PopInputTextListener() {

                            @Override
                            public void setEdit(EditText editText) {

                            }

                            @Override
                            public void sure(String inPutMsg) {
                                DMLDBHelper.saveData(inPutMsg, appLocalMenu.STYPECODE + "modeOneDefaultSDiff2", act);
                                WsUtil.toAsync(108, FunctionFragment.class, "");
                            }
                        });
                        break;
                }
                break;
            // Business popup for functionType 1; its items act on the fragment's current pallet
            // and barcode state.
            case 1:
                switch (position) {
                    case 0:
                        //删除单个条码
                        fragment.deleteBarcode();
                        break;
                    case 1:
                        //清空当前托盘数据
                        fragment.clearNowPalletData(1);
                        break;
                    case 2:
                        //显示托盘数据
                        fragment.showPalletList();
                        break;
                    case 3:
                        //删除托盘
                        fragment.deletePalletNo();
                        break;
                    case 4:
                        //添加托盘数据
                        fragment.addPalletNoByButton();
                        break;
                    case 5:
                        //添加整托盘数据的备注
                        fragment.editPalletRemarks();
                        break;
                    case 6:
                        // Positions 6 and 7 here repeat the default diff edits from positions 7
                        // and 8 of popup 0 and write the same keys.
                        OtherUtil.showInputDialog(act, null, DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1", act), new PopInputTextListener() {

                            @Override
                            public void setEdit(EditText editText) {

                            }

                            @Override
                            public void sure(String inPutMsg) {
                                DMLDBHelper.saveData(inPutMsg, appLocalMenu.STYPECODE + "modeOneDefaultSDiff1", act);
                                WsUtil.toAsync(108, FunctionFragment.class, "");
                            }
                        });
                        break;
                    case 7:
                        OtherUtil.showInputDialog(act, null, DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2", act), new PopInputTextListener() {

                            @Override
                            public void setEdit(EditText editText) {

                            }

                            @Override
                            public void sure(String inPutMsg) {
                                DMLDBHelper.saveData(inPutMsg, appLocalMenu.STYPECODE + "modeOneDefaultSDiff2", act);
                                WsUtil.toAsync(108, FunctionFragment.class, "");
                            }
                        });
                        break;
                }
                break;
        }
        // Runs after every branch, even those that only opened a dialog, so the menu never stays
        // open behind it; dismissing it restores the window alpha and posts the
        // CHANEG_F1_OR_F2_BOOLEAN event.
        popupWindow.dismiss();
    }

    /**
     * Handles items for functionType 2. Its popup 0 puts bill download at position 0 and places
     * upload and help one slot later than type 1, taking the slot type 1 uses for RFID; config,
     * clear, exit and the message toggle keep type 1's positions. Its popup 1 keeps pallet items 0
     * to 4 and uses position 5 for the list of unchecked downloaded barcodes.
     */
    private void onIClickByFunctionSecond(final int position, int index, final RxFragmentActivity act,
                                          final LoadProgressDialog dialog, final Vibrator vibrator, final TextView tvWarningShow,
                                          final AppLocalMenu appLocalMenu, final PopupWindow popupWindow, final int functionType, String palletName, final FunctionFragment fragment) {
        switch (index) {
            case 0:
                switch (position) {
                    case 0:
                        //下载单据对应的条码
                        downBillNoByFunctionSecond(act, dialog, vibrator, appLocalMenu, new FunTwoDownloadSuccessListener() {
                            @Override
                            public void success(DownBillNoList downBillNo) {
                                fragment.updateShowBillNo();
                            }
                        });
                        break;
                    case 1:
                        if (Boolean.valueOf(DMLDBHelper.getData("showSureUploadData", act, "true"))) {
                            OtherUtil.showChooseDialog(act, act.getString(R.string.dialog_ok) + act.getString(R.string.submit_data) + "？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    //上传云端之前需要先选择人员
                                    uploadDataByChoosePerson(appLocalMenu, functionType, act, dialog,
                                            vibrator, tvWarningShow, fragment);
                                }
                            });
                        } else {
                            uploadDataByChoosePerson(appLocalMenu, functionType, act, dialog, vibrator,
                                    tvWarningShow, fragment);
                        }
                        break;
                    case 2:
                        //帮助
                        showHelp(act, palletName);
                        break;
                    case 3:
                        //手持配置
                        act.startActivity(new Intent(act, ConfigActivity.class));
                        break;
                    case 4:
                        //清空所有本地数据
                        clearAllWithDialog(act,fragment);
                        break;
                    case 5:
                        //退出系统
                        act.finish();
                        break;
                    case 6:
                        HsData.isShowMsg = !HsData.isShowMsg;
                        break;
                    case 7:
                    case 8:
                        // The default diffs sit at the same positions as in type 1.
                        onIClickByFunctionFirst(position, index, act, dialog, vibrator, tvWarningShow, appLocalMenu, popupWindow, functionType, palletName, fragment);
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        //删除单个条码
                        fragment.deleteBarcode();
                        break;
                    case 1:
                        //清空当前托盘数据
                        fragment.clearNowPalletData(1);
                        break;
                    case 2:
                        //显示托盘数据
                        fragment.showPalletList();
                        break;
                    case 3:
                        //删除托盘
                        fragment.deletePalletNo();
                        break;
                    case 4:
                        //添加托盘数据
                        fragment.addPalletNoByButton();
                        break;
                    case 5:
                        //未检条码数据
                        showNoVerification(appLocalMenu, act, dialog, vibrator);
                        break;
                }
                break;
        }
        popupWindow.dismiss();
    }

    //显示未检条码数据
    private void showNoVerification(final AppLocalMenu appLocalMenu, final RxFragmentActivity act,
                                    LoadProgressDialog dialog, Vibrator vibrator) {
        // Shows the load dialog, then loads the local downloaded rows off the UI thread. It keeps
        // only rows whose type code matches the menu and whose BCHECKED is not "1", and lists them
        // by toString in a dialog. When no row is left, the failure path reports no_validate_info
        // instead.
        OtherUtil.showLoadDialog(dialog);
        Observable<AppLocalMenu> observable = NewRxjavaWebUtils.getObservable(act, appLocalMenu);
        NewRxjavaWebUtils.getUIThread(
                observable
                        .map(new Func1<AppLocalMenu, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(AppLocalMenu s) {
                                HsWebInfo hsWebInfo = new HsWebInfo();
                                List<AppLocalDownData> mData = DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(act), act);
                                for (int i = 0; i < mData.size(); i++) {
                                    AppLocalDownData appLocalDownData = mData.get(i);
                                    // Removing an element and stepping i back keeps the loop on
                                    // the element that shifted into slot i. With rows A, B, C and
                                    // B removed at i = 1, i drops to 0 and then returns to 1, so C
                                    // is tested next.
                                    if (!isTypeCodeByDownData(appLocalDownData, appLocalMenu) || appLocalDownData.BCHECKED.equals("1")) {
                                        mData.remove(i);
                                        i--;
                                    }
                                }
                                // An empty result is marked with success = false and an error
                                // text, which the callback handling treats as a failure rather
                                // than a success.
                                if (mData.isEmpty()) {
                                    hsWebInfo.success = false;
                                    hsWebInfo.error.error = act.getString(R.string.no_validate_info);
                                } else {
                                    hsWebInfo.object = mData;
                                }
                                return hsWebInfo;
                            }
                        })
                , act, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        // Reached only with a non-empty list, because the map step marked the
                        // empty case as a failure.
                        List<AppLocalDownData> mData = (List<AppLocalDownData>) hsWebInfo.object;
                        String[] listItems = new String[mData.size()];
                        for (int i = 0; i < mData.size(); i++) {
                            listItems[i] = mData.get(i).toString();
                        }
                        new AlertDialog.Builder(act)
                                .setTitle(act.getString(R.string.no_validate_info))
                                .setItems(listItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                });
    }


    /**
     * The help template takes the pallet name twice. The dialog cannot be cancelled by the back
     * key or an outside touch; only its OK button closes it.
     */
    private void showHelp(FragmentActivity activity, String palletName) {
        new AlertDialog.Builder(activity)
                .setMessage(String.format(activity.getString(R.string.function_one_help), palletName, palletName))
                .setTitle(activity.getString(R.string.help))
                .setNegativeButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Builds and shows the popup for menu index 0 or 1, each with its own layout, list view and
     * item list (firstMapList or secondMapList). Item clicks go to onIClick with this index and
     * popup, so the handlers can dismiss it. While the popup is open the activity window is dimmed
     * to alpha 0.4; the dismiss listener restores alpha 1 and posts an event carrying
     * CHANEG_F1_OR_F2_BOOLEAN.
     */
    public void showWindowByIndex(final int index,
                                  final RxFragmentActivity act, List<String> firstMapList, List<String> secondMapList, Button btnAdd,
                                  final AppLocalMenu appLocalMenu, final int functionType, final String palletName,
                                  final LoadProgressDialog dialog, final Vibrator vibrator, final TextView tvWarningShow, final FunctionFragment fragment) {
        View view = null;
        LinearLayout linearLayout = null;
        ListView listView = null;
        PopAdapter adapter = null;
        switch (index) {
            case 0:
                view = LayoutInflater.from(act).inflate(R.layout.popup_specific_founction_data_listview, null);
                listView = (ListView) view.findViewById(R.id.lvPopupFounctionData);
                linearLayout = (LinearLayout) view.findViewById(R.id.popSpecDataLayout);
                break;
            case 1:
                view = LayoutInflater.from(act).inflate(R.layout.popup_specific_founction_businness_listview, null);
                listView = (ListView) view.findViewById(R.id.lvPopupFounctionBusiness);
                linearLayout = (LinearLayout) view.findViewById(R.id.popSpecBusinesssLayout);
                break;
        }
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the layout focusable in touch mode lets it receive key events, so the F1 and F2
        // hardware keys close the popup; returning false still lets other handlers see those keys.
        if (linearLayout != null) {
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.setFocusable(true);
            linearLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F2) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
        }
        switch (index) {
            case 0:
                // Each adapter gets the item list for its index together with the current message
                // flag.
                adapter = new PopAdapter(act, firstMapList, HsData.isShowMsg);
                break;
            case 1:
                adapter = new PopAdapter(act, secondMapList, HsData.isShowMsg);
                break;
        }
        if (adapter != null) {
            // listView is set only when index is 0 or 1, which are the same cases that create an
            // adapter.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onIClick(position, index, functionType, act, dialog, vibrator, tvWarningShow, appLocalMenu, popupWindow, palletName, fragment);
                }
            });
        }

        // Must run before showAtLocation, because a PopupWindow's focus, touch and background
        // settings apply when it is shown.
        createPopup(popupWindow);
        WindowManager.LayoutParams params = act.getWindow().getAttributes();
        params.alpha = 0.4f;
        act.getWindow().setAttributes(params);
        popupWindow.setAnimationStyle(R.style.popw_bottom_anim_style);
        // With Gravity.BOTTOM, the y offset lifts the popup from the bottom edge by btnAdd's
        // height; btnAdd also supplies the window token.
        popupWindow.showAtLocation(btnAdd, Gravity.BOTTOM, 0, btnAdd.getHeight());
        // Fires on every way the popup closes: an item click, F1/F2, an outside touch or the back
        // key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BarcodeUtilToFunctionActivityEvent event = new BarcodeUtilToFunctionActivityEvent();
                event.index = CHANEG_F1_OR_F2_BOOLEAN;
                EventBus.getDefault().post(event);
                WindowManager.LayoutParams params = act.getWindow().getAttributes();
                params.alpha = 1f;
                act.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Makes the popup focusable so it receives key events, and closable by a touch outside it. The
     * interceptor returns false, so outside touches still reach the popup's own handling. A
     * non-null background drawable is what lets an outside touch or the back key dismiss the popup
     * on older platform versions.
     */
    private void createPopup(PopupWindow popupWindow) {
        //设置PopupWindow的获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow可点击
        popupWindow.setTouchable(true);
        //设置PopupWindow可触摸在外面消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }


    //选择访问人员，主要就是用第一个选择人员接口
    public void uploadDataByChoosePerson(final AppLocalMenu appLocalMenu, final int functionType,
                                         final RxFragmentActivity activity, final LoadProgressDialog dialog,
                                         final Vibrator vibrator, final TextView tvWarningShow, final FunctionFragment fragment) {
        // Entry point of the upload: it shows the load dialog, then stops with a tip if there is
        // no network. For functionType 2 it first loads the downloaded rows of this type code.
        // Having no rows at all fails with not_down_check_barcode, and any row whose BCHECKED is
        // not "1" sets flag, so the user must confirm uploading an incomplete check. Every other
        // functionType goes straight to subUploadDataByChoosePerson.
        OtherUtil.showLoadDialog(dialog);
        if (!WsUtil.isNetworkAvailable(activity)) {
            // The load dialog is closed before the tip so it does not stay on screen over it.
            OtherUtil.dismissLoadDialog(dialog);
            OtherUtil.showTipsDialog(activity, activity.getString(R.string.net_no_active));
            return;
        }

        if (functionType == 2) {//判断是否把所有下载的单据都扫描完成了，没有全部扫描完成，弹出提示框
            Observable<String> observable = NewRxjavaWebUtils.getObservable(activity, "");
            NewRxjavaWebUtils.getUIThread(observable
                            .map(new Func1<String, HsWebInfo>() {
                                @Override
                                public HsWebInfo call(String s) {
                                    HsWebInfo hsWebInfo = new HsWebInfo();
                                    // Uses the same remove-and-step-back filter by type code as
                                    // showNoVerification, but checked rows are kept so their check
                                    // state can be read below.
                                    List<AppLocalDownData> mDataList = DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(activity), activity);
                                    for (int i = 0; i < mDataList.size(); i++) {
                                        AppLocalDownData appLocalDownData = mDataList.get(i);
                                        if (!isTypeCodeByDownData(appLocalDownData, appLocalMenu)) {
                                            mDataList.remove(i);
                                            i--;
                                        }
                                    }
                                    if (mDataList.isEmpty()) {
                                        hsWebInfo.success = false;
                                        hsWebInfo.error.error = activity.getString(R.string.not_down_check_barcode);
                                    } else {
                                        // flag ends true if at least one row is unchecked; for row
                                        // A with BCHECKED "1" and row B with "0", the loop sets it
                                        // on B.
                                        for (AppLocalDownData appLocalDownData : mDataList) {
                                            if (!appLocalDownData.BCHECKED.equals("1")) {
                                                hsWebInfo.flag = true;
                                            }
                                        }
                                    }
                                    return hsWebInfo;
                                }
                            })
                    , activity, dialog, vibrator, new SimpleHsWeb() {
                        @Override
                        public void success(HsWebInfo hsWebInfo) {
                            if (hsWebInfo.flag) {
                                OtherUtil.showChooseDialog(activity, activity.getString(R.string.subimt_without_all_scan_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Only the confirm button's listener is passed, so the
                                        // upload continues only through that button.
                                        subUploadDataByChoosePerson(appLocalMenu, activity, dialog, vibrator, tvWarningShow, fragment);
                                    }
                                });
                            } else {
                                subUploadDataByChoosePerson(appLocalMenu, activity, dialog, vibrator, tvWarningShow, fragment);
                            }
                        }
                    });

        } else {
            subUploadDataByChoosePerson(appLocalMenu, activity, dialog, vibrator, tvWarningShow, fragment);
        }


    }

    /**
     * Sends the packed scan records to spappSubmitScanBarCodeData with the chosen operator, which
     * is empty when none was needed. It then clears local data as the menu's
     * BSHOWCLEARDIALOGAFTERUPLOADOK says and shows the server message. When a bill number comes
     * back, it offers to print the bill now or save it for later.
     */
    private void uploadDataAfterChoosePerson(final RxFragmentActivity activity,
                                             final String userNo,
                                             final LoadProgressDialog dialog,
                                             List<String> submitData, final AppLocalMenu appLocalMenu,
                                             final Vibrator vibrator, final FunctionFragment fragment) {
        OtherUtil.showLoadDialog(dialog);
        StringBuilder s = new StringBuilder();
        for (String str : submitData) {
            // The parameter string separates name=value pairs with commas, so commas inside each
            // record are turned into &: "@1@,@2@;" becomes "@1@&@2@;", and sSubmitData stays a
            // single value.
            str = str.replace(",", "&");
            s.append(str);
        }
        String str = "sTypeCode=" + appLocalMenu.STYPECODE
                + ",sSubmitData=" + s.toString()
                + ",sOperator=" + userNo
                + ",sUserNo=" + OtherUtil.getUserNo(activity);
        String companyId = "";
        // An empty company id is sent as "0".
        if (OtherUtil.getCompanyId(activity).isEmpty()) {
            companyId = "0";
        } else {
            companyId = OtherUtil.getCompanyId(activity);
        }
        // Copied to a final local so the anonymous map function can read it.
        final String finalCompanyId = companyId;
        Observable<String> observable = NewRxjavaWebUtils.getObservable(activity, str);
        NewRxjavaWebUtils.getUIThread(
                observable
                        .map(new Func1<String, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(String s) {
                                // Extra parameters are added only when the parameter list looked
                                // up for the procedure declares them, matched by lower-cased name,
                                // so the same code fits procedures with or without
                                // sPalletRemarksData and iCompanyId.
                                List<ProcedureParam> procedureParamList = OtherUtil.getProcedureBySql("spappSubmitScanBarCodeData", activity);
                                String str = s;
                                for (ProcedureParam procedureParam : procedureParamList) {
                                    switch (procedureParam.NAME.toLowerCase()) {
                                        case "spalletremarksdata":
                                            str += ",sPalletRemarksData=" + DMLDBHelper.getAllPalletRemarks(appLocalMenu.STYPECODE, activity);
                                            break;
                                        case "icompanyid":
                                            str += ",iCompanyId=" + finalCompanyId;
                                            break;
                                    }
                                }
                                return NewRxjavaWebUtils.getJsonData(activity, "spappSubmitScanBarCodeData", str, SubmitData.class.getName(), false, true, activity.getString(R.string.submit_failure));
                            }
                        })
                , activity, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        // Local cleanup runs before the result is read: "1" asks before clearing
                        // all local data, "0" clears it at once, "2" clears only the current
                        // pallet's data, and any other value keeps everything.
                        switch (appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK) {
                            case "1":
                                OtherUtil.showChooseDialog(activity, activity.getString(R.string.dialog_ok) + activity.getString(R.string.clear_local_data) + "？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fragment.clearLocalData();
                                    }
                                });
                                break;
                            case "0":
                                fragment.clearLocalData();
                                break;
                            case "2":
                                fragment.clearNowPalletData(0);
                                break;
                        }
                        SubmitData submitData = null;
                        // A missing or empty result list throws here; the catch leaves submitData
                        // null, so the method returns after the cleanup above without a message or
                        // a print prompt.
                        try {
                            submitData = (SubmitData) hsWebInfo.wsData.LISTWSDATA.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (submitData == null) {
                            return;
                        }
                        // Falls back to the generic success text when the server sends no message.
                        String showMsg = TextUtils.isEmpty(submitData.SMESSAGE) ? activity.getString(R.string.submit_success) : submitData.SMESSAGE;
                        OtherUtil.showWarningMsg(FunctionFragment.tvShowWarning, showMsg, activity, true);
                        // An empty bill number means there is nothing to print, so the print
                        // choice is skipped.
                        if (submitData.SBILLNO.isEmpty()) {
                            return;
                        }
                        final SubmitData finalSubmitData = submitData;
                        // OK prints now and needs a connected printer in HsData.connectDeviceInfo.
                        // Cancel only stores the bill for printing later.
                        OtherUtil.showDoubleChooseDialog(
                                activity,
                                activity.getString(R.string.confirm_print),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (HsData.connectDeviceInfo == null) {
                                            OtherUtil.showTipsDialog(activity, activity.getString(R.string.printer_connect_error));
                                            return;
                                        }
                                        // Printing fetches this bill's print data from the server
                                        // rather than printing from submitData directly.
                                        printAfterSubmit(activity, finalSubmitData, dialog, vibrator, appLocalMenu.STYPECODE);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        savePrintBillNo(finalSubmitData, appLocalMenu.STYPECODE, activity, dialog);
                                    }
                                }
                        );
                    }
                });
    }

    /**
     * Asks spappPrintAfterSubmit for the print data of the submitted bill. Its str parameter joins
     * the type code and the bill number with @; for example, type A and bill B01 give "str=A@B01".
     * Each returned entity is cast to Print, and the list goes to PrintController in the order
     * received.
     */
    private void printAfterSubmit(final RxFragmentActivity activity, final SubmitData submitData,
                                  final LoadProgressDialog dialog, Vibrator vibrator, final String sTypeCode) {
        Observable<SubmitData> observable = NewRxjavaWebUtils.getObservable(activity, submitData);
        NewRxjavaWebUtils.getUIThread(
                observable
                        .map(new Func1<SubmitData, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(SubmitData submitData) {
                                return NewRxjavaWebUtils.getJsonData(activity, "spappPrintAfterSubmit", "str=" + sTypeCode + "@" + submitData.SBILLNO + ",sUserNo=" + OtherUtil.getUserNo(activity) + ",sPhoneInfo=" + PhoneInfo.getPhoneDrivceNo(activity) + ",iCompanyId=" + OtherUtil.getCompanyId(activity), Print.class.getName(), true, true, activity.getString(R.string.print_error));
                            }
                        })
                , activity, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        List<WsEntity> wsData = hsWebInfo.wsData.LISTWSDATA;
                        List<com.cytera.barcode.Entity.Print> printList = new ArrayList<>();
                        for (WsEntity entity : wsData) {
                            printList.add((com.cytera.barcode.Entity.Print) entity);
                        }
                        PrintController.getInstance().printByType(printList, activity, dialog);
                    }
                });
    }

    /**
     * Stores the bill number with the type code and current user through greenDAO so it can be
     * printed later; insertOrReplace overwrites a row with the same key instead of failing. No
     * vibrator is passed, and the success callback has nothing to do.
     */
    private void savePrintBillNo(final SubmitData submitData, final String sTypeCode,
                                 final RxFragmentActivity activity, LoadProgressDialog dialog) {
        PrintInSQLite printInSQLite = new PrintInSQLite();
        printInSQLite.setBillNo(submitData.SBILLNO);
        printInSQLite.setTypeCode(sTypeCode);
        printInSQLite.setUserNo(OtherUtil.getUserNo(activity));
        Observable<PrintInSQLite> observable = NewRxjavaWebUtils.getObservable(activity, printInSQLite);
        NewRxjavaWebUtils.getUIThread(
                observable
                        .map(new Func1<PrintInSQLite, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(PrintInSQLite printInSQLite) {
                                OtherUtil.getGreenDaoSession(activity).getPrintInSQLiteDao().insertOrReplace(printInSQLite);
                                return new HsWebInfo();
                            }
                        })
                , activity, dialog, null, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {

                    }
                });
    }

    /**
     * Packs the upload in two map steps off the UI thread. First, the local scan rows of this type
     * code become submit records. Then, if the menu needs an operator, the operator list is
     * fetched. flag in the result tells the callback which case it received, and object carries
     * the records onward in both cases.
     */
    private void subUploadDataByChoosePerson(final AppLocalMenu appLocalMenu,
                                             final RxFragmentActivity activity,
                                             final LoadProgressDialog dialog,
                                             final Vibrator vibrator,
                                             final TextView tvWarningShow, final FunctionFragment fragment) {
        OtherUtil.showLoadDialog(dialog);
        Observable<AppLocalMenu> observable = NewRxjavaWebUtils.getObservable(activity, appLocalMenu);
        NewRxjavaWebUtils.getUIThread(
                observable
                        // 第1层,处理是否符合条件并复制到通用参数
                        .map(new Func1<AppLocalMenu, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(AppLocalMenu menu) {
                                HsWebInfo info = new HsWebInfo();
                                List<AppLocalScanData> dataList = DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(activity), activity);
                                for (int i = 0; i < dataList.size(); i++) {
                                    AppLocalScanData appLocalScanData = dataList.get(i);
                                    if (!isTypeCodeByScanData(appLocalScanData, menu)) {//不是对应的TypeCode
                                        dataList.remove(i);
                                        i--;
                                    }
                                }
                                if (dataList.isEmpty()) {//本地没有扫描数据则提示，不允许进行下一步
                                    info.success = false;
                                    info.error.error = activity.getString(R.string.function_four_empty_barcode);
                                } else {//本地有扫描数据则继续下一步
                                    // Sorting by ascending id sends records in the order of their
                                    // local ids; rows with equal ids keep their relative order
                                    // because Collections.sort is stable.
                                    Collections.sort(dataList, new Comparator<AppLocalScanData>() {
                                        @Override
                                        public int compare(AppLocalScanData o1, AppLocalScanData o2) {
                                            if (o1.id > o2.id) {
                                                return 1;
                                            } else if (o1.id < o2.id) {
                                                return -1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    List<String> listData = new ArrayList<>();
                                    // When no Wi-Fi MAC is available, the record carries "3G/4G"
                                    // in that field instead.
                                    String mac = PhoneInfo.getMacFromWifi(activity);
                                    if (mac == null) {
                                        mac = "3G/4G";
                                    }
                                    for (AppLocalScanData appLocalScanData : dataList) {
                                        // Each record wraps twelve fields in @ separated by ","
                                        // and ends with a constant 1 and ";". The ten scan fields
                                        // come first, then the getMacAdress value, then the Wi-Fi
                                        // value, giving "@s1@,@s2@,…@,@s10@,@m1@,@m2@,@1@;".
                                        // Records are later concatenated without a separator, so
                                        // ";" marks the end of each one.
                                        String val = "@" + appLocalScanData.iSourceTypeId
                                                + "@,@" + appLocalScanData.iSourceId
                                                + "@,@" + appLocalScanData.iSourceBillId
                                                + "@,@" + appLocalScanData.sSourceBillNo
                                                + "@,@" + appLocalScanData.sPalletsNo
                                                + "@,@" + appLocalScanData.sBarcode
                                                + "@,@" + appLocalScanData.nQty
                                                + "@,@" + appLocalScanData.nDiff1
                                                + "@,@" + appLocalScanData.nDiff2
                                                + "@,@" + appLocalScanData.tScanTime
                                                + "@,@" + OtherUtil.getMacAdress(activity)
                                                + "@,@" + mac + "@,@1@;";
                                        listData.add(val);
                                    }
                                    info.object = listData;
                                }
                                return info;
                            }
                        })
                        //第2层,判断是否需要选择人员,需要就复制选择人员所需要参数到通用参数
                        .map(new Func1<HsWebInfo, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(HsWebInfo info) {
                                if (!info.success) {//不符合条件则直接往下传,错误信息合在一起处理
                                    return info;
                                }

                                final List<String> strings = (List<String>) info.object;
                                // Null or empty means no operator is needed. Otherwise only the
                                // text "true", in any letter case, turns it on, so values such as
                                // "1" also mean no operator.
                                boolean needOperatorBefUpload = appLocalMenu.BNEEDOPERATORBEFOREUPLOAD == null
                                        || appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.isEmpty()
                                        ? false : Boolean.valueOf(appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.toLowerCase());
                                if (!needOperatorBefUpload) {//不需要选择操作人员
                                    // A fresh result carries only the records and flag false, so
                                    // the callback uploads at once with an empty operator.
                                    HsWebInfo info1 = new HsWebInfo();
                                    info1.object = strings;
                                    info1.flag = false;
                                    return info1;
                                }

                                // Builds spappBarcodeChooseOperator's parameters from the names
                                // the procedure declares, adding only the names handled below,
                                // each after a comma unless it comes first.
                                List<ProcedureParam> procedureParams =
                                        OtherUtil.getProcedureBySql("spappbarcodechooseoperator", activity);
                                String str = "";
                                for (int i = 0; i < procedureParams.size(); i++) {
                                    ProcedureParam param = procedureParams.get(i);
                                    switch (param.NAME.toLowerCase()) {
                                        case "stypecode":
                                            if (str.isEmpty()) {
                                                str += "sTypeCode=" + appLocalMenu.STYPECODE;
                                            } else {
                                                str += ",sTypeCode=" + appLocalMenu.STYPECODE;
                                            }
                                            break;
                                        case "suserno":
                                            if (str.isEmpty()) {
                                                str += "sUserNo=" + OtherUtil.getUserNo(activity);
                                            } else {
                                                str += ",sUserNo=" + OtherUtil.getUserNo(activity);
                                            }
                                            break;
                                        case "smacaddr":
                                            if (str.isEmpty()) {
                                                str += "sMacAddr=" + OtherUtil.getMacAdress(activity);
                                            } else {
                                                str += ",sMacAddr=" + OtherUtil.getMacAdress(activity);
                                            }
                                            break;
                                        case "spalletno":
                                            // Joins all local pallet numbers of this type code
                                            // with @: pallets P1 and P2 give "sPalletNo=P1@P2",
                                            // and with no pallets the value is empty.
                                            List<AppLocalPalletList> list = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(activity), activity, appLocalMenu.STYPECODE);
                                            String palleteNo = "";
                                            for (int index = 0; index < list.size(); index++) {
                                                AppLocalPalletList appLocalPalletList = list.get(index);
                                                if (palleteNo != "") {
                                                    palleteNo += "@";
                                                }
                                                palleteNo += appLocalPalletList.getsPalletsNo();
                                            }
                                            if (str.isEmpty()) {
                                                str += "sPalletNo=" + palleteNo;
                                            } else {
                                                str += ",sPalletNo=" + palleteNo;
                                            }
                                            break;
                                    }
                                }
                                // If the procedure declared none of the handled names, the type
                                // code is still sent.
                                if (str.isEmpty()) {
                                    str += "sTypeCode=" + appLocalMenu.STYPECODE;
                                }
                                HsWebInfo info1 = NewRxjavaWebUtils.getJsonData(
                                        activity, "spappBarcodeChooseOperator", str,
                                        UploadPerson.class.getName(), true, true, activity.getString(R.string.no_choose_user_msg));
                                // flag and object are set after the call whatever its outcome, so
                                // even a failed lookup reaches the error callback with the records
                                // in object.
                                info1.flag = true;
                                info1.object = strings;
                                return info1;
                            }
                        })
                , activity, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        boolean needOperatorBefUpload = hsWebInfo.flag;
                        final List<String> onliSubmitData = (List<String>) hsWebInfo.object;

                        if (needOperatorBefUpload) {//需要选择操作人员

                            // With flag true, the result holds the operator list. The names shown
                            // are built from SOPERATORNAME in the same order as persons, which is
                            // passed alongside them.
                            List<WsEntity> wsData = hsWebInfo.wsData.LISTWSDATA;

                            List<UploadPerson> persons = new ArrayList<>();
                            for (WsEntity entity : wsData) {
                                persons.add((UploadPerson) entity);
                            }

                            String[] listitems = new String[persons.size()];
                            for (int i = 0; i < persons.size(); i++) {
                                listitems[i] = persons.get(i).SOPERATORNAME;
                            }

                            ChoosePersonSuccessListener listener = new ChoosePersonSuccessListener() {
                                @Override
                                public void success(String userNo) {
                                    uploadDataAfterChoosePerson(activity, userNo, dialog, onliSubmitData, appLocalMenu, vibrator, fragment);
                                }
                            };

                            OtherUtil.choosePersonBeforeUpload(listitems, activity, appLocalMenu, listener, persons);
                        } else {//直接上传数据
                            uploadDataAfterChoosePerson(activity, "", dialog, onliSubmitData, appLocalMenu, vibrator, fragment);
                        }
                    }

                    @Override
                    public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                        //错误信息合在一起进行处理
                        if (hsWebInfo.error.error.equals(context.getString(R.string.no_choose_user_msg))) {//需要用选择人员接口选择人员再传
                            final List<String> submitData = (List<String>) hsWebInfo.object;
                            String[] listitems = new String[0];
                            List<UploadPerson> persons = new ArrayList<>();

                            ChoosePersonSuccessListener listener = new ChoosePersonSuccessListener() {
                                @Override
                                public void success(String userNo) {
                                    uploadDataAfterChoosePerson(activity, userNo, dialog, submitData, appLocalMenu, vibrator, fragment);
                                }
                            };

                            OtherUtil.choosePersonBeforeUpload(listitems, activity, appLocalMenu, listener, persons);
                        } else {//后台异常处理和底盘报警
                            OtherUtil.showWarningMsg(tvWarningShow, hsWebInfo.error.error, activity, false);
                            OtherUtil.broadWarningVoice(vibrator, activity);
                        }
                    }
                });
    }

    //根据根据功能下载的条码，选择指定的单号下载
    private void downBillNoByFunctionSecond(final RxFragmentActivity activity,
                                            final LoadProgressDialog dialog,
                                            final Vibrator vibrator,
                                            final AppLocalMenu appLocalMenu,
                                            final FunTwoDownloadSuccessListener listener) {
        // Refuses to download while downloaded rows for this type code already exist locally.
        // Otherwise it fetches the list of bills to check from spceGetCheckBarcodeBillNoList and
        // lets the user pick one, which downDataAfterBillNoByFunctionSecond then downloads.
        Observable<String> observable = NewRxjavaWebUtils.getObservable(activity, "");
        NewRxjavaWebUtils.getUIThread(
                observable
                        .map(new Func1<String, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(String s) {
                                List<AppLocalDownData> mDataList = DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(activity), activity);
                                for (int i = 0; i < mDataList.size(); i++) {
                                    if (!isTypeCodeByDownData(mDataList.get(i), appLocalMenu)) {
                                        mDataList.remove(i);
                                        i--;
                                    }
                                }
                                // Existing downloaded rows for this type code block any new
                                // download, so only one set is held per function at a time.
                                if (!mDataList.isEmpty()) {//已经下载了对应标识的数据
                                    HsWebInfo hsWebInfo = new HsWebInfo();
                                    hsWebInfo.success = false;
                                    hsWebInfo.error.error = activity.getString(R.string.already_down_validate_barcode_msg);
                                    return hsWebInfo;
                                }
                                // sOperateType carries the menu's type code, sent together with
                                // the MAC and the user number.
                                return NewRxjavaWebUtils.getJsonData(activity, "spceGetCheckBarcodeBillNoList", "sOperateType=" + appLocalMenu.STYPECODE + ",sMacAddr=" + OtherUtil.getMacAdress(activity) + ",sUserNo=" + OtherUtil.getUserNo(activity), DownBillNoList.class.getName(), true, true, activity.getString(R.string.not_down_bill));
                            }
                        })
                , activity, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        List<WsEntity> wsData = hsWebInfo.wsData.LISTWSDATA;
                        final List<DownBillNoList> postsList = new ArrayList<>();
                        for (int i = 0; i < wsData.size(); i++) {
                            DownBillNoList entity = (DownBillNoList) wsData.get(i);
                            postsList.add(entity);
                        }
                        String[] listitems = new String[postsList.size()];
                        for (int i = 0; i < postsList.size(); i++) {
                            DownBillNoList mDownBillNoList = postsList.get(i);
                            // Each entry shows the source bill number (blank if null), the bill
                            // number and the row count, followed by the strip text, for example
                            // "S01  B01  5".
                            listitems[i] = ((mDownBillNoList.SSOURCEBILLNO == null ? "" : mDownBillNoList.SSOURCEBILLNO)
                                    + "  " + mDownBillNoList.SBILLNO)
                                    + "  " + mDownBillNoList.ICOUNT
                                    + activity.getString(R.string.strip);
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.confirm_bill_no))
                                .setItems(listitems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The load dialog is shown here because the detail
                                        // download does not show it itself.
                                        OtherUtil.showLoadDialog(dialog);
                                        downDataAfterBillNoByFunctionSecond(activity,
                                                postsList.get(which),
                                                dialog, appLocalMenu, vibrator, listener);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
    }

    /**
     * Downloads the detail rows of the chosen bill and fills defaults for missing fields. Each row
     * is inserted into the local table and added to HsData.listDownData, then the listener is
     * called and a success toast is shown.
     */
    private void downDataAfterBillNoByFunctionSecond(final RxFragmentActivity activity,
                                                     final DownBillNoList downBillNo,
                                                     LoadProgressDialog dialog,
                                                     final AppLocalMenu appLocalMenu,
                                                     final Vibrator vibrator,
                                                     final FunTwoDownloadSuccessListener listener) {
        Observable<String> observable = NewRxjavaWebUtils.getObservable(activity, downBillNo.SBILLNO);
        NewRxjavaWebUtils.getUIThread(
                observable.map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String sBillNo) {
                        // The selected bill number arrives as the observable's value and is sent
                        // as sBillNo.
                        return NewRxjavaWebUtils.getJsonData(activity, "spceQueryCheckBarcodeDtl", "sOperateType=" + appLocalMenu.STYPECODE + ",sBillNo=" + sBillNo + ",sUserNo=" + OtherUtil.getUserNo(activity), AppLocalDownData.class.getName(), true, true, activity.getString(R.string.not_down_validate_data));
                    }
                })
                        .map(new Func1<HsWebInfo, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(HsWebInfo info) {
                                // A failed detail call is passed through unchanged so its message
                                // reaches the callback.
                                if (!info.success) {
                                    return info;
                                }
                                List<WsEntity> wsData = info.wsData.LISTWSDATA;
                                for (WsEntity entity : wsData) {
                                    AppLocalDownData downData = (AppLocalDownData) entity;
                                    // Unset check fields start at "0", so the BCHECKED.equals
                                    // checks elsewhere in this class always have a value to
                                    // compare.
                                    if (downData.BCHECKED == null) {
                                        downData.BCHECKED = "0";
                                    }
                                    if (downData.ICHECKEDCOUNT == null) {
                                        downData.ICHECKEDCOUNT = "0";
                                    }
                                    if (downData.STYPECODE == null) {
                                        downData.STYPECODE = appLocalMenu.STYPECODE;
                                    }
                                    // SBILLNO falls back to the SBILLNON field when the server
                                    // filled only that one.
                                    if (downData.SBILLNO == null) {
                                        downData.SBILLNO = downData.SBILLNON;
                                    }
                                    long result = DMLDBHelper.insertToAppLocalDownData(OtherUtil.getDb(activity), null, downData, activity);
                                    // The first failed insert stops the loop and fails the whole
                                    // result; rows inserted before it stay in the table and in
                                    // HsData.listDownData.
                                    if (result < 0) {
                                        info.success = false;
                                        info.error.error = activity.getString(R.string.error_msg);
                                        return info;
                                    }
                                    // Keeps the in-memory list in step with the row just inserted.
                                    HsData.listDownData.add(downData);
                                }
                                return info;
                            }
                        })
                , activity, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        // The listener may be null; the toast is shown either way.
                        if (listener != null) {
                            listener.success(downBillNo);
                        }
                        OtherUtil.toast(activity.getString(R.string.down_success), activity);
                    }
                });
    }

    /**
     * Exact, case-sensitive match of the pallet's type code against the menu's. The isTypeCodeBy
     * methods are the filters that separate each function's rows after a query returns all local
     * rows.
     */
    public boolean isTypeCodeByPalletList(AppLocalPalletList appLocalPalletList, AppLocalMenu appLocalMenu) {
        if (appLocalPalletList.getsTypeCode().equals(appLocalMenu.STYPECODE)) {
            return true;
        }
        return false;
    }

    /**
     * Filters downloaded rows before they are listed, checked for upload or counted against a new
     * download.
     */
    public boolean isTypeCodeByDownData(AppLocalDownData downData, AppLocalMenu appLocalMenu) {
        if (downData.STYPECODE.equals(appLocalMenu.STYPECODE)) {
            return true;
        }
        return false;
    }

    /**
     * Selects this function's scan rows for upload.
     */
    public boolean isTypeCodeByScanData(AppLocalScanData scanData, AppLocalMenu appLocalMenu) {
        if (scanData.sTypeCode.equals(appLocalMenu.STYPECODE)) {
            return true;
        }
        return false;
    }

    /**
     * Clears all local data through the fragment only after the user confirms.
     */
    private void clearAllWithDialog(RxFragmentActivity act,FunctionFragment fragment){
        OtherUtil.showChooseDialog(act, act.getString(R.string.clear_local_data) + "？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.clearLocalData();
            }
        });
    }
}
