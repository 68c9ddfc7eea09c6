/*
 * Runs a scanning screen that matches barcodes against a locally stored bill: the user first
 * enters a board, then scans barcodes that become rows under the bill's products, and two popup
 * menus download, sync, submit, delete or clear data. Each action posts an index through
 * WsUtil.toAsync; async() handles it on an EventBus worker thread with database or web-service
 * work and always posts a MainEvent with the same index, which main() handles on the UI thread.
 * productList and barcodeList are kept parallel, group i of barcodeList holding the scanned rows
 * of product i, and sbError carries errors from the background step to the UI step, an empty
 * buffer meaning success. The selected row lives in lastSelectFatherPosition and
 * lastSelectChildPosition, which inserts and removals shift or reset, and updateUI recomputes the
 * totals and the per-product scanned quantities in scanQtyMap that the over-quantity checks read.
 */
package com.cytera.barcode.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.DeleteBarcode;
import com.cytera.barcode.Entity.FunctionSevenBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenBoardEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletDetaiEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletEntity;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.UploadPerson;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionSevenAdapter;
import com.cytera.barcode.adapter.FunctionSevenMenuAdapter;
import com.cytera.barcode.barcodeInterface.ChoosePersonSuccessListener;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.listener.BarcodeWsInfo;
import com.cytera.barcode.listener.CheckBarcodeLengthListener;
import com.cytera.barcode.listener.PopInputQtyDiff1Diff2Listener;
import com.cytera.barcode.listener.SureListener;
import com.cytera.barcode.listener.WsQuestListener;
import com.cytera.barcode.util.Constant.FunctionSevenConstant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.TimeUtil;
import com.cytera.barcode.util.WebUtils;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.cytera.barcode.view.WarningDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself as the FindEtFocusListener to OtherUtil.showWarningMsg, so closing a warning puts
 * the cursor back in etCode through findEtFocus and the next scan can be typed at once.
 */
public class FunctionSevenActivity extends RxFragmentActivity implements WarningDialog.FindEtFocusListener {

    /**
     * Shared loading dialog: most actions show it before posting work, and the matching main()
     * branch or a dialog callback dismisses it.
     */
    private LoadProgressDialog dialog;
    private ImageView imMore, imBack;
    private TextView tvTitle, tvAllProduct, tvAllQty, tvPalletNo, tvBoardNo, tvTopLeft;
    private ExpandableListView expandableListView;
    private EditText etCode;
    private Button btnBusinessHandle, btnDataHandle, btnOk;
    private List<String> menuBusinessList, menuDataList;
    /**
     * Group and child index of the selected row inside barcodeList; -1 in both means nothing is
     * selected. Hot keys, the edit dialog and barcode deletion act on this row, so any code that
     * inserts or removes rows must shift or reset these indexes.
     */
    private int lastSelectChildPosition = -1, lastSelectFatherPosition = -1;
    private boolean isBarcode = false; //判断当前扫描的值板号还是物料标签,FALSE:板号 / TRUE:条码
    private FunctionSevenAdapter adapter;
    /**
     * One inner list per product, in the same order as productList: group i holds the scanned rows
     * of product i. updateUI reads productList.get(i) for each group, so code that refills one
     * list refills the other in the same order.
     */
    private List<List<FunctionSevenBarcodeEntity>> barcodeList;
    private List<FunctionSevenPalletDetaiEntity> productList;
    /**
     * Barcode list of the current bill read by queryPalletDetailAsPallet; offline scanning matches
     * against it and the not-scanned view compares with it. clearAllDataAsync sets it to null.
     */
    private List<FunctionSevenPalletBarcodeEntity> downloadBarcodeList;
    /**
     * Error text passed from the background half of an action to its UI half; an empty buffer
     * means success. Most actions clear it first through WsUtil.clearSb and append a message for
     * each failed check.
     */
    private StringBuffer sbError;
    /**
     * Parsed reply of the last web-service call; callers reset it to null first and parse into it
     * only when the raw JSON showed no error.
     */
    private WsData wsData;
    /**
     * These dialog fields are passed into and reassigned from the OtherUtil dialog helpers;
     * selectBarcode checks inputQtyDiff1Dialog to ignore taps while the edit dialog is open.
     */
    private AlertDialog alertDialog, showMsgDialog, inputQtyDiff1Dialog;
    /**
     * Group index where the last scan put its row, or -1 when no product matched; scanBarcodeMain
     * opens the edit dialog on child 0 of this group because new rows are inserted at the front.
     */
    private int nowScanFatherPosition = -1;
    private Vibrator vibrator;
    /**
     * nowBoard is the current board number, empty when none is open; palletName is the caption
     * used for boards in labels, hints and menu items.
     */
    private String nowBoard = "", palletName = "";
    private AppLocalMenu appLocalMenu;
    private ImageView imvScanBarcodeUseAlum;

    /**
     * Scanned quantity per product number, summed from NQTY of that product's rows and rebuilt by
     * each updateUI. The over-quantity checks read it; a product missing from the map makes get
     * return null, the unboxing throws, and the catch reports the barcode as not matching any
     * product.
     */
    private Map<String, Double> scanQtyMap;

    /**
     * Registers for EventBus before init(), because init() already posts the load request
     * (ON_ACTIVITY_LOAD).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_seven_activity);
        OtherUtil.registerEvent(this);
        OtherUtil.hideInputFirst(this);
        findView();
        init();
        imMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The data menu is opened with type 0 and the business menu with type 1; clickWhatItem
        // reads the type to pick the action for a position.
        btnDataHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMorePopup(v, menuDataList, 0);
            }
        });

        btnBusinessHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v, menuBusinessList, 1);
            }
        });

        expandableListView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // Returning true marks the child click as handled, so the list takes no default action on
        // a tap.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return true;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScanBarcode();
            }
        });

        // Enter on key-down submits the text, as the OK button does; returning false lets the
        // EditText still handle the key, and focus is taken back after each key event.
        etCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    toScanBarcode();
                }
                OtherUtil.findFocus(etCode);
                return false;
            }
        });

        // Opens the camera scanner under request code 107, the code onActivityResult handles.
        imvScanBarcodeUseAlum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FunctionSevenActivity.this, ScanActivity.class);
                startActivityForResult(intent, 107);
            }
        });
    }

    private void findView() {
        // Title-bar views are looked up inside the included title bar rather than the whole
        // layout; the more icon is switched to visible here.
        View titleBar = findViewById(R.id.functionSevenTitleBar);
        imMore = (ImageView) titleBar.findViewById(R.id.imTitleMore);
        imMore.setImageResource(R.drawable.icon_more);
        imMore.setVisibility(View.VISIBLE);
        tvTitle = (TextView) titleBar.findViewById(R.id.tvTitleText);
        imBack = (ImageView) titleBar.findViewById(R.id.imvTiteBack);
        expandableListView = (ExpandableListView) findViewById(R.id.functionSevenExpandListView);
        etCode = (EditText) findViewById(R.id.etFunctionSeven);
        btnBusinessHandle = (Button) findViewById(R.id.businessHandle);
        btnDataHandle = (Button) findViewById(R.id.dataHandle);
        tvPalletNo = (TextView) findViewById(R.id.tvSevenNowPallet);
        tvBoardNo = (TextView) findViewById(R.id.tvSevenNowBoard);
        tvAllProduct = (TextView) findViewById(R.id.tvSevenAllProduct);
        tvAllQty = (TextView) findViewById(R.id.tvSevenAllQty);
        btnOk = (Button) findViewById(R.id.btnFunctionSevenOk);
        tvTopLeft = (TextView) findViewById(R.id.tvFunctionSevenTopLeft);
        imvScanBarcodeUseAlum = (ImageView) findViewById(R.id.imvScanBarcodeUserAlum);
    }

    /**
     * Everything later reads appLocalMenu and the lists, so init runs once in onCreate before any
     * listener is attached.
     */
    private void init() {

        vibrator = (Vibrator) getApplicationContext().getSystemService(getApplicationContext().VIBRATOR_SERVICE);
        menuBusinessList = new ArrayList<>();
        menuDataList = new ArrayList<>();
        productList = new ArrayList<>();
        barcodeList = new ArrayList<>();
        // The adapter is built on the same barcodeList and productList objects that the rest of
        // the class clears and refills in place and then refreshes with notifyDataSetChanged.
        adapter = new FunctionSevenAdapter(getApplicationContext(), barcodeList, productList);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);
        sbError = new StringBuffer();
        // The launching intent must carry appLocalMenu; the title, captions, camera flag, type
        // code and every web call read it.
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        tvTitle.setText(appLocalMenu.STYPENAME);
        // Example: a caption of null, empty or " Hidden " gives the default pallet caption, while
        // any other text such as "Crate" is used as is.
        palletName = appLocalMenu.SPALLETCAPTION == null || appLocalMenu.SPALLETCAPTION.isEmpty()
                ||appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden") ? getString(R.string.pallet_no_default) : appLocalMenu.SPALLETCAPTION;
        tvTopLeft.setText(palletName);
        etCode.setHint(getString(R.string.input) + palletName);
        dialog = new LoadProgressDialog(this);
        scanQtyMap = new HashMap<>();

        // Only text that Boolean.valueOf reads as true, such as "TRUE" or "true", shows the camera
        // icon; null, empty or any other text leaves it at its layout visibility.
        boolean isShowScanIcon = appLocalMenu.BSCANBARCODEUSECAMERA == null || appLocalMenu.BSCANBARCODEUSECAMERA.isEmpty() ?
                false : (Boolean.valueOf(appLocalMenu.BSCANBARCODEUSECAMERA.toLowerCase()));

        if (isShowScanIcon)
            imvScanBarcodeUseAlum.setVisibility(View.VISIBLE);

        // menuInit uses palletName, so it must follow the caption setup; onLoad then starts
        // restoring the last session.
        menuInit();
        onLoad();

