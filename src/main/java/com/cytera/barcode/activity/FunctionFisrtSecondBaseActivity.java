/*
 * Hosts the scanning screen for one menu function: the menu entry arrives in the launching intent,
 * and the activity shows a FunctionFragment for the current pallet, the data and business windows,
 * and pallet add, delete and switch. Subclasses supply the two window lists through fillList,
 * which runs before the first fragment is built. Fragment and controller requests reach the
 * activity as EventBus events, delivered on the main thread, between registration in onCreate and
 * unregistration in onDestroy. Pallet changes are written to SQLite and then reloaded into the
 * shared HsData lists. Each pallet switch ends in initOrReplaceFragment, which swaps in a fresh
 * fragment.
 */
package com.cytera.barcode.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.event.BarcodeUtilToFunctionActivityEvent;
import com.cytera.barcode.event.FunctionFragmentToFounctionActivityEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.util.BarcodeController;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.TimeUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func1;

/**
 * Abstract base for the function screens; a subclass implements fillList and may set functionType,
 * which every new fragment receives.
 */
public abstract class FunctionFisrtSecondBaseActivity extends RxFragmentActivity implements View.OnClickListener, View.OnKeyListener {
    protected TextView tvFounctionTitle;//标题
    protected Button btnFounctionData;//数据统计按钮
    protected Button btnFounctionBusiness;//业务按钮
    protected ImageView imvFounctionBack;//返回按钮
    public Button btnTitleRight;
    /**
     * Entries for the business window (index 1), filled by the subclass in fillList and handed to
     * the controller on each showWindow call.
     */
    protected List<String> businessList;
    /**
     * Entries for the data window (index 0), filled in fillList like businessList.
     */
    public List<String> dataDoneList;
    /**
     * Caption used for pallets in titles and messages; it falls back to the default string when
     * the menu caption is null or empty.
     */
    protected String palletName;
    //窗口索引，业务还是数据
    private int index = -1;

    /**
     * Container view that each new FunctionFragment replaces into; it also listens for keys so F1
     * and F2 work while it has focus.
     */
    LinearLayout founctionLayout = null;
    /**
     * The fragment shown now; initOrReplaceFragment reassigns it, so callers always reach the
     * newest instance.
     */
    private FunctionFragment functionFragment;
    protected AppLocalMenu appLocalMenu;
    /**
     * Passed to each fragment and to the window controller; if no subclass assigns it before
     * onCreate builds the first fragment, 0 is sent.
     */
    protected int functionType;
    private LoadProgressDialog dialog;
    private Vibrator vibrator;
    /**
     * True while an F1 or F2 press may open a window; a press clears it and a
     * CHANEG_F1_OR_F2_BOOLEAN event sets it again.
     */
    private boolean isF1OrF2Show = true;
    /**
     * Time in milliseconds of the last key that was accepted; starting at 0 lets the first press
     * through, and a value of -1 would turn all F1/F2 handling off.
     */
    private long keyTime = 0;

