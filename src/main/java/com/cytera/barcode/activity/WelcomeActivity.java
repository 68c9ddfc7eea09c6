/*
 * Splash screen that opens the local database once the required permissions are granted. It then
 * loads menus, pallets, scan records and download records into the static HsData holders on a
 * background thread and picks the next screen. onResume either sends the user to
 * PermissionsActivity or runs init and then FirstTask. FirstTask's onPostExecute calls
 * checkRegistered, which sets the target of the intent that is started, and the activity then
 * finishes. The target is ConfigActivity when the device is unregistered or no server IP is
 * stored, LoginAtivity when no user is saved or the logout flag is set, and otherwise
 * MenuAcitivity with the loaded menus.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cytera.barcode.Entity.AppLocalDownData;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.DDLDBHelper;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsApplication;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PermissionsChecker;
import com.cytera.barcode.util.PhoneInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private Intent intent;
    private List<AppLocalMenu> listMenu;
    private PermissionsChecker mPermissionsChecker;
    private static final int REQUEST_CODE = 0; // 请求码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);

        // Loading waits for onResume so it runs again when the user returns from the permission
        // screen.
        mPermissionsChecker = new PermissionsChecker(this);
    }

    private void init() {
        // The lists are reset to empty before loading, so HsData holds no stale records while
        // FirstTask runs.
        HsData.listPallets = new ArrayList<>();
        HsData.listScanData = new ArrayList<>();
        HsData.listDownData = new ArrayList<>();
        intent = new Intent();
        try {
            // The app's versionCode is used as the database version, so the schema version follows
            // the app version. If the package lookup fails, HsData.db is left as it was.
            HsData.db = new DDLDBHelper(this, "barcode.db", null, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).getWritableDatabase();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测是否被注册过，并据此设置要跳转的界面
     */
    private void checkRegistered() {
        String IP = DMLDBHelper.getData("ip", getApplicationContext());

        // Three chained MD5 hashes are derived from the device number and fixed suffixes. The
        // stored "derviceNo" value is read as "pwd,devicePWD", and the device counts as registered
        // only when both parts match; dmStr is only an intermediate step.
        String pwd = OtherUtil.getMD5(PhoneInfo.getPhoneDrivceNo(getApplicationContext()) + "hsbarcode&2016");
        String dmStr = OtherUtil.getMD5(pwd + "2016@hsbarcode");
        String devicePWD = OtherUtil.getMD5(dmStr + "2016@hsbarcode");
        String derviceNo = DMLDBHelper.getData("derviceNo", getApplicationContext());

        if (!derviceNo.isEmpty() && pwd.equals(derviceNo.split(",")[0]) && devicePWD.equals(derviceNo.split(",")[1])) {
            //已被注册
            String is_drop_out = DMLDBHelper.getData("is_login_out", getApplicationContext());
            // An empty value or "true" in any letter case counts as logged out, because
            // Boolean.valueOf ignores case.
            boolean isDropOut = is_drop_out.isEmpty() || Boolean.valueOf(is_drop_out);

            if (IP.isEmpty()) {
                intent.putExtra("isShowLanguage", true);
                intent.setClass(this, ConfigActivity.class);
            } else {
                // The server base URL is built from the stored IP and kept in a static field for
                // later requests.
                HsApplication.sCustomerProjectServerIP = "http://" + IP + "/HSBarcodeAPPWS";
                if (OtherUtil.getUserNo(getApplicationContext()).isEmpty() || isDropOut) {
                    intent.setClass(this, LoginAtivity.class);
                } else {
                    intent.setClass(this, MenuAcitivity.class);
                    intent.putExtra("list_menu", (Serializable) listMenu);
                }
            }
        } else {
            //未被注册
            DMLDBHelper.saveData("", "derviceNo", getApplicationContext());
            intent.putExtra("isShowLanguage", true);
            intent.setClass(this, ConfigActivity.class);
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, Constant.PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While any permission is missing, nothing is loaded; this check runs again on the next
        // onResume.
        if (mPermissionsChecker.lacksPermissions(Constant.PERMISSIONS)) {
            startPermissionsActivity();
        } else {
            HsData.macAdress = PhoneInfo.getPhoneDrivceNo(getApplicationContext());
            HsData.wifiMacAdress = PhoneInfo.getMacFromWifi(getApplicationContext());
            init();
            new FirstTask().execute();
        }
    }

    private class FirstTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // These queries run on the AsyncTask worker thread; listMenu is read later on the UI
            // thread by checkRegistered.
            listMenu = DMLDBHelper.queryAppLocalMenu(OtherUtil.getDb(getApplicationContext()), getApplicationContext());
            HsData.listPallets = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()), getApplicationContext());
            HsData.listScanData = DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(getApplicationContext()), getApplicationContext());
            HsData.listDownData = DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(getApplicationContext()), getApplicationContext());
            // checkedCount is raised to the highest ICHECKEDCOUNT. Example: with records "3", "7"
            // and "5" and checkedCount 0, it ends at 7.
            for (AppLocalDownData value : HsData.listDownData) {
                if (Integer.valueOf(value.ICHECKEDCOUNT) > HsData.checkedCount) {
                    HsData.checkedCount = Integer.valueOf(value.ICHECKEDCOUNT);
                }
            }
            try {
                // Keeps the splash visible for at least two seconds after loading.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // checkRegistered must run before startActivity, because it sets the target class on
            // the intent created in init.
            checkRegistered();
            startActivity(intent);
            finish();
        }
    }
}
