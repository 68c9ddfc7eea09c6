package com.cytera.barcode.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cytera.barcode.Entity.AddPallet;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanSMsg;
import com.cytera.barcode.Entity.FunctionFourBarcode;
import com.cytera.barcode.Entity.MenuCondition;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.UploadPerson;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionFourAdapter;
import com.cytera.barcode.adapter.MenuConditionAdapter;
import com.cytera.barcode.barcodeInterface.ChoosePersonSuccessListener;
import com.cytera.barcode.barcodeInterface.PopInputTextListener;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.listener.BarcodeWsInfo;
import com.cytera.barcode.listener.CheckBarcodeLengthListener;
import com.cytera.barcode.listener.InitlListener;
import com.cytera.barcode.listener.ManySelectListener;
import com.cytera.barcode.listener.PopInputQtyDiff1Diff2Listener;
import com.cytera.barcode.listener.WsQuestListener;
import com.cytera.barcode.util.BarcodeController;
import com.cytera.barcode.util.BarcodeUtils;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.EventIndex;
import com.cytera.barcode.util.HsHandler;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.util.TableUtils;
import com.cytera.barcode.util.TimeUtil;
import com.cytera.barcode.util.WebUtils;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.BarcodeTableRow;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * InitlListener supplies the findView, init and click steps run from onCreate; the click and key
 * listeners serve the back, confirm and more buttons and the Enter key in the input field.
 */
public class FunctionFourActivity extends RxFragmentActivity implements InitlListener, View.OnClickListener, View.OnKeyListener {

    /**
     * Loading dialog shown while a step runs; many paths show it and a later step dismisses it.
     */
    private LoadProgressDialog dialog;
    private ImageView imvBack;
    private TextView tvTitle;
    private ListView lvFunctionFour;
    private EditText etFunctionFour;
    private Button btnFunctionFour;
    /**
     * Result of the last web call, written by a background step and read by the matching main
     * step; it is null while a call has failed.
     */
    private WsData wsData;
    private TextView tvHasSacnQty;
    private TextView tvNotSacnQty;
    private AppLocalMenu appLocalMenu;
    /**
     * Counters shown by showScanQty. They are recomputed when a pallet loads and moved by one on
     * each scan.
     */
    private int hasScanedQty = 0;
    private int notScanedQty = 0;
    /**
     * Current pallet number. It is the key for SQLite updates, barcode queries and uploads, and it
     * is empty when no pallet is open.
     */
    private String palletNo;
    /**
     * True while the input field expects a pallet number; it becomes false once a pallet's
     * barcodes are loaded, and input is then treated as a barcode.
     */
    private boolean isBillNo = true;
    /**
     * Every barcode of the current pallet, in load order, plus any extra barcodes appended by
     * scans. selectPosition indexes this list.
     */
    private List<FunctionFourBarcode> itemList;
    /**
     * Error text shared between a background step and its main step. main() warns with it and
     * clears it at the end of every event.
     */
    private StringBuffer sbError;
    private FunctionFourAdapter adapter;
    /**
     * Rows currently shown, filtered from itemList by index; the adapter and the table both read
     * this list.
     */
    private List<FunctionFourBarcode> showList;
    private TextView tvCurrentBilltNo;
    private TextView tvSumPallet;
    private ImageView imvFunctionFourMore;

    /**
     * Filter set by the radio group: 0 shows all rows, 1 only checked rows, 2 only unchecked rows.
     */
    private int index = 0;

    /**
     * Barcode to its position in itemList; with duplicate barcodes only the last position is kept.
     */
    private Map<String, Integer> mapItem;
    /**
     * Barcode to its position in showList; a barcode hidden by the filter has no entry.
     */
    private Map<String, Integer> mapShowItem;

    private RadioGroup rdgFunctionFour;
    private RadioButton rdFunctionFourAll;
    private String searchBillNoOrBarcode;
    /**
     * itemList position of the selected row, or -1 when none is selected. Hot-key edits and the
     * quantity dialog's in-memory update both act on this row.
     */
    private int selectPosition = -1;
    private Vibrator vibrator;
    private TextView tvFunctionFourName;
    private ImageView imvScanBarcodeUseAlum;
    private ScrollView svFunctionFour;
    private TableLayout tlFunctionFour;
    /**
     * Each table row view to its child index in tlFunctionFour. Rows are added in showList order,
     * so the index equals the row's showList position.
     */
    private Map<BarcodeTableRow, Integer> tableRowMap;
    private TextView tvNowDefaultDiff1;
    private TextView tvNowDefaultDiff2;
    private LinearLayout lineMenuCondition;
    private ListView lvMenuCondition;
    private TextView tvSpread;
    private List<MenuCondition> menuConditionList;
    private MenuConditionAdapter conditionAdapter;

    /**
     * Whether a server message is fetched after each scan; decided once in init from the setting
     * and the network state at that moment.
     */
    private boolean isShowMsg = false;
    /**
     * palletName is the caption used for pallets in every label. sMsg holds the text shown after a
     * pallet passes the server check.
     */
    private String palletName, sMsg = "";
    /**
     * Number of local pallets for this type code, shown by showPalletQty.
     */
    private int palletQty = 0;