    /**
     * Views must be found before the title and listeners are set, and fillList must run before the
     * first fragment is built. The stored current pallet for this type code is loaded from the
     * database, so the screen reopens on the pallet last used. HsData.isShowMsg is true only when
     * BSHOWBARCODEWARNING reads "true", ignoring case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.founction_activity);
        OtherUtil.registerEvent(this);
        findView();
        appLocalMenu = (AppLocalMenu) getIntent().getExtras().getSerializable("appLocalMenu");
        dialog = new LoadProgressDialog(FunctionFisrtSecondBaseActivity.this);
        vibrator = (Vibrator) FunctionFisrtSecondBaseActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
        OtherUtil.initCaptionNameByTypeCode(getApplicationContext(),appLocalMenu.STYPECODE);
        businessList = new ArrayList<>();
        dataDoneList = new ArrayList<>();
        palletName = appLocalMenu!=null&&appLocalMenu.SPALLETCAPTION!=null&&!appLocalMenu.SPALLETCAPTION.isEmpty()?appLocalMenu.SPALLETCAPTION:getString(R.string.pallet_no_default);
        fillList();
        tvFounctionTitle.setText(appLocalMenu.STYPENAME);
        HsData.isShowMsg = Boolean.valueOf(appLocalMenu.BSHOWBARCODEWARNING);
        initOrReplaceFragment(DMLDBHelper.getCurrentPalletNo(getApplicationContext(),appLocalMenu.STYPECODE));

        btnFounctionBusiness.setOnClickListener(this);
        btnFounctionData.setOnClickListener(this);
        imvFounctionBack.setOnClickListener(this);

        founctionLayout.setOnKeyListener(this);
        btnFounctionBusiness.setOnKeyListener(this);
        btnFounctionData.setOnKeyListener(this);
    }

    /**
     * Fills businessList and dataDoneList; it is called once from onCreate after both lists are
     * created and palletName is set.
     */
    public abstract void fillList();

    /**
     * Dispatches fragment requests by event.index; index values this switch does not list are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromFragmentMain(FunctionFragmentToFounctionActivityEvent event) {
        switch (event.index) {
            case Constant.FunctionFragmentConstant.SHOW_PALLET_LIST_BY_QUICK:
                // The result of this request comes back to onActivityResult as request code
                // PALLET_LIST_REQUEST_CODE.
                Intent intent = new Intent(FunctionFisrtSecondBaseActivity.this, PalletsActivity.class);
                intent.putExtra("appLocalMenu", appLocalMenu);
                intent.putExtra("palletName", palletName);
                startActivityForResult(intent, Constant.FunctionFirstSecondActivityConstant.PALLET_LIST_REQUEST_CODE);
                break;
            case Constant.FunctionFragmentConstant.ADD_PALLET_BY_QUICK:
                // ADD_PALLET_BY_QUICK shows the screen with no pallet selected.
                initOrReplaceFragment("");
                break;
            case Constant.FunctionFragmentConstant.F1OrF2:
                onKeyByF1OrF2((Integer) event.object);
                break;
            case Constant.FunctionFragmentConstant.ADD_PALLET_DIRECTLY:

                // ADD_PALLET_DIRECTLY creates a new pallet whose number is event.object, then
                // makes it current.
                NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionFisrtSecondBaseActivity.this, (String) event.object).map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo info = new HsWebInfo();
                        SQLiteDatabase db = OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext());
                        AppLocalPalletList appLocalPalletList = new AppLocalPalletList();
                        appLocalPalletList.setsPalletsNo(s);
                        // A new pallet starts with no scannable barcodes, and its start and
                        // last-scan times are both now.
                        appLocalPalletList.setsCanScanBarcodeQty("0");
                        appLocalPalletList.setsTypeCode(appLocalMenu.STYPECODE);
                        appLocalPalletList.settLastScanTime(TimeUtil.getCurrentTime());
                        appLocalPalletList.settStartDate(TimeUtil.getCurrentTime());
                        if (DMLDBHelper.insertToAppLocalPalletList(db, null, appLocalPalletList, FunctionFisrtSecondBaseActivity.this.getApplicationContext()) < 0) {
                            info.success = false;
                            info.error.error = FunctionFisrtSecondBaseActivity.this.getString(R.string.add) + palletName + FunctionFisrtSecondBaseActivity.this.getString(R.string.error_msg);
                            return info;
                        }
                        // Records the new pallet as current for this user and type code, so it is
                        // the one onCreate loads next time.
                        DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getApplicationContext())
                                , "currentPalletNo", "userNo=? and typeCode=?"
                                , new String[]{OtherUtil.getUserNo(getApplicationContext()), appLocalMenu.STYPECODE}
                                , new String[]{"palletNo"}
                                , new String[]{s});
                        // The shared pallet cache is cleared and refilled from the database so
                        // other screens see the new pallet.
                        HsData.listPallets.clear();
                        HsData.listPallets.addAll(DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()), getApplicationContext()));
                        info.object = s;
                        return info;
                    }
                }), this, dialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo info) {
                        initOrReplaceFragment((String) info.object);
                    }
                });
                break;
        }
    }


    /**
     * Only DELETE_PALLET_BY_QUICK is acted on; other MainEvent indexes pass through unhandled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent event) {
        // DELETE_PALLET_BY_QUICK asks to delete the current pallet, after the user confirms.
        if (event.index == Constant.FunctionFragmentConstant.DELETE_PALLET_BY_QUICK) {
            this.deletePallet();
        }
    }

    /**
     * Asks for confirmation, then removes the current pallet and picks a new current one. When the
     * fragment has no pallet number, it only shows a toast. The database work runs in the map
     * step, and the success callback either clears the fragment or shows the next pallet.
     */
    public void deletePallet() {
        OtherUtil.showChooseDialog(FunctionFisrtSecondBaseActivity.this, FunctionFisrtSecondBaseActivity.this.getString(R.string.delete_confirm) + palletName + "？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (functionFragment != null && !functionFragment.palletNo.isEmpty()) {


                    NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionFisrtSecondBaseActivity.this, "").map(new Func1<String, HsWebInfo>() {
                        @Override
                        public HsWebInfo call(String s) {
                            HsWebInfo info = new HsWebInfo();
                            // The pallet list is read before anything is deleted, only to refuse
                            // deletion when no pallets exist at all.
                            List<AppLocalPalletList> appLocalPalletLists = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()), getApplicationContext());
                            if (appLocalPalletLists.isEmpty()) {
                                info.success = false;
                                info.error.error = FunctionFisrtSecondBaseActivity.this.getString(R.string.current_not) + palletName + FunctionFisrtSecondBaseActivity.this.getString(R.string.not_delete);
                                return info;
                            }
                            // The pallet row and all its scan records are deleted for this user,
                            // type code and pallet number.
                            DMLDBHelper.deleteAppLocalPalletList(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), "userNo=? and sTypeCode=? and sPalletsNo=?", new String[]{OtherUtil.getUserNo(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), appLocalMenu.STYPECODE, functionFragment.palletNo});
                            DMLDBHelper.deleteAppLocalScanData(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), "sPalletsNo=? and sTypeCode=? and userNo=?", new String[]{functionFragment.palletNo, appLocalMenu.STYPECODE, OtherUtil.getUserNo(FunctionFisrtSecondBaseActivity.this.getApplicationContext())});

