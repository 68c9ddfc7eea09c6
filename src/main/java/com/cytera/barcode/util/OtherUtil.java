/*
 * Static Android helpers for the barcode app, shared by its screens and fragments. They read
 * per-device settings through DMLDBHelper, and cache several of them in static fields on HsData
 * and HsApplication. They open the local SQLite database and build the app's alert, input, date
 * and multi-choice dialogs. They call the web service to load caption labels and stored-procedure
 * parameter lists into local tables, and they handle sound, vibration, keyboard, clipboard,
 * download and log-file chores. Much of the state is static and shared. etRemark is set by
 * choosePersonBeforeUpload and later read by uploadSureClick. The caption labels in HsApplication
 * are filled by initCaptionNameByTypeCode and then read by the input dialogs.
 */
package com.cytera.barcode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.CaptionName;
import com.cytera.barcode.Entity.MenuCondition;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.UploadPerson;
import com.cytera.barcode.Entity.UploadSelectBillNo;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.activity.ScanActivity;
import com.cytera.barcode.adapter.UploadSelectBillNoAdapter;
import com.cytera.barcode.barcodeInterface.ChoosePersonSuccessListener;
import com.cytera.barcode.barcodeInterface.PopInputTextListener;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.gen.DaoMaster;
import com.cytera.barcode.gen.DaoSession;
import com.cytera.barcode.listener.BarcodeWsInfo;
import com.cytera.barcode.listener.CheckBarcodeLengthListener;
import com.cytera.barcode.listener.ManySelectListener;
import com.cytera.barcode.listener.PopInputQtyDiff1Diff2Listener;
import com.cytera.barcode.listener.SelectListener;
import com.cytera.barcode.listener.SlDateListener;
import com.cytera.barcode.listener.SureListener;
import com.cytera.barcode.listener.WsQuestListener;
import com.cytera.barcode.view.LoadProgressDialog;
import com.cytera.barcode.view.WarningDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 其他功能类
 */
public class OtherUtil {