        // The caption lookup by type code runs on its own thread so that work stays off the UI
        // thread; nothing here waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OtherUtil.initCaptionNameByTypeCode(getApplicationContext(), appLocalMenu.STYPECODE);
            }
        }).start();
    }

    private void onLoad() {
        WsUtil.toAsync(FunctionSevenConstant.ON_ACTIVITY_LOAD, FunctionSevenActivity.class, "");
    }

    /**
     * Toggles selection of one row: picking the selected row again clears it, picking another row
     * moves the mark. Example: with (0,2) selected, a tap on (1,0) sets (0,2).bChecked to "0" and
     * (1,0) to "1"; a second tap on (1,0) clears it and both indexes become -1. Taps are ignored
     * while the quantity dialog is open.
     */
    private void selectBarcode(int fatherPosition, int childPosition) {

        if (inputQtyDiff1Dialog != null && inputQtyDiff1Dialog.isShowing())
            return;

        if (lastSelectChildPosition == childPosition && lastSelectFatherPosition == fatherPosition) {
            barcodeList.get(fatherPosition).get(childPosition).bChecked = "0";
            lastSelectChildPosition = -1;
            lastSelectFatherPosition = -1;
        } else {
            if (lastSelectFatherPosition != -1 && lastSelectChildPosition != -1)
                barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition).bChecked = "0";

            barcodeList.get(fatherPosition).get(childPosition).bChecked = "1";
            lastSelectChildPosition = childPosition;
            lastSelectFatherPosition = fatherPosition;
        }
        adapter.notifyDataSetChanged();
    }

    //检测热键
    private boolean checkIsHotKey(String code) {
        // Treats certain input as commands for the selected row instead of a barcode, and returns
        // true when it did. "." plus at least two characters sets the quantity, e.g. ".12" gives
        // 12; "1." or "2." plus at least two characters sets SDIFF1 or SDIFF2, e.g. "1.AB" gives
        // AB. Shorter text such as ".5" or "1.5" is not a command and goes on as a scan.
        if (code.length() < 3)
            return false;

        String prefix1 = code.substring(0, 1);
        if (prefix1.equals(".")) {
            String qty = code.substring(1, code.length());
            changeQty(qty);
            return true;
        }

        if (code.length() < 4)
            return false;

        String prefix2 = code.substring(0, 2);
        if (prefix2.equals("1.")) {
            String pin1 = code.substring(2, code.length());
            changeDiff1(pin1);
            return true;

        } else if (prefix2.equals("2.")) {
            String pin2 = code.substring(2, code.length());
            changeDiff2(pin2);
            return true;
        }

        return false;
    }

    /**
     * 修改数值
     *
     * @param qty
     */
    private void changeQty(String qty) {
        // Quantity changes need a selected row; without one only a toast appears and nothing is
        // written.
        if (lastSelectFatherPosition == -1 || lastSelectChildPosition == -1) {
            OtherUtil.toast(getString(R.string.function_seven_not_choose_barcode_msg), getApplicationContext());
            return;
        }
        // Whole numbers gain a decimal part before validation, e.g. "12" becomes "12.0"; text that
        // OtherUtil.isDecimal rejects is refused with a toast.
        if (!qty.contains(".")) qty += ".0";
        if (!OtherUtil.isDecimal(qty)) {
            OtherUtil.toast(getString(R.string.batch_match_input_qty_amount_incorrect_msg), getApplicationContext());
            return;
        }
        FunctionSevenBarcodeEntity entity = barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition);
        // Memory and database change together, then updateUI recomputes totals and scanQtyMap and
        // clears the input.
        entity.NQTY = qty;
        DMLDBHelper.updataSevenBarcodeQtyDiff1Diff2(getApplicationContext(), entity);
        updateUI();
    }

    /**
     * 1.更新数据到数据库
     * 更新到barcodeList对象中
     * 清空etCode
     *
     * @param diff1
     */
    private void changeDiff1(String diff1) {
        // Like changeQty but with no format check: any text is stored as SDIFF1. Totals don't
        // depend on this field, so only the list is refreshed and the input box is cleared here
        // instead of by updateUI.
        if (lastSelectFatherPosition == -1 || lastSelectChildPosition == -1) {
            OtherUtil.toast(getString(R.string.function_seven_not_choose_barcode_msg), getApplicationContext());
            return;
        }
        FunctionSevenBarcodeEntity entity = barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition);
        entity.SDIFF1 = diff1;
        DMLDBHelper.updataSevenBarcodeQtyDiff1Diff2(getApplicationContext(), entity);
        adapter.notifyDataSetChanged();
        etCode.setText("");
    }

    /**
     * 1.更新数据到数据库
     * 更新到barcodeList对象中
     * 清空etCode
     *
     * @param diff2
     */
    private void changeDiff2(String diff2) {
        // Same as changeDiff1, for SDIFF2.
        if (lastSelectFatherPosition == -1 || lastSelectChildPosition == -1) {
            OtherUtil.toast(getString(R.string.function_seven_not_choose_barcode_msg), getApplicationContext());
            return;
        }
        FunctionSevenBarcodeEntity entity = barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition);
        entity.SDIFF2 = diff2;
        DMLDBHelper.updataSevenBarcodeQtyDiff1Diff2(getApplicationContext(), entity);
        adapter.notifyDataSetChanged();
        etCode.setText("");
    }


    //扫描条码
    private void toScanBarcode() {
        // Entry point for every scanned or typed value: empty input is ignored, hot keys go to
        // checkIsHotKey, and isBarcode decides whether the text is a board (ADD_BOARD) or a
        // barcode.
        String barcode = etCode.getText().toString().trim();

        if (barcode == null || barcode.isEmpty())
            return;

        // Hot keys are checked before the mode, so their text is never sent on as a board or
        // barcode.
        if (checkIsHotKey(barcode))
            return;

        // Barcode mode needs a loaded bill and a current board; each missing one gives only a
        // toast and the input stays.
        if (isBarcode) {
            //判断当前是否有可以扫描的单号

            if (productList.size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.current_no_bill) + "," + getString(R.string.not_scan), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!nowBoard.isEmpty()) //判读当前是否有扫描的值板号
            {
                boolean isExsit = false;
                // Duplicate search on the UI thread: a matching row with STATUS "1" asks to
                // confirm adding it and "-1" asks to confirm deleting it, both stopping the scan.
                // Any other status only ends the search; scanBarcodeAsync repeats the search and
                // then reports the barcode as already scanned.
                for (int i = 0; i < barcodeList.size() && !isExsit; i++) {
                    List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
                    if (tmpList.size() == 0)
                        continue;
                    for (int j = 0; j < tmpList.size(); j++) {
                        FunctionSevenBarcodeEntity entity = tmpList.get(j);
                        if (entity.SBARCODE.equalsIgnoreCase(barcode)) {
                            if (entity.STATUS.equalsIgnoreCase("1")) {
                                showSureMsg(getString(R.string.dialog_ok) + getString(R.string.add), getString(R.string.add_barcode_msg), 2, "" + i, "" + j);
                                return;
                            } else if (entity.STATUS.equalsIgnoreCase("-1")) {
                                showSureMsg(getString(R.string.dialog_ok) + getString(R.string.delete), getString(R.string.delete_barcode_msg), 1, "" + i, "" + j);
                                return;
                            } else {
                                isExsit = true;
                                break;
                            }
                        }
                    }
                }

                // The length rule comes from the menu's SBARCODEVALIDLENGTH. Only a barcode that
                // passes starts the async scan (SCAN_BARCODE).
                OtherUtil.checkBarcodeIsLengthOk(barcode, appLocalMenu.SBARCODEVALIDLENGTH, new CheckBarcodeLengthListener() {
                    @Override
                    public void res(boolean isLegal, String barcode) {
                        if (!isLegal) {
                            showMsgDialog = OtherUtil.showMsgDialog(showMsgDialog, FunctionSevenActivity.this,
                                    getString(R.string.text_length_error_msg), getString(R.string.scan_barcode));
                            return;

                        }
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.SCAN_BARCODE, FunctionSevenActivity.class, barcode);
                    }
                });


            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.current_not) + palletName + "," + getString(R.string.not_scan), Toast.LENGTH_SHORT).show();
            }
        } else {
            //扫描板号
            OtherUtil.showLoadDialog(dialog);
            // Board mode hands the whole text to ADD_BOARD without a length check.
            WsUtil.toAsync(FunctionSevenConstant.ADD_BOARD, FunctionSevenActivity.class, barcode);
        }
    }

    /**
     * Item order is the contract with clickWhatItem, which switches on position: data menu 0
     * download, 1 sync, 2 submit, 3 bill list, 4 tips, 5 clear, 6 not-scanned list; business menu
     * 0 delete barcode, 1 delete bill, 2 new board, 3 board list, 4 delete board.
     */
    private void menuInit() {
        menuDataList.add(getString(R.string.down_bill));
        menuDataList.add(getString(R.string.synchronize_data));
        menuDataList.add(getString(R.string.submit_data));
        menuDataList.add(getString(R.string.bill_lines));
        menuDataList.add(getString(R.string.seven_menu_tips));
        menuDataList.add(getString(R.string.clear_local_data));
        menuDataList.add(getString(R.string.show_noscan_barcode));


        menuBusinessList.add(getString(R.string.delete_barcode));
        menuBusinessList.add(getString(R.string.delete_bill));
        // With a "hidden" caption the three board entries are left out, so the business menu has
        // only positions 0 and 1; a null caption still adds them, labelled with the default
        // caption.
        if (appLocalMenu.SPALLETCAPTION == null || !appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            menuBusinessList.add(getString(R.string.add) + palletName);
            menuBusinessList.add(palletName + getString(R.string.lines));
            menuBusinessList.add(getString(R.string.delete) + palletName);
        }
    }

    /**
     * Background half of every action, run by EventBus on a worker thread. It does the database or
     * web work for event.index, copies what the UI half needs into a MainEvent with the same
     * index, and always posts that event, also when the work failed or none was needed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent event) {

        // Events carry their target class; those for any other class are ignored here.
        if (event.aClass != FunctionSevenActivity.class)
            return;

        MainEvent mainEvent = new MainEvent();
        mainEvent.aClass = event.aClass;
        mainEvent.index = event.index;

        switch (event.index) {
            // ON_ACTIVITY_LOAD, SELECT_PALLET and CLEAR_ALL_DATA clear and refill the lists the
            // expandable list draws, so main() does that on the UI thread; SELECT_PALLET passes the
            // bill number on.
            case FunctionSevenConstant.ON_ACTIVITY_LOAD:
                break;

            case FunctionSevenConstant.ADD_BOARD:
                addBoardAsync(event.str);
                break;

            case FunctionSevenConstant.SCAN_BARCODE:
                scanBarcodeAsync(event.str);
                break;

            case FunctionSevenConstant.DELETE_BARCODE:
                // Deletion works on the selected row only; when its bChecked is "0" or nothing is
                // selected, sbError gets a prompt and main() shows it as a toast.
                if (lastSelectChildPosition != -1 && lastSelectFatherPosition != -1) {
                    FunctionSevenBarcodeEntity entity = barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition);
                    String barcode = entity.SBARCODE;
                    if (!entity.bChecked.equalsIgnoreCase("0"))
                        deleteBarcodeAsync(barcode);
                    else
                        sbError.append(getString(R.string.choose_deleted_barcode_msg));
                } else {
                    WsUtil.clearSb(sbError);
                    sbError.append(getString(R.string.choose_deleted_barcode_msg));
                }
                break;

            case FunctionSevenConstant.DELETE_PALLET:
                deletePalletAsync();
                break;

            // BE_SURE_TO_CHANGE and SELECT_BARCODE do no background work; their positions are passed
            // on to main(). There BE_SURE_TO_CHANGE picks the prompt from the STATUS text in str and
            // SELECT_BARCODE toggles the selection.
            case FunctionSevenConstant.BE_SURE_TO_CHANGE:
                mainEvent.str = event.str;
                mainEvent.str2 = event.str2;
                mainEvent.str3 = event.str3;
                break;

            case FunctionSevenConstant.COMMIT_DATA:
                commitDataAsync(event.str);
                break;

            case FunctionSevenConstant.TONGBU_DATA:
                tongbuDataAsync();
                break;

            // The result list travels in mainEvent.object; null means sbError holds the reason.
            case FunctionSevenConstant.GET_DOWNLOAD_PALLET_LIST:
                mainEvent.object = getDownloadPalletListAsync();
                break;

            case FunctionSevenConstant.SELECT_PALLET:
                mainEvent.str = event.str;
                break;

            case FunctionSevenConstant.SELECT_BOARD:
                // Only nowBoard changes here; main() redraws, and isBarcode keeps its value.
                nowBoard = event.str;
                break;

            case FunctionSevenConstant.GET_BOARD_LIST:
                mainEvent.object = getBoardListAsync();
                break;

            case FunctionSevenConstant.DELETE_BOARD:
                deleteBoardAsync(event.str);
                break;

            case FunctionSevenConstant.CLEAR_ALL_DATA:
                break;

            case FunctionSevenConstant.GET_PALLET_LIST:
                mainEvent.object = getPalletAsync();
                break;

            case FunctionSevenConstant.SELECT_BARCODE:
                mainEvent.str2 = event.str2;
                mainEvent.str3 = event.str3;
                break;

            case FunctionSevenConstant.BE_BARCODE_CHANGE_OK_ADD:
                // The database row is marked "0" first, then the in-memory row, so both agree when
                // main() redraws. str2 and str3 are the group and child positions as text.
                beSureToAddBarcodeChangeAsync(barcodeList.get(Integer.parseInt(event.str2)).get(Integer.parseInt(event.str3)).SBARCODE);
                barcodeList.get(Integer.parseInt(event.str2)).get(Integer.parseInt(event.str3)).STATUS = "0";
                break;

            case FunctionSevenConstant.BE_BARCODE_CHANGE_OK_DELETE:
                int groupPosition = Integer.parseInt(event.str2);
                int childPosition = Integer.parseInt(event.str3);
                deleteBarcodeAsTBAsync(barcodeList.get(groupPosition).get(childPosition).SBARCODE);
                barcodeList.get(groupPosition).remove(childPosition);
                // The selection follows its row: a removed row is no longer selected, and a row
                // below the removed one moves up.
                if (lastSelectFatherPosition == groupPosition && lastSelectChildPosition == childPosition) {
                    lastSelectChildPosition = -1;
                    lastSelectFatherPosition = -1;
                } else if (lastSelectFatherPosition == groupPosition && lastSelectChildPosition > childPosition) {
                    lastSelectChildPosition--;
                }
                break;
        }

        EventBus.getDefault().post(mainEvent);
    }

    /**
     * UI half of every action, run on the main thread: it dismisses the loading dialog where one
     * was shown, redraws through updateUI or the branch's Main method, and shows a non-empty
     * sbError as a toast or warning.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent event) {

        if (event.aClass != FunctionSevenActivity.class)
            return;

        switch (event.index) {
            case FunctionSevenConstant.ON_ACTIVITY_LOAD:
                onActivityLoadAsync();
                onActivityLoadMain();
                break;

            case FunctionSevenConstant.ADD_BOARD:
                addBoardMain();
                break;

            case FunctionSevenConstant.SCAN_BARCODE:
                scanBarcodeMain();
                break;

            case FunctionSevenConstant.DELETE_BARCODE:
                OtherUtil.dismissLoadDialog(dialog);
                // Success means the row is gone from barcodeList, so the selection indexes are
                // cleared instead of being left on a neighbouring row.
                if (sbError.toString().isEmpty()) {
                    deleteBarcodeMain();
                    lastSelectChildPosition = -1;
                    lastSelectFatherPosition = -1;
                } else {
                    Toast.makeText(getApplicationContext(), sbError.toString(), Toast.LENGTH_SHORT).show();
                }
                break;

            case FunctionSevenConstant.DELETE_PALLET:
                deletePalletMain();
                break;

            case FunctionSevenConstant.BE_SURE_TO_CHANGE:
                if (event.str.equals("-1")) { //删除条码
                    showSureMsg(getString(R.string.dialog_ok) + getString(R.string.delete), getString(R.string.delete_barcode_msg), 1, event.str2, event.str3);
                } else if (event.str.equals("1")) {
                    showSureMsg(getString(R.string.dialog_ok) + getString(R.string.add), getString(R.string.add_barcode_msg), 2, event.str2, event.str3);
                } else {
                    // Any status other than "-1" and "1" opens the quantity and diff editor for
                    // that row.
                    showChangeQtyAndDIFF1AndDIFF2Dialog(Integer.parseInt(event.str2), Integer.parseInt(event.str3));
                }
                break;

            case FunctionSevenConstant.COMMIT_DATA:
                OtherUtil.dismissLoadDialog(dialog);
                // commitDataMain can add server-side errors to sbError, so the warning check comes
                // after it.
                commitDataMain();
                if (!sbError.toString().isEmpty()) {
                    OtherUtil.showWarningMsg(null, sbError.toString(), this, true, this);
                    OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                }
                break;

            case FunctionSevenConstant.TONGBU_DATA:
                tongbuDataMain();
                break;

            case FunctionSevenConstant.GET_DOWNLOAD_PALLET_LIST:
                if (event.object != null)
                    getDownloadPalletListMain((List<FunctionSevenPalletEntity>) event.object);
                else {
                    OtherUtil.dismissLoadDialog(dialog);
                    OtherUtil.showWarningMsg(null, sbError.toString(), this, false, this);
                    OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                }
                break;

            case FunctionSevenConstant.GET_BOARD_LIST:
                getBoardListMain((List<FunctionSevenBoardEntity>) event.object);
                break;

            case FunctionSevenConstant.SELECT_BOARD:
                updateUI();
                break;

            case FunctionSevenConstant.DELETE_BOARD:
                deleteBoardMain();
                break;

            case FunctionSevenConstant.GET_PALLET_LIST:
                getPalletMain((List<FunctionSevenPalletEntity>) event.object);
                break;

            case FunctionSevenConstant.SELECT_BARCODE:
                selectBarcode(Integer.parseInt(event.str2), Integer.parseInt(event.str3));
                break;

            case FunctionSevenConstant.BE_BARCODE_CHANGE_OK_ADD:
                OtherUtil.dismissLoadDialog(dialog);

                updateUI();

                break;

            case FunctionSevenConstant.BE_BARCODE_CHANGE_OK_DELETE:
                OtherUtil.dismissLoadDialog(dialog);

                updateUI();

                break;

            case FunctionSevenConstant.SELECT_PALLET:
                selectPalletAsync(event.str);
                selectPalletMain();
                break;

            case FunctionSevenConstant.CLEAR_ALL_DATA:
                clearAllDataAsync();
                clearAllDataMain();
                break;
        }
    }

    /**
     * Selects the given row without toggling, unlike selectBarcode, and opens the editor with its
     * current quantity, SDIFF1 and SDIFF2. On confirm only fields that differ from the old values
     * are saved, each through changeQty, changeDiff1 or changeDiff2, which act on the selection
     * set here. Cleared fields are stored as "0.0" for quantity and a single space for the diffs;
     * e.g. old quantity "5.0" and an empty entry call changeQty("0.0").
     */
    private void showChangeQtyAndDIFF1AndDIFF2Dialog(int groupPosition, int childPosition) {

        if (lastSelectFatherPosition != -1 && lastSelectChildPosition != -1)
            barcodeList.get(lastSelectFatherPosition).get(lastSelectChildPosition).bChecked = "0";

        barcodeList.get(groupPosition).get(childPosition).bChecked = "1";
        lastSelectChildPosition = childPosition;
        lastSelectFatherPosition = groupPosition;
        adapter.notifyDataSetChanged();

        FunctionSevenBarcodeEntity entity = barcodeList.get(groupPosition).get(childPosition);
        final String oldQty = entity.NQTY;
        final String oldDiff1 = entity.SDIFF1;
        final String oldDiff2 = entity.SDIFF2;

        inputQtyDiff1Dialog = OtherUtil.showInputQtyDiff1Diff2Dialog(inputQtyDiff1Dialog, FunctionSevenActivity.this, entity.SBARCODE, oldQty, oldDiff1, oldDiff2, appLocalMenu.STYPECODE, new PopInputQtyDiff1Diff2Listener() {
            @Override
            public void inputQtyDiff1Diff2(String qty, String diff1, String diff2) {

                if (!qty.equals(oldQty)) {
                    changeQty(qty.isEmpty() ? "0.0" : qty);
                }

                if (!diff1.equals(oldDiff1)) {
                    changeDiff1(diff1.isEmpty() ? " " : diff1);
                }

                if (!diff2.equals(oldDiff2)) {
                    changeDiff2(diff2.isEmpty() ? " " : diff2);
                }

            }
        });
    }


    /**
     * Restores the last session from the database: products, scanned rows per product, the open
     * board and the offline barcode list. A stored board puts the screen straight into barcode
     * mode. main() runs it on the UI thread, which draws the lists.
     */
    private void onActivityLoadAsync() {
        productList.clear();
        barcodeList.clear();
        productList.addAll(DMLDBHelper.queryPalletDetailAsLoad(getApplicationContext(), "1", appLocalMenu.STYPECODE));
        if (productList.size() != 0) {
            for (int i = 0; i < productList.size(); i++) {
                List<FunctionSevenBarcodeEntity> entityList = DMLDBHelper.queryFunctionSevenBarcode(getApplicationContext(), productList.get(i).SBILLNO, productList.get(i).SPRODUCTNO);
                barcodeList.add(entityList);
            }
        }

        sortBarcode();

        nowBoard = DMLDBHelper.getFunctionSevenNowBoardAsLoad(getApplicationContext());

        if (nowBoard.isEmpty()) {
            isBarcode = false; //为空的时候状态改为板号
        } else {
            isBarcode = true;
        }

        // With no products get(0) throws and the exception is swallowed, so downloadBarcodeList
        // keeps its old value, which is null on a fresh start.
        try {
            downloadBarcodeList = DMLDBHelper.queryPalletDetailAsPallet(getApplicationContext(), productList.get(0).SBILLNO, appLocalMenu.STYPECODE);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    private void onActivityLoadMain() {
        updateUI();

        boolean isHidden = appLocalMenu.SPALLETCAPTION != null && appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden");

        // When boards are hidden and no board is open, the screen submits the text "hidden" as its
        // board, so a successful ADD_BOARD turns on barcode mode without user input.
        if (!isBarcode && isHidden) {
            etCode.setText("hidden");
            toScanBarcode();
        }
    }

    private List<FunctionSevenPalletEntity> getPalletAsync() {
        return DMLDBHelper.getFunctionSevenPalletList(getApplicationContext(), appLocalMenu.STYPECODE);
    }

    /**
     * Opens the bill list on the locally stored bills with isShowDownloadList set; the choice
     * returns under PALLET_REQUEST_CODE.
     */
    private void getPalletMain(List<FunctionSevenPalletEntity> list) {
        OtherUtil.dismissLoadDialog(dialog);
        Intent intent = new Intent();
        intent.putExtra("downloadList", (Serializable) list);
        intent.putExtra("appLocalMenu", appLocalMenu);
        intent.putExtra("isShowDownloadList", true);
        intent.setClass(getApplicationContext(), FunctionSevenPallentListActivity.class);
        startActivityForResult(intent, FunctionSevenConstant.PALLET_REQUEST_CODE);
    }

    /**
     * Uploads every scanned row of the current bill in one call. Rows of all groups are flattened
     * in group order and encoded as fields joined by "|" with the scan time after "&", records
     * joined by "@". Example: rows A (P1, 2.0, B1, X, T1) and C (P2, 1.0, B1, Y, T2) give
     * "A|P1|2.0|B1|X&T1@C|P2|1.0|B1|Y&T2".
     */
    private void commitDataAsync(String operator) {
        WsUtil.clearSb(sbError);
        wsData = null;
        List<FunctionSevenBarcodeEntity> jsonEntityList = new ArrayList<>();
        for (int i = 0; i < barcodeList.size(); i++) {
            List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
            jsonEntityList.addAll(tmpList);
        }

        String dataList = "";
        for (int i = 0; i < jsonEntityList.size(); i++) {
            FunctionSevenBarcodeEntity entity = jsonEntityList.get(i);
            if (i == 0)
                dataList += entity.SBARCODE + "|" + entity.SPRODUCTNO + "|" + entity.NQTY + "|" + entity.SBOARD + "|" + entity.SDIFF1 + "&" + entity.tScanTime;
            else
                dataList += "@" + entity.SBARCODE + "|" + entity.SPRODUCTNO + "|" + entity.NQTY + "|" + entity.SBOARD + "|" + entity.SDIFF1 + "&" + entity.tScanTime;
        }

        // The bill number comes from the first product; clickWhatItem only offers submit when
        // productList is not empty.
        String parm = "sTypeCode=" + appLocalMenu.STYPECODE + ",sBillNo=" + productList.get(0).SBILLNO + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext()) +
                ",sCompanyNo=" + OtherUtil.getCompanyId(getApplicationContext()) +
                ",sDataList=" + dataList;

        String sql = "spappBarcodeUploadDataForMode7";

        List<ProcedureParam> procedureList = OtherUtil.getProcedureBySql(sql, getApplicationContext());

        // sOperator is added only when the procedure's parameter list contains it, compared
        // case-insensitively; operator is the number picked in the upload dialog, or empty text.
        for (int i = 0; i < procedureList.size(); i++) {
            String lowerName = procedureList.get(i).NAME.toLowerCase();
            switch (lowerName) {
                case "soperator":
                    parm += ",sOperator=" + operator;
                    break;
            }
        }

        String json = WsUtil.getJsonData(sql, parm, getApplicationContext(), getString(R.string.submit_failure));

        sbError.append(WsUtil.getErrorFromWs(json, getApplicationContext()));

        // The reply is parsed only when the raw JSON showed no error; commitDataMain checks the
        // parsed data next.
        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(json, WsData.class.getName());
        }
    }

    /**
     * Does nothing when the background step failed, because main() shows sbError afterwards.
     * Otherwise the first entry of LISTWSDATA may carry a server message, which is shown instead
     * of the default success text.
     */
    private void commitDataMain() {
        if (!sbError.toString().isEmpty())
            return;
        sbError.append(WsUtil.getErrorFromWs(wsData, false, false, getApplicationContext()));

        if (!sbError.toString().isEmpty())
            return;

        WsData TmpWS = null;
        if (wsData.LISTWSDATA != null && wsData.LISTWSDATA.size() > 0) {
            TmpWS = (WsData) wsData.LISTWSDATA.get(0);
        }


        OtherUtil.showWarningMsg(null, TmpWS == null || TmpWS.SMESSAGE == null || TmpWS.SMESSAGE.isEmpty() ? getString(R.string.submit_success) :
                TmpWS.SMESSAGE, this, true);

        //判断是否需要提示用户清除数据
        boolean isNeedShowClearDataTips = OtherUtil.getModeSevenAfterUploadDataAutoClear(getApplicationContext());
        // When this setting is on, a successful upload offers to clear all local data of this menu
        // (CLEAR_ALL_DATA).
        if (isNeedShowClearDataTips) {
            alertDialog = OtherUtil.showSureDialog(alertDialog, FunctionSevenActivity.this, getString(R.string.clear_data_tips), getString(R.string.submit_complete), new SureListener() {
                @Override
                public void sure(boolean bSure) {
                    if (!bSure)
                        return;

                    WsUtil.toAsync(FunctionSevenConstant.CLEAR_ALL_DATA, FunctionSevenActivity.class, "");
                }
            });
        }
    }

    private void deleteBarcodeAsTBAsync(String barcode) {
        DMLDBHelper.deleteFunctionSevenBarcode(getApplicationContext(), barcode);
    }

    private void beSureToAddBarcodeChangeAsync(String barcode) {
        DMLDBHelper.updateSevenBarcodeStatus(getApplicationContext(), barcode, "0");
    }

    /**
     * After removing the board another stored board becomes current; getRadomBoard gives empty
     * text when none is left, and deleteBoardMain then switches back to board mode.
     */
    private void deleteBoardAsync(String board) {
        DMLDBHelper.deleteFunctionSevenBoard(getApplicationContext(), board);
        nowBoard = DMLDBHelper.getRadomBoard(getApplicationContext());
    }

    private void deleteBoardMain() {
        OtherUtil.dismissLoadDialog(dialog);
        if (nowBoard.isEmpty()) {
            isBarcode = false;
        }
        updateUI();
    }

    private List<FunctionSevenBoardEntity> getBoardListAsync() {
        return DMLDBHelper.queryAllBoard(getApplicationContext());
    }

    private void getBoardListMain(List<FunctionSevenBoardEntity> list) {
        OtherUtil.dismissLoadDialog(dialog);
        Intent intent = new Intent();
        intent.putExtra("boardList", (Serializable) list);
        intent.setClass(FunctionSevenActivity.this, FunctionSevenPlateNoListActivity.class);
        startActivityForResult(intent, FunctionSevenConstant.BOARD_REQUEST_CODE);
    }

    /**
     * Registers the scanned text as a new board and makes it current; addBoardMain switches to
     * barcode mode only when the insert added no error text to sbError.
     */
    private void addBoardAsync(String palletNo) {
        WsUtil.clearSb(sbError);
        FunctionSevenBoardEntity entity = new FunctionSevenBoardEntity();
        entity.STYPECODE = appLocalMenu.STYPECODE;
        entity.BLASTSHOW = "1";
        entity.SPALLETNO = palletNo;
        nowBoard = palletNo;

        sbError.append(DMLDBHelper.insertSevenBoard(getApplicationContext(), entity));
    }

    private void addBoardMain() {
        OtherUtil.dismissLoadDialog(dialog);
        if (sbError.toString().isEmpty()) {
            isBarcode = true;
            updateUI();
        } else {
            OtherUtil.showWarningMsg(null, sbError.toString(), this, true, this);
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        }
    }

    /**
     * Fetches the bills available for this menu. Each is marked isDownload true when it is already
     * stored locally (isNewPallet is true when it is not). Returns null on any error, and main()
     * shows that as a warning.
     */
    private List<FunctionSevenPalletEntity> getDownloadPalletListAsync() {
        WsUtil.clearSb(sbError);
        wsData = null;
        String parm = "sTypeCode=" + appLocalMenu.STYPECODE + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext()) +
                ",sCompanyNo=" + OtherUtil.getCompanyId(getApplicationContext());

        String json = WsUtil.getJsonData("spappBarcodeGetBillListForMode7", parm, getApplicationContext(), getString(R.string.search_error_msg));

        sbError.append(WsUtil.getErrorFromWs(json, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(json, FunctionSevenPalletEntity.class.getName());
        }

        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));

        if (!sbError.toString().isEmpty()) {
            return null;
        }


        List<WsEntity> list = wsData.LISTWSDATA;

        List<FunctionSevenPalletEntity> retList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            FunctionSevenPalletEntity entity = (FunctionSevenPalletEntity) list.get(i);
            boolean isNew = DMLDBHelper.isNewPallet(getApplicationContext(), entity.SBILLNO, appLocalMenu.STYPECODE);
            if (isNew) {
                entity.isDownload = false;
            } else {
                entity.isDownload = true;
            }
            retList.add(entity);
        }

        return retList;
    }

    /**
     * Opens the same bill list activity as getPalletMain, but on the server's list and without
     * isShowDownloadList; both return under PALLET_REQUEST_CODE.
     */
    private void getDownloadPalletListMain(List<FunctionSevenPalletEntity> list) {
        OtherUtil.dismissLoadDialog(dialog);

        Intent intent = new Intent();
        intent.putExtra("downloadList", (Serializable) list);
        intent.putExtra("appLocalMenu", appLocalMenu);
        intent.setClass(getApplicationContext(), FunctionSevenPallentListActivity.class);
        startActivityForResult(intent, FunctionSevenConstant.PALLET_REQUEST_CODE);
    }

    /**
     * Loads the chosen bill's products and their scanned rows in matching order.
     * downloadBarcodeList comes from the first product's bill, so the selected bill needs at least
     * one product row. main() runs it on the UI thread, which draws the lists.
     */
    private void selectPalletAsync(String palletNo) {
        productList.clear();
        barcodeList.clear();
        productList.addAll(DMLDBHelper.queryPalletDetail(getApplicationContext(), palletNo, appLocalMenu.STYPECODE));
        for (int i = 0; i < productList.size(); i++) {
            List<FunctionSevenBarcodeEntity> entityList = DMLDBHelper.queryFunctionSevenBarcode(getApplicationContext(), productList.get(i).SBILLNO, productList.get(i).SPRODUCTNO);
            barcodeList.add(entityList);
        }

        downloadBarcodeList = DMLDBHelper.queryPalletDetailAsPallet(getApplicationContext(), productList.get(0).SBILLNO, appLocalMenu.STYPECODE);
        // Positions from the old lists no longer apply, so the selection is cleared.
        lastSelectChildPosition = -1;
        lastSelectFatherPosition = -1;

        sortBarcode();
    }

    /**
     * Asks before wiping local data; only OK shows the loader and posts CLEAR_ALL_DATA, whose
     * background half does nothing and whose UI half runs clearAllDataAsync.
     */
    private void clearAllData() {

        alertDialog = OtherUtil.showSureDialog(alertDialog, FunctionSevenActivity.this, getString(R.string.confirm_clear_local_data), getString(R.string.clear_local_data), new SureListener() {
            @Override
            public void sure(boolean bSure) {
                if (!bSure)
                    return;

                OtherUtil.showLoadDialog(dialog);
                WsUtil.toAsync(FunctionSevenConstant.CLEAR_ALL_DATA, FunctionSevenActivity.class, "");
            }
        });
    }

    /**
     * Removes everything stored for this menu and resets the in-memory state to that of a freshly
     * opened screen: board mode and no selection. main() runs it on the UI thread, which draws
     * the lists.
     */
    private void clearAllDataAsync() {

        DMLDBHelper.clearModeSevenAllData(getApplicationContext(), appLocalMenu.STYPECODE);
        downloadBarcodeList = null;
        nowBoard = "";
        productList.clear();
        barcodeList.clear();
        lastSelectChildPosition = -1;
        lastSelectFatherPosition = -1;
        isBarcode = false;
    }

    private void clearAllDataMain() {
        OtherUtil.dismissLoadDialog(dialog);

        updateUI();
    }

    private void selectPalletMain() {
        updateUI();
    }

    /**
     * Both scan halves are synchronized on the activity, so a scan's background step and its UI
     * step never run at the same time. The duplicate search mirrors toScanBarcode; a row found
     * with any other status gives the already-scanned error, and a new barcode goes offline or
     * online by the stored mode setting.
     */
    private synchronized void scanBarcodeAsync(String barcode) {
        boolean isExsit = false;
        for (int i = 0; i < barcodeList.size() && !isExsit; i++) {
            List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
            if (tmpList.size() == 0)
                continue;
            for (int j = 0; j < tmpList.size(); j++) {
                FunctionSevenBarcodeEntity entity = tmpList.get(j);
                if (entity.SBARCODE.equalsIgnoreCase(barcode)) {
                    if (entity.STATUS.equalsIgnoreCase("1")) {
                        showSureMsg(getString(R.string.dialog_ok) + getString(R.string.add), getString(R.string.add_barcode_msg), 2, "" + i, "" + j);
                        return;
                    } else if (entity.STATUS.equalsIgnoreCase("-1")) {
                        showSureMsg(getString(R.string.dialog_ok) + getString(R.string.delete), getString(R.string.delete_barcode_msg), 1, "" + i, "" + j);
                        return;
                    } else {
                        isExsit = true;
                        break;
                    }
                }
            }
        }
        if (isExsit) {
            WsUtil.clearSb(sbError);
            sbError.append(getString(R.string.barcode_exist_msg));
            return;
        }

        // true selects offline matching against downloadBarcodeList, false asks the server.
        boolean modeSevenScanBarcode = OtherUtil.getModeSevenScanBarcode(getApplicationContext());
        if (modeSevenScanBarcode) { //离线扫描
            scanBarcodeNotToWeb(barcode);
        } else { //在线扫描
            scanBarcodeToWeb(barcode);
        }
    }

    /**
     * Plays the normal sound for each scan result, then either redraws or clears the input and
     * shows the error with the warning sound.
     */
    private synchronized void scanBarcodeMain() {
        OtherUtil.dismissLoadDialog(dialog);
        OtherUtil.broadNormalVoice(getApplicationContext());
        if (sbError.toString().isEmpty()) {
            updateUI();

            //扫描完成后自动弹出对话框
            boolean isAutoShowDialog = OtherUtil.getBeforeScanBarcodeAutoAlertDialog(getApplicationContext());
            // New rows go to index 0 of their group, so child 0 of nowScanFatherPosition is the
            // row just scanned.
            if (isAutoShowDialog)
                showChangeQtyAndDIFF1AndDIFF2Dialog(nowScanFatherPosition, 0);

        } else {
            etCode.setText("");
            OtherUtil.showWarningMsg(null, sbError.toString(), this, true, this);
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        }
    }

    /**
     * 在线扫描
     *
     * @param barcode
     */
    private void scanBarcodeToWeb(String barcode) {
        // Online scan: the server checks the barcode against the bill and board and returns the
        // rows to add. Each row is filled in locally (board, bill, type code, status "0", scan
        // time), checked against the plan quantity, then put at the front of its product group and
        // stored. A failed check appends to sbError and returns, so rows before it in the reply
        // stay added and later rows are not processed.
        WsUtil.clearSb(sbError);
        wsData = null;
        String parm = "sTypeCode=" + appLocalMenu.STYPECODE + ",sBillNo=" + productList.get(0).SBILLNO + ",sPalletNo=" + nowBoard + ",sBarcode=" + barcode +
                ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext()) +
                ",sCompanyNo=" + OtherUtil.getCompanyId(getApplicationContext());
        String json = WsUtil.getJsonData("spappBarcodeOnlineScanCheckForMode7", parm, getApplicationContext(), getString(R.string.check_barcode_failure));

        sbError.append(WsUtil.getErrorFromWs(json, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(json, FunctionSevenBarcodeEntity.class.getName());
        }

        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            List<WsEntity> list = wsData.LISTWSDATA;
            for (int i = 0; i < list.size(); i++) {
                FunctionSevenBarcodeEntity entity = (FunctionSevenBarcodeEntity) list.get(i);
                // A reply that carries the barcode in SBARCODEN instead of SBARCODE is mapped onto
                // SBARCODE.
                if (entity.SBARCODE == null)
                    entity.SBARCODE = entity.SBARCODEN;
                entity.bChecked = "0";
                entity.SBOARD = nowBoard;
                entity.SPALLETNO = productList.get(0).SBILLNO;
                entity.STYPECODE = appLocalMenu.STYPECODE;
                entity.STATUS = "0";
                entity.tScanTime = TimeUtil.getCurrentTime();

                //判断对应的物料数量是否超过计划数量
                String modeSevenScanBarcodeOverTop = DMLDBHelper.getData("modeSevenScanBarcodeOverTop", getApplicationContext());
                // Over-quantity rule from the stored setting: empty or the "allow" text skips the
                // check, the "not allow" text rejects a barcode that would push the scanned total
                // past the plan, and any other value rejects only when the total already scanned
                // is past the plan. Example: plan 10, scanned 8, barcode 3: "not allow" tests 11 >
                // 10 and refuses it; another value tests 8 > 10 and accepts it.
                if (!modeSevenScanBarcodeOverTop.isEmpty() && !modeSevenScanBarcodeOverTop.equalsIgnoreCase(getString(R.string.allow))) {
                    if (modeSevenScanBarcodeOverTop.equalsIgnoreCase(getString(R.string.not_allow))) {
                        double scanQty = 0;
                        try {
                            // scanQtyMap holds the totals of the last updateUI, so rows added
                            // earlier in this same loop are not counted yet.
                            scanQty = scanQtyMap.get(entity.SPRODUCTNO);
                        } catch (Exception e) {
                            sbError.append(getString(R.string.barcode_not_match_product_error));
                            return;
                        }
                        double barcodeQty = Double.parseDouble(entity.NQTY);
                        double planQty = 0;
                        // The plan comes from the first product with the same number, compared
                        // case-insensitively; with no match planQty stays 0.
                        for (int j = 0; j < productList.size(); j++) {
                            if (productList.get(j).SPRODUCTNO.equalsIgnoreCase(entity.SPRODUCTNO)) {
                                planQty = Double.parseDouble(productList.get(j).NPLANQTY);
                                break;
                            }
                        }
                        if (scanQty + barcodeQty > planQty) {
                            sbError.append(getString(R.string.seven_barcode_qty_over_error));
                            return;
                        }
                    } else { //只判断已扫描的总数量是否大于计划数量
                        double scanQty = 0;
                        try {
                            scanQty = scanQtyMap.get(entity.SPRODUCTNO);
                        } catch (Exception e) {
                            sbError.append(getString(R.string.barcode_not_match_product_error));
                            return;
                        }
                        double planQty = 0;
                        for (int j = 0; j < productList.size(); j++) {
                            if (productList.get(j).SPRODUCTNO.equalsIgnoreCase(entity.SPRODUCTNO)) {
                                planQty = Double.parseDouble(productList.get(j).NPLANQTY);
                                break;
                            }
                        }
                        if (scanQty > planQty) {
                            sbError.append(getString(R.string.seven_barcode_qty_over_error));
                            return;
                        }
                    }
                }

                // Here the product number must match exactly; no match leaves index -1 and reports
                // the barcode as not belonging to any product.
                int index = -1;
                for (int j = 0; j < productList.size(); j++) {
                    if (productList.get(j).SPRODUCTNO.equals(entity.SPRODUCTNO)) {
                        index = j;
                        break;
                    }
                }

                nowScanFatherPosition = index;


                if (index != -1) {
                    barcodeList.get(index).add(0, entity);
                    // The insert at index 0 pushes the selected row of this group down by one,
                    // e.g. selection (2,3) becomes (2,4), so the indexes still name the same row.
                    if (lastSelectFatherPosition == index)
                        lastSelectChildPosition++;
                    // insertSevenBarcode returns -1 on failure; the row then stays in memory while
                    // sbError reports the insert error.
                    long res = DMLDBHelper.insertSevenBarcode(getApplicationContext(), entity);
                    if (res == -1)
                        sbError.append(getString(R.string.insert_error));
                } else {
                    sbError.append(getString(R.string.barcode_not_match_product_error));
                }
            }
        }
    }

    /**
     * 离线扫描
     *
     * @param barcode
     */
    private void scanBarcodeNotToWeb(String barcode) {
        // Offline scan: the first downloaded row whose barcode matches, ignoring case, supplies
        // product number and quantity for a new row, followed by the same plan check and group
        // insert as the online scan. The loop ends after that match; when the last row is reached
        // without one, sbError reports that the barcode is not in local data.
        WsUtil.clearSb(sbError);
        if (downloadBarcodeList.size() == 0) {
            sbError.append(getString(R.string.no_data_in_local_error));
            return;
        }

        for (int i = 0; i < downloadBarcodeList.size(); i++) {
            FunctionSevenPalletBarcodeEntity entity = downloadBarcodeList.get(i);

            // Rows lacking barcode, quantity or product number are skipped; if such a row is the
            // last one, the same no-data error is reported.
            if (entity.SBARCODE == null || entity.SBARCODE.isEmpty()
                    || entity.NQTY == null || entity.NQTY.isEmpty()
                    || entity.SPRODUCTNO == null || entity.SPRODUCTNO.isEmpty()) {
                if (i == downloadBarcodeList.size() - 1) {
                    sbError.append(getString(R.string.no_data_in_local_error));
                    break;
                } else {
                    continue;
                }
            }

            if (entity.SBARCODE.equalsIgnoreCase(barcode)) {
                FunctionSevenBarcodeEntity _entity = new FunctionSevenBarcodeEntity();
                _entity.STYPECODE = appLocalMenu.STYPECODE;
                _entity.SBARCODE = barcode;
                _entity.bChecked = "0";
                _entity.NQTY = entity.NQTY;
                _entity.SPRODUCTNO = entity.SPRODUCTNO;
                _entity.SBOARD = nowBoard;
                _entity.SPALLETNO = productList.get(0).SBILLNO;
                _entity.STATUS = "0";

                String modeSevenScanBarcodeOverTop = DMLDBHelper.getData("modeSevenScanBarcodeOverTop", getApplicationContext());

                // Same over-quantity rule as scanBarcodeToWeb.
                if (!modeSevenScanBarcodeOverTop.isEmpty() && !modeSevenScanBarcodeOverTop.equalsIgnoreCase(getString(R.string.allow))) {
                    if (modeSevenScanBarcodeOverTop.equalsIgnoreCase(getString(R.string.not_allow))) {
                        double scanQty = 0;
                        try {
                            scanQty = scanQtyMap.get(_entity.SPRODUCTNO);
                        } catch (Exception e) {
                            sbError.append(getString(R.string.barcode_not_match_product_error));
                            return;
                        }
                        double barcodeQty = Double.parseDouble(_entity.NQTY);
                        double planQty = 0;
                        for (int j = 0; j < productList.size(); j++) {
                            if (productList.get(j).SPRODUCTNO.equalsIgnoreCase(_entity.SPRODUCTNO)) {
                                planQty = Double.parseDouble(productList.get(j).NPLANQTY);
                                break;
                            }
                        }
                        if (scanQty + barcodeQty > planQty) {
                            sbError.append(getString(R.string.seven_barcode_qty_over_error));
                            return;
                        }
                    } else {
                        double scanQty = 0;
                        try {
                            scanQty = scanQtyMap.get(_entity.SPRODUCTNO);
                        } catch (Exception e) {
                            sbError.append(getString(R.string.barcode_not_match_product_error));
                            return;
                        }
                        double planQty = 0;
                        for (int j = 0; j < productList.size(); j++) {
                            if (productList.get(j).SPRODUCTNO.equalsIgnoreCase(_entity.SPRODUCTNO)) {
                                planQty = Double.parseDouble(productList.get(j).NPLANQTY);
                                break;
                            }
                        }
                        if (scanQty > planQty) {
                            sbError.append(getString(R.string.seven_barcode_qty_over_error));
                            return;
                        }
                    }
                }

                int index = -1;
                for (int j = 0; j < productList.size(); j++) {
                    if (productList.get(j).SPRODUCTNO.equals(_entity.SPRODUCTNO)) {
                        index = j;
                        break;
                    }
                }

                nowScanFatherPosition = index;

                if (index != -1) {
                    barcodeList.get(index).add(0, _entity);
                    if (lastSelectFatherPosition == index)
                        lastSelectChildPosition++;
                    long res = DMLDBHelper.insertSevenBarcode(getApplicationContext(), _entity);
                    if (res == -1)
                        sbError.append(getString(R.string.insert_error));
                } else {
                    sbError.append(getString(R.string.barcode_not_match_product_error));
                }
                break;

            } else {
                if (i == downloadBarcodeList.size() - 1) {
                    sbError.append(getString(R.string.no_data_in_local_error));
                    break;
                }
            }
        }
    }

    /**
     * Synchronize: fetches the bill's barcode list from the server and replaces the local offline
     * barcode table with it, then calls updateFunctionSevenBarcode for the bill, current board and
     * type code and reloads each product's rows from the database.
     */
    private void tongbuDataAsync() {
        WsUtil.clearSb(sbError);
        wsData = null;
        String parm = "sTypeCode=" + appLocalMenu.STYPECODE + ",sBillNo=" + productList.get(0).SBILLNO + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext()) +
                ",sCompanyNo=" + OtherUtil.getCompanyId(getApplicationContext());
        String json = WsUtil.getJsonData("spappBarcodeSyncBillDataToDeviceForMode7", parm, getApplicationContext(), getString(R.string.synchronize_data) + getString(R.string.failure) + "!");

        sbError.append(WsUtil.getErrorFromWs(json, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(json, FunctionSevenPalletBarcodeEntity.class.getName());
        }

        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            List<WsEntity> list = wsData.LISTWSDATA;
            // The table is emptied only after a reply without errors, so a failed sync keeps the
            // old offline data.
            DMLDBHelper.deleteSevenLxBarcode(getApplicationContext());
            for (int i = 0; i < list.size(); i++) {
                FunctionSevenPalletBarcodeEntity entity = (FunctionSevenPalletBarcodeEntity) list.get(i);
                // The bill number falls back to SBILLNON when SBILLNO is missing.
                if (entity.SBILLNO == null)
                    entity.SBILLNO = entity.SBILLNON;
                DMLDBHelper.insertFunctionSevenLxBarcode(getApplicationContext(), entity);
            }

            DMLDBHelper.updateFunctionSevenBarcode(getApplicationContext(), productList.get(0).SBILLNO, nowBoard, appLocalMenu.STYPECODE);

            barcodeList.clear();
            for (int i = 0; i < productList.size(); i++) {
                List<FunctionSevenBarcodeEntity> entityList = DMLDBHelper.queryFunctionSevenBarcode(getApplicationContext(), productList.get(i).SBILLNO, productList.get(i).SPRODUCTNO);
                barcodeList.add(entityList);
            }
            // Rows were reloaded, so old positions are dropped.
            lastSelectChildPosition = -1;
            lastSelectFatherPosition = -1;

            sortBarcode();
        }
    }

    private void tongbuDataMain() {
        OtherUtil.dismissLoadDialog(dialog);
        updateUI();
    }

    /**
     * Asks the server through WebUtils.deleteBarCodeAsync, which hands back the parsed reply under
     * "wsdata_key" and error text under "error_key". The first reply row decides: BDELETEFROMLIST
     * read as true removes the barcode from the database and the selected row from barcodeList;
     * otherwise its SMSG, or a default text, becomes the error.
     */
    private void deleteBarcodeAsync(String barcode) {
        wsData = null;
        WsUtil.clearSb(sbError);

        Map<String, Object> map = WebUtils.deleteBarCodeAsync(appLocalMenu.STYPECODE, nowBoard, barcode, getApplicationContext(), appLocalMenu);
        wsData = (WsData) map.get("wsdata_key");
        sbError.append(map.get("error_key"));

        if (sbError.toString().isEmpty()) {
            DeleteBarcode deleteBarcode = (DeleteBarcode) wsData.LISTWSDATA.get(0);
            if (Boolean.valueOf(deleteBarcode.BDELETEFROMLIST)) {
                DMLDBHelper.deleteFunctionSevenBarcode(getApplicationContext(), barcode);
                barcodeList.get(lastSelectFatherPosition).remove(lastSelectChildPosition);
            } else {
                if (deleteBarcode.SMSG != null && !deleteBarcode.SMSG.isEmpty()) {
                    sbError.append(deleteBarcode.SMSG);
                } else
                    sbError.append(getString(R.string.not_allow_delete_barcode));
            }
        }
    }

    private void deleteBarcodeMain() {
        updateUI();
    }

    /**
     * Deletes the current bill on the server, then locally, and loads another stored bill picked
     * by getRadomPallet in its place; with none left both lists stay empty. On failure a
     * not-allowed message follows the server's error and local data is kept.
     */
    private void deletePalletAsync() {
        WsUtil.clearSb(sbError);
        wsData = null;
        String parm = "sTypeCode=" + appLocalMenu.STYPECODE + ",sBillNo=" + productList.get(0).SBILLNO + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext()) +
                ",sCompanyNo=" + OtherUtil.getCompanyId(getApplicationContext());
        String json = WsUtil.getJsonData("spappBarcodeDeleteDeviceBillDataForMode7", parm, getApplicationContext(), getString(R.string.delete_bill) + getString(R.string.failure) + "!");

        sbError.append(WsUtil.getErrorFromWs(json, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(json, WsData.class.getName());
        }

        sbError.append(WsUtil.getErrorFromWs(wsData, false, false, getApplicationContext()));

        if (sbError.toString().isEmpty()) {
            DMLDBHelper.deleteFunctionSevenPallet(getApplicationContext(), productList.get(0).SBILLNO, appLocalMenu.STYPECODE);
            productList.clear();
            barcodeList.clear();
            String randomSBillNo = DMLDBHelper.getRadomPallet(getApplicationContext(), appLocalMenu.STYPECODE);
            if (!randomSBillNo.isEmpty())
                productList.addAll(DMLDBHelper.queryPalletDetail(getApplicationContext(), randomSBillNo, appLocalMenu.STYPECODE));
            for (int i = 0; i < productList.size(); i++) {
                List<FunctionSevenBarcodeEntity> entityList = DMLDBHelper.queryFunctionSevenBarcode(getApplicationContext(), productList.get(i).SBILLNO, productList.get(i).SPRODUCTNO);
                barcodeList.add(entityList);
            }
            downloadBarcodeList = DMLDBHelper.queryPalletDetailAsPallet(getApplicationContext(), randomSBillNo, appLocalMenu.STYPECODE);
            lastSelectChildPosition = -1;
            lastSelectFatherPosition = -1;

            sortBarcode();
        } else {
            sbError.append(getString(R.string.not_allow) + getString(R.string.delete_bill) + "!");
        }
    }

    private void deletePalletMain() {
        OtherUtil.dismissLoadDialog(dialog);
        if (sbError.toString().isEmpty())
            updateUI();
        else {
            OtherUtil.showWarningMsg(null, sbError.toString(), this, true);
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        }
    }

    /**
     * Shows a menu list as a dropdown below the button; a tap passes position and type to
     * clickWhatItem and closes the popup.
     */
    private void showMorePopup(View v, List<String> menuList, int type) {
        View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_corner_shape_popupwindow));
        popupWindow.showAsDropDown(v, 0, 5);

        ListView popListView = (ListView) popView.findViewById(R.id.lvFunctionSevenMenuItem);
        popListView.setAdapter(new FunctionSevenMenuAdapter(v.getContext(), menuList));
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickWhatItem(position, type);

                popupWindow.dismiss();
            }
        });
    }

    /**
     * The OK button starts the action named by type: BE_SURE_TO_DELETE_BILL deletes the bill
     * (DELETE_PALLET), BE_SURE_TO_DELETE_BARCODE deletes the selected barcode (DELETE_BARCODE),
     * BE_SURE_TO_UPLOAD_DATA submits (COMMIT_DATA), BE_SURE_TO_TB_DATA synchronizes (TONGBU_DATA),
     * BE_SURE_TO_DELETE_PALLET deletes the current board (DELETE_BOARD). Type 2 confirms adding
     * the row at str2/str3 (BE_BARCODE_CHANGE_OK_ADD) and 1 removes that row
     * (BE_BARCODE_CHANGE_OK_DELETE).
     * str2 and str3 carry group and child position as text.
     */
    private void showSureMsg(String title, String msg, final int type, final String str2, final String str3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                switch (type) {
                    case FunctionSevenConstant.BE_SURE_TO_DELETE_BILL:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.DELETE_PALLET, FunctionSevenActivity.class, "");
                        break;

                    case FunctionSevenConstant.BE_SURE_TO_DELETE_BARCODE:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.DELETE_BARCODE, FunctionSevenActivity.class, "");
                        break;

                    case FunctionSevenConstant.BE_SURE_TO_UPLOAD_DATA:
                        OtherUtil.showLoadDialog(dialog);

                        // When the menu requires an operator, the upload waits for one:
                        // spappbarcodechooseoperator is called with the parameters that procedure
                        // declares, the returned names are offered in a chooser, and the chosen
                        // number becomes the COMMIT_DATA text that commitDataAsync sends as
                        // sOperator.
                        if (appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.toLowerCase().equals("true")) {
                            String parm = "sTypeCode=" + appLocalMenu.STYPECODE;

                            String sql = "spappbarcodechooseoperator";

                            List<ProcedureParam> procedureList = OtherUtil.getProcedureBySql(sql, getApplicationContext());

                            for (int i = 0; i < procedureList.size(); i++) {
                                String lowerName = procedureList.get(i).NAME.toLowerCase();
                                switch (lowerName) {
                                    case "suserno":
                                        parm += ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext());
                                        break;
                                    case "smacaddr":
                                        parm += ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext());
                                        break;
                                    case "spalletno":
                                        // sPalletNo lists every locally stored pallet number of
                                        // this menu joined by "@", e.g. P1 and P2 give "P1@P2".
                                        List<AppLocalPalletList> tmpAppLocalPalletList = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()),getApplicationContext(), appLocalMenu.STYPECODE);
                                        String palletNo = "";
                                        for (int j = 0; j < tmpAppLocalPalletList.size(); j++) {
                                            AppLocalPalletList tmpEntity = tmpAppLocalPalletList.get(j);
                                            if (palletNo != "")
                                                palletNo += "@";
                                            palletNo += tmpEntity.getsPalletsNo();

                                        }
                                        if (parm.isEmpty())
                                            parm += "sPalletNo=" + palletNo;
                                        else
                                            parm += ",sPalletNo=" + palletNo;
                                        break;
                                }
                            }

                            NewRxjavaWebUtils.getJsonData(sql, parm, "", UploadPerson.class.getName(), FunctionSevenActivity.this, true, true, NewRxjavaWebUtils.ErrorType.TOAST, dialog, null, new WsQuestListener() {
                                @Override
                                public void success(BarcodeWsInfo barcodeWsInfo) {

                                    List<WsEntity> list = barcodeWsInfo.wsData.LISTWSDATA;

                                    List<UploadPerson> uploadPeopleList = new ArrayList<UploadPerson>();

                                    String[] userListStrArray = new String[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        UploadPerson entity = (UploadPerson) list.get(i);
                                        uploadPeopleList.add(entity);
                                        userListStrArray[i] = entity.SOPERATORNAME;
                                    }

                                    OtherUtil.choosePersonBeforeUpload(userListStrArray, FunctionSevenActivity.this, appLocalMenu, new ChoosePersonSuccessListener() {
                                        @Override
                                        public void success(String uno) {
                                            OtherUtil.showLoadDialog(dialog);
                                            WsUtil.toAsync(FunctionSevenConstant.COMMIT_DATA, FunctionSevenActivity.class, uno);
                                        }
                                    }, uploadPeopleList);
                                }

                                @Override
                                public void error(BarcodeWsInfo barcodeWsInfo) {
                                    // A failed lookup shows the error together with the procedure
                                    // name.
                                    showMsgDialog = OtherUtil.showMsgDialog(showMsgDialog, FunctionSevenActivity.this, barcodeWsInfo.barcodeError.error, getString(R.string.get_person_submit_data) + " spappbarcodechooseoperator");
                                }
                            });
                        } else {
                            OtherUtil.showLoadDialog(dialog);
                            WsUtil.toAsync(FunctionSevenConstant.COMMIT_DATA, FunctionSevenActivity.class, "");
                        }

                        break;

                    case FunctionSevenConstant.BE_SURE_TO_TB_DATA:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.TONGBU_DATA, FunctionSevenActivity.class, "");
                        break;

                    // Deletes the board that is current at the moment OK is pressed.
                    case FunctionSevenConstant.BE_SURE_TO_DELETE_PALLET:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.DELETE_BOARD, FunctionSevenActivity.class, nowBoard);
                        break;

                    // Types 2 and 1 pass the row position text through unchanged to the background
                    // step.
                    case 2:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.BE_BARCODE_CHANGE_OK_ADD, FunctionSevenActivity.class, "", str2, str3);
                        break;

                    case 1:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(FunctionSevenConstant.BE_BARCODE_CHANGE_OK_DELETE, FunctionSevenActivity.class, "", str2, str3);
                        break;
                }
            }
        }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel discards the input and returns focus so the next scan goes straight into
                // etCode.
                dialogInterface.dismiss();
                etCode.setText("");
                OtherUtil.findFocus(etCode);
            }
        }).show();
    }

    /**
     * 回到新的板号
     */
    private void newBoard() {
        // Back to board mode; nowBoard keeps its value until a new board is scanned through
        // ADD_BOARD, which replaces it.
        isBarcode = false; //将扫描类型换成板号
        tvTopLeft.setText(palletName);
        etCode.setHint(getString(R.string.input) + palletName);
        etCode.setText("");
    }

    /**
     * PALLET_REQUEST_CODE returns a bill number from the bill list and loads it (SELECT_PALLET).
     * BOARD_REQUEST_CODE returns a board from the board list and makes it current (SELECT_BOARD).
     * 107 returns a camera scan, which takes the same path as typed input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled list or camera scan changes nothing.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case FunctionSevenConstant.PALLET_REQUEST_CODE:
                WsUtil.toAsync(FunctionSevenConstant.SELECT_PALLET, FunctionSevenActivity.class, data.getStringExtra("sBillNo"));
                break;

            case FunctionSevenConstant.BOARD_REQUEST_CODE:
                WsUtil.toAsync(FunctionSevenConstant.SELECT_BOARD, FunctionSevenActivity.class, data.getStringExtra("board"));
                break;

            case 107:
                String barcode = data.getStringExtra("barcode");
                etCode.setText(barcode);
                toScanBarcode();
                break;
        }
    }

    /**
     * Runs a menu entry; positions follow menuInit and type tells the data menu (0) from the
     * business menu (1).
     */
    private void clickWhatItem(int position, int type) {
        switch (position) {
            case 0: //type == 0:下载;type == 1:删除条码
                if (type == 0) {
                    OtherUtil.showLoadDialog(dialog);
                    WsUtil.toAsync(FunctionSevenConstant.GET_DOWNLOAD_PALLET_LIST, FunctionSevenActivity.class, "");
                } else {
                    showSureMsg(getString(R.string.delete_barcode), getString(R.string.dialog_ok) + getString(R.string.delete_barcode) + "?", FunctionSevenConstant.BE_SURE_TO_DELETE_BARCODE, "", "");
                }
                break;

            case 1: //type == 0:同步数据;type == 1:删除单号
                if (type == 0) {
                    // Sync and bill deletion both work on the first product's bill, so they need a
                    // loaded bill.
                    if (productList.size() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.current_no_bill) + "!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showSureMsg(getString(R.string.synchronize_data), getString(R.string.dialog_ok) + getString(R.string.synchronize_data) + "？", FunctionSevenConstant.BE_SURE_TO_TB_DATA, "", "");
                } else {
                    if (productList.size() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.current_no_bill), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showSureMsg(getString(R.string.delete_bill), getString(R.string.dialog_ok) + getString(R.string.delete_bill) + "？", FunctionSevenConstant.BE_SURE_TO_DELETE_BILL, "", "");
                }
                break;

            case 2: //type == 0:提交数据;type == 1:回到新板号
                if (type == 0) {
                    if (productList.size() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.current_no_bill) + "!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Submit also needs at least one scanned row in some group.
                    boolean haveBarcode = false;
                    for (int i = 0; i < barcodeList.size(); i++) {
                        if (barcodeList.get(i).size() > 0) {
                            haveBarcode = true;
                            break;
                        }
                    }
                    if (!haveBarcode) {
                        Toast.makeText(getApplicationContext(), getString(R.string.current_no_barcode), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Any row whose STATUS is not "0" changes the prompt to the abnormal-barcode
                    // warning; the upload can still be confirmed.
                    boolean haveError = false;
                    for (int i = 0; i < barcodeList.size() && !haveError; i++) {
                        List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
                        if (tmpList.size() > 0) {
                            for (int j = 0; j < tmpList.size(); j++) {
                                FunctionSevenBarcodeEntity tmpEntity = tmpList.get(j);
                                if (tmpEntity.STATUS.equalsIgnoreCase("0"))
                                    continue;
                                haveError = true;
                                break;
                            }
                        }
                    }

                    String title = getString(R.string.submit_data);

                    String msg = getString(R.string.dialog_ok) + getString(R.string.submit_data) + "？";

                    if (haveError)
                        msg = getString(R.string.abnormal_barcode_msg);

                    showSureMsg(title, msg, FunctionSevenConstant.BE_SURE_TO_UPLOAD_DATA, "", "");

                } else {
                    newBoard();
                }
                break;

            case 3: //type == 0:单号明细;type == 1:板号明细
                if (type == 0) {
                    OtherUtil.showLoadDialog(dialog);
                    WsUtil.toAsync(FunctionSevenConstant.GET_PALLET_LIST, FunctionSevenActivity.class, "");
                } else {
                    OtherUtil.showLoadDialog(dialog);
                    WsUtil.toAsync(FunctionSevenConstant.GET_BOARD_LIST, FunctionSevenActivity.class, "");
                }
                break;

            case 4: //type == 1:删除板号

                // Position 4 of the data menu is the tips entry and does nothing here; in the
                // business menu it deletes the current board, which needs one to be open.
                if (type == 0)
                    break;

                if (nowBoard.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.current_not) + palletName, Toast.LENGTH_SHORT).show();
                    return;
                }
                String title = getString(R.string.delete) + palletName;

                String msg = getString(R.string.dialog_ok) + getString(R.string.delete) + getString(R.string.current) + palletName + "?";
                showSureMsg(title, msg, FunctionSevenConstant.BE_SURE_TO_DELETE_PALLET, "", "");

                break;

            case 5:

                if (type == 0) {
                    clearAllData();
                }

                break;

            case 6:
                if (type == 0) {
                    // The not-scanned view needs downloaded data; with nothing scanned yet the
                    // whole downloaded list is shown, otherwise contrastBarcode subtracts the
                    // scanned rows.
                    if (downloadBarcodeList == null || downloadBarcodeList.isEmpty()) {
                        OtherUtil.toast(getString(R.string.seven_local_no_data_msg), getApplicationContext());
                        return;
                    }

                    boolean haveBarcode = false;
                    for (int i = 0; i < barcodeList.size(); i++) {
                        if (barcodeList.get(i).size() > 0) {
                            haveBarcode = true;
                            break;
                        }
                    }

                    if (!haveBarcode) {
                        List<FunctionSevenPalletBarcodeEntity> data = new ArrayList<>();
                        data.addAll(downloadBarcodeList);
                        Intent intent = new Intent();
                        intent.putExtra("notScanBarcodeList", (Serializable) data);
                        intent.setClass(FunctionSevenActivity.this, FunctionSevenNotScanBarcodeActivity.class);
                        startActivity(intent);
                        return;
                    }


                    contrastBarcode();
                }
                break;
        }
    }

    /**
     * Orders each product group by status rank, highest first: "-1" ranks 2, "1" ranks 1, "0" and
     * any other number rank 0. Collections.sort is stable, so rows of equal rank keep their order,
     * e.g. statuses 0, 1, -1, 0 become -1, 1, 0, 0. STATUS must parse as an integer.
     */
    private void sortBarcode() {
        for (int i = 0; i < barcodeList.size(); i++) {
            List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
            Collections.sort(tmpList, new Comparator<FunctionSevenBarcodeEntity>() {
                @Override
                public int compare(FunctionSevenBarcodeEntity lhs, FunctionSevenBarcodeEntity rhs) {

                    int status1 = Integer.parseInt(lhs.STATUS);
                    int status2 = Integer.parseInt(rhs.STATUS);

                    int _status1 = getSortStatus(status1);
                    int _status2 = getSortStatus(status2);

                    if (_status1 > _status2) {
                        return -1;
                    } else if (_status1 == _status2) {
                        return 0;
                    } else {
                        return 1;
                    }

                }

                private int getSortStatus(int status) {
                    switch (status) {
                        case 1:
                            return 1;
                        case 0:
                            return 0;
                        case -1:
                            return 2;
                        default:
                            return 0;
                    }
                }
            });

            barcodeList.set(i, tmpList);
        }
    }

    /**
     * Finds downloaded barcodes with no scanned row: each scanned row removes the first downloaded
     * row with an equal barcode, compared case-sensitively, from a copy, and the scanned row is
     * dropped with i-- so the loop does not skip the next one. Example: downloaded A, B, C and
     * scanned B leave A and C for the not-scanned view; an empty result only shows a toast.
     */
    private void contrastBarcode() {

        List<FunctionSevenBarcodeEntity> haveScanBarcodeList = new ArrayList<>();

        for (int i = 0; i < barcodeList.size(); i++) {
            haveScanBarcodeList.addAll(barcodeList.get(i));
        }

        List<FunctionSevenPalletBarcodeEntity> noSanBarcodeList = new ArrayList<>();
        noSanBarcodeList.addAll(downloadBarcodeList);

        for (int i = 0; i < haveScanBarcodeList.size(); i++){
            FunctionSevenBarcodeEntity entity =haveScanBarcodeList.get(i);
            if (noSanBarcodeList.size() > 0){
                for (int j = 0; j < noSanBarcodeList.size(); j++){
                    if (noSanBarcodeList.get(j).SBARCODE.equals(entity.SBARCODE)){
                        noSanBarcodeList.remove(j);
                        haveScanBarcodeList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }

        if (noSanBarcodeList.isEmpty()){
            OtherUtil.toast(getString(R.string.no_scan_barcode), getApplicationContext());
        }else{
            Intent intent = new Intent();
            intent.putExtra("notScanBarcodeList", (Serializable) noSanBarcodeList);
            intent.setClass(FunctionSevenActivity.this, FunctionSevenNotScanBarcodeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Redraws everything from current state: caption and hint by mode, product count against
     * scanned row count, current board and bill, and scanned quantity against plan quantity. It
     * also clears etCode and rebuilds scanQtyMap, which the scan checks depend on, so actions that
     * add, remove or change rows finish with it.
     */
    private void updateUI() {

        if (isBarcode) {
            tvTopLeft.setText(getString(R.string.barcode));
            etCode.setHint(getString(R.string.scan_or_input) + getString(R.string.barcode));
        } else {
            tvTopLeft.setText(palletName);
            etCode.setHint(getString(R.string.scan_or_input) + palletName);
        }

        int allProductQty = 0;
        double allStanderQty = 0;
        String pallet = "";

        // The bill shown is that of the first product; plan quantities of all products are summed.
        if (productList.size() != 0) {
            for (int i = 0; i < productList.size(); i++) {
                FunctionSevenPalletDetaiEntity entity = productList.get(i);
                allStanderQty += Double.parseDouble(entity.NPLANQTY);
            }
            pallet = productList.get(0).SBILLNO;
        }

        for (int i = 0; i < barcodeList.size(); i++) {
            List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
            if (tmpList == null)
                continue;
            allProductQty += tmpList.size();
        }


        tvAllProduct.setText(getString(R.string.total_product_name) + "/" + getString(R.string.qty) + "：" + productList.size() + "/" + allProductQty);
        tvBoardNo.setText(getString(R.string.current) + palletName + "：" + nowBoard);

        tvPalletNo.setText(getString(R.string.current) + getString(R.string.odd_no) + "：" + pallet);
        etCode.setText("");
        adapter.notifyDataSetChanged();

        // Group i is credited to productList.get(i), so both lists must have the same length.
        // Example: plans 10 and 5, group 0 with quantities 2.0 and 3.0 and group 1 empty give 5.0
        // and 0.0 in scanQtyMap and show 5 scanned against 15 planned.
        double allNowQty = 0;
        for (int i = 0; i < barcodeList.size(); i++) {
            List<FunctionSevenBarcodeEntity> tmpList = barcodeList.get(i);
            if (tmpList.size() == 0) {
                scanQtyMap.put(productList.get(i).SPRODUCTNO, 0.0);
                continue;
            }

            double everyQty = 0;
            for (int j = 0; j < tmpList.size(); j++) {
                FunctionSevenBarcodeEntity tmpEntity = tmpList.get(j);
                double tmpQty = Double.parseDouble(tmpEntity.NQTY);
                everyQty += tmpQty;
            }
            allNowQty += everyQty;
            scanQtyMap.put(productList.get(i).SPRODUCTNO, everyQty);
        }

        tvAllQty.setText(getString(R.string.already_scan) + "/" + getString(R.string.total_qty) + "：" + OtherUtil.saveXDot(1, allNowQty) + "/" + OtherUtil.saveXDot(1, allStanderQty));
        OtherUtil.findFocus(etCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to the destroyed activity.
        OtherUtil.unregisterEvent(this);
    }

    @Override
    public void findEtFocus() {
        OtherUtil.findFocus(etCode);
    }
}