    /**
     * Default diff1 and diff2 written onto each barcode scanned while they are set; an empty
     * string means no default.
     */
    private String sDefaultDiff1 = "", sDefaultDiff2 = "";
    /**
     * Quantity dialog, kept so it can be reused; while it shows, row clicks are ignored.
     */
    private AlertDialog inputQtyDiff1Dailog;
    /**
     * Menu built once by initMore and shown by showMore.
     */
    private AlertDialog.Builder moreBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_four_activity);
        // Registered before init, so the 26 and SELECT_PALLET_NO events posted there reach this
        // activity. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // findView must run first because init and click use the views it looks up.
        // updateDefaultDiff then hides both default labels, as the defaults start empty.
        findView();
        init();
        click();
        updateDefaultDiff();

        // Changing the filter rebuilds showList from itemList, so the rows shown and mapShowItem
        // follow the new filter at once.
        rdgFunctionFour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rdFunctionFourAll:
                        index = 0;
                        break;
                    case R.id.rdFunctionFourHasScan:
                        index = 1;
                        break;
                    case R.id.rdFunctionFourNotScan:
                        index = 2;
                        break;
                    default:
                        break;
                }
                showList();
            }
        });
        lvFunctionFour.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showOnItemClick(position);
            }
        });
        // Returning true consumes the long press, so the item click does not fire as well.
        lvFunctionFour.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                showByOnItemLongClick(position);
                return true;
            }
        });
        // Opens the camera scanner; its result (request 107) is handled in onActivityResult, which
        // feeds the barcode through the same search path as typed input.
        imvScanBarcodeUseAlum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FunctionFourActivity.this, ScanActivity.class);
                startActivityForResult(intent, 107);
            }
        });
    }

    /**
     * Shows a label for each default only while it is set, naming the field with the
     * server-supplied caption from OtherUtil.
     */
    private void updateDefaultDiff() {
        if (sDefaultDiff1.isEmpty()) {
            tvNowDefaultDiff1.setVisibility(View.GONE);
        } else {
            tvNowDefaultDiff1.setText(getResources().getString(R.string.now_default) + OtherUtil.getWebDiff1Name() + "：" + sDefaultDiff1);
            tvNowDefaultDiff1.setVisibility(View.VISIBLE);
        }
        if (sDefaultDiff2.isEmpty()) {
            tvNowDefaultDiff2.setVisibility(View.GONE);
        } else {
            tvNowDefaultDiff2.setText(getResources().getString(R.string.now_default) + OtherUtil.getWebDiff2Name() + "：" + sDefaultDiff2);
            tvNowDefaultDiff2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long press on a ListView row offers two actions: item 0 opens the quantity dialog for that
     * showList position, and item 1 opens the detail screen with the barcode, pallet number and
     * type code passed as a string array under "dtl_barcode".
     */
    private void showByOnItemLongClick(final int position) {
        new AlertDialog.Builder(FunctionFourActivity.this).setItems(
                new String[]{getString(R.string.show_qty),
                        getString(R.string.show_detail_info)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                showInputQtyDialog(position);
                                break;

                            case 1:
                                Intent intent = new Intent(FunctionFourActivity.this, FunctionFourDtlActivity.class);
                                intent.putExtra("dtl_barcode", new String[]{showList.get(position).SBARCODE, palletNo, appLocalMenu.STYPECODE});
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                }
        ).show();
    }

    /**
     * Toggles selection of the row at position in showList, and keeps at most one row selected.
     * Ignored while the quantity dialog is open, so the dialog's target row cannot change under
     * it.
     */
    private void showOnItemClick(int position) {
        if (inputQtyDiff1Dailog != null) {
            if (inputQtyDiff1Dailog.isShowing()) {
                return;
            }
        }
        final FunctionFourBarcode barcode = showList.get(position);
        if (barcode.isSelected) {
            barcode.isSelected = false;
            selectPosition = -1;
        } else {
            // The previous selection is found through its itemList position and, when the filter
            // shows it, its showList position; both are cleared so only one row stays selected.
            if (selectPosition != -1) {
                FunctionFourBarcode beforeBarcode = itemList.get(selectPosition);
                beforeBarcode.isSelected = false;
                Integer beforeShowIndex = mapShowItem.get(beforeBarcode.SBARCODE);
                itemList.set(selectPosition, beforeBarcode);
                if (beforeShowIndex != null)
                    showList.set(beforeShowIndex, beforeBarcode);
            }
            barcode.isSelected = true;
            // selectPosition holds an itemList position, not a showList one, so hot keys and edits
            // reach the right row when a filter is active.
            selectPosition = mapItem.get(barcode.SBARCODE);
        }
        showList.set(position, barcode);
        Integer indexChoose = mapItem.get(barcode.SBARCODE);
        if (indexChoose != null) {
            itemList.set(indexChoose, barcode);
        }

        // In table mode there is no adapter to notify, so the whole table is rebuilt from showList
        // and tableRowMap refilled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            tlFunctionFour.removeAllViews();
            tableRowMap.clear();
            for (int j = 0; j < showList.size(); j++) {
                addTableData(showList.get(j));
            }
        }
    }

    @Override
    public void findView() {
        imvFunctionFourMore = (ImageView) findViewById(R.id.imvFunctionFourMore);
        rdgFunctionFour = (RadioGroup) findViewById(R.id.rdgFunctionFour);
        tvFunctionFourName = (TextView) findViewById(R.id.tvFunctionFourName);
        btnFunctionFour = (Button) findViewById(R.id.btnFunctionFour);
        imvBack = (ImageView) findViewById(R.id.imvFunctionFourBack);
        tvTitle = (TextView) findViewById(R.id.tvFunctionFourTitle);
        lvFunctionFour = (ListView) findViewById(R.id.lvFunctionFour);
        etFunctionFour = (EditText) findViewById(R.id.etFunctionFour);
        tvHasSacnQty = (TextView) findViewById(R.id.tvHasSacnQty);
        tvNotSacnQty = (TextView) findViewById(R.id.tvNotSacnQty);
        tvCurrentBilltNo = (TextView) findViewById(R.id.tvCurrentBilltNo);
        tvSumPallet = (TextView) findViewById(R.id.tvSumPallet);
        rdFunctionFourAll = (RadioButton) findViewById(R.id.rdFunctionFourAll);
        imvScanBarcodeUseAlum = (ImageView) findViewById(R.id.imvScanBarcodeUserAlum);
        svFunctionFour = (ScrollView) findViewById(R.id.svFunctionFour);
        tlFunctionFour = (TableLayout) findViewById(R.id.tlFunctionFour);
        tvNowDefaultDiff1 = (TextView) findViewById(R.id.tvNowDefaultDiff1);
        tvNowDefaultDiff2 = (TextView) findViewById(R.id.tvNowDefaultDiff2);
        lineMenuCondition = (LinearLayout) findViewById(R.id.lineMenuCondition);
        lvMenuCondition = (ListView) findViewById(R.id.lvMenuCondition);
        tvSpread = (TextView) findViewById(R.id.tvSpread);
    }

    @Override
    public void init() {
        tableRowMap = new HashMap<>();

        // The network is checked only here; if it drops later, scans still wait for the server
        // message.
        isShowMsg = OtherUtil.getIsFunctionFourMsgShow(getApplicationContext()) && WsUtil.isNetworkAvailable(getApplicationContext());

        // The launching intent must carry an AppLocalMenu under "appLocalMenu"; its fields are
        // read below and in most steps without a null check.
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        // A missing or empty caption falls back to the odd_no string.
        palletName = appLocalMenu.SPALLETCAPTION == null || appLocalMenu.SPALLETCAPTION.isEmpty() ? getString(R.string.odd_no) : appLocalMenu.SPALLETCAPTION;
        showPalletQty();
        // Must come after palletName is set, because four menu labels include the caption.
        initMore(getClass());
        tvFunctionFourName.setText(palletName + ":");
        etFunctionFour.setHint(getString(R.string.input_head) + palletName);
        // The lists and maps are created here, before the events queued below can reach main() and
        // fill them.
        showList = new ArrayList<>();
        mapShowItem = new HashMap<>();
        mapItem = new HashMap<>();
        OtherUtil.hideInputFirst(this);
        dialog = new LoadProgressDialog(this);
        itemList = new ArrayList<>();
        sbError = new StringBuffer();
        menuConditionList = new ArrayList<>();
        conditionAdapter = new MenuConditionAdapter(menuConditionList, this);
        lvMenuCondition.setAdapter(conditionAdapter);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        tvTitle.setText(appLocalMenu.STYPENAME);

        // In table mode adapter stays null, and every drawing path checks that null to choose
        // between the table and the ListView.
        if (OtherUtil.getIsTableMode(getApplicationContext())) {
            svFunctionFour.setVisibility(View.VISIBLE);
            lvFunctionFour.setVisibility(View.GONE);
        } else {
            svFunctionFour.setVisibility(View.GONE);
            lvFunctionFour.setVisibility(View.VISIBLE);
            adapter = new FunctionFourAdapter(showList, getApplicationContext());
            lvFunctionFour.setAdapter(adapter);
        }

        // 26 counts this type's local pallets. SELECT_PALLET_NO restores the current pallet, whose
        // main step then loads its barcodes.
        WsUtil.toAsync(26, getClass(), null);
        WsUtil.toAsync(EventIndex.SELECT_PALLET_NO, getClass(), null);
        // The camera button is shown only when the flag reads as "true", in any case.
        if (appLocalMenu.BSCANBARCODEUSECAMERA != null && !appLocalMenu.BSCANBARCODEUSECAMERA.isEmpty()
                && Boolean.valueOf(appLocalMenu.BSCANBARCODEUSECAMERA.toLowerCase())) {
            imvScanBarcodeUseAlum.setVisibility(View.VISIBLE);
        }
        // Caption names for this type code are loaded on a plain thread; nothing here waits for
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OtherUtil.initCaptionNameByTypeCode(getApplicationContext(), appLocalMenu.STYPECODE);
            }
        }).start();
        // Condition rows load from the server; tapping tvSpread then shows or hides their list.
        initCondition();
        tvSpread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spreadOrRetractCondition();
            }
        });
    }

    /**
     * Fetches the condition rows for this type code, user, device and company; an empty company id
     * is sent as -1. On success the panel is shown and the rows are appended to menuConditionList,
     * which verificationPalletNoAsync later reads to build sConditions. The error callback does
     * nothing here.
     */
    private void initCondition() {
        NewRxjavaWebUtils.getJsonData("spappMenuConditionConfig", "sTypeCode=" + appLocalMenu.STYPECODE
                        + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext())
                        + ",sMacAddr=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext())
                        + ",iCompanyId=" + (OtherUtil.getCompanyId(getApplicationContext()).isEmpty() ? "-1" : OtherUtil.getCompanyId(getApplicationContext())),
                "", MenuCondition.class.getName(),
                this, true, true, NewRxjavaWebUtils.ErrorType.TOAST, dialog, null ,new WsQuestListener() {
                    @Override
                    public void success(BarcodeWsInfo info) {
                        lineMenuCondition.setVisibility(View.VISIBLE);
                        for (int i = 0; i < info.wsData.LISTWSDATA.size(); i++) {
                            MenuCondition menuCondition = (MenuCondition) info.wsData.LISTWSDATA.get(i);
                            menuConditionList.add(menuCondition);
                        }
                        conditionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void error(BarcodeWsInfo barcodeWsInfo) {

                    }
                });
    }

    /**
     * The label order must match the switch cases in the click handler: each position is the case
     * number it triggers.
     */
    private void initMore(final Class aClass) {
        moreBuilder = new AlertDialog.Builder(FunctionFourActivity.this);
        moreBuilder.setItems(new String[]{
                getString(R.string.submit_data),
                getString(R.string.clear_local_data),
                getString(R.string.help),
                getString(R.string.add) + palletName,
                palletName + getString(R.string.lines),
                getString(R.string.delete_this) + palletName,
                getString(R.string.search),
                getResources().getString(R.string.input_default) + OtherUtil.getWebDiff1Name(),
                getResources().getString(R.string.input_default) + OtherUtil.getWebDiff2Name()
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                switch (which) {
                    // Upload starts by reading the pallet's rows from SQLite (SEARCH_ALL_BARCODE);
                    // main then passes them to uploadData.
                    case 0:
                        OtherUtil.showLoadDialog(dialog);
                        WsUtil.toAsync(Constant.FunctionFourActivityConstants.SEARCH_ALL_BARCODE, FunctionFourActivity.class, null);
                        break;

                    case 1:
                        clearLocalData(aClass);
                        break;

                    case 2:
                        showHelp();
                        break;

                    case 3:
                        newPallet();
                        break;

                    case 4:
                        Intent intent = new Intent();
                        intent.setClass(FunctionFourActivity.this, FunctionFourPalletActivity.class);
                        intent.putExtra("appLocalMenu", appLocalMenu);
                        intent.putExtra("palletName", palletName);
                        // Request 27 returns the pallet the operator picked, which
                        // onActivityResult makes current.
                        startActivityForResult(intent, 27);
                        break;

                    case 5:
                        clearPalletNo(aClass);
                        break;

                    case 6:
                        Intent searchIntent = new Intent(FunctionFourActivity.this, FunctionSixActivity.class);
                        searchIntent.putExtra("appLocalMenu", appLocalMenu);
                        // The search screen receives the current pallet number under
                        // "last_activity_intent".
                        searchIntent.putExtra("last_activity_intent", palletNo);
                        startActivity(searchIntent);
                        break;

                    // Items 7 and 8 edit the defaults; the dialog opens with the current value,
                    // and confirming replaces it, an empty entry clearing it.
                    case 7:
                        OtherUtil.showInputDialog(FunctionFourActivity.this, null,
                                sDefaultDiff1, new PopInputTextListener() {
                                    @Override
                                    public void sure(String content) {
                                        sDefaultDiff1 = content;
                                        updateDefaultDiff();
                                    }

                                    @Override
                                    public void setEdit(EditText et) {

                                    }
                                });
                        break;

                    case 8:
                        OtherUtil.showInputDialog(FunctionFourActivity.this, null,
                                sDefaultDiff2, new PopInputTextListener() {
                                    @Override
                                    public void sure(String content) {
                                        sDefaultDiff2 = content;
                                        updateDefaultDiff();
                                    }

                                    @Override
                                    public void setEdit(EditText et) {

                                    }
                                });
                        break;
                }
            }
        }).setPositiveButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false);
    }

    @Override
    public void click() {
        imvBack.setOnClickListener(this);
        btnFunctionFour.setOnClickListener(this);
        etFunctionFour.setOnKeyListener(this);
        imvFunctionFourMore.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // The picked pallet becomes current and the filter resets to all. After
            // UPDATE_OR_INSERT_PALLET_NO passes it to insertOrUpdate, its barcodes are reloaded
            // from SQLite (SELECT_BARCODE_BY_FUNCTION_FOUR).
            case 27:
                rdFunctionFourAll.setChecked(true);
                AppLocalPalletList appLocalPalletList = (AppLocalPalletList) data.getSerializableExtra("palletList");
                palletNo = appLocalPalletList.getsPalletsNo();
                isBillNo = true;
                etFunctionFour.getText().clear();
                tvCurrentBilltNo.setText(palletName + ":" + palletNo);
                palletQty = data.getIntExtra("palletQty", 0);
                showPalletQty();
                OtherUtil.showLoadDialog(dialog);
                WsUtil.toAsync(EventIndex.UPDATE_OR_INSERT_PALLET_NO, getClass(), palletNo);
                WsUtil.toAsync(EventIndex.SELECT_BARCODE_BY_FUNCTION_FOUR, getClass(), null);
                break;

            case 107:
                // Puts the camera result into the input field so search() treats it like typed
                // input.
                etFunctionFour.setText(data.getStringExtra("barcode"));
                search();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the screen to pallet-entry mode with empty lists and counters. Nothing in SQLite
     * changes, and palletQty is kept.
     */
    private void newPallet() {
        showList.clear();
        itemList.clear();
        mapShowItem.clear();
        mapItem.clear();
        selectPosition = -1;
        palletNo = "";
        hasScanedQty = 0;
        notScanedQty = 0;
        tvFunctionFourName.setText(palletName + "：");
        etFunctionFour.getText().clear();
        etFunctionFour.setHint(getString(R.string.input_head) + palletName);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            tableRowMap.clear();
            tlFunctionFour.removeAllViews();
        }
        tvCurrentBilltNo.setText(palletName + ":" + palletNo);
        showPalletQty();
        showScanQty();
        isBillNo = true;
    }

    /**
     * Decides whether the checked rows may be uploaded, reading three settings from OtherUtil.
     */
    private boolean checkUploadData(List<FunctionFourBarcode> items) {
        // When this setting is on, no completeness check is made and upload always proceeds. With
        // it off, every task barcode must be checked. The exception is when extra barcodes are both
        // allowed and counted; then only the totals below are compared.
        if (OtherUtil.getModeFourNotCompleteScanCanUpload(getApplicationContext())) return true;
        if (!OtherUtil.getModeFourScanOtherBarcode(getApplicationContext())) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).BCHECKED.equals("false")) {
                    return false;
                }
            }
        } else {
            if (!OtherUtil.getModeFourBeCountOtherBarcode(getApplicationContext())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).BCHECKED.equals("false")) {
                        return false;
                    }
                }
            } else {
                // Example of the counted branch: 5 task barcodes and 2 extra ones, with 4 task and
                // 2 extra checked, give countChecked 6 and countNoOtherBarcode 5, so the upload is
                // allowed even though one task barcode is unchecked.
                int countChecked = 0;
                int countNoOtherBarcode = 0;
                for (int i = 0; i < items.size(); i++) {
                    FunctionFourBarcode barcode = items.get(i);
                    if (!barcode.bOtherBarcode) {
                        countNoOtherBarcode++;
                    }
                    if (barcode.BCHECKED.equals("true")) {
                        countChecked++;
                    }
                }
                if (countChecked < countNoOtherBarcode) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the upload text from the items returned by searchAllBarCode (SEARCH_ALL_BARCODE). It
     * then either asks for an operator first (CHOOSE_PERSON_BEFORE_UPLOAD_DATA) or uploads
     * directly (UPLOAD_DATA_INDEX).
     */
    private void uploadData(List<FunctionFourBarcode> items) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            FunctionFourBarcode barcode = items.get(i);
            // Only checked rows go into the text. Each row is a fixed sequence of fields separated
            // by "@,@" and ended by "@;": pallet, barcode, quantity, diff1, diff2, scan time,
            // device MAC, Wi-Fi MAC and the constant 1.
            if (Boolean.parseBoolean(barcode.BCHECKED.toLowerCase())) {
                str.append("@@,@@,@@,@@,@")
                        .append(palletNo)
                        .append("@,@")
                        .append(barcode.SBARCODE)
                        .append("@,@")
                        .append(barcode.NQTY)//数量
                        .append("@,@")
                        .append(barcode.SDIFF1)//规格1
                        .append("@,@")
                        .append(barcode.SDIFF2)//规格2
                        .append("@,@")
                        .append(barcode.scanTime)
                        .append("@,@")
                        .append(OtherUtil.getMacAdress(getApplicationContext()))
                        .append("@,@")
                        .append(OtherUtil.getWifiMacAdress(getApplicationContext()) == null ? "3G/4G" :
                                        OtherUtil.getWifiMacAdress(getApplicationContext()))
                        .append("@,@")
                        .append(1)
                        .append("@;");
            }
        }
        final boolean needOperator;
        // A missing or empty flag means no operator is asked for.
        needOperator = appLocalMenu.BNEEDOPERATORBEFOREUPLOAD == null || appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.isEmpty() ? false :
                Boolean.valueOf(appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.toLowerCase());
        // An empty text means no row is checked, so the operator is warned and nothing is sent.
        if (str.toString().isEmpty()) {
            OtherUtil.dismissLoadDialog(dialog);
            OtherUtil.showWarningMsg(null, getString(R.string.function_four_empty_barcode), this, false);
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        } else {
            if (!checkUploadData(items)) {
                OtherUtil.dismissLoadDialog(dialog);
                OtherUtil.showWarningMsg(null, getString(R.string.function_four_barcode_not_all_scan), this, false);
                OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
            } else {
                OtherUtil.showLoadDialog(dialog);
                if (needOperator) {
                    WsUtil.toAsync(EventIndex.CHOOSE_PERSON_BEFORE_UPLOAD_DATA, getClass(), str.toString());
                } else {
                    // Without an operator the person number is sent as an empty string.
                    WsUtil.toAsync(EventIndex.UPLOAD_DATA_INDEX, getClass(), "", str.toString());
                }
            }
        }
    }

    /**
     * Reads and clears the input field. Empty input only closes the loading dialog after 100 ms,
     * since onKey may have opened it; other input goes to checkHotKey.
     */
    private void search() {
        searchBillNoOrBarcode = etFunctionFour.getText().toString().trim();
        etFunctionFour.setText("");
        if (searchBillNoOrBarcode.isEmpty()) {
            HsHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OtherUtil.dismissLoadDialog(dialog);
                }
            }, 100);
        } else {
            checkHotKey(searchBillNoOrBarcode);
        }
    }

    /**
     * Selects the row at this showList position the same way a click does, but never toggles it
     * off, then opens the quantity and diff dialog prefilled with the row's values.
     */
    private void showInputQtyDialog(int position) {
        final FunctionFourBarcode oldBarcode = showList.get(position);
        if (selectPosition != -1) {
            FunctionFourBarcode beforeBarcode = itemList.get(selectPosition);
            beforeBarcode.isSelected = false;
            Integer beforeShowIndex = mapShowItem.get(beforeBarcode.SBARCODE);
            itemList.set(selectPosition, beforeBarcode);
            if (beforeShowIndex != null)
                showList.set(beforeShowIndex, beforeBarcode);
        }
        oldBarcode.isSelected = true;
        selectPosition = mapItem.get(oldBarcode.SBARCODE);
        showList.set(position, oldBarcode);
        Integer indexChoose = mapItem.get(oldBarcode.SBARCODE);
        if (indexChoose != null) {
            itemList.set(indexChoose, oldBarcode);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The dialog's changes are written to SQLite by updateBarcodeContentAsync and applied in
        // memory by updateBarcodeContentMain, which edits the row at selectPosition. Blocking row
        // clicks while the dialog shows keeps that selection on this row.
        inputQtyDiff1Dailog = OtherUtil.showInputQtyDiff1Diff2Dialog(inputQtyDiff1Dailog, this, oldBarcode.SBARCODE,
                oldBarcode.NQTY, oldBarcode.SDIFF1, oldBarcode.SDIFF2, appLocalMenu.STYPECODE,
                new PopInputQtyDiff1Diff2Listener() {
                    @Override
                    public void inputQtyDiff1Diff2(String inputQty, String diff1, String diff2) {
                        // Only changed fields are queued. An empty quantity is sent as "0.0" and
                        // an empty diff as a single space.
                        if (!inputQty.equals(oldBarcode.NQTY)) {
                            WsUtil.toAsync(EventIndex.UPDATE_QTY, FunctionFourActivity.class, inputQty.isEmpty() ? "0.0" : inputQty, oldBarcode.SBARCODE);
                        }
                        if (!diff1.equals(oldBarcode.SDIFF1)) {
                            WsUtil.toAsync(EventIndex.UPDATE_SDIFF1, FunctionFourActivity.class, diff1.isEmpty() ? " " : diff1, oldBarcode.SBARCODE);
                        }
                        if (!diff2.equals(oldBarcode.SDIFF2)) {
                            WsUtil.toAsync(EventIndex.UPDATE_SDIFF2, FunctionFourActivity.class, diff2.isEmpty() ? " " : diff2, oldBarcode.SBARCODE);
                        }
                    }
                });
    }

    /**
     * BarcodeUtils.hotKey classifies the input and returns its case under "index"; anything not
     * matched by a case here is ordinary input.
     */
    private void checkHotKey(final String code) {
        int hotkey = (int) BarcodeUtils.hotKey(code).get("index");
        switch (hotkey) {
            case 1:
                OtherUtil.showLoadDialog(dialog);
                WsUtil.toAsync(Constant.FunctionFourActivityConstants.SEARCH_ALL_BARCODE, FunctionFourActivity.class, null);
                break;

            // Hot keys 6 and 7 set diff1 or diff2 of the selected row to the input after its first
            // two characters; with nothing selected the input is dropped and the dialog closed.
            case 6:
                if (selectPosition == -1) {
                    OtherUtil.dismissLoadDialog(dialog);
                } else {
                    OtherUtil.showLoadDialog(dialog);
                    FunctionFourBarcode beforeBarcode = itemList.get(selectPosition);
                    WsUtil.toAsync(EventIndex.UPDATE_SDIFF1, getClass(), code.substring(2, code.length()), beforeBarcode.SBARCODE);
                }
                break;

            case 7:
                if (selectPosition == -1) {
                    OtherUtil.dismissLoadDialog(dialog);
                } else {
                    OtherUtil.showLoadDialog(dialog);
                    FunctionFourBarcode beforeBarcode = itemList.get(selectPosition);
                    WsUtil.toAsync(EventIndex.UPDATE_SDIFF2, getClass(), code.substring(2, code.length()), beforeBarcode.SBARCODE);
                }
                break;

            // Hot key 8 sets the selected row's quantity to the input after its first character.
            case 8:
                if (selectPosition == -1) {
                    OtherUtil.dismissLoadDialog(dialog);
                } else {
                    OtherUtil.showLoadDialog(dialog);
                    FunctionFourBarcode beforeBarcode = itemList.get(selectPosition);
                    WsUtil.toAsync(EventIndex.UPDATE_QTY, getClass(), code.substring(1, code.length()), beforeBarcode.SBARCODE);
                    // A quantity of zero also marks the selected barcode scanned, if it is not yet,
                    // with the same persistence and counter steps as a normal scan.
                    if (Double.valueOf(code.substring(1, code.length())) == 0d
                            && !Boolean.parseBoolean(beforeBarcode.BCHECKED.toLowerCase())) {
                        beforeBarcode.scanTime = TimeUtil.getCurrentTime();
                        beforeBarcode.BCHECKED = "true";
                        itemList.set(selectPosition, beforeBarcode);
                        WsUtil.toAsync(EventIndex.UPDATE_SQLITE, getClass(), null, beforeBarcode);
                        hasScanedQty++;
                        notScanedQty--;
                        showScanQty();
                        showList();
                    }
                }
                break;

            // In pallet mode the input becomes palletNo and goes through the duplicate check
            // (event 27). In barcode mode it is checked against the type's length rule, which may
            // also shorten it, before it is matched.
            default:
                if (isBillNo) {
                    OtherUtil.showLoadDialog(dialog);
                    palletNo = code;
                    WsUtil.toAsync(27, getClass(), palletNo);
                } else {
                    OtherUtil.checkBarcodeIsLengthOk(code, appLocalMenu.SBARCODEVALIDLENGTH, new CheckBarcodeLengthListener() {
                        @Override
                        public void res(boolean isOk, String newBarcode) {
                            if (!isOk) {
                                OtherUtil.dismissLoadDialog(dialog);
                                OtherUtil.toast(getString(R.string.text_length_error_msg), getApplicationContext());
                                reqFocus();
                            } else {
                                OtherUtil.showLoadDialog(dialog);
                                searchMatchBarcode(newBarcode);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Matches a scanned barcode against the loaded list. A known barcode already checked gives a
     * warning, worded for a zero or non-zero quantity. A known unchecked one is marked scanned. An
     * unknown one is either appended as an extra barcode or rejected, by setting.
     */
    private void searchMatchBarcode(String code) {
        if (mapItem.containsKey(code)) {
            int index = mapItem.get(code);
            selectPosition = index;
            FunctionFourBarcode barcode = itemList.get(index);
            if (Boolean.parseBoolean(barcode.BCHECKED.toLowerCase())) {
                if (Double.valueOf(itemList.get(index).NQTY) == 0) {
                    OtherUtil.dismissLoadDialog(dialog);
                    OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                    OtherUtil.showWarningMsg(null, getString(R.string.function_four_barcode_out_of_stock_msg), this, false);
                } else {
                    OtherUtil.dismissLoadDialog(dialog);
                    OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                    OtherUtil.showWarningMsg(null, getString(R.string.function_four_already_scan_msg), this, false);
                }
            } else {
                // A required diff must come from its default when scanning; with no default set,
                // the scan is refused before anything is marked.
                if (sDefaultDiff1.isEmpty()) {
                    if (OtherUtil.bMustInputDiff1(appLocalMenu.SREMARK)) {
                        OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                        OtherUtil.showWarningMsg(null, getString(R.string.b_must_input) + OtherUtil.getWebDiff1Name(), this, false);
                        OtherUtil.dismissLoadDialog(dialog);
                        return;
                    }
                }
                if (sDefaultDiff2.isEmpty()) {
                    if (OtherUtil.bMustInputDiff2(appLocalMenu.SREMARK)) {
                        OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                        OtherUtil.showWarningMsg(null, getString(R.string.b_must_input) + OtherUtil.getWebDiff2Name(), this, false);
                        OtherUtil.dismissLoadDialog(dialog);
                        return;
                    }
                }
                barcode.scanTime = TimeUtil.getCurrentTime();
                barcode.BCHECKED = "true";
                // Defaults overwrite the diffs in memory and reach the database through
                // UPDATE_SDIFF1 and UPDATE_SDIFF2.
                if (!sDefaultDiff1.isEmpty()) {
                    barcode.SDIFF1 = sDefaultDiff1;
                    WsUtil.toAsync(EventIndex.UPDATE_SDIFF1, FunctionFourActivity.class, sDefaultDiff1, barcode.SBARCODE);
                }
                if (!sDefaultDiff2.isEmpty()) {
                    barcode.SDIFF2 = sDefaultDiff2;
                    WsUtil.toAsync(EventIndex.UPDATE_SDIFF2, FunctionFourActivity.class, sDefaultDiff2, barcode.SBARCODE);
                }
                // Example: with 10 rows and 3 scanned, scanning a fourth unchecked barcode moves
                // the counters to 4 scanned and 6 not scanned.
                itemList.set(index, barcode);
                WsUtil.toAsync(EventIndex.UPDATE_SQLITE, getClass(), null, barcode);
                hasScanedQty++;
                notScanedQty--;
                showScanQty();
                showList();
                // With messages on, the loading dialog stays up until main SHOW_MSG shows the
                // server text. Otherwise a normal sound plays here.
                if (isShowMsg) {
                    OtherUtil.showLoadDialog(dialog);
                    WsUtil.toAsync(EventIndex.SHOW_MSG, getClass(), code);
                } else {
                    OtherUtil.broadNormalVoice(getApplicationContext());
                }
                // The dialog takes the row's showList position; a row the filter hides gets none.
                if (OtherUtil.getBeforeScanBarcodeAutoAlertDialog(getApplicationContext())
                        && mapShowItem.containsKey(code)) {
                    showInputQtyDialog(mapShowItem.get(code));
                }
            }
        } else {
            if (OtherUtil.getModeFourScanOtherBarcode(getApplicationContext())) {
                // An extra barcode is stored checked with quantity "0.0" and empty diffs, and is
                // flagged bOtherBarcode so checkUploadData can tell it from task barcodes.
                FunctionFourBarcode barcode = new FunctionFourBarcode();
                barcode.BCHECKED = "true";
                barcode.bOtherBarcode = true;
                barcode.NQTY = "0.0";
                barcode.scanTime = TimeUtil.getCurrentTime();
                barcode.SBARCODE = code;
                barcode.SDIFF1 = "";
                barcode.SDIFF2 = "";
                barcode.SDIFF3 = "";
                barcode.SDIFF4 = "";
                barcode.palletNo = palletNo;
                itemList.add(barcode);
                // It is appended at the end of itemList, so its mapItem position is the last
                // index. notScanedQty is left alone, since it was never a task row.
                mapItem.put(code, itemList.size() - 1);
                showList();
                hasScanedQty++;
                showScanQty();
                // The extra barcode is inserted into SQLite here on the UI thread, not through an
                // async event.
                DMLDBHelper.insertFunctionFourBarcode(OtherUtil.getDb(getApplicationContext()),
                        null, appLocalMenu.STYPECODE, barcode, getApplicationContext());
            } else {
                OtherUtil.dismissLoadDialog(dialog);
                OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
                OtherUtil.showWarningMsg(null, getString(R.string.function_four_barcode_not_exist_msg), this, false);
            }
        }
        // After 100 ms, closes the loading dialog unless a server message is still coming, and
        // puts focus back on the input for the next scan.
        HsHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowMsg)
                    OtherUtil.dismissLoadDialog(dialog);
                etFunctionFour.requestFocus();
            }
        }, 100);
    }

    /**
     * Returns focus to the input after the same 100 ms delay used after scans.
     */
    private void reqFocus() {
        HsHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                etFunctionFour.requestFocus();
            }
        }, 100);
    }

    /**
     * Asks for confirmation first. CLEAR_LOCAL_DATA then clears this type's local data in the
     * background, and clearAllMain resets the screen.
     */
    private void clearLocalData(final Class aClass) {
        OtherUtil.broadNormalVoice(getApplicationContext());
        OtherUtil.showNormalDailog(this, getString(R.string.confirm_clear_local_data),
                getString(R.string.clear_local_data))
                .setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                OtherUtil.showLoadDialog(dialog);
                                WsUtil.toAsync(EventIndex.CLEAR_LOCAL_DATA, aClass, null);
                            }
                        }).show();
    }

    /**
     * After confirmation, DELETE_PALLETNO deletes the current palletNo locally; main then clears
     * both defaults and picks the next current pallet.
     */
    private void clearPalletNo(final Class aClass) {
        OtherUtil.broadNormalVoice(getApplicationContext());
        OtherUtil.showNormalDailog(this, getString(R.string.confirm) +
                getString(R.string.delete) + palletName + "？", getString(R.string.delete) + palletName)
                .setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                OtherUtil.showLoadDialog(dialog);
                                WsUtil.toAsync(EventIndex.DELETE_PALLETNO, aClass, null);
                            }
                        }).show();
    }

    /**
     * Runs on an EventBus background thread. Events for other screens are skipped by class. Every
     * handled index, including the default case, ends by posting a MainEvent with the same class
     * and index, so main() always gets a follow-up.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent event) {
        if (event.aClass != getClass()) return;
        MainEvent mainEvent = new MainEvent();
        mainEvent.aClass = event.aClass;
        mainEvent.index = event.index;
        switch (event.index) {
            // Saves the checked flag and scan time for this barcode in the current pallet only,
            // matched by user, type code, barcode and pallet.
            case EventIndex.UPDATE_SQLITE:
                FunctionFourBarcode functionFourBarcode = (FunctionFourBarcode) event.object;
                ContentValues updateValues = new ContentValues();
                updateValues.put("bchecked", functionFourBarcode.BCHECKED.toLowerCase());
                updateValues.put("scanTime", functionFourBarcode.scanTime);
                DMLDBHelper.updateFunctionFourBarcode(OtherUtil.getDb(getApplicationContext()), updateValues,
                        "userNo=? and typeCode=? and barcode=? and palletNo=?", new String[]{
                                OtherUtil.getUserNo(getApplicationContext()),
                                appLocalMenu.STYPECODE,
                                functionFourBarcode.SBARCODE,
                                palletNo
                        });
                break;

            // The saved current pallet for this type code becomes the MainEvent text.
            case EventIndex.SELECT_PALLET_NO:
                mainEvent.str = DMLDBHelper.getCurrentPalletNo(getApplicationContext(), appLocalMenu.STYPECODE);
                break;

            case EventIndex.INSERT_SQLITE:
                // Saves a freshly fetched task list (from FUNCTION_FOUR_SEARCH_INDEX) to the local
                // database.
                for (int i = 0; i < itemList.size(); i++) {
                    DMLDBHelper.insertFunctionFourBarcode(OtherUtil.getDb(getApplicationContext()),
                            null, appLocalMenu.STYPECODE, itemList.get(i), getApplicationContext());
                }
                break;

            // Stores the given pallet number through WebUtils.insertOrUpdate for this type code;
            // an empty string is passed when no pallet is left.
            case EventIndex.UPDATE_OR_INSERT_PALLET_NO:
                WebUtils.insertOrUpdate(getApplicationContext(), appLocalMenu.STYPECODE, event.str);
                break;

            // The pallet number is carried on to main, which makes it current.
            case EventIndex.FUNCTION_FOUR_SEARCH_INDEX:
                searchAsyncByBillNo(event.str);
                mainEvent.str = event.str;
                break;

            case EventIndex.SELECT_BARCODE_BY_FUNCTION_FOUR:
                // main SELECT_BARCODE_BY_FUNCTION_FOUR rebuilds the lists on the UI thread, where
                // the screen reads them.
                break;

            case EventIndex.UPLOAD_DATA_INDEX:
                uploadAsync(event.str, (String) event.object);
                OtherUtil.dismissLoadDialog(dialog);
                break;

            // The upload text is carried on so main can pass it to the chosen person's upload.
            case EventIndex.CHOOSE_PERSON_BEFORE_UPLOAD_DATA:
                getScanPersonAsync();
                mainEvent.str = event.str;
                break;

            case EventIndex.CLEAR_LOCAL_DATA:
                WebUtils.clearAllAsync(getApplicationContext(), appLocalMenu.STYPECODE);
                break;

            // The new value is carried on so main can apply it to the selected row.
            case EventIndex.UPDATE_SDIFF1:
            case EventIndex.UPDATE_SDIFF2:
            case EventIndex.UPDATE_QTY:
                updateBarcodeContentAsync(event.index, event.str, (String) event.object);
                mainEvent.str = event.str;
                break;

            case EventIndex.SHOW_MSG:
                getMsgAfterScanAsync(event.str);
                break;

            case EventIndex.VERITIFICATION_PALLETNO_WEBSERVICE:
                verificationPalletNoAsync();
                break;

            case EventIndex.SAVE_PALLET_TO_SQLITE:
                WebUtils.insertPalletNo(event.str, appLocalMenu.STYPECODE, getApplicationContext());
                break;

            // Reads the whole local pallet list; main counts this type's pallets from it.
            case 26:
                mainEvent.object =
                        DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplication()), getApplicationContext());
                break;

            // Clears earlier errors so the duplicate check in main starts empty, and passes both
            // the local pallet list and the entered number.
            case 27:
                OtherUtil.showLoadDialog(dialog);
                WsUtil.clearSb(sbError);
                mainEvent.object = DMLDBHelper.queryAppLocalPalletList(
                        OtherUtil.getDb(getApplicationContext()), getApplicationContext());
                mainEvent.str = event.str;
                break;

            case EventIndex.DELETE_PALLETNO:
                WebUtils.deletePalletNo(getApplicationContext(), appLocalMenu.STYPECODE, palletNo);
                break;

            case EventIndex.GET_BEFORE_DELETE_PALLET_LIST:
                mainEvent.object = WebUtils.getBeforeDeletePallet(getApplicationContext());
                break;

            // Reads every local row of the current pallet; main hands them to uploadData.
            case Constant.FunctionFourActivityConstants.SEARCH_ALL_BARCODE:
                mainEvent.object = WebUtils.searchAllBarCode(getApplicationContext(), appLocalMenu.STYPECODE, palletNo);
                break;
            default:
                break;
        }
        EventBus.getDefault().post(mainEvent);
    }

    /**
     * Runs on the UI thread for events posted by async(); events for other screens are skipped by
     * class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent event) {
        if (event.aClass != getClass()) return;
        switch (event.index) {
            case EventIndex.UPDATE_SQLITE:
                // When a server message is pending, the dialog stays up until SHOW_MSG closes it.
                if (!isShowMsg)
                    OtherUtil.dismissLoadDialog(dialog);
                break;

            case EventIndex.SELECT_PALLET_NO:
                // The current pallet restored at start. Its barcodes are then loaded from SQLite
                // (SELECT_BARCODE_BY_FUNCTION_FOUR).
                palletNo = event.str;
                tvCurrentBilltNo.setText(palletName + ":" + palletNo);
                WsUtil.toAsync(EventIndex.SELECT_BARCODE_BY_FUNCTION_FOUR, getClass(), null);
                break;

            case EventIndex.INSERT_SQLITE:
                OtherUtil.dismissLoadDialog(dialog);
                break;

            case EventIndex.FUNCTION_FOUR_SEARCH_INDEX:
                // On success the fetched list is also saved locally (INSERT_SQLITE).
                searchMainByBillNo(event.str);
                if (sbError.toString().isEmpty()) {
                    OtherUtil.showLoadDialog(dialog);
                    WsUtil.toAsync(EventIndex.INSERT_SQLITE, getClass(), null);
                } else
                    OtherUtil.dismissLoadDialog(dialog);
                // The fetched pallet becomes current even when its list failed to load; showList
                // then redraws from itemList, which searchMainByBillNo has already emptied in that
                // case.
                palletNo = event.str;
                tvCurrentBilltNo.setText(palletName + ":" + palletNo);
                showList();
                break;

            case EventIndex.SELECT_BARCODE_BY_FUNCTION_FOUR:
                // Despite its name, this runs on the UI thread here and reads SQLite directly.
                searchBarcodeFromSQLiteAsync();
                OtherUtil.dismissLoadDialog(dialog);
                // An empty list keeps pallet-entry mode. The first load with items switches the
                // input to barcode mode; every load redraws the table.
                if (!itemList.isEmpty()) {
                    if (isBillNo) {
                        tvFunctionFourName.setText(getString(R.string.barcode) + ":");
                        etFunctionFour.setHint(getString(R.string.input_head) + getString(R.string.barcode));
                        btnFunctionFour.setText(getString(R.string.dialog_ok));
                        isBillNo = false;
                    }
                    tableRowMap.clear();
                    tlFunctionFour.removeAllViews();
                    for (int i = 0; i < showList.size(); i++) {
                        addTableData(showList.get(i));
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                showScanQty();
                break;

            case EventIndex.UPLOAD_DATA_INDEX:
                // WebUtils.uploadMain reports the upload result from wsData and sbError, with the
                // menu's flag for asking to clear data after a successful upload.
                WebUtils.uploadMain(appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK, wsData, sbError, this, dialog);
                break;

            case EventIndex.CHOOSE_PERSON_BEFORE_UPLOAD_DATA:
                getScanPersonMain(event.aClass, event.str);
                if (!sbError.toString().isEmpty()) {
                    OtherUtil.dismissLoadDialog(dialog);
                }
                break;

            case EventIndex.CLEAR_LOCAL_DATA:
                clearAllMain();
                break;

            case EventIndex.UPDATE_SDIFF1:
            case EventIndex.UPDATE_SDIFF2:
            case EventIndex.UPDATE_QTY:
                updateBarcodeContentMain(event.index, event.str);
                OtherUtil.dismissLoadDialog(dialog);
                break;

            case EventIndex.SHOW_MSG:
                getMsgAfterScanMain();
                if (!sbError.toString().isEmpty()) {
                    OtherUtil.dismissLoadDialog(dialog);
                }
                break;

            case EventIndex.VERITIFICATION_PALLETNO_WEBSERVICE:
                verificationPalletNoMain();
                if (!sbError.toString().isEmpty()) {
                    OtherUtil.dismissLoadDialog(dialog);
                } else {
                    OtherUtil.showWarningMsg(null, sMsg, this, true);
                    OtherUtil.broadNormalVoice(getApplicationContext());
                }
                break;

            case 26:
                // Startup count of local pallets for this type.
                showPalletQtyFirstAsync((List<AppLocalPalletList>) event.object);
                break;

            case 27:
                // Duplicate check of the entered pallet number; on no conflict it queues the
                // server check.
                checkExistPalletNoMain((List<AppLocalPalletList>) event.object, event.str);
                if (!sbError.toString().isEmpty()) {
                    OtherUtil.dismissLoadDialog(dialog);
                }
                break;

            case EventIndex.DELETE_PALLETNO:
                // Deleting a pallet also clears both defaults. Then GET_BEFORE_DELETE_PALLET_LIST
                // picks the next current pallet.
                sDefaultDiff1 = "";
                sDefaultDiff2 = "";
                updateDefaultDiff();
                WsUtil.toAsync(EventIndex.GET_BEFORE_DELETE_PALLET_LIST, getClass(), null);
                break;

            case EventIndex.GET_BEFORE_DELETE_PALLET_LIST:
                getBeforeDeletePalletListMain((List<AppLocalPalletList>) event.object);
                break;

            case Constant.FunctionFourActivityConstants.SEARCH_ALL_BARCODE:
                uploadData((List<FunctionFourBarcode>) event.object);
                break;
            default:
                break;
        }

        // Shared tail: an error left by any step is shown with a warning sound and vibration, then
        // cleared so the next step starts with none.
        if (!sbError.toString().isEmpty()) {
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
            OtherUtil.showWarningMsg(null, sbError.toString(), FunctionFourActivity.this, false);
            WsUtil.clearSb(sbError);
        }
    }

    /**
     * Step of SELECT_BARCODE_BY_FUNCTION_FOUR, run by main() on the UI thread that draws the
     * lists. Rebuilds both lists from SQLite for palletNo, with showList unfiltered. Example: 10
     * rows with 4 checked give 4 scanned and 6 not scanned. Barcodes are taken as unique, since
     * mapItem keeps only the last position per key.
     */
    private void searchBarcodeFromSQLiteAsync() {
        itemList.clear();
        showList.clear();
        mapItem.clear();
        mapShowItem.clear();
        selectPosition = -1;
        hasScanedQty = 0;
        List<FunctionFourBarcode> items = DMLDBHelper.queryFunctionFourBarcode(OtherUtil.getDb(getApplicationContext()),
                appLocalMenu.STYPECODE, palletNo, getApplicationContext());
        for (int i = 0; i < items.size(); i++) {
            FunctionFourBarcode functionFourBarcode = items.get(i);
            itemList.add(functionFourBarcode);
            mapItem.put(functionFourBarcode.SBARCODE, i);
            showList.add(functionFourBarcode);
            mapShowItem.put(functionFourBarcode.SBARCODE, i);
            // Boolean.parseBoolean accepts "true" in any case, so "TRUE" also counts as scanned.
            if (Boolean.parseBoolean(functionFourBarcode.BCHECKED))
                hasScanedQty++;
        }
        notScanedQty = itemList.size() - hasScanedQty;
    }

    /**
     * Writes one field: index UPDATE_SDIFF1 writes diff1, UPDATE_SDIFF2 writes diff2, UPDATE_QTY
     * writes quantity. Unlike UPDATE_SQLITE, the filter has no palletNo, so every local row for
     * this barcode, user and type code changes.
     */
    private void updateBarcodeContentAsync(int index, String str, String item) {
        ContentValues updateValues = new ContentValues();
        switch (index) {
            case EventIndex.UPDATE_SDIFF1:
                updateValues.put("diff1", str);
                break;

            case EventIndex.UPDATE_SDIFF2:
                updateValues.put("diff2", str);
                break;

            case EventIndex.UPDATE_QTY:
                // str must parse as a number; the dialog path sends "0.0" for an empty entry.
                updateValues.put("qty", Double.parseDouble(str));
                break;
        }
        DMLDBHelper.updateFunctionFourBarcode(OtherUtil.getDb(getApplicationContext()), updateValues,
                "userNo=? and typeCode=? and barcode=?", new String[]{
                        OtherUtil.getUserNo(getApplicationContext()),
                        appLocalMenu.STYPECODE,
                        item
                });
    }

    /**
     * Applies a written field to the selected row in memory. With nothing selected no row changes
     * here, though the database write has already happened.
     */
    private void updateBarcodeContentMain(int index, String str) {
        if (selectPosition == -1) return;
        FunctionFourBarcode functionFourBarcode =
                itemList.get(selectPosition);
        switch (index) {
            case EventIndex.UPDATE_SDIFF1:
                functionFourBarcode.SDIFF1 = str;
                break;

            case EventIndex.UPDATE_SDIFF2:
                functionFourBarcode.SDIFF2 = str;
                break;

            case EventIndex.UPDATE_QTY:
                functionFourBarcode.NQTY = str;
                break;
        }
        itemList.set(selectPosition, functionFourBarcode);
        Integer showIndex = mapShowItem.get(functionFourBarcode.SBARCODE);
        if (showIndex != null) {
            showList.set(showIndex, functionFourBarcode);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                // Table mode replaces just that one row at its showList position, so the rest of
                // the table keeps its rows and indices.
                replaceTableData(functionFourBarcode, showIndex);
            }
        }
    }

    /**
     * Resets the screen after all local data for this type is cleared (CLEAR_LOCAL_DATA).
     */
    private void clearAllMain() {
        itemList.clear();
        mapShowItem.clear();
        mapItem.clear();
        showList.clear();
        selectPosition = -1;
        palletNo = "";
        tvCurrentBilltNo.setText(palletName + ":");
        hasScanedQty = 0;
        notScanedQty = 0;
        showScanQty();
        showList();
        tvFunctionFourName.setText(palletName + ":");
        // All local pallets of this type are gone, so the count resets to zero and the screen
        // returns to pallet-entry mode.
        palletQty = 0;
        showPalletQty();
        etFunctionFour.setHint(getString(R.string.input_head) + palletName);
        isBillNo = true;
        OtherUtil.dismissLoadDialog(dialog);
    }

    /**
     * Background step of FUNCTION_FOUR_SEARCH_INDEX; fetches the task list for pallet str. On a
     * web error the message stays in sbError and wsData stays null.
     */
    private void searchAsyncByBillNo(String str) {
        wsData = null;
        WsUtil.clearSb(sbError);
        // Procedure arguments are sent as comma-separated name=value pairs, for example
        // "sTypeCode=T,sUserNo=U,sPalletNo=P".
        String searchCondition = "sTypeCode=" + appLocalMenu.STYPECODE
                + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext())
                + ",sPalletNo=" + str;

        String resultJsonStr = WsUtil.getJsonData("spappBarcodeTaskListForMode4", searchCondition, getApplicationContext(),
                getString(R.string.search_error_msg));
        // A non-empty error stops the parse, so wsData stays null and the main step must check
        // sbError first.
        sbError.append(WsUtil.getErrorFromWs(resultJsonStr, getApplicationContext()));
        if (!sbError.toString().isEmpty()) {
            return;
        }
        wsData = JSONEntity.GetWsData(resultJsonStr, FunctionFourBarcode.class.getName());
    }

    /**
     * Drops the old list here on the UI thread, where the screen reads it. Returns early when the
     * background step failed, so a null wsData is never read.
     */
    private void searchMainByBillNo(String str) {
        mapItem.clear();
        itemList.clear();
        selectPosition = -1;
        if (!sbError.toString().isEmpty()) return;
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));
        if (!sbError.toString().isEmpty()) {
            return;
        }

        // Each fetched row is tagged with the pallet number, and its scan time is cleared so it is
        // set only when the barcode is scanned here.
        List<WsEntity> items = wsData.LISTWSDATA;
        for (int x = 0; x < items.size(); x++) {
            FunctionFourBarcode detailInWs = (FunctionFourBarcode) items.get(x);
            detailInWs.palletNo = str;
            if (Boolean.parseBoolean(detailInWs.BCHECKED)) {
                hasScanedQty++;
            }
            detailInWs.scanTime = "";
            itemList.add(x, detailInWs);
            mapItem.put(detailInWs.SBARCODE, x);
        }
        notScanedQty = itemList.size() - hasScanedQty;
        showScanQty();
        showPalletQty();
        // The first successful load switches the input from pallet entry to barcode entry.
        if (isBillNo) {
            tvFunctionFourName.setText(getString(R.string.barcode) + ":");
            etFunctionFour.setHint(getString(R.string.input_head) + getString(R.string.barcode));
            btnFunctionFour.setText("确定");
            isBillNo = false;
        }
    }

    /**
     * Builds the arguments for the operator list from the parameter names the procedure declares,
     * compared without case; names other than the three handled ones are skipped.
     */
    private void getScanPersonAsync() {
        WsUtil.clearSb(sbError);
        wsData = null;
        //开始设置存储过程的参数
        String conditionForSp = "sTypeCode=" + appLocalMenu.STYPECODE;
        List<ProcedureParam> procedureParams =
                OtherUtil.getProcedureBySql("spappbarcodechooseoperator", getApplicationContext());
        for (int i = 0; i < procedureParams.size(); i++) {
            int caseIndex;
            switch (procedureParams.get(i).NAME.toLowerCase()) {
                case "suserno":
                    caseIndex = 0;
                    break;

                case "smacaddr":
                    caseIndex = 1;
                    break;

                case "spalletno":
                    caseIndex = 2;
                    break;

                default:
                    caseIndex = 100;
                    break;
            }

            switch (caseIndex) {
                case 0:
                    conditionForSp += ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext());
                    break;

                case 1:
                    conditionForSp += ",sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext());
                    break;

                case 2:
                    // Joins every local pallet number of this type with "@"; pallets A and B give
                    // "A@B". conditionForSp already starts with sTypeCode, so the comma form is
                    // appended.
                    List<AppLocalPalletList> appLocalPalletLists =
                            DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()), getApplicationContext()
                                    , appLocalMenu.STYPECODE);
                    String pNos = "";
                    for (int x = 0; x < appLocalPalletLists.size(); x++) {
                        AppLocalPalletList appLocalPalletList = appLocalPalletLists.get(x);
                        if (pNos != "") {
                            pNos += "@";
                        }
                        pNos += appLocalPalletList.getsPalletsNo();
                    }
                    if (conditionForSp.isEmpty())
                        conditionForSp += "sPalletNo=" + pNos;
                    else
                        conditionForSp += ",sPalletNo=" + pNos;
                    break;
            }
        }

        String resultJsonStr =
                WsUtil.getJsonData("spappBarcodeChooseOperator", conditionForSp, getApplicationContext(),
                        getString(R.string.scan_person_error_msg));
        sbError.append(WsUtil.getErrorFromWs(resultJsonStr, getApplicationContext()));
        if (!sbError.toString().isEmpty()) {
            return;
        }
        wsData = JSONEntity.GetWsData(resultJsonStr, UploadPerson.class.getName());
    }

    /**
     * Shows operator names in response order. The chosen person number then starts the upload
     * (UPLOAD_DATA_INDEX) with the text built by uploadData.
     */
    private void getScanPersonMain(final Class aClass, final String str) {
        if (!sbError.toString().isEmpty()) return;
        sbError.append(WsUtil.getErrorFromWs(wsData, true, false, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;

        List<WsEntity> entities = wsData.LISTWSDATA;
        final List<UploadPerson> uploadPersons = new ArrayList<>();
        String[] items = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            UploadPerson uploadPerson = (UploadPerson) entities.get(i);
            uploadPersons.add(uploadPerson);
            items[i] = uploadPerson.SOPERATORNAME;
        }

        // The person list is passed along with the names so the picker can return the chosen
        // person's number to the listener.
        OtherUtil.choosePersonBeforeUpload(items, this, appLocalMenu, new ChoosePersonSuccessListener() {
            @Override
            public void success(String personNo) {
                WsUtil.toAsync(EventIndex.UPLOAD_DATA_INDEX, aClass, personNo, str);
            }
        }, uploadPersons);
    }

    /**
     * Commas in the upload text become "&" before sending, so each "@,@" separator reaches
     * WebUtils.uploadAsync as "@&@". The result map carries the error text under "error_key" and
     * the response under "wsdata_key".
     */
    private void uploadAsync(String personNo, String str) {
        wsData = null;
        WsUtil.clearSb(sbError);
        Map<String, Object> result = WebUtils.uploadAsync(str.replace(",", "&"), personNo, getApplicationContext(),
                appLocalMenu.STYPECODE);
        sbError.append(result.get("error_key"));
        wsData = (WsData) result.get("wsdata_key");
    }

    /**
     * Background step of SHOW_MSG: asks the server for text about the barcode just scanned, for
     * this type, pallet and user.
     */
    private void getMsgAfterScanAsync(String barcode) {
        wsData = null;
        WsUtil.clearSb(sbError);
        String caseName = "spceGetBarcodeMsgAfterScan";
        List<ProcedureParam> procedureParams =
                OtherUtil.getProcedureBySql(caseName, getApplicationContext());
        String conditionForGetMsgAfterScan = "sOperateType=" + appLocalMenu.STYPECODE
                + ",sBarcode=" + barcode
                + ",sPalletNo=" + palletNo
                + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext());
        for (ProcedureParam procedureParam : procedureParams) {
            // iCompanyId is added only when the procedure declares a parameter named exactly
            // "icompanyid"; this match does not fold case.
            switch (procedureParam.NAME) {
                case "icompanyid":
                    conditionForGetMsgAfterScan += ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext());
                    break;
                default:
                    break;
            }
        }

        String resultJsonStr = WsUtil.getJsonData(caseName, conditionForGetMsgAfterScan,
                getApplicationContext(), getString(R.string.barcode_info_error_msg));
        sbError.append(WsUtil.getErrorFromWs(resultJsonStr, getApplicationContext()));
        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(resultJsonStr, AppLocalScanSMsg.class.getName());
        }
    }

    /**
     * Joins the message rows with line breaks and no trailing one (three rows give two breaks),
     * closes the dialog searchMatchBarcode left open, and shows the text.
     */
    private void getMsgAfterScanMain() {
        if (!sbError.toString().isEmpty()) return;
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));
        if (!sbError.toString().isEmpty()) return;
        List<WsEntity> entities = wsData.LISTWSDATA;
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < entities.size(); i++) {
            AppLocalScanSMsg appLocalScanSMsg = (AppLocalScanSMsg) entities.get(i);
            if (i != entities.size() - 1)
                message.append(appLocalScanSMsg.SMSG).append("\n");
            else
                message.append(appLocalScanSMsg.SMSG);
        }
        OtherUtil.dismissLoadDialog(dialog);
        OtherUtil.broadNormalVoice(getApplicationContext());
        OtherUtil.showWarningMsg(null, message.toString(), this, false);
    }

    /**
     * Background step of the server pallet check; sConditions comes from the loaded condition rows
     * and iCompanyId from settings, each only when the procedure declares it.
     */
    private void verificationPalletNoAsync() {
        WsUtil.clearSb(sbError);
        wsData = null;
        List<ProcedureParam> procedureParams = OtherUtil.getProcedureBySql("spappBarCodeNewPalletNo",
                getApplicationContext());
        String conditionForCheck = "sTypeCode=" + appLocalMenu.STYPECODE
                + ",sPalletNo=" + palletNo
                + ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext());
        for (ProcedureParam procedureParam : procedureParams) {
            switch (procedureParam.NAME.toLowerCase()) {
                case "sconditions":
                    conditionForCheck += ",sConditions=" + OtherUtil.getMenuConditionValue(menuConditionList);
                    break;

                case "icompanyid":
                    conditionForCheck += ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext());
                    break;
            }
        }
        String resultJsonStr = WsUtil.getJsonData("spappBarCodeNewPalletNo", conditionForCheck,
                getApplicationContext(), getString(R.string.check) + palletName + getString(R.string.failure));
        sbError.append(WsUtil.getErrorFromWs(resultJsonStr, getApplicationContext()));
        if (!sbError.toString().isEmpty()) {
            return;
        }
        wsData = JSONEntity.GetWsData(resultJsonStr, AddPallet.class.getName());
    }

    /**
     * Handles the server's answer for a new pallet number. Any count of rows other than one, zero
     * included, opens a multi-select of candidate pallets; exactly one row is accepted or rejected
     * by its BALLOWNEWPALLETNO flag.
     */
    private void verificationPalletNoMain() {
        if (!sbError.toString().isEmpty()) return;
        sbError.append(WsUtil.getErrorFromWs(wsData, false, false, getApplicationContext()));
        if (!sbError.toString().isEmpty()) {
            return;
        }

        if (wsData.LISTWSDATA.size() != 1) {
            String[] pallet = new String[wsData.LISTWSDATA.size()];
            final List<AddPallet> addPallets = new ArrayList<>();
            for (int i = 0; i < wsData.LISTWSDATA.size(); i++) {
                AddPallet addPallet = (AddPallet) wsData.LISTWSDATA.get(i);
                // An empty SPALLETNO is replaced by SNEWPALLETNO, so the list shows the number the
                // server proposes.
                if (addPallet.SPALLETNO.isEmpty())
                    addPallet.SPALLETNO = addPallet.SNEWPALLETNO;
                pallet[i] = palletName + "：" + addPallet.SPALLETNO;
                addPallets.add(addPallet);
            }

            OtherUtil.showManySelectDialog(this, getString(R.string.choose) + palletName, pallet, new ManySelectListener() {
                @Override
                public void sure(Boolean[] checked) {
                    // Checked pallets are joined with "#"; choosing the first and third of P1, P2,
                    // P3 gives "P1#P3", which opens as one pallet number.
                    String palletNo = "";
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            if (!palletNo.isEmpty()) {
                                palletNo += "#";
                            }
                            palletNo += addPallets.get(i).SPALLETNO;
                        }
                    }
                    subAddPallet(palletNo);
                }
            });
            OtherUtil.dismissLoadDialog(dialog);
        } else {
            AddPallet addPallet =
                    (AddPallet) wsData.LISTWSDATA.get(0);
            // When allowed, the server's number replaces the entered one if it gives one;
            // otherwise the entered palletNo is used. The success text defaults to the check and
            // success strings.
            if (Boolean.parseBoolean(addPallet.BALLOWNEWPALLETNO)) {
                palletQty++;
                OtherUtil.showLoadDialog(dialog);
                if (addPallet.SPALLETNO.isEmpty())
                    addPallet.SPALLETNO = addPallet.SNEWPALLETNO;
                if (!addPallet.SPALLETNO.isEmpty()) {
                    palletNo = addPallet.SPALLETNO;
                    searchBillNoOrBarcode = addPallet.SPALLETNO;
                }
                subAddPallet(palletNo);
                sMsg = addPallet.SMSG == null || addPallet.SMSG.isEmpty() ? getString(R.string.check) + getString(R.string.success) + "!" :
                        addPallet.SMSG;
            } else {
                // A refusal turns the server's message into the error that main shows.
                sbError.append(addPallet.SMSG == null ? "" : addPallet.SMSG);
            }
        }
    }

    /**
     * Records the pallet locally (SAVE_PALLET_TO_SQLITE), passes it to insertOrUpdate
     * (UPDATE_OR_INSERT_PALLET_NO), then loads its task list (FUNCTION_FOUR_SEARCH_INDEX).
     */
    private void subAddPallet(String newPalletNo) {
        WsUtil.toAsync(EventIndex.SAVE_PALLET_TO_SQLITE, getClass(), newPalletNo);
        WsUtil.toAsync(EventIndex.UPDATE_OR_INSERT_PALLET_NO, getClass(), newPalletNo);
        OtherUtil.showLoadDialog(dialog);
        WsUtil.toAsync(EventIndex.FUNCTION_FOUR_SEARCH_INDEX, getClass(), newPalletNo);
        etFunctionFour.requestFocus();
    }

    /**
     * Recounts this type's local pallets and rejects a number already present, compared without
     * case. Only the first match is reported. With no conflict, the server check
     * (VERITIFICATION_PALLETNO_WEBSERVICE) follows.
     */
    private void checkExistPalletNoMain(List<AppLocalPalletList> localPalletLists, String str) {
        palletQty = 0;
        for (int i = 0; i < localPalletLists.size(); i++) {
            AppLocalPalletList appLocalPalletList = localPalletLists.get(i);
            // Only pallets that BarcodeController matches to this menu's type code are counted and
            // compared.
            if (BarcodeController.getInstance().isTypeCodeByPalletList(localPalletLists.get(i), appLocalMenu)) {
                palletQty++;
                if (str.equalsIgnoreCase(appLocalPalletList.getsPalletsNo())) {
                    if (sbError.toString().isEmpty())
                        sbError.append(palletName).append(str).append(getString(R.string.function_four_exist_msg));
                }
            }
        }
        if (!sbError.toString().isEmpty()) return;
        OtherUtil.showLoadDialog(dialog);
        WsUtil.toAsync(EventIndex.VERITIFICATION_PALLETNO_WEBSERVICE, getClass(), str);
    }

    /**
     * Counts this type's local pallets at startup and shows the total.
     */
    private void showPalletQtyFirstAsync(List<AppLocalPalletList> localPalletLists) {
        palletQty = 0;
        for (AppLocalPalletList appLocalPalletList : localPalletLists) {
            if (BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu))
                palletQty++;
        }
        showPalletQty();
    }

    /**
     * After a delete, the last local pallet of this type in the list becomes current; the types
     * [A, B] make B current with a count of 2. With none left, the screen resets and an empty
     * pallet number is stored.
     */
    private void getBeforeDeletePalletListMain(List<AppLocalPalletList> localPalletLists) {
        palletQty = 0;
        palletNo = "";
        for (AppLocalPalletList localPalletList : localPalletLists) {
            if (BarcodeController.getInstance().isTypeCodeByPalletList(localPalletList, appLocalMenu)) {
                palletNo = localPalletList.getsPalletsNo();
                palletQty++;
            }
        }
        if (palletNo.equals("")) {
            newPallet();
            WsUtil.toAsync(EventIndex.UPDATE_OR_INSERT_PALLET_NO, getClass(), "");
            OtherUtil.dismissLoadDialog(dialog);
        } else {
            WsUtil.toAsync(EventIndex.UPDATE_OR_INSERT_PALLET_NO, getClass(), palletNo);
            WsUtil.toAsync(EventIndex.SELECT_BARCODE_BY_FUNCTION_FOUR, getClass(), null);
            tvCurrentBilltNo.setText(palletName + ":" + palletNo);
            rdFunctionFourAll.setChecked(true);
            showPalletQty();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvFunctionFourBack:
                finish();
                break;

            case R.id.btnFunctionFour:
                search();
                break;

            case R.id.imvFunctionFourMore:
                showMore();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching this screen after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Enter or D-pad center on key release shows the loading dialog and runs search. Returning
     * false lets the field still handle the key.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && event.getAction() == KeyEvent.ACTION_UP) {
            OtherUtil.showLoadDialog(dialog);
            search();
        }
        return false;
    }

    private void showMore() {
        moreBuilder.show();
    }

    private void showScanQty() {
        tvHasSacnQty.setText(getString(R.string.already) + getString(R.string.scan)
                + ":" + hasScanedQty + getString(R.string.strip));
        tvNotSacnQty.setText(getString(R.string.not) + getString(R.string.scan)
                + ":" + notScanedQty + getString(R.string.strip));
    }

    /**
     * Rebuilds showList and mapShowItem from itemList using the filter. Example: itemList [a
     * checked, b unchecked, c checked] with filter 1 gives showList [a, c] and mapShowItem a to 0,
     * c to 1.
     */
    private void showList() {
        showList.clear();
        mapShowItem.clear();
        for (int x = 0; x < itemList.size(); x++) {
            FunctionFourBarcode detailInDB = itemList.get(x);
            switch (index) {
                case 0:
                    showList.add(detailInDB);
                    break;

                case 1:
                    if (Boolean.parseBoolean(detailInDB.BCHECKED)) {
                        showList.add(detailInDB);
                    }
                    break;

                case 2:
                    if (!Boolean.parseBoolean(detailInDB.BCHECKED)) {
                        showList.add(detailInDB);
                    }
                    break;

                default:
                    break;
            }
        }
        // Table mode clears and redraws every row in showList order, which keeps each row's child
        // index equal to its showList position.
        if (adapter == null) {
            tableRowMap.clear();
            tlFunctionFour.removeAllViews();
        }
        for (int a = 0; a < showList.size(); a++) {
            FunctionFourBarcode detailInDB =
                    showList.get(a);
            mapShowItem.put(detailInDB.SBARCODE, a);
            if (adapter == null) {
                addTableData(detailInDB);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void showHelp() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.function_fouor_help))
                .setTitle(getString(R.string.help))
                .setNegativeButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                .setCancelable(false).show();
    }

    private void showPalletQty() {
        tvSumPallet.setText(palletName + getString(R.string.number) + ":" + palletQty);
    }

    /**
     * Applies the menu's length rule, returning "isLengthOk" and a possibly shortened
     * "newBarcode". An entry "L-C" accepts a barcode of length L and drops its last C characters:
     * with "12-2", "ABCDEFGHIJKL" becomes "ABCDEFGHIJ". An empty rule accepts everything
     * unchanged.
     */
    private Map<String, Object> checkBarcodeIsLengthOk(String barcode) {
        Map<String, Object> result = new HashMap<>();
        boolean isLengthOk = true;
        String newBarcode = barcode;
        String lengthStr = appLocalMenu.SBARCODEVALIDLENGTH;
        if (lengthStr == null || lengthStr.isEmpty()) {
            result.put("isLengthOk", true);
            result.put("newBarcode", newBarcode);
            return result;
        }

        if (!lengthStr.contains("-")) {
            isLengthOk = oldCheckBarcodeLength(barcode);
        } else {
            if (!lengthStr.contains(",")) {
                //只有一节，只要判断切码是否吻合就行了
                String[] splitLength = lengthStr.split("-");
                if (splitLength[0].equals("" + barcode.length())) {
                    int retractLength = Integer.valueOf(splitLength[1]);
                    newBarcode = barcode.substring(0, barcode.length() - retractLength);
                } else {
                    isLengthOk = false;
                }
            } else {
                //多节，从其中一节切码就行了
                String[] hasComma = lengthStr.split(",");
                boolean hasRetract = false;
                for (String splitStr : hasComma) {
                    if (splitStr.contains("-")) {
                        //多节中还带有切码
                        String[] splitLength = splitStr.split("-");
                        if (splitLength[0].equals("" + barcode.length())) {
                            int retractLength = Integer.valueOf(splitLength[1]);
                            newBarcode = barcode.substring(0, barcode.length() - retractLength);
                            hasRetract = true;
                        }
                    } else if (splitStr.equals("" + barcode.length())) {
                        result.put("isLengthOk", true);
                        result.put("newBarcode", newBarcode);
                        return result;
                    }
                }
                isLengthOk = hasRetract;
            }
        }
        result.put("isLengthOk", isLengthOk);
        result.put("newBarcode", newBarcode);
        return result;
    }

    /**
     * Wrapping both sides in commas makes only whole entries match: with rule "8,13", ",8,13,"
     * contains ",13," but not ",3,".
     */
    private boolean oldCheckBarcodeLength(String str) {
        return ("," + appLocalMenu.SBARCODEVALIDLENGTH + ",").contains("," + str + ",");
    }

    /**
     * Builds a table row from the barcode, quantity and four diffs, with a checkbox showing the
     * checked state as its first column. The row's child index is recorded for click handling, so
     * rows must be added in showList order.
     */
    private void addTableData(FunctionFourBarcode functionFourBarcode) {
        BarcodeTableRow barcodeTableRow =
                TableUtils.getTableRow(new String[]{functionFourBarcode.SBARCODE,
                                functionFourBarcode.NQTY,
                                functionFourBarcode.SDIFF1,
                                functionFourBarcode.SDIFF2,
                                functionFourBarcode.SDIFF3,
                                functionFourBarcode.SDIFF4},
                        getApplicationContext()
                );
        CheckBox checkBox =
                TableUtils.getCheckBoxInTableRow(getApplicationContext(), getResources().getDrawable(R.drawable.checkbox_selector),
                        Boolean.parseBoolean(functionFourBarcode.BCHECKED));
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setBackground(getResources().getDrawable(R.drawable.table_gray_border_shape));
        linearLayout.addView(checkBox);
        barcodeTableRow.addView(linearLayout, 0);
        tlFunctionFour.addView(barcodeTableRow);
        tableRowMap.put(barcodeTableRow, tlFunctionFour.getChildCount() - 1);
        onTableClick(barcodeTableRow);
    }

    /**
     * Removes and re-adds the row at the same index, so the other rows keep their indices and
     * tableRowMap entries.
     */
    private void replaceTableData(FunctionFourBarcode functionFourBarcode, int index) {
        tlFunctionFour.removeViewAt(index);
        BarcodeTableRow barcodeTableRow =
                TableUtils.getTableRow(new String[]{functionFourBarcode.SBARCODE,
                                functionFourBarcode.NQTY,
                                functionFourBarcode.SDIFF1,
                                functionFourBarcode.SDIFF2,
                                functionFourBarcode.SDIFF3,
                                functionFourBarcode.SDIFF4},
                        getApplicationContext()
                );
        CheckBox checkBox =
                TableUtils.getCheckBoxInTableRow(getApplicationContext(),
                        getResources().getDrawable(R.drawable.checkbox_selector),
                        Boolean.parseBoolean(functionFourBarcode.BCHECKED));
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setBackground(getResources().getDrawable(R.drawable.table_gray_border_shape));
        linearLayout.addView(checkBox);
        barcodeTableRow.addView(linearLayout, 0);
        tlFunctionFour.addView(barcodeTableRow, index);
        tableRowMap.put(barcodeTableRow, index);
        onTableClick(barcodeTableRow);
    }

    /**
     * In table mode both a tap and a long press toggle selection through showOnItemClick; there is
     * no long-press menu here.
     */
    private void onTableClick(final BarcodeTableRow barcodeTableRow) {
        barcodeTableRow.setOnLongTableItemClickListener(new BarcodeTableRow.OnLongTableItemClickListener() {
            @Override
            public void onLongTableItemClick(BarcodeTableRow barcodeTableRow) {
                Integer index = tableRowMap.get(barcodeTableRow);
                if (index != null && index >= 0 && index <= tlFunctionFour.getChildCount()) {
                    showOnItemClick(index);
                }
            }
        });
        barcodeTableRow.setOnTableItemClickListener(new BarcodeTableRow.OnTableItemClickListener() {
            @Override
            public void onTableItemClick(BarcodeTableRow barcodeTableRow) {
                Integer index = tableRowMap.get(barcodeTableRow);
                if (index != null && index >= 0 && index <= tlFunctionFour.getChildCount()) {
                    showOnItemClick(index);
                }
            }
        });
    }

    /**
     * Toggles the condition list by the label's current text: "spread" shows it, and any other
     * text hides it and returns focus to the input.
     */
    private void spreadOrRetractCondition() {
        TextView tvSpread = this.tvSpread;
        if (tvSpread.getText().equals(getString(R.string.spread))) {
            tvSpread.setText(getString(R.string.retract));
            lvMenuCondition.setVisibility(View.VISIBLE);
        } else {
            tvSpread.setText(getString(R.string.spread));
            lvMenuCondition.setVisibility(View.GONE);
            etFunctionFour.requestFocus();
        }
    }
}