                            // Downloaded rows tied to the deleted pallet are kept but unlinked:
                            // their pallet number is blanked and their checked flag and count are
                            // reset to 0.
                            ContentValues valuesDown = new ContentValues();
                            valuesDown.put("sTypeCode", appLocalMenu.STYPECODE);
                            valuesDown.put("sPalletsNo", "");
                            valuesDown.put("bChecked", 0);
                            valuesDown.put("iCheckedCount", 0);
                            // Read after the delete, so the removed pallet is no longer in this
                            // list.
                            List<AppLocalPalletList> listPallets = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), getApplicationContext());

                            DMLDBHelper.updateAppLocalDownData(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), valuesDown, "sTypeCode=? and sPalletsNo=? and userNo=?", new String[]{appLocalMenu.STYPECODE, functionFragment.palletNo, OtherUtil.getUserNo(FunctionFisrtSecondBaseActivity.this.getApplicationContext())});

                            // Keeps only pallets that match this menu's type. The i-- after a
                            // removal makes the next pass check the element that shifted into slot
                            // i. For example, with [A(match), B(no), C(match)], B is removed at
                            // i=1, i goes back to 0 and then to 1, and C is checked.
                            for (int i = 0; i < listPallets.size(); i++) {
                                AppLocalPalletList appLocalPalletList = listPallets.get(i);
                                if (!BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu)) {
                                    listPallets.remove(i);
                                    i--;
                                }
                            }
                            // When no pallet of this type is left, flag is set and the stored
                            // current pallet becomes empty, so the success callback clears the
                            // fragment instead of switching.
                            if (listPallets.isEmpty()) {
                                info.flag = true;
                                DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getApplicationContext())
                                        , "currentPalletNo", "userNo=? and typeCode=?"
                                        , new String[]{OtherUtil.getUserNo(getApplicationContext()), appLocalMenu.STYPECODE}
                                        , new String[]{"palletNo", "userNo", "typeCode"}
                                        , new String[]{"", OtherUtil.getUserNo(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), appLocalMenu.STYPECODE});
                                // The scan, pallet and download caches are all reloaded because
                                // the delete and unlink changed all three tables.
                                HsData.listScanData.clear();
                                HsData.listPallets.clear();
                                HsData.listDownData.clear();
                                HsData.listScanData.addAll(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(getApplicationContext()), getApplicationContext()));
                                HsData.listPallets.addAll(DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()), getApplicationContext()));
                                HsData.listDownData.addAll(DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), getApplicationContext()));
                                return info;
                            }
                            // Otherwise the first remaining pallet of this type becomes current,
                            // and its number is passed to the success callback.
                            AppLocalPalletList appLocalPalletList = listPallets.get(0);
                            info.object = appLocalPalletList.getsPalletsNo();
                            DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getApplicationContext())
                                    , "currentPalletNo", "userNo=? and typeCode=?"
                                    , new String[]{OtherUtil.getUserNo(getApplicationContext()), appLocalMenu.STYPECODE}
                                    , new String[]{"palletNo"}
                                    , new String[]{appLocalPalletList.getsPalletsNo()});
                            HsData.listScanData.clear();
                            HsData.listPallets.clear();
                            HsData.listDownData.clear();
                            HsData.listScanData.addAll(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(getApplicationContext()), getApplicationContext()));
                            HsData.listPallets.addAll(DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), getApplicationContext()));
                            HsData.listDownData.addAll(DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(FunctionFisrtSecondBaseActivity.this.getApplicationContext()), getApplicationContext()));

                            return info;

                        }
                    }), FunctionFisrtSecondBaseActivity.this, FunctionFisrtSecondBaseActivity.this.dialog, vibrator, new SimpleHsWeb() {
                        @Override
                        public void success(HsWebInfo info) {
                            // flag true means no pallet of this type remains; otherwise
                            // info.object holds the pallet to show next.
                            if (info.flag) {
                                functionFragment.clear();
                            } else
                                initOrReplaceFragment(info.object.toString());
                        }
                    });
                } else
                    OtherUtil.toast(FunctionFisrtSecondBaseActivity.this.getString(R.string.current_not) + palletName + FunctionFisrtSecondBaseActivity.this.getString(R.string.not_delete), FunctionFisrtSecondBaseActivity.this.getApplicationContext());
            }
        });

    }

    private void findView() {
        tvFounctionTitle = (TextView) this.findViewById(R.id.tvFounctionTitle);
        btnFounctionData = (Button) this.findViewById(R.id.btnFounctionData);
        btnFounctionBusiness = (Button) this.findViewById(R.id.btnFounctionBusiness);
        imvFounctionBack = (ImageView) this.findViewById(R.id.imvFounctionBack);
        founctionLayout = (LinearLayout) this.findViewById(R.id.founctionLayout);
        btnTitleRight = (Button) this.findViewById(R.id.btnTitleRight);

    }


    /**
     * Builds a new fragment with the pallet number, the menu entry and functionType as arguments,
     * and replaces whatever the container holds. An empty pallet number shows a screen with no
     * pallet.
     */
    private void initOrReplaceFragment(String palletNo) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        functionFragment = new FunctionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("palletNo", palletNo);
        bundle.putSerializable("appLocalMenu", appLocalMenu);
        bundle.putInt("functionType", functionType);
        functionFragment.setArguments(bundle);
        transaction.replace(R.id.founctionLayout, functionFragment);
        // commitAllowingStateLoss lets this run after the state has been saved, for example from
        // onActivityResult or an async callback, without throwing; the change can be lost if the
        // activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The business button sets index 1 and the data button sets index 0 before opening the
        // matching window. The back image closes the activity.
        switch (v.getId()) {
            case R.id.btnFounctionBusiness:

                index = 1;
                showWindow();
                break;

            case R.id.btnFounctionData:

                index = 0;
                showWindow();
                break;

            case R.id.imvFounctionBack:
                finish();
                break;
        }
    }

    /**
     * Delegates to BarcodeController with the current index, both lists, the menu, the dialog and
     * the current fragment; index must be set before this call.
     */
    private void showWindow() {
        BarcodeController.getInstance().showWindowByIndex(index
                , FunctionFisrtSecondBaseActivity.this, dataDoneList
                , businessList, btnFounctionData,
                appLocalMenu, functionType, palletName, this.dialog, vibrator, FunctionFragment.tvShowWarning, functionFragment);
    }


    //看看要不要响应F1和F2
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key to normal handling. Both the press and the release of a
        // key reach onKeyByF1OrF2, but the 300 ms gap there usually drops the release.
        onKeyByF1OrF2(keyCode);
        return false;
    }

    /**
     * Only CHANEG_F1_OR_F2_BOOLEAN is handled: it allows F1 and F2 to open a window again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void F1OrF2ShowOrDismiss(BarcodeUtilToFunctionActivityEvent event) {
        switch (event.index) {
            case BarcodeController.CHANEG_F1_OR_F2_BOOLEAN:
                isF1OrF2Show = true;
                break;
        }
    }

    private void onKeyByF1OrF2(int keyCode) {
        // Keys are accepted at most once every 300 ms. For example, a press at 1000 ms is accepted
        // and keyTime becomes 1000. A release at 1100 ms is then ignored because 100 is not over
        // 300, and the next press at 1400 ms goes through. keyTime updates on every accepted key,
        // not only on F1 or F2.
        if (keyTime != -1 && TimeUtil.getCurrentTimeWithMillisecond() - keyTime > 300) {
            keyTime = TimeUtil.getCurrentTimeWithMillisecond();
            switch (keyCode) {
                case KeyEvent.KEYCODE_F1://F1
                    // isF1OrF2Show stays false after a window opens, so a second F1/F2 does
                    // nothing until a CHANEG_F1_OR_F2_BOOLEAN event turns it back on.
                    if (isF1OrF2Show) {
                        index = 0;
                        showWindow();
                        isF1OrF2Show = false;
                    }
                    break;
                case KeyEvent.KEYCODE_F2://F2
                    if (isF1OrF2Show) {
                        index = 1;
                        showWindow();
                        isF1OrF2Show = false;
                    }
                    break;
            }
        }
    }

    /**
     * Routes results by request code; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes on, so cancelled results are dropped. Both branches below expect
        // data to be non-null.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constant.FunctionFragmentConstant.REMARK_USER_ALUM:
                // REMARK_USER_ALUM is handled by the fragment shown now.
                functionFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case Constant.FunctionFirstSecondActivityConstant.PALLET_LIST_REQUEST_CODE:
                // PALLET_LIST_REQUEST_CODE is the request made for SHOW_PALLET_LIST_BY_QUICK. The
                // chosen pallet replaces the current fragment.
                String palletNo = data.getStringExtra("palletNo");
                initOrReplaceFragment(palletNo);
                break;
        }


    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, so events stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OtherUtil.unregisterEvent(this);
    }

    /**
     * On every call it resets the shared Resources to a default Configuration, so settings such as
     * font scale are applied at the default (fontScale 1) instead of the device setting.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