    /**
     * 打吐司
     *
     * @param msg
     */
    public static void toast(String msg, Context mContext) {
        // A null or empty message is silently dropped, so callers may pass a web-service error
        // string without checking it first.
        if (msg != null && !msg.isEmpty()) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void log(String msg) {
        Log.i("applog====>", msg);
    }

    /**
     * Opens the database lazily and keeps it in HsData.db, so every later call returns the same
     * handle. The app's versionCode is passed as the database version, so the schema version
     * follows each app release. If the package lookup fails, nothing is cached and null is
     * returned.
     */
    public static SQLiteDatabase getDb(Context context) {
        if (HsData.db == null) {
            try {
                DDLDBHelper dbHelper = new DDLDBHelper(context, "barcode.db", null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                HsData.db = dbHelper.getWritableDatabase();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return HsData.db;
    }

    public static String getIP(Context context) {
        if (HsApplication.sCustomerProjectServerIP.isEmpty()) {
            HsApplication.sCustomerProjectServerIP = "http://" + DMLDBHelper.getData("ip", context) + "/HSBarcodeAPPWS";
        }
        return HsApplication.sCustomerProjectServerIP;
    }

    /**
     * 获取用户输入的ip地址(只有webservice地址的前缀)
     *
     * @param context
     * @return
     */
    public static String getInputIP(Context context) {
        return DMLDBHelper.getData("ip", context);
    }

    public static String getUserNo(Context context) {
        // The user number is cached in HsData.userNo after the first non-empty read. Clearing that
        // field is what forces a fresh read from the settings store.
        if (HsData.userNo == null || HsData.userNo.isEmpty()) HsData.userNo = DMLDBHelper.getData("user_no", context);
        return HsData.userNo;
    }

    /**
     * 扫吊牌箱时是否取消检测吊牌箱已经组过托(只有存自己单身表功能会用)
     *
     * @param context
     * @return
     */
    public static boolean getIsCancelScanBombBox(Context context) {
        // Boolean flags are stored as text. An empty value means false, and otherwise
        // Boolean.parseBoolean applies, which accepts "true" in any letter case and treats every
        // other text as false. The same rule holds for all the flag getters below, whichever of
        // the two equivalent forms they use.
        String string = DMLDBHelper.getData("is_scan_bomb_box", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 乱码时是否允许继续加入托
     *
     * @param context
     * @return
     */
    public static boolean getIsAllowAddIfGarbled(Context context) {
        String string = DMLDBHelper.getData("is_allow_add_if_garbled", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 第四个功能中的是否弹出提示确定按钮
     *
     * @param context
     * @return
     */
    public static boolean getIsFunctionFourMsgShow(Context context) {
        String string = DMLDBHelper.getData("is_function_four_msg_show", context);
        // Same result as the `!isEmpty() &&` form used by the neighbouring getters: empty or
        // non-"true" text gives false.
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }

    /**
     * 扫描条码后是否继续追溯(只有存自己单身表功能会用)
     *
     * @param context
     * @return
     */
    public static boolean getIsAgainAfterUpdateBarcode(Context context) {
        String string = DMLDBHelper.getData("is_again_after_update_barcode", context);
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }

    /**
     * 扫描条码后是否直接可以组托(只有存自己单身表功能会用)
     *
     * @param context
     * @return
     */
    public static boolean getIsAddPalletAfterScanDirectly(Context context) {
        String string = DMLDBHelper.getData("is_add_pallet_after_scan_directly", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 直接扫条码然后 传到web
     *
     * @param context
     * @return
     */
    public static boolean getScanBarcodeToWeb(Context context) {
        String string = DMLDBHelper.getData("is_scan_barcode_to_web", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 扫描是否拆收,不拆加,拆减(只有存自己单身表功能会用)
     *
     * @param context
     * @return
     */
    public static boolean getAddModeOneSDiff(Context context) {
        String string = DMLDBHelper.getData("add_modeone_sdiff", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 第七个模块扫描条码到web然后根据返回值选择是否加入本地
     *
     * @param context
     * @return
     */
    public static boolean getModeSevenScanBarcode(Context context) {
        String string = DMLDBHelper.getData("modeSevenScanBarcodeToWen", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 第一个模块一键上传是否显示消息
     *
     * @param context
     * @return
     */
    public static boolean getModeOneClickShowMsg(Context context) {
        String string = DMLDBHelper.getData("modeOneClickShowMsg", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 第四个模块是否允许扫描非table中吊牌箱，然后组托上传
     *
     * @param context
     * @return
     */
    public static boolean getModeFourScanOtherBarcode(Context context) {
        String string = DMLDBHelper.getData("modeFourAddOtherBarcode", context);
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }

    /**
     * 第四个模块船头船尾非相同用户扫描的条码数量是否计入
     *
     * @param context
     * @return
     */
    public static boolean getModeFourBeCountOtherBarcode(Context context) {
        String string = DMLDBHelper.getData("modeFourBeCountOtherBarcode", context);
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }

    /**
     * 第四个模块没有扫够就是否允许上传
     *
     * @param context
     * @return
     */
    public static boolean getModeFourNotCompleteScanCanUpload(Context context) {
        String string = DMLDBHelper.getData("modeFourNotCompleteScanCanUpload", context);
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }

    /**
     * 第七个模块扫描完后就清空数据
     *
     * @param context
     * @return
     */
    public static boolean getModeSevenAfterUploadDataAutoClear(Context context) {
        String string = DMLDBHelper.getData("modeSevenAfterUploadDataAutoClear", context);
        return string.isEmpty() ? false : Boolean.parseBoolean(string);
    }


    /**
     * 第一个模块扫描吊牌后在线查找条码信息
     *
     * @param context
     * @return false 扫描内部的相互关联信息, true 扫描web上的关联信息
     */
    public static boolean getModeOneOnlineScanBarcode(Context context) {
        String string = DMLDBHelper.getData("modeOneOnlineScanBarcode", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }


    /**
     * 扫描条码前是否自动弹出输入框
     */
    public static boolean getBeforeScanBarcodeAutoAlertDialog(Context context) {
        String string = DMLDBHelper.getData("beforeScanBarcodeAutoAlertDialog", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }

    /**
     * 是否是表格模式
     *
     * @param context
     * @return
     */
    public static boolean getIsTableMode(Context context) {
        String string = DMLDBHelper.getData("tableMode", context);
        return !string.isEmpty() && Boolean.parseBoolean(string);
    }


    /**
     * 获取第一个子模块小数位数后数
     *
     * @param context
     * @return
     */
    public static int getModeOneToThreeDecimalQty(Context context) {
        // The stored text and a fallback of 1 are both handed to BasicVariableUtils.parseInt,
        // which produces the number of decimal places.
        return BasicVariableUtils.parseInt(DMLDBHelper.getData("modeOneToThreeDecimalQty", context), 1);
    }

    /**
     * 获取RFID显示模式
     *
     * @return
     */
    public static String getRFIDShowMode(Context context) {
        return DMLDBHelper.getData("RFIDShowMode", context);
    }

    /**
     * 获取webservice的时间系数
     *
     * @param context
     * @return
     */
    public static double getWsOverTime(Context context) {
        String string = DMLDBHelper.getData("ws_over_time", context);
        // An empty setting yields the multiplier 1.0. Any other text must parse as a double, or
        // Double.parseDouble throws NumberFormatException out of this method.
        return string.isEmpty() ? 1.0 : Double.parseDouble(string);
    }

    public static String getUserName(Context context) {
        if (HsData.userName == null || HsData.userName.isEmpty())
            HsData.userName = DMLDBHelper.getData("user_name", context);
        return HsData.userName;
    }

    /**
     * 获取wifi地址
     *
     * @param context
     * @return
     */
    public static String getWifiMacAdress(Context context) {
        // The Wi-Fi MAC is read from PhoneInfo once and cached in HsData.wifiMacAdress for later
        // calls.
        if (HsData.wifiMacAdress == null || HsData.wifiMacAdress.isEmpty())
            HsData.wifiMacAdress = PhoneInfo.getMacFromWifi(context);
        return HsData.wifiMacAdress;
    }

    /**
     * A device number saved by the user under "deviceNo" wins. Otherwise the phone's own device
     * number from PhoneInfo is used. That phone number is cached in HsData.macAdress even when the
     * saved value ends up being returned.
     */
    public static String getMacAdress(Context context) {
        String drivceNo = DMLDBHelper.getData("deviceNo", context);
        if (HsData.macAdress == null || HsData.macAdress.isEmpty()) {
            HsData.macAdress = PhoneInfo.getPhoneDrivceNo(context);
        }
        if (drivceNo == null || drivceNo.isEmpty()) {
            drivceNo = HsData.macAdress;
        }
        return drivceNo;
    }

    /**
     * 获取公司的Id
     *
     * @param context
     * @return
     */
    public static String getCompanyId(Context context) {
        // Unlike getUserNo, this does not write the stored value back into HsData.companyId, so
        // each call goes to the settings store until something else fills that field.
        return HsData.companyId == null || HsData.companyId.isEmpty() ? DMLDBHelper.getData("company_id", context) : HsData.companyId;
    }

    public static String getCompanyName(Context context) {
        return HsData.companyName == null || HsData.companyName.isEmpty() ? DMLDBHelper.getData("company_name", context) : HsData.companyName;
    }

    /**
     * 判断条码是否有乱码
     *
     * @param str
     * @return
     */
    public static boolean containsGarbled(String str) {
        //如果含有被错误解码的替换字符,即为乱码
        if (str.contains("\u00ef\u00bf\u00bd")) return true;
        // The loop scans every char and stops at the first flagged one. Because char is unsigned,
        // the test below matches exactly 0x0000, 0xFFFD and 0xFFFF. Traced: 0xFFFE passes the
        // first clause but fails both parts of the second, so it is not flagged, while 0x0000
        // passes both clauses.
        boolean isGarbled = false;
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if ((c <= 0 || c >= 0xFFFD) && (c <= 0xFFFD || c >= 0xFFFF)) {
                isGarbled = true;
                break;
            }
        }
        return isGarbled;
    }

    /**
     * MD5方法
     *
     * @param text 明文
     * @return 密文
     */
    public static String getMD5(String text) {
        //加密后的字符串
        try {
            // The text is hashed with the platform default charset, and each digest byte is
            // written as two lowercase hex digits, giving a 32-character string. If MD5 is
            // unavailable, an empty string is returned instead of throwing.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed. Adding 256 maps a byte of -1 to 255, which prints as
                // "ff". Values below 16 get a leading zero, so 10 prints as "0a" rather than "a".
                if (i < 0) i += 256;
                if (i < 16) buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void dismissLoadDialog(LoadProgressDialog progressDialog) {
        // Both dialog helpers tolerate a null dialog and skip the call when the dialog is already
        // in the wanted state, so they can be called repeatedly.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public static void showLoadDialog(LoadProgressDialog progressDialog) {
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.showLoadDialog();
    }

    /**
     * Empties each buffer in place, so callers that keep references to the same buffers see them
     * cleared. A null element would throw.
     */
    public static void clearSb(StringBuffer... sbs) {
        for (int i = 0; i < sbs.length; i++) {
            sbs[i].delete(0, sbs[i].length());
        }
    }

    /**
     * 从条码中获取条码信息
     *
     * @param thisBarcode
     * @return
     */
    public static String getBarcodeFromContent(String thisBarcode, Context mContext) {
        // Takes the barcode part of scanned content by dropping the last three pieces. The
        // delimiter is the "barcodeQtySplit" setting followed by ":", and String.split treats it
        // as a regular expression. With an empty setting, A:B:C:D:E splits into five pieces and
        // yields A:B. Content with three pieces or fewer yields an empty string.
        StringBuilder sb = new StringBuilder();
        String split = DMLDBHelper.getData("barcodeQtySplit", mContext, "");
        String[] spArray = thisBarcode.split(split + ":");
        for (int i = 0; i < spArray.length; i++) {
            if (i != spArray.length - 1 && i != spArray.length - 2 && i != spArray.length - 3) {
                sb.append(spArray[i]).append(":");
            }
        }

        // Removes the trailing ":" added after the last kept piece. The length check avoids
        // calling substring on an empty builder.
        return sb.length() == 0 ? sb.toString() : sb.substring(0, sb.length() - 1);
    }

    /**
     * 警告信息 bCancel 表示是否自动消失
     *
     * @param msg
     */
    public static void showWarningMsg(TextView tvMsg, String msg, final Activity mContext, boolean bCancel) {
        // An empty message returns before anything is shown or written to tvMsg. When tvMsg is
        // given, it keeps a copy of the message on screen after the dialog closes.
        final WarningDialog toastDialog = new WarningDialog(mContext, msg);
        if (msg.isEmpty()) return;
        if (tvMsg != null) tvMsg.setText(msg);
        toastDialog.isShowing();
        toastDialog.setTitle(mContext.getString(R.string.info));
        toastDialog.show();
        // The one-shot Timer dismisses the dialog after 2000 ms and then cancels itself, which
        // ends the timer's background thread.
        if (bCancel) {//两秒后消失
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                    timer.cancel();
                }
            }, 2000L);
        }
    }

    /**
     * 警告信息 bCancel 表示是否自动消失
     *
     * @param msg
     */
    public static void showWarningMsg(TextView tvMsg, String msg, final Activity mContext, boolean bCancel, WarningDialog.OnDialogClickListener onDialogClickListener) {
        final WarningDialog toastDialog = new WarningDialog(mContext, msg);
        if (msg.isEmpty()) return;
        if (tvMsg != null) tvMsg.setText(msg);
        toastDialog.isShowing();
        // A null listener is skipped, leaving WarningDialog's own click handling in place.
        if (onDialogClickListener != null) toastDialog.setOnDialogClickListener(onDialogClickListener);
        toastDialog.setTitle(mContext.getString(R.string.info));
        toastDialog.show();
        if (bCancel) {//两秒后消失
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                    timer.cancel();
                }
            }, 2000L);
        }
    }

    /**
     * 警告信息 bCancel 表示是否自动消失
     *
     * @param msg
     */
    public static void showWarningMsg(TextView tvMsg, String msg, final Activity mContext, boolean bCancel, WarningDialog.FindEtFocusListener listener) {
        final WarningDialog toastDialog = new WarningDialog(mContext, msg);
        // Here the focus listener is attached before the empty-message check, unlike the click
        // listener in the overload above.
        toastDialog.setListener(listener);
        if (msg.isEmpty()) return;
        if (tvMsg != null) tvMsg.setText(msg);
        toastDialog.isShowing();
        toastDialog.setTitle(mContext.getString(R.string.info));
        toastDialog.show();
        if (bCancel) {//两秒后消失
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                    timer.cancel();
                }
            }, 2000L);
        }
    }

    public static void broadWarningVoice(Vibrator vibrator, Context context) {
        // Warning feedback is a one-second vibration plus the warning sound. A null vibrator still
        // plays the sound.
        if (vibrator != null) vibrator.vibrate(1000);
        broadVoice(context, R.raw.warning);
    }

    public static void broadNormalVoice(Context context) {
        broadVoice(context, R.raw.di);
    }

    public static void broadNoAddToListVoice(Vibrator vibrator, Context context) {
        if (vibrator != null) vibrator.vibrate(1000);
        broadVoice(context, R.raw.no_add);
    }

    /**
     * 播放声音
     */
    private static void broadVoice(Context context, int voiceId) {
        // Each call builds a fresh BroadVoice for the given raw resource and calls start then stop
        // on it.
        BroadVoice broadVoice = new BroadVoice(context, voiceId);
        broadVoice.start();
        broadVoice.stop();
    }

    /**
     * 出错提示语构建
     *
     * @param mContext
     * @param msg
     * @param title    - 是否有标题
     * @return
     */
    public static AlertDialog.Builder showNormalDailog(final Activity mContext, String msg, String title) {
        // Returns the builder without showing it, so the caller can add buttons or change text
        // before calling show(). The dialog is non-cancelable, so the back key does not close it
        // and only the cancel button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false);
        if (title != null && !title.isEmpty()) builder.setTitle(title);

        return builder;
    }

    /**
     * No button is added here, and the dialog is non-cancelable. A caller must add at least one
     * button before showing it, or the user has no way to close it.
     */
    public static AlertDialog.Builder showNormalDialogOneButton(final Activity mContext, String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (msg != null && !msg.isEmpty()) builder.setMessage(msg);
        builder.setCancelable(false);
        if (title != null && !title.isEmpty()) builder.setTitle(title);

        return builder;
    }

    /**
     * 选择 提示语
     *
     * @param mContext
     * @param msg
     * @param listener
     */
    public static void showChooseDialog(final Activity mContext, String msg, DialogInterface.OnClickListener listener) {
        // Only the OK button runs the caller's listener. Cancel simply closes the dialog.
        new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(mContext.getString(R.string.dialog_ok), listener)
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 两按钮
     *
     * @param mContext
     * @param msg
     * @param clickYes
     * @param clickNo
     */
    public static void showDoubleChooseDialog(final Activity mContext, String msg, DialogInterface.OnClickListener clickYes, DialogInterface.OnClickListener clickNo) {
        new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(mContext.getString(R.string.dialog_ok), clickYes)
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), clickNo).setCancelable(false).show();
    }

    public static void hideInputFirst(Activity mContext) {
        // Asks the window to keep the soft keyboard hidden whenever it gains focus, not only once.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void clearFocus(EditText et) {
        // Turning focusability off keeps the field from taking focus again until findFocus turns
        // it back on.
        et.clearFocus();
        et.setFocusable(false);
    }

    public static void findFocus(EditText et) {
        // A view that is not focusable ignores requestFocus. Focusable, enabled and
        // focusable-in-touch-mode are therefore all restored before the focus request, undoing
        // clearFocus.
        et.setActivated(true);
        et.setFocusable(true);
        et.setEnabled(true);
        et.dispatchWindowFocusChanged(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.findFocus();
    }

    /**
     * 注册 EventBus 事件
     * <p>
     * 本方法防止重复注册 事件
     * </p>
     *
     * @param event
     */
    public static void registerEvent(Object event) {
        Log.i("evtlog", "registerEvent====>" + EventBus.getDefault().isRegistered(event) + "===>" + event.toString());
        // EventBus throws if the same subscriber registers twice, so the registration check makes
        // repeated calls from lifecycle callbacks harmless.
        if (!EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().register(event);
        }
    }

    /**
     * 注销 EventBus 事件
     *
     * @param event
     */
    public static void unregisterEvent(Object event) {
        Log.i("evtlog", "unregisterEvent====>" + EventBus.getDefault().isRegistered(event) + "===>" + event.toString());
        if (EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().unregister(event);
        }
    }

    /**
     * 打log 日志方法
     *
     * @param context,log
     */
    public static void logOut(Context context, String log) throws IOException {
        // Appends one UTF-8 line, made of the message, a separator and the current time, to
        // Hs_Barcode_Log/log.txt on external storage. The folder is created on demand. When
        // storage is not mounted, it returns quietly. The stream is closed in finally even if the
        // write throws, and the IOException still reaches the caller.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File logFolder = new File(externalStorageDirectory.getAbsolutePath(), "Hs_Barcode_Log");
        if (!logFolder.exists()) logFolder.mkdirs();
        File file = new File(logFolder.getAbsolutePath() + File.separator + "log.txt");
        FileOutputStream fos = new FileOutputStream(file, true);
        try {
            fos.write((log + "-----" + TimeUtil.getCurrentTime() + "\n").getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /**
     * 当dialog点击框外时不消失
     *
     * @param dialog
     */
    public static void dialogNotDismissClickOut(DialogInterface dialog) {
        try {
            // The private mShowing flag is declared on the dialog's superclass, found by
            // reflection. Dialog's dismiss path checks this flag, so while it is false the
            // following dismiss calls do nothing and the dialog stays open. Reflection errors are
            // only printed, in which case the dialog closes as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当dialog点击框外时可以消失
     *
     * @param dialog
     */
    public static void dialogDismiss(DialogInterface dialog) {
        try {
            // Sets mShowing back to true so that the dismiss call that follows really closes the
            // dialog. This undoes dialogNotDismissClickOut.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remark field of the most recent person-choice dialog. It is assigned in
     * choosePersonBeforeUpload and read in uploadSureClick, so uploadSureClick must only run after
     * that dialog has been built.
     */
    public static EditText etRemark;

    /**
     * 上传前选择人员
     *
     * @param people
     */
    public static void choosePersonBeforeUpload(final String[] people, final RxFragmentActivity activity, AppLocalMenu mode, final ChoosePersonSuccessListener listener, final List<UploadPerson> uploadPersonList) {
        // One checked flag per name in people, all starting unchecked. Index i here must refer to
        // the same person as index i in uploadPersonList, because uploadSureClick reads both
        // arrays with the same index.
        final boolean[] isCheck = new boolean[people.length];
        for (int i = 0; i < isCheck.length; i++)
            isCheck[i] = false;
        final View view = LayoutInflater.from(activity).inflate(R.layout.choose_person_remark, null);
        etRemark = (EditText) view.findViewById(R.id.etChoosePersonRemark);

        ImageView imvRemarkUserAlum = (ImageView) view.findViewById(R.id.imvRemarkUserAlum);
        imvRemarkUserAlum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScanActivity.class);
                // The scan result for REMARK_USER_ALUM comes back to the activity's
                // onActivityResult, not to this dialog.
                activity.startActivityForResult(intent, Constant.FunctionFragmentConstant.REMARK_USER_ALUM);
            }
        });
        final Spinner spUploadSelectBillNo = (Spinner) view.findViewById(R.id.spUploadSelectBillNo);
        final LinearLayout lineUploadSelectBillNo = (LinearLayout) view.findViewById(R.id.lineUploadSelectBillNo);
        final LoadProgressDialog progressDialog = new LoadProgressDialog(activity);
        // The request identifies the menu, company, user and device through a comma-separated
        // key=value list.
        String pamar = "sTypeCode=" + mode.STYPECODE + ",iCompanyId=" + getCompanyId(activity) + ",sUserNo=" + getUserNo(activity) + ",sMacAddr=" + getMacAdress(activity);
        // The bill-number list loads asynchronously while the dialog is already showing. The
        // spinner row stays hidden unless rows come back, so an empty or failed reply leaves
        // getSelectedItem null and no bill number is added on submit.
        NewRxjavaWebUtils.getJsonData("spappGetUploadSelectBillNo", pamar, "", UploadSelectBillNo.class.getName(), activity, true, true, NewRxjavaWebUtils.ErrorType.TOAST, progressDialog, null, new WsQuestListener() {
            @Override
            public void success(BarcodeWsInfo barcodeWsInfo) {
                progressDialog.dismiss();
                if (barcodeWsInfo.wsData.LISTWSDATA == null || barcodeWsInfo.wsData.LISTWSDATA.isEmpty())
                    return;
                // The adapter is attached before the list is filled, and notifyDataSetChanged then
                // makes the spinner pick up the added rows.
                List<UploadSelectBillNo> billNoList = new ArrayList();
                UploadSelectBillNoAdapter selectBillNoAdapter = new UploadSelectBillNoAdapter(billNoList, activity);
                spUploadSelectBillNo.setAdapter(selectBillNoAdapter);
                for (int i = 0; i < barcodeWsInfo.wsData.LISTWSDATA.size(); i++)
                    billNoList.add((UploadSelectBillNo) barcodeWsInfo.wsData.LISTWSDATA.get(i));
                lineUploadSelectBillNo.setVisibility(View.VISIBLE);
                selectBillNoAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(BarcodeWsInfo barcodeWsInfo) {
                progressDialog.dismiss();
            }
        });

        // The positive button carries the cancel label and just closes the dialog. The negative
        // button carries the OK label and submits through uploadSureClick.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.choose_scaner))
                .setMultiChoiceItems(people, isCheck, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        isCheck[which] = isChecked;
                    }
                }).setView(view).setPositiveButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mShowing is restored first in case an earlier submit with no person
                        // chosen had blocked dismissal. Without that, this dismiss would have no
                        // effect.
                        dialogDismiss(dialog);
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadSureClick(isCheck, uploadPersonList, listener, activity, dialog, (UploadSelectBillNo) spUploadSelectBillNo.getSelectedItem());
                    }
                }).setCancelable(false).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus goes to the remark field when the dialog appears, so a hardware enter key
                // reaches the listener below.
                etRemark.requestFocus();
            }
        });
        etRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's done key comes without a key event and is left to the field.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A hardware enter in the remark field asks for confirmation and then submits
                    // with the same data as the OK button, using the dialog that was created
                    // above.
                    OtherUtil.showSureDialog(null, activity, activity.getString(R.string.dialog_ok) + activity.getString(R.string.submit_data) + "？", activity.getString(R.string.monitor_enter_event), new SureListener() {
                        @Override
                        public void sure(boolean isSure) {
                            if (isSure) {
                                uploadSureClick(isCheck, uploadPersonList, listener, activity, alertDialog, (UploadSelectBillNo) spUploadSelectBillNo.getSelectedItem());
                            }
                        }
                    });
                }
                // Returning true for any enter event consumes it, including the matching
                // ACTION_UP, so the field does not also act on the key.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        alertDialog.show();
    }

    /**
     * 上传 上传人员  -- 点击确认之后
     *
     * @param isCheck
     * @param uploadPersonList
     * @param listener
     * @param activity
     * @param dialog
     */
    public static void uploadSureClick(boolean[] isCheck, List<UploadPerson> uploadPersonList, ChoosePersonSuccessListener listener, Activity activity, DialogInterface dialog, UploadSelectBillNo selectBillNo) {
        // Joins the chosen operator numbers with "@". For example, checking persons P1 and P3
        // gives P1@P3.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < isCheck.length; i++) {//拼接 上传人员信息
            if (isCheck[i]) {
                if (sb.toString().isEmpty()) {
                    sb.append(uploadPersonList.get(i).SOPERATORNO);
                } else {
                    sb.append("@").append(uploadPersonList.get(i).SOPERATORNO);
                }
            }
        }
        // No person checked while people exist keeps the dialog open: dialogNotDismissClickOut
        // blocks the dismiss at the end of this method, and the user is told to choose. With an
        // empty person list, submission goes ahead with no operators.
        if (sb.toString().isEmpty() && !uploadPersonList.isEmpty()) {//如果没有选择上传人员
            dialogNotDismissClickOut(dialog);
            Toast.makeText(activity, "请选择上传人员", Toast.LENGTH_LONG).show();
        } else {
            // The remark and the bill number are appended only after at least one person is chosen
            // or no people exist. For example, P1@P3 with remark x and bill B1 gives P1@P3@x|B1,
            // and with no people and remark x the result is @x.
            String remark = etRemark.getText().toString(); //拼接上传的备注信息
            if (!remark.isEmpty()) {
                sb.append("@").append(remark);
            }
            if (selectBillNo != null) {
                sb.append("|").append(selectBillNo.SBILLNO);
            }
            dialogDismiss(dialog);
            listener.success(sb.toString());
        }
        // Reached on both paths. It closes the dialog only when mShowing is true, which is set by
        // dialogDismiss on the success path.
        dialog.dismiss();
    }

    /**
     * 初始化所有流程存储过程
     */
    private static void initAllProcedureMap() {
        // Clears the six per-mode procedure maps held in Procedure by setting them to null.
        Procedure.modeOneProcedureMap = null;
        Procedure.modeThreeProcedureMap = null;
        Procedure.modeTwoProcedureMap = null;
        Procedure.modeSevenProcedureMap = null;
        Procedure.modeFourProcedureMap = null;
        Procedure.modeFiveProcedureMap = null;
    }


    /**
     * 初始化Caption  - CaptionName
     *
     * @param mContext
     * @param menuList
     */
    public static void initCaptionName(Context mContext, List<AppLocalMenu> menuList) {
        // Menus named as the system-config entry are skipped. If only that menu exists, nothing is
        // requested.
        if (menuList == null || menuList.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        for (AppLocalMenu menu : menuList) {
            if (menu.STYPENAME.equals(mContext.getString(R.string.system_config))) continue;
            sb.append("@" + menu.STYPECODE);
        }
        if (sb.length() == 0) return;
        // Drops the leading "@". For example, menus A and B produce "@A@B" and send
        // sTypecodes=A@B.
        String typeCode = sb.toString().substring(1, sb.length());
        String params = "sUserNo=" + getUserNo(mContext) + ",sTypecodes=" + typeCode;
        // A synchronous web-service call. Errors in either the raw reply or the parsed data end
        // the method early and leave the existing table untouched.
        String spappBarCodeGetCaptionName = WsUtil.getJsonData("spappBarCodeGetCaptionName", params, mContext, "");
        String errorFromWs = WsUtil.getErrorFromWs(spappBarCodeGetCaptionName, mContext);
        if (!errorFromWs.isEmpty()) {//如果有错误
            return;
        }
        WsData wsData = JSONEntity.GetWsData(spappBarCodeGetCaptionName, CaptionName.class.getName());
        errorFromWs = WsUtil.getErrorFromWs(wsData, true, true, mContext);
        if (!errorFromWs.isEmpty()) {//如果有错误
            return;
        }
        List<WsEntity> listWsData = wsData.LISTWSDATA;
        // All old captions are deleted before the new ones are inserted, so the table holds only
        // the latest reply. Each row is tagged with the current server URL, and
        // getCaptionNameByCode filters on that same value.
        String sql = "delete from captionNameTable";
        getDb(mContext).execSQL(sql);
        for (int i = 0; i < listWsData.size(); i++) {
            CaptionName captionName = (CaptionName) listWsData.get(i);
            sql = "insert into captionNameTable values (?,?,?,?) ;";
            // The positional insert relies on the table's column order matching server URL,
            // caption code, caption name, type code. Each value is passed through String.valueOf,
            // so a null field is stored as the text "null".
            getDb(mContext).execSQL(sql, new Object[]{String.valueOf(getIP(mContext)), String.valueOf(captionName.CAPTIONCODE),
                    String.valueOf(captionName.CAPTIONNAME), String.valueOf(captionName.STYPECODE)});
        }
    }


    /**
     * 初始化Caption  - CaptionName  根据某个菜单
     *
     * @param mContext
     */
    public static void initCaptionNameByTypeCode(Context mContext, String typeCode) {
        // Fills the four static labels that the quantity/description dialogs and
        // getWebDiff1Name/getWebDiff2Name read. If no caption row exists, each label falls back to
        // a localized default.
        HsApplication.BARCODE_NAME = OtherUtil.getCaptionNameByCode("sBarcode", mContext, typeCode, mContext.getString(R.string.barcode));//条码
        HsApplication.QTY_NAME = OtherUtil.getCaptionNameByCode("nQty", mContext, typeCode, mContext.getString(R.string.numbers));//数量
        HsApplication.DIFF1_NAME = OtherUtil.getCaptionNameByCode("sDiff1", mContext, typeCode, mContext.getString(R.string.describe) + "1");//描述
        HsApplication.DIFF2_NAME = OtherUtil.getCaptionNameByCode("sDiff2", mContext, typeCode, mContext.getString(R.string.describe) + "2");//描述
    }


    /**
     * 获取web上HsApplication.DIFF1_NAME 之值
     *
     * @return
     */
    public static String getWebDiff1Name() {
        // When no caption is loaded, the field code sDiff1 is returned rather than a localized
        // label.
        return HsApplication.DIFF1_NAME.isEmpty() ? "sDiff1" : HsApplication.DIFF1_NAME;
    }

    /**
     * 获取web上HsApplication.DIFF2_NAME 之值
     *
     * @return
     */
    public static String getWebDiff2Name() {
        return HsApplication.DIFF2_NAME.isEmpty() ? "sDiff2" : HsApplication.DIFF2_NAME;
    }

    /**
     * 是否必须输入差异1
     *
     * @return
     */
    public static boolean bMustInputDiff1(String params) {
        // The check ignores letter case, so BMustInputDiff1=1 also matches. It is a plain
        // substring test, so any text containing that fragment counts.
        return params.toLowerCase().contains("bmustinputdiff1=1");
    }

    /**
     * 是否必须输入差异2
     *
     * @param params
     * @return
     */
    public static boolean bMustInputDiff2(String params) {
        return params.toLowerCase().contains("bmustinputdiff2=1");
    }

    /**
     * 获取CaptionName 根据CaptionCode
     *
     * @param captionCode
     * @param context
     * @param defaultValue
     * @return
     */
    public static String getCaptionNameByCode(String captionCode, Context context, String typeCode, String defaultValue) {
        String captionName = "";
        // Lookup order is: a row for this menu's type code, then a row with type code "ALL", then
        // defaultValue. All three must match the current server URL from getIP.
        Cursor cursor = getDb(context).query("captionNameTable", null,
                "sCaptionCode=? and sTypeCode=? and sIp=?", new String[]{captionCode, typeCode, getIP(context)}, null, null, null);
        if (cursor.moveToFirst()) {
            captionName = cursor.getString(cursor.getColumnIndex("sCaptionName"));
        }
        cursor.close();
        // Also covers a row that exists but holds an empty name, which falls through to the "ALL"
        // row as well.
        if (captionName.isEmpty()) {//如果没有,则查找默认的
            cursor = getDb(context).query("captionNameTable", null,
                    "sCaptionCode=? and sTypeCode=? and sIp=?", new String[]{captionCode, "ALL", getIP(context)}, null, null, null);
            if (cursor.moveToFirst()) {
                captionName = cursor.getString(cursor.getColumnIndex("sCaptionName"));
            }
            cursor.close();
        }
        if (captionName.isEmpty()) captionName = defaultValue;
        return captionName;
    }

    /**
     * 检查条码长度是否正确  -  xx-yy 表示,取xx长度的条码,剪掉后yy位数字
     * xx,aa-bb,yy 表示如果取xx,yy长度的条码,不截位
     *
     * @param name
     */
    public static void checkBarcodeIsLengthOk(String name, String typeCode, CheckBarcodeLengthListener listener) {
        // With no rule, every barcode passes unchanged.
        if (typeCode == null || typeCode.isEmpty()) {
            listener.res(true, name);
            return;
        }
        String thisBarcode = name;
        boolean isLengthOk = true;
        // Without "-", the rule is a comma list of allowed lengths checked by
        // oldCheckBarcodeLength, and the barcode is never shortened.
        if (!typeCode.contains("-"))
            isLengthOk = oldCheckBarcodeLength(name, typeCode);
        else {
            if (!typeCode.contains(",")) {//只有单一的一个种
                // A single "len-cut" rule such as 14-2 accepts only 14-character barcodes and
                // removes their last 2 characters. The part after "-" must be an integer, or
                // Integer.valueOf throws.
                String[] array = typeCode.split("-");
                if (array[0].equals(thisBarcode.length() + "")) {
                    thisBarcode = thisBarcode.substring(0, thisBarcode.length() - Integer.valueOf(array[1]));
                } else {
                    isLengthOk = false;
                }
            } else {//有多个类型
                String[] array = typeCode.split(",");
                // Groups are tried in order, and the labelled break stops at the first group that
                // fits. For example, rule 14-2,12 with a 12-character barcode skips 14-2 and
                // matches 12, so the barcode is kept whole. A 10-character barcode reaches the
                // last group without a match and fails.
                lab:
                for (int i = 0; i < array.length; i++) {
                    if (array[i].contains("-")) {//属于有减少位数的情况
                        String[] spArray = array[i].split("-");
                        if (spArray[0].equals(thisBarcode.length() + "")) {
                            thisBarcode = thisBarcode.substring(0, thisBarcode.length() - Integer.valueOf(spArray[1]));
                            break lab;
                        }
                    } else {
                        if (array[i].equals(thisBarcode.length() + "")) {
                            break lab;
                        }
                    }
                    // Only reached when the last group did not break out, so it marks a barcode
                    // that matched none of the groups.
                    if (i == array.length - 1) {//到了最后一个长度组还是没有符合长度的
                        isLengthOk = false;
                    }
                }
            }
        }
        // The result goes through the listener rather than a return value, which also passes along
        // the possibly shortened barcode.
        listener.res(isLengthOk, thisBarcode);
    }

    /**
     * 旧的方式检查
     *
     * @param sBarcode
     * @param sRuleType
     * @return
     */
    private static boolean oldCheckBarcodeLength(String sBarcode, String sRuleType) {
        // Padding both sides with commas makes the match whole-number only. With rule 12,13, a
        // length of 12 matches ",12," while a length of 1 does not match, because ",1," is not in
        // ",12,13,".
        return ("," + sRuleType + ",").contains("," + sBarcode.length() + ",");
    }

    /**
     * 从 sqlserver 获得 相关 存储过程的参数 从系统的表中查询
     *
     * @param procedureNames
     * @param context
     * @return
     */
    public static List<ProcedureParam> getProcedureBySql(String procedureNames, Context context) {
        List<ProcedureParam> procedureParamList = new ArrayList<>();
        // Empty or null input returns an empty list without calling the service.
        if (procedureNames == null || procedureNames.isEmpty()) return procedureParamList;
        String methodName = "";
        String param = "";
        // The "wsType" setting chooses the request. IIS and any unknown value send a query text
        // with the comma-separated names embedded. Python calls a named procedure with the names
        // as a parameter.
        String wsType = DMLDBHelper.getData("wsType", context, "IIS");
        switch (wsType) {
            case "IIS":
                methodName = "SELECT b.sObjName,a.id,replace(name,'@','') as name FROM dbo.syscolumns AS A WITH(NOLOCK) JOIN ( SELECT DISTINCT Field1 AS sObjName,OBJECT_ID(Field1) AS iId FROM dbo.fnappConvertStringToTable('"
                        + procedureNames + "',',','') ) b ON a.id = b.iId";
                break;
            case "Python":
                methodName = "spappGetProcedureParams";
                param += "sProcedureName=" + procedureNames;
                break;
            default:
                methodName = "SELECT b.sObjName,a.id,replace(name,'@','') as name FROM dbo.syscolumns AS A WITH(NOLOCK) JOIN ( SELECT DISTINCT Field1 AS sObjName,OBJECT_ID(Field1) AS iId FROM dbo.fnappConvertStringToTable('"
                        + procedureNames + "',',','') ) b ON a.id = b.iId";
                break;
        }
        String jsonData = WsUtil.getJsonData(methodName, param, context, context.getString(R.string.not_get_data));
        String errorFromWs = WsUtil.getErrorFromWs(jsonData, context);
        // Any error in the raw reply or in the parsed data returns whatever was collected so far,
        // which is an empty list.
        if (errorFromWs.isEmpty()) {
            WsData wsData = JSONEntity.GetWsData(jsonData, ProcedureParam.class.getName());
            errorFromWs = WsUtil.getErrorFromWs(wsData, true, true, context);
            if (errorFromWs.isEmpty()) {
                List<WsEntity> listWsData = wsData.LISTWSDATA;
                for (int i = 0; i < listWsData.size(); i++) {
                    ProcedureParam procedureParam = (ProcedureParam) listWsData.get(i);
                    // Object and parameter names are lowercased and trimmed. The exact equals
                    // comparisons that later match them against procedure names therefore depend
                    // on those names being lowercase too.
                    procedureParam.SOBJNAME = procedureParam.SOBJNAME.toLowerCase().trim();
                    procedureParam.NAME = procedureParam.NAME.toLowerCase().trim();
                    procedureParamList.add(procedureParam);
                }
            }
        }
        return procedureParamList;
    }

    /**
     * 根据存储名称 添加到 map 中 并且插入本地
     *
     * @param procedureName
     * @param procedureParamList
     * @param context
     * @return key - procedureName   value -  procedureParamName
     */
    private static Map<String, List<String>> insertProcedureParamByArray(String[] procedureName, List<ProcedureParam> procedureParamList, Context context, int iMode) {
        // Maps each requested procedure name to its parameter names, and writes each matching
        // parameter to the local store under iMode. A name with no parameters still gets an empty
        // list.
        Map<String, List<String>> procedureMap = new HashMap<>();
        if (procedureName.length == 0 || procedureParamList.size() == 0) return procedureMap;
        for (int i = 0; i < procedureName.length; i++) {
            String name = procedureName[i];
            List<String> procedureParamStrList = new ArrayList<>();
            for (int j = 0; j < procedureParamList.size(); j++) {
                ProcedureParam procedureParam = procedureParamList.get(j);
                if (procedureParam.SOBJNAME.equals(name)) {
                    procedureParamStrList.add(procedureParam.NAME);
                    DMLDBHelper.insertProcedureParam(context, procedureParam, getIP(context), iMode);
                }
            }
            procedureMap.put(name, procedureParamStrList);
        }
        return procedureMap;
    }

    /**
     * 添加所有流程
     *
     * @param procedureParamList
     * @param context
     * @param menuList
     * @return
     */
    private static void insertAllProcedure(List<ProcedureParam> procedureParamList, Context context, List<Integer> menuList) {
        // Menu modes 1, 2, 3, 4, 5 and 7 map to procedure lists in Procedure. Any other mode is
        // skipped. Every matching parameter is stored with 7 passed as the mode argument,
        // whichever mode matched.
        if (procedureParamList == null || procedureParamList.isEmpty() || menuList == null || menuList.isEmpty())
            return;
        for (int i = 0; i < menuList.size(); i++) {
            String[] procedureNames = null;
            switch (menuList.get(i)) {
                case 1:
                    procedureNames = Procedure.modeOne;
                    break;
                case 2:
                    procedureNames = Procedure.modeTwo;
                    break;
                case 3:
                    procedureNames = Procedure.modeThree;
                    break;
                case 4:
                    procedureNames = Procedure.modeFour;
                    break;
                case 5:
                    procedureNames = Procedure.modeFive;
                    break;
                case 7:
                    procedureNames = Procedure.modeSeven;
                    break;
            }
            if (procedureNames == null) continue;
            for (int j = 0; j < procedureNames.length; j++) {
                String name = procedureNames[j];
                for (int m = 0; m < procedureParamList.size(); m++) {
                    ProcedureParam procedureParam = procedureParamList.get(m);
                    if (procedureParam.SOBJNAME.equals(name)) {
                        DMLDBHelper.insertProcedureParam(context, procedureParam, getIP(context), 7);
                    }
                }
            }
        }
    }

    /**
     * Joins names with "*". For example, {p1, p2} gives p1*p2, and an empty array gives "".
     */
    private static String getModelProcedure(String[] procedures) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < procedures.length; i++) {
            if (i == 0) {
                sb.append(procedures[i]);
            } else {
                sb.append("*" + procedures[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Collects the procedure names of each recognized menu mode into one comma-separated string in
     * menuList order. A mode listed twice adds its names twice.
     */
    private static String getAllProcedure(List<Integer> menuList) {
        StringBuffer sb = new StringBuffer();
        if (menuList != null && !menuList.isEmpty()) {
            for (int i = 0; i < menuList.size(); i++) {
                String[] procedureNames = null;
                switch (menuList.get(i)) {
                    case 1:
                        procedureNames = Procedure.modeOne;
                        break;
                    case 2:
                        procedureNames = Procedure.modeTwo;
                        break;
                    case 3:
                        procedureNames = Procedure.modeThree;
                        break;
                    case 4:
                        procedureNames = Procedure.modeFour;
                        break;
                    case 5:
                        procedureNames = Procedure.modeFive;
                        break;
                    case 7:
                        procedureNames = Procedure.modeSeven;
                        break;
                }
                if (procedureNames == null) continue;
                for (int j = 0; j < procedureNames.length; j++) {
                    String name = procedureNames[j];
                    if (sb.toString().isEmpty()) {
                        sb.append(name);
                    } else {
                        sb.append("," + name);
                    }

                }
            }
            return sb.toString();
        }
        return "";
    }

    public static List<Integer> getMenuMode(List<AppLocalMenu> menuList, Context context) {
        List<Integer> iModeList = new ArrayList<>();
        if (menuList == null || menuList.isEmpty()) return iModeList;
        // Using the mode as the map key removes duplicates, so two menus with mode 1 produce a
        // single entry.
        Map<String, String> iModeMap = new HashMap<>();
        for (int i = 0; i < menuList.size(); i++) {
            AppLocalMenu menu = menuList.get(i);
            if (menu.STYPENAME.equals(context.getString(R.string.system_config))) continue;
            iModeMap.put(menu.IMODE, menu.IMODE);
        }
        // The result follows HashMap iteration order, not menu order. A mode that is not an
        // integer is dropped without notice.
        for (Map.Entry<String, String> entry : iModeMap.entrySet()) {
            try {
                iModeList.add(Integer.parseInt(entry.getKey()));
            } catch (Exception e) {

            }

        }
        return iModeList;
    }

    /**
     * 输入默认内容的 弹出框
     */
    public static void showInputDialog(final Activity activity, String title, String defaultStr, final PopInputTextListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.input_default_diff, null);
        final EditText etInput = (EditText) view.findViewById(R.id.etInput);
        // The field is handed to the listener before the dialog opens, so the caller can configure
        // it, for example its input type.
        listener.setEdit(etInput);
        etInput.setText(defaultStr);
        // A missing title falls back to the localized no-content prompt. The entered text is
        // trimmed before it reaches the listener.
        builder.setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.no_content_input) : title).setView(view)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).setCancelable(false).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = etInput.getText().toString().trim();
                listener.sure(text);
                dialog.dismiss();
                dismissKeyBroad(activity);
            }
        }).show();
    }

    /**
     * 输入默认内容的 弹出框
     */
    public static void showInputDialog(final Activity activity, String defaultStr, String title, String msg, final PopInputTextListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.input_default_diff, null);
        final EditText etInput = (EditText) view.findViewById(R.id.etInput);
        etInput.setText(defaultStr);
        // This overload does not call listener.setEdit, and it shows a message line under the
        // title.
        builder.setTitle(title).setMessage(msg).setView(view)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).setCancelable(false).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = etInput.getText().toString().trim();
                listener.sure(text);
                dialog.dismiss();
                dismissKeyBroad(activity);
            }
        }).show();
    }

    /**
     * 显示开始时间和结束时间
     *
     * @return
     */
    public static AlertDialog showSlDateDialog(AlertDialog alertDialog, final Activity activity, String title, String msg, final SlDateListener listener) {
        // If the given dialog is still open, it is returned as-is so that repeated triggers do not
        // stack dialogs.
        if (alertDialog != null && alertDialog.isShowing()) return alertDialog;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_sl_date, null);
        //获取当前年月日
        Calendar calendar = Calendar.getInstance();
        final int nowMonth = calendar.get(Calendar.MONTH) + 1;
        // Month and day are zero-padded so both date fields read yyyy-MM-dd, which the click
        // handlers below parse by fixed positions.
        final String month = nowMonth < 10 ? "0" + nowMonth : nowMonth + "";
        final int nowDay = calendar.get(Calendar.DATE);
        final String day = nowDay < 10 ? "0" + nowDay : nowDay + "";
        final int nowYear = calendar.get(Calendar.YEAR);
        final TextView tvBgDate = (TextView) view.findViewById(R.id.tvBgDate);
        final TextView tvEdDate = (TextView) view.findViewById(R.id.tvEdDate);
        final EditText etStyleNo = (EditText) view.findViewById(R.id.etStyleNo);
        tvBgDate.setText(nowYear + "-" + month + "-" + day);
        tvEdDate.setText(nowYear + "-" + month + "-" + day);

        //点击开始日期点击时
        tvBgDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = nowYear, month2 = nowMonth, day2 = nowDay;
                final String str = tvBgDate.getText().toString();
                if (!str.isEmpty()) {
                    try {
                        // Characters 0-3 hold the year, 5-6 the month and 8-9 the day. One is
                        // subtracted from the month because DatePickerDialog counts months from
                        // zero.
                        year = Integer.parseInt(str.substring(0, 4));
                        month2 = Integer.parseInt(str.substring(5, 7)) - 1;
                        day2 = Integer.parseInt(str.substring(8, 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // onDateSet reports a zero-based month, so one is added back and the value
                        // is padded to two digits.
                        String month3 = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";
                        String day3 = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                        tvBgDate.setText(year + "-" + month3 + "-" + day3);
                    }
                }, year, month2, day2).show();
            }
        });
        //点击结束日期点击时
        tvEdDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = nowYear, month2 = nowMonth, day2 = nowDay;
                final String str = tvEdDate.getText().toString();
                if (!str.isEmpty()) {
                    try {
                        year = Integer.parseInt(str.substring(0, 4));
                        month2 = Integer.parseInt(str.substring(5, 7)) - 1;
                        day2 = Integer.parseInt(str.substring(8, 10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String month3 = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";
                        String day3 = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                        tvEdDate.setText(year + "-" + month3 + "-" + day3);
                    }
                }, year, month2, day2).show();
            }
        });
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setView(view)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String styleNo = etStyleNo.getText().toString().trim();
                // An empty style number keeps the listener from running and asks for input.
                // Otherwise the listener gets the style number, the start date and the end date.
                if (styleNo.isEmpty()) {
                    etStyleNo.requestFocus();
                    OtherUtil.toast("请输入款号", activity);
                } else {
                    listener.sure(styleNo, tvBgDate.getText().toString(), tvEdDate.getText().toString());
                    dialog.dismiss();
                }

            }
        }).show();
    }

    /**
     * 切换软键盘
     */
    public static void dismissKeyBroad(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than only hiding it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示确定取消按钮
     */
    public static AlertDialog showSureDialog(AlertDialog alertDialog, Context activity, String msg, String tips, final SureListener listener) {
        // As with the other dialog helpers, a dialog that is still showing is returned instead of
        // opening a second one. The listener receives true for OK and false for cancel.
        if (alertDialog != null && alertDialog.isShowing()) return alertDialog;
        return new AlertDialog.Builder(activity)
                .setTitle(tips)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure(false);
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 显示确定按钮
     */
    public static AlertDialog showMsgDialog(AlertDialog alertDialog, Activity activity, String msg, String tips) {
        if (alertDialog != null && alertDialog.isShowing()) return alertDialog;
        return new AlertDialog.Builder(activity)
                .setTitle(tips)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 显示选择对话框
     */
    public static void showSelectDialog(Context activity, String tips, String[] msg, final SelectListener listener) {
        new AlertDialog.Builder(activity).setTitle(tips).setItems(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.sure(which);
            }
        }).show();
    }

    /**
     * 显示多选对话框
     */
    public static void showManySelectDialog(Context context, String tips, String[] msg, final ManySelectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Boxed flags, all set to false up front, so that unboxing in the OK handler never meets a
        // null.
        final Boolean[] selectItem = new Boolean[msg.length];
        for (int i = 0; i < msg.length; i++) {
            selectItem[i] = false;
        }
        builder.setTitle(tips)
                .setMultiChoiceItems(msg, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selectItem[which] = isChecked;
                    }
                })
                .setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean bSelect = false;
                        for (int i = 0; i < selectItem.length; i++) {
                            if (selectItem[i]) {
                                bSelect = true;
                                break;
                            }
                        }
                        // With nothing ticked, only a toast is shown and the listener is not
                        // called.
                        if (!bSelect) toast(context.getString(R.string.no_item_select), context);
                        else {
                            listener.sure(selectItem);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 弹出输入 数量 差异1 差异2 的弹出框
     *
     * @param activity
     * @param qty      默认数量
     * @param diff1    默认差异1
     * @param diff2    默认差异2
     * @param typeCode
     */
    public static AlertDialog showInputQtyDiff1Diff2Dialog(AlertDialog alertDialog, final Context activity, String barcode, String qty, String diff1, String diff2, String typeCode, final PopInputQtyDiff1Diff2Listener listener) {
        // The static dialog-type marker is set before the early return, so it reads 0 even when an
        // already-open dialog is handed back.
        FunctionFragment.iInputQtyDiff1DialogType = 0; //标记当前为默认输入框
        if (alertDialog != null && alertDialog.isShowing()) return alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.input_qty_diff1_diff2, null);
        final EditText etQty = (EditText) view.findViewById(R.id.etInputQty);
        final EditText etDiff1 = (EditText) view.findViewById(R.id.etInputDiff1);
        final EditText etDiff2 = (EditText) view.findViewById(R.id.etInputDiff2);

        TextView tvPopupBarcode = (TextView) view.findViewById(R.id.tvPopupBarcode);
        TextView tvPopupQty = (TextView) view.findViewById(R.id.tvPopupQty);
        TextView tvPopupDiff1 = (TextView) view.findViewById(R.id.tvPopupDiff1);
        TextView tvPopupDiff2 = (TextView) view.findViewById(R.id.tvPopupDiff2);

        tvPopupBarcode.setText(HsApplication.BARCODE_NAME.isEmpty() ? activity.getString(R.string.barcode) : HsApplication.BARCODE_NAME);
        tvPopupQty.setText(HsApplication.QTY_NAME.isEmpty() ? activity.getString(R.string.numbers) : HsApplication.QTY_NAME);
        tvPopupDiff1.setText(HsApplication.DIFF1_NAME.isEmpty() ? activity.getString(R.string.describe) + "1" : HsApplication.DIFF1_NAME);
        tvPopupDiff2.setText(HsApplication.DIFF2_NAME.isEmpty() ? activity.getString(R.string.describe) + "2" : HsApplication.DIFF2_NAME);

        // Quantity display: a whole value loses its zero decimals, and a zero or non-numeric
        // quantity leaves the field empty. For example, 3.00 shows as 3, while 0.0 or abc show as
        // nothing.
        String showQty = removeZero(qty);

        ((TextView) view.findViewById(R.id.tvBarcode)).setText(barcode);

        try {
            if (Double.parseDouble(qty) == 0) {
                showQty = "";
            }
        } catch (Exception e) {
            showQty = "";
        }

        etQty.setText(showQty);
        etDiff1.setText(diff1);
        etDiff2.setText(diff2);
        final AlertDialog dialog = builder.setTitle(activity.getString(R.string.no_content_input)).setView(view)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).setCancelable(false).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String qty = etQty.getText().toString().trim();
                        String diff1 = etDiff1.getText().toString().trim();
                        String diff2 = etDiff2.getText().toString().trim();
                        listener.inputQtyDiff1Diff2(qty, diff1, diff2);
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).create();
        ((Button) view.findViewById(R.id.btnChangeInputModel1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                showInputQtyDiff1Diff2DialogModel1(null, activity, barcode, qty, diff1, diff2, typeCode, listener);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 模式一的 输入 数量 差异1 差异2
     *
     * @param activity
     * @param qty      默认数量
     * @param diff1    默认差异1
     * @param diff2    默认差异2
     * @param typeCode
     */
    public static AlertDialog showInputQtyDiff1Diff2DialogModel1(AlertDialog alertDialog, final Context activity, String barcode, String qty, String diff1, String diff2, String typeCode, final PopInputQtyDiff1Diff2Listener listener) {
        // Marks the split-field layout as current with 1, again before the early return.
        FunctionFragment.iInputQtyDiff1DialogType = 1; //标记当前为模式一输入框
        if (alertDialog != null && alertDialog.isShowing()) return alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.input_qty_diff1_diff2_mode1, null);
        final EditText etQty = (EditText) view.findViewById(R.id.etInputQty);
        LinearLayout lineInputModel1Main = (LinearLayout) view.findViewById(R.id.lineInputModel1Main);
        // The number of rows comes from the "diff1DialogModel1Count" setting and must parse as an
        // integer, or Integer.parseInt throws. The split text is used as a regular expression by
        // String.split.
        final int iCount = Integer.parseInt(DMLDBHelper.getData("diff1DialogModel1Count", activity, "3"));
        final String sSplit = DMLDBHelper.getData("diff1DialogModel1Split", activity, "-");
        String[] diff1Array = diff1.split(sSplit);
        String[] diff2Array = diff2.split(sSplit);
        final List<LinearLayout> diff1LineList = new ArrayList<>();
        final List<LinearLayout> diff2LineList = new ArrayList<>();
        for (int i = 0; i < iCount; i++) {
            String sDiff1 = "";
            String sDiff2 = "";
            // Missing pieces become empty fields. For example, diff1 A-B with 3 rows fills A, B
            // and an empty third row.
            try {
                sDiff1 = diff1Array[i];
            } catch (Exception e) {
            }
            try {
                sDiff2 = diff2Array[i];
            } catch (Exception e) {
            }

            // Each row label is the description caption plus "-" and the zero-based row index.
            LinearLayout lineDiff1 = getOneDialogLine(activity, (HsApplication.DIFF1_NAME.isEmpty() ? activity.getString(R.string.describe) + "1" : HsApplication.DIFF1_NAME) + "-" + i, sDiff1);
            lineInputModel1Main.addView(lineDiff1);
            diff1LineList.add(lineDiff1);

            LinearLayout lineDiff2 = getOneDialogLine(activity, (HsApplication.DIFF2_NAME.isEmpty() ? activity.getString(R.string.describe) + "2" : HsApplication.DIFF2_NAME) + "-" + i, sDiff2);
            lineInputModel1Main.addView(lineDiff2);
            diff2LineList.add(lineDiff2);
        }

        TextView tvPopupBarcode = (TextView) view.findViewById(R.id.tvPopupBarcode);
        TextView tvPopupQty = (TextView) view.findViewById(R.id.tvPopupQty);
        tvPopupBarcode.setText(HsApplication.BARCODE_NAME.isEmpty() ? activity.getString(R.string.barcode) : HsApplication.BARCODE_NAME);
        tvPopupQty.setText(HsApplication.QTY_NAME.isEmpty() ? activity.getString(R.string.numbers) : HsApplication.QTY_NAME);
        String showQty = removeZero(qty);

        ((TextView) view.findViewById(R.id.tvBarcode)).setText(barcode);

        try {
            if (Double.parseDouble(qty) == 0) {
                showQty = "";
            }
        } catch (Exception e) {
            showQty = "";
        }
        etQty.setText(showQty);
        final AlertDialog dialog = builder.setTitle(activity.getString(R.string.no_content_input)).setView(view)
                .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).setCancelable(false).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String qty = etQty.getText().toString().trim();
                        String diff1 = "";
                        String diff2 = "";
                        // Rows are joined back with sSplit, including empty ones. For example,
                        // rows A, B and empty give A-B-.
                        for (int i = 0; i < iCount; i++) {
                            if (i != 0) {
                                diff1 += sSplit;
                                diff2 += sSplit;
                            }
                            // Child 1 is the EditText, because getOneDialogLine adds the label
                            // first and the field second.
                            diff1 += ((EditText) (diff1LineList.get(i).getChildAt(1))).getText().toString().trim();
                            diff2 += ((EditText) (diff2LineList.get(i).getChildAt(1))).getText().toString().trim();
                        }
                        listener.inputQtyDiff1Diff2(qty, diff1, diff2);
                        dialog.dismiss();
                        dismissKeyBroad(activity);
                    }
                }).create();
        ((Button) view.findViewById(R.id.btnChangeInputModelDefault)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                showInputQtyDiff1Diff2Dialog(null, activity, barcode, qty, diff1, diff2, typeCode, listener);
            }
        });
        dialog.show();

        return dialog;
    }

    private static LinearLayout getOneDialogLine(Context context, String str1, String str2) {
        LinearLayout line = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(lp);
        line.setOrientation(LinearLayout.HORIZONTAL);

        TextView tvName = new TextView(context);
        tvName.setText(str1);
        EditText et = new EditText(context);
        et.setText(str2);
        et.setLayoutParams(lp);
        line.addView(tvName);
        line.addView(et);
        return line;
    }

    /**
     * 判断是否是浮点数
     *
     * @param str
     * @return
     */
    public static boolean isDecimal(String str) {
        // Requires a decimal point with digits on at least one side and an optional sign. 1., .5
        // and -1.5 match, while 1 and a lone . do not.
        return isMatch("[-+]{0,1}\\d+\\.\\d*|[-+]{0,1}\\d*\\.\\d+", str);
    }

    private static boolean isMatch(String regex, String str) {
        // Null, empty and whitespace-only text never match.
        if (str == null || str.trim().equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).matches();
    }

    /**
     * 去除小数情况下的 零
     *
     * @param qty
     * @return
     */
    public static String removeZero(String qty) {
        // Text without a point is returned unchanged, and any non-zero fraction digit keeps the
        // whole string. For example, 12.50 stays 12.50 while 12.00 becomes 12. Both 12. and . lose
        // the point, giving 12 and an empty string.
        if (!qty.contains(".")) {
            return qty;
        }
        try {
            String str = qty.substring(qty.indexOf(".") + 1, qty.length());
            // Splitting on an empty pattern yields one string per character, and an empty leading
            // piece is skipped by the check below.
            String[] array = str.split("");
            for (int i = 0; i < array.length; i++) {
                if (!array[i].equals("0") && !array[i].equals("")) {
                    return qty;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return qty;
        }

        return qty.substring(0, qty.indexOf("."));
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            // Returns the human-readable versionName, or an empty string if the package cannot be
            // found.
            return mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 通过 DownloadManager 方法下载
     */
    public static void down(Context context, String path) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 在下载管理界面中可见
        request.setVisibleInDownloadsUi(true);
        long id = downloadManager.enqueue(request);
        // 保存id
        DMLDBHelper.saveData(id + "", "update_down_apk_id", context);
        OtherUtil.toast(context.getString(R.string.downing), context);
    }

    /**
     * 安装应用的方法
     */
    public static void installApk(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 展示提示框
     *
     * @param msg
     */
    public static void showTipsDialog(Activity activity, String msg) {
        if (msg == null || msg.isEmpty()) return;
        // Null or empty messages are ignored. The single OK button only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    public static void showTipsDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        if (msg == null || msg.isEmpty()) return;
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(activity.getString(R.string.dialog_ok), listener).setCancelable(false).show();
    }

    /**
     * 保留几位小数 四舍五入（DecimalFormat 默认的 HALF_EVEN），累加出的 0.7999999999999999 显示为 0.8
     *
     * @param x
     */
    public static double saveXDot(int x, double sum) {
        StringBuilder sb = new StringBuilder();
        // Builds a pattern with x zeros after the point. For example, x=2 gives #.00, which
        // formats 0.7999999999999999 as .80, and that parses back to 0.8.
        sb.append("#.");
        for (int i = 0; i < x; i++) {
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        return Double.parseDouble(df.format(sum));
    }

    public static void hideInput(Activity activity) {
        // peekDecorView returns null when the window has no decor yet, and in that case there is
        // nothing to hide.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 关闭键盘
     */
    public static void closeBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive only reports that some view is using the input method. The toggle then flips
        // the keyboard's state.
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideSystemKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 清除超过指定大小的Log
     */
    public static void clearLog(long len) {
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File logFolder = new File(externalStorageDirectory.getAbsolutePath(), "Hs_Barcode_Log");
            if (!logFolder.exists()) return;
            File file = new File(logFolder.getAbsolutePath() + File.separator + "log.txt");
            if (!file.exists()) return;
            // The whole file is deleted once it exceeds len bytes, and logOut starts a new one on
            // the next write. Errors are printed and otherwise ignored.
            if (file.length() > len) {//超过指定大小 删除
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static DaoSession getGreenDaoSession(Context context) {
        // Each call opens a new helper and session on the greenDAO database named "barcode",
        // separate from the "barcode.db" file that getDb opens.
        final DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "barcode", null);
        return new DaoMaster(devOpenHelper.getWritableDatabase()).newSession();
    }


    /**
     * 拼接从 菜单配置中返回过来的条件信息
     *
     * @param menuConditionList
     * @return
     */
    public static String getMenuConditionValue(List<MenuCondition> menuConditionList) {
        // Joins key|value pairs with ";". For example, keys K1 and K2 with values a and b give
        // K1|a;K2|b, and a null or empty list gives "".
        if (menuConditionList == null || menuConditionList.isEmpty()) return "";

        String result = "";
        for (MenuCondition m : menuConditionList) {
            if (!result.isEmpty()) result += ";";
            result += m.SKEY + "|" + m.sRealValue;
        }
        return result;
    }

    public static void copyTextToClip(Context context, String text) {
        // Null or empty text leaves the clipboard untouched and shows no toast.
        if (text == null || text.isEmpty()) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("label", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        OtherUtil.toast("已成功复制到剪切板", context);
    }

    public static String getTextFromClip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            // 判断剪切板是否为null
            OtherUtil.toast("当前剪切板无内容", context);
            return "";
        }
        ClipData result = clipboard.getPrimaryClip();
        String s = "";
        // Any failure while reading the first item, such as a clip with no text, returns an empty
        // string.
        try {
            s = result.getItemAt(0).getText().toString();
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 是否汇总差异1
     *
     * @param diff1
     * @return
     */
    public static boolean bSumDiff1(String diff1) {
        // Unlike bMustInputDiff1, this check is case-sensitive, so bsumdiff1=1 does not count.
        return diff1.contains("bSumDiff1=1");
    }

    /**
     * 是否汇总差异2
     *
     * @param diff1
     * @return
     */
    public static boolean bSumDiff2(String diff1) {
        // A case-sensitive substring test, the same as bSumDiff1.
        return diff1.contains("bSumDiff2=1");
    }
}
