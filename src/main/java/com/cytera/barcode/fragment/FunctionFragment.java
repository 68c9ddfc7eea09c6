package com.cytera.barcode.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.R;
import com.cytera.barcode.Entity.AddPallet;
import com.cytera.barcode.Entity.AppLocalDownData;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanData;
import com.cytera.barcode.Entity.AppLocalScanSMsg;
import com.cytera.barcode.Entity.AppLocalSubScanData;
import com.cytera.barcode.Entity.ClearAllData;
import com.cytera.barcode.Entity.DeleteBarcode;
import com.cytera.barcode.Entity.DeletePallet;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.InputCheck;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.activity.EditPalletRemarksActivity;
import com.cytera.barcode.activity.FunctionFirstActivity;
import com.cytera.barcode.activity.FunctionSecondActivity;
import com.cytera.barcode.activity.FunctionSixActivity;
import com.cytera.barcode.activity.ScanActivity;
import com.cytera.barcode.activity.SettingActivity;
import com.cytera.barcode.adapter.FunctionAdapter;
import com.cytera.barcode.barcodeInterface.PopInputTextListener;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.FunctionFragmentToFounctionActivityEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.event.RFIDEvent;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.listener.CheckBarcodeLengthListener;
import com.cytera.barcode.listener.OnDoubleClickListener;
import com.cytera.barcode.listener.OnItemDoubleClickListener;
import com.cytera.barcode.listener.PopInputQtyDiff1Diff2Listener;
import com.cytera.barcode.listener.SelectListener;
import com.cytera.barcode.listener.SureListener;
import com.cytera.barcode.service.RunningService;
import com.cytera.barcode.util.BarcodeController;
import com.cytera.barcode.util.BarcodeUtils;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.EventIndex;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.RFID.RFIDCommonManager;
import com.cytera.barcode.util.TimeUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.cytera.barcode.view.WarningDialog;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

/**
 * Serves as the key listener of both the input field and the list, and subscribes to EventBus from
 * onCreateView until onDestroyView. Each subscriber method first checks the event's target class,
 * because other screens post the same event types.
 */
@SuppressLint("SetTextI18n")
public class FunctionFragment extends RxFragment implements View.OnKeyListener {
    /**
     * One lock guards the whole scan pipeline. The background check-and-insert step and the result
     * callbacks hold it, so two reads of the same tag cannot both pass the duplicate checks before
     * either one is stored. RFID events reach that step through scanBarcode without taking it.
     */
    private static final Object BARCODE_SCAN_SYN = new Object();

    //region ↓     View
    /**
     * 底部显示盘号标题
     */
    private TextView tvFunctionBottomPalletNo;
    /**
     * 底部显示盘数量标题
     */
    private TextView tvFunctionBottomPalletQty;
    /**
     * 代替第一行盘号
     */
    private TextView tvFunction;
    /**
     * 底部显示当前盘号
     */
    private TextView tvFunctionPalletNo;
    /**
     * 当前盘号条码数量/个数
     */
    private TextView tvFunctionPalletData;
    /**
     * 显示盘总数
     */
    private TextView tvFunctionPalletQuantity;
    /**
     * 所有条码数量/个数
     */
    private TextView tvFunctionAllPalletData;
    /**
     * 输入框
     */
    private EditText etFunction;
    /**
     * 显示扫码数据
     */
    private ListView lvFunction;
    /**
     * 搜索
     */
    private ImageView imvSearch;
    /**
     * Opens ScanActivity for a camera scan; init makes it visible only when the menu's
     * BSCANBARCODEUSECAMERA flag reads true, and nothing in this class hides it again.
     */
    private ImageView imvScanBarcodeUseAlum;
    /**
     * 警告提示内容
     */
    public static TextView tvShowWarning;
    /**
     * The four Diff total views show a value followed by a slash; initFragment makes the Diff1
     * pair visible only when OtherUtil.bSumDiff1 accepts the menu's SREMARK, and the Diff2 pair
     * likewise with bSumDiff2. Their text is rewritten on every change even while they stay
     * hidden.
     */
    private TextView tvSumDiff1;//条码总Diff1
    private TextView tvSumDiff2;//条码总Diff2
    private TextView tvAllDiff1;//所有条码总Diff1
    private TextView tvAllDiff2;//所有条码总Diff2
    private TextView tvDefaultSDiff1;//显示默认备注1
    private TextView tvDefaultSDiff2;//显示默认备注2
    /**
     * 第二个界面的单号,和单据数量
     */
    private TextView tvFunTwoBillNoShow;
    //endregion

    //region ↓     公共变量

    /**
     * dialog
     */
    private LoadProgressDialog loadDialog;
    /**
     * 振动器
     */
    private Vibrator vibrator;
    /**
     * Built in init; supplies the preference keys for the RFID scan type and frequency of this
     * menu, and starts single or looping RFID reads when a scan warning is confirmed.
     */
    private RFIDCommonManager rfidCommonManager;
    /**
     * 需要接收的一些数据
     */
    private AppLocalMenu appLocalMenu;
    /**
     * 当前盘号
     */
    public String palletNo = "";
    /**
     * Read from the arguments. Value 1 enables RFID reading, the row-limit warning and the
     * first-screen scan path; value 2 requires downloaded check data before any input and shows
     * the bill number line; outside count mode any other value reaches neither scan path in
     * getInfoByScanBarcode.
     */
    private int functionType;
    /**
     * RFID已扫描的条码,重复的不用添加
     */
    private Set<String> rfidSet;
    /**
     * 在当前盘号重复的条码位置,不用去重复添加
     */
    private int againBarcodePositionInCurrentPalletNo = -1;
    /**
     * 显示盘号还是条码
     */
    private boolean isInputPalletNo = true;
    /**
     * 显示所有的扫描条码
     */
    public ArrayList<String> listBarcodeContent;
    /**
     * 数据库读取当前盘号扫描和显示的条码
     * 所有的条码
     */
    public List<AppLocalScanData> scanBarcodeList;
    /**
     * listview是否被选中
     */
    public List<Boolean> isSelectedList;
    /**
     * 条码排序
     */
    public boolean bSortByBarcode = false;
    /**
     * 底部显示
     */
    private String palletName;
    /**
     * 当前盘号扫描了多少条码和多少条码个数
     */
    private double currentAllBarcodeQuantity = 0;
    /**
     * Running sums of the Diff1 and Diff2 values of the current pallet's rows; a diff that does
     * not parse as a number, such as the single space used for empty diffs, adds nothing.
     */
    private double currentAllDiff1 = 0;
    private double currentAllDiff2 = 0;
    /**
     * Row count of the current pallet; count-mode repeats raise the quantity total but not this
     * count.
     */
    private int currentAllBarcodeNumbers = 0;
    /**
     * 共多少托盘
     */
    private int allPalletQuantity = 0;
    /**
     * 当前Diff1和diff2备注
     */
    private String nAgainDiff1 = "";
    /**
     * Last Diff1 and Diff2 values written by subReplaceSDIFF1 and subReplaceDiff2;
     * againLastBarcodeInfo copies them into the next scanned row when the repeat setting is on,
     * unless a stored default diff replaces them.
     */
    private String nAgainDiff2 = "";
    /**
     * hotKey
     */
    private String hotkey;
    /**
     * Hot key and its value split from the input by BarcodeUtils.hotKey in inputBarcodeOrPallet;
     * the replace methods send them as sHotKey and sInputValue instead of the field name and typed
     * value when called with bHot true.
     */
    private String inputValue;
    /**
     * 是否询问热键
     */
    private boolean ishotKey = false;

    /**
     * Maximum row count for the current pallet, taken from the server's NREQUIREROLLS when a
     * pallet is added and saved with the pallet record. Zero means no limit; otherwise scanBarcode
     * on the first screen warns when a scan would exceed it but still goes on with the scan.
     */
    private int canScanBarcodeQty = 0;
    //endregion
    /**
     * 扫码方式
     * 0表示单扫,1表示RFID扫描单次读取,2表示RFID扫描循环读取
     */
    private int scanBarcodeType = 0;

    /**
     * Decimal places passed to OtherUtil.saveXDot for every displayed total; init replaces the
     * starting value of 1 with the configured one before any total is shown.
     */
    private int decimalQty = 1;

    /**
     * 是否计数,不是计数的话就是单扫
     */
    private boolean isCountMode;
    /**
     * Static, so it is shared by every instance of this class; selects which edit dialog
     * showInputTextDialog opens, 0 or 1, and any other value opens none.
     */
    public static int iInputQtyDiff1DialogType = 0;
    /**
     * Passed back to OtherUtil on each open so the helper receives the previous dialog, and
     * checked in the row click handler, which ignores single clicks while this dialog is showing.
     */
    private AlertDialog inputQtyDiff1Dialog;
    /**
     * Built over the same listBarcodeContent and isSelectedList objects this class edits in place;
     * those lists are only cleared, refilled or reordered, never replaced, so notifyDataSetChanged
     * is enough to show every change.
     */
    public FunctionAdapter adapter;

    /**
     * Sorts the rows of the current pallet by barcode or by scan time, depending on
     * bSortByBarcode, and rebuilds the display text. The selection moves with its row.
     */
    private void sortByBarcode() {
        // An empty pallet has nothing to sort or redisplay, so the method ends before touching the
        // adapter.
        if (scanBarcodeList.isEmpty()) return;
        // The selected record is remembered by identity rather than index, because sorting moves
        // it; after the sort the loop below marks the row that holds the same object.
        int selected = isSelectedList.indexOf(true);
        AppLocalScanData selectedData = selected == -1 ? null : scanBarcodeList.get(selected);

        // 排序
        Collections.sort(scanBarcodeList, new Comparator<AppLocalScanData>() {
            @Override
            public int compare(AppLocalScanData o1, AppLocalScanData o2) {
                // Barcodes compare as plain strings, so A10 sorts before A9; the other branch
                // compares the tScanTime strings the same way.
                if (bSortByBarcode) {
                    if (o1.sBarcode.compareTo(o2.sBarcode) > 0) {
                        return 1;
                    } else if (o1.sBarcode.compareTo(o2.sBarcode) < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.tScanTime.compareTo(o2.tScanTime) > 0) {
                        return 1;
                    } else if (o1.tScanTime.compareTo(o2.tScanTime) < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // 清空listBarcodeContent的内容
        listBarcodeContent.clear();

        // 从排序后的列表中读取数据并按顺序添加到listBarcodeContent中
        for(int i = 0; i < scanBarcodeList.size(); i++){
            AppLocalScanData currentBarcode = scanBarcodeList.get(i);
            // Each row text is barcode, quantity, Diff1 and Diff2 joined by the barcodeQtySplit
            // setting plus a colon; with a setting of ~ a row reads A1~:2.0~:red~:blue. The edit
            // and count methods split on the same separator, so every place that builds rows must
            // keep this exact format.
            String content = currentBarcode.sBarcode + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                    + currentBarcode.nQty + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                    + currentBarcode.nDiff1 + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                    + currentBarcode.nDiff2;
            // The list is sorted ascending and each row is then inserted at the front, so the
            // display ends up descending: barcodes A, B and C are shown as C, B, A.
            listBarcodeContent.add(0,content);
        }
        // scanBarcodeList takes the same order, so the three lists stay parallel.
        Collections.reverse(scanBarcodeList);
        // After the reverse, index i of scanBarcodeList matches index i of listBarcodeContent, so
        // the flag is set on the row holding the remembered record; with no earlier selection
        // every flag becomes false.
        for (int i = 0; i < isSelectedList.size(); i++) {
            isSelectedList.set(i, scanBarcodeList.get(i) == selectedData);
        }
        // The adapter's highlight index is moved only when something was selected; otherwise it
        // keeps its previous value.
        if (selectedData != null) adapter.setIndex(isSelectedList.indexOf(true));

        // 通知适配器更新数据
        adapter.notifyDataSetChanged();
    }


    /**
     * Order matters here: the arguments must be read before init, which uses appLocalMenu and
     * functionType, and findView must run before init writes captions and hints into the views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.function_fragment, container, false);
        // Registration happens here and is undone in onDestroyView, so subscriptions live exactly
        // as long as the view.
        OtherUtil.registerEvent(this);
        getFromActivity(getArguments());
        findView(view);
        init();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views use onKey, but onKey only acts when the key event comes from the input field.
        etFunction.setOnKeyListener(this);
        lvFunction.setOnKeyListener(this);
        // 单击获取焦点,双击粘贴剪贴板内容
        etFunction.setOnClickListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {

            // A double tap fills the field with the clipboard text and puts the cursor at its end;
            // an empty clipboard leaves the field as it is.
            @Override
            public void onDoubleClick() {
                String str = OtherUtil.getTextFromClip(getContext());
                if (str.isEmpty()) return;
                etFunction.setText(str);
                etFunction.setSelection(str.length());
            }

            @Override
            public void onClick() {
                findFocus();
            }
        }));

        // A long press opens the edit dialog for that row and consumes the event, so no click
        // follows it.
        lvFunction.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showInputTextDialog(position);
                return true;
            }
        });
        // A double click selects the row when it was not selected and copies only the barcode part
        // of its text to the clipboard.
        lvFunction.setOnItemClickListener(new OnItemDoubleClickListener(new OnItemDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick(int position) {
                String str = listBarcodeContent.get(position);
                adapter.setIndex(position);
                if (!isSelectedList.get(position)) {
                    for (int i = 0; i < isSelectedList.size(); i++) {
                        isSelectedList.set(i, false);
                    }
                    isSelectedList.set(position, true);
                    loseFocus();
                }
                adapter.notifyDataSetChanged();
                str = OtherUtil.getBarcodeFromContent(str, getContext());
                OtherUtil.copyTextToClip(getContext(), str);
            }

            @Override
            public void onClick(int position) {
                // Single clicks are ignored while the edit dialog is open, so the selection cannot
                // move under an edit in progress.
                if (null != inputQtyDiff1Dialog && inputQtyDiff1Dialog.isShowing()) return;
                String str = listBarcodeContent.get(position);
                adapter.setIndex(position);
                // Selection toggles: clicking the selected row clears it and returns focus to the
                // input, while clicking another row clears every flag, selects that row and takes
                // focus away from the input.
                if (isSelectedList.get(position)) {
                    isSelectedList.set(position, false);
                    findFocus();
                } else {
                    for (int i = 0; i < isSelectedList.size(); i++) {
                        isSelectedList.set(i, false);
                    }
                    isSelectedList.set(position, true);
                    loseFocus();
                }
                adapter.notifyDataSetChanged();
                //判断当前设置是否显示提示信息
                if (OtherUtil.getModeOneClickShowMsg(getContext())) {
                    // With the one-click message setting on, the stored message of this barcode in
                    // this type code replaces the warning text.
                    str = DMLDBHelper.getBarcodeMsgByTypecodeAndBarcode(getContext(), appLocalMenu.STYPECODE, OtherUtil.getBarcodeFromContent(str, getContext()));
                    tvShowWarning.setText(str);
                }
            }
        }));


        // 打开查询界面
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the query screen with the current pallet number and the menu as extras.
                Intent intent = new Intent(getActivity(), FunctionSixActivity.class);
                intent.putExtra("last_activity_intent", palletNo);
                intent.putExtra("appLocalMenu", appLocalMenu);
                startActivity(intent);
            }
        });
        // Shown only when the camera flag is set; its result comes back through onActivityResult.
        imvScanBarcodeUseAlum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // Request code SCAN_BARCODE_USE_ALUM is handled in onActivityResult, which feeds
                // the result through the same path as typed input.
                startActivityForResult(intent, Constant.FunctionFragmentConstant.SCAN_BARCODE_USE_ALUM);
            }
        });
        // The list and totals are filled from HsData only after the listeners are set, and focus
        // then goes back to the input.
        initFragment();
        findFocus();
    }

    /**
     * 初始化
     */
    private void init() {

        // The manager must exist before the scan type is read, because the preference key comes
        // from it; the RFID set starts empty for each view.
        rfidCommonManager = new RFIDCommonManager(getContext());
        rfidSet = new HashSet<>();

        // Default 0 means plain scanning with no RFID; readRFIDInfo changes this value and saves
        // it.
        scanBarcodeType = DMLDBHelper.getData(rfidCommonManager.getScanBarcodeKey(appLocalMenu), getContext(), 0);
        // Only the first screen with functionType 1 supports RFID: any running read is stopped on
        // entry, and the title button is shown for RFID types 1 and 2 and hidden for type 0; other
        // stored values leave it unchanged.
        if (getActivity() instanceof FunctionFirstActivity && functionType == 1) {
            BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
            ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(false);
            switch (scanBarcodeType) {
                case 0:
                    ((FunctionFirstActivity) getActivity()).btnTitleRight.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                case 2:
                    ((FunctionFirstActivity) getActivity()).btnTitleRight.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Read once here; every total shown afterwards uses this number of decimals.
        decimalQty = OtherUtil.getModeOneToThreeDecimalQty(getContext());


        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The caption is used unless it is null, empty or hidden in any letter case with
        // surrounding spaces, in which case the default pallet label replaces it; the label then
        // fills the title, hint and bottom captions.
        palletName = null == appLocalMenu.SPALLETCAPTION || appLocalMenu.SPALLETCAPTION.isEmpty() || appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden") ? getString(R.string.pallet_no_default) : appLocalMenu.SPALLETCAPTION;
        tvFunction.setText(palletName);
        etFunction.setHint(getString(R.string.please_input) + palletName);
        tvFunctionBottomPalletNo.setText(palletName + ":");
        tvFunctionBottomPalletQty.setText(palletName + getString(R.string.number) + ":");
        // One progress dialog is shared by every request of this screen and passed to each web
        // call.
        loadDialog = new LoadProgressDialog(getActivity());
        // 始终隐藏输入法
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 初始化列表
        fillList();

        // fillList must have run first, since the adapter keeps the list objects it is given.
        adapter = new FunctionAdapter(listBarcodeContent, getContext(), isSelectedList);
        // IMODE 3 forces count mode; otherwise BCOUNTBARCODEMODE decides, and Boolean.valueOf
        // reads anything other than true in any letter case as false.
        isCountMode = appLocalMenu.IMODE.equals("3") ? true : Boolean.valueOf(appLocalMenu.BCOUNTBARCODEMODE.toLowerCase());
        lvFunction.setAdapter(adapter);
        boolean isUseCamera = false;
        // A null or empty camera flag leaves the camera button as the layout set it.
        if (null != appLocalMenu.BSCANBARCODEUSECAMERA && !appLocalMenu.BSCANBARCODEUSECAMERA.isEmpty()) {
            isUseCamera = Boolean.valueOf(appLocalMenu.BSCANBARCODEUSECAMERA.toLowerCase());
        }
        if (isUseCamera) {
            imvScanBarcodeUseAlum.setVisibility(View.VISIBLE);
        }

        // 更新数据库typeCode当前的Name
        new Thread(new Runnable() {
            // Refreshing the caption names of this type code runs on its own thread, so the view
            // setup does not wait for it.
            @Override
            public void run() {
                OtherUtil.initCaptionNameByTypeCode(getContext(), appLocalMenu.STYPECODE);
            }
        }).start();
        // Shows the default Diff1 and Diff2 stored for this type code, if any exist.
        updateDefaultDiff1();
        // The bill number line is shown only on the second screen, which works from downloaded
        // check data.
        if (functionType == 2) {
            tvFunTwoBillNoShow.setVisibility(View.VISIBLE);
        } else {
            tvFunTwoBillNoShow.setVisibility(View.GONE);
        }

        updateShowBillNo();

        // The title acts as a sort switch only once barcodes are being entered: each tap flips
        // between barcode order, shown in blue, and scan-time order, shown in gray, and re-sorts
        // the list at once.
        tvFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputPalletNo) {
                    return;
                } else {
                    if (bSortByBarcode) {
                        tvFunction.setTextColor(getResources().getColor(R.color.gray));
                        bSortByBarcode = false;
                    } else {
                        tvFunction.setTextColor(getResources().getColor(R.color.blue));
                        bSortByBarcode = true;
                    }
                    sortByBarcode();
                }

            }
        });

    }

    /**
     * Arguments must be set before onCreateView. A missing palletNo gives an empty string, which
     * keeps the screen in pallet entry mode, and a missing functionType gives 0.
     */
    private void getFromActivity(Bundle bundle) {
        appLocalMenu = (AppLocalMenu) bundle.getSerializable("appLocalMenu");
        palletNo = bundle.getString("palletNo", "");
        functionType = bundle.getInt("functionType");
    }

    /**
     * 初始listBarcodeContent
     */
    private void fillList() {
        // Creates the three row lists once; later code only clears, refills or reorders them, so
        // the adapter built in init keeps seeing the current rows.
        listBarcodeContent = new ArrayList<>();
        scanBarcodeList = new ArrayList<>();
        isSelectedList = new ArrayList<>();
    }

    /**
     * Gives the input field focus through OtherUtil; called after most actions so the next entry
     * goes to the field.
     */
    public void findFocus() {
        OtherUtil.findFocus(etFunction);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void findView(View view) {
        tvFunctionBottomPalletNo = (TextView) view.findViewById(R.id.tvFunctionBottomPalletNo);
        tvFunctionBottomPalletQty = (TextView) view.findViewById(R.id.tvFunctionBottomPalletQty);
        tvFunction = (TextView) view.findViewById(R.id.tvFunction);
        tvFunctionPalletNo = (TextView) view.findViewById(R.id.tvFunctionPalletNo);
        tvFunctionPalletData = (TextView) view.findViewById(R.id.tvFunctionPalletData);
        tvFunctionPalletQuantity = (TextView) view.findViewById(R.id.tvFunctionPalletQuantity);
        tvFunctionAllPalletData = (TextView) view.findViewById(R.id.tvFunctionAllPalletData);
        etFunction = (EditText) view.findViewById(R.id.etFunction);
        lvFunction = (ListView) view.findViewById(R.id.lvFunction);
        tvShowWarning = (TextView) view.findViewById(R.id.tvShowWarning);
        imvSearch = (ImageView) view.findViewById(R.id.imvSearch);
        imvScanBarcodeUseAlum = (ImageView) view.findViewById(R.id.imvScanBarcodeUserAlum);
        tvDefaultSDiff1 = (TextView) view.findViewById(R.id.tvFunctionDefaultSdiff1);
        tvDefaultSDiff2 = (TextView) view.findViewById(R.id.tvFunctionDefaultSdiff2);
        tvFunTwoBillNoShow = (TextView) view.findViewById(R.id.tvFunTwoBillNoShow);

        tvSumDiff1 = (TextView) view.findViewById(R.id.tvSumDiff1);
        tvSumDiff2 = (TextView) view.findViewById(R.id.tvSumDiff2);
        tvAllDiff1 = (TextView) view.findViewById(R.id.tvAllDiff1);
        tvAllDiff2 = (TextView) view.findViewById(R.id.tvAllDiff2);

    }


    private void initFragment() {
        //是否显示Diff1和Diff2
        if (OtherUtil.bSumDiff1(appLocalMenu.SREMARK)) {
            tvSumDiff1.setVisibility(View.VISIBLE);
            tvAllDiff1.setVisibility(View.VISIBLE);
        }
        if (OtherUtil.bSumDiff2(appLocalMenu.SREMARK)) {
            tvSumDiff2.setVisibility(View.VISIBLE);
            tvAllDiff2.setVisibility(View.VISIBLE);
        }
        //共条码数量和个数清空
        HsData.allBarcodeQuantity = 0;
        // The global totals are zeroed and rebuilt from HsData.listScanData below, counting every
        // row of this type code, while the current totals take only the rows of palletNo.
        HsData.allDiff2Quantity = 0;
        HsData.allDiff1Quantity = 0;
        HsData.allBarcodesNumbers = 0;
        //当前界面显示条码数量,个数,Diff1,Diff2清空
        currentAllBarcodeQuantity = 0;
        currentAllDiff1 = 0;
        currentAllDiff2 = 0;
        allPalletQuantity = 0;
        currentAllBarcodeNumbers = 0;
        listBarcodeContent.clear();
        scanBarcodeList.clear();
        isSelectedList.clear();
        // For each row of this type code, the all-pallet count and quantity grow; rows of the
        // current pallet also add to the current totals, to both Diff totals and to the displayed
        // list. The all-pallet Diff totals therefore take only the current pallet's rows at this
        // point.
        for (AppLocalScanData appLocalScanData : HsData.listScanData) {
            if (BarcodeController.getInstance().isTypeCodeByScanData(appLocalScanData, appLocalMenu)) {
                if (appLocalScanData.sPalletsNo.equals(palletNo)) {
                    currentAllBarcodeQuantity += appLocalScanData.nQty;
                    // A diff that is empty or not a number throws and is skipped, so it adds
                    // nothing to either total.
                    try {
                        currentAllDiff1 += Double.parseDouble(appLocalScanData.nDiff1);
                        HsData.allDiff1Quantity += Double.parseDouble(appLocalScanData.nDiff1);
                    } catch (Exception e) {
                    }
                    try {
                        currentAllDiff2 += Double.parseDouble(appLocalScanData.nDiff2);
                        HsData.allDiff2Quantity += Double.parseDouble(appLocalScanData.nDiff2);
                    } catch (Exception e) {
                    }
                    currentAllBarcodeNumbers++;
                    // Empty diffs become a single space so each row text keeps four non-empty
                    // fields. String.split drops trailing empty strings, so a row ending in an
                    // empty Diff2 would split into three parts and shift the index arithmetic of
                    // the edit methods.
                    if (null == appLocalScanData.nDiff1 || appLocalScanData.nDiff1.isEmpty()) {
                        appLocalScanData.nDiff1 = " ";
                    }
                    if (null == appLocalScanData.nDiff2 || appLocalScanData.nDiff2.isEmpty()) {
                        appLocalScanData.nDiff2 = " ";
                    }

                    // Inserting at the front reverses the stored order, so the last row in HsData
                    // appears first, just as new scans do in showScanDataInCurrent.
                    listBarcodeContent.add(0,appLocalScanData.sBarcode + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                            + appLocalScanData.nQty + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                            + appLocalScanData.nDiff1 + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                            + appLocalScanData.nDiff2);
                    isSelectedList.add(0,false);
                    scanBarcodeList.add(0,appLocalScanData);
                }
                // The all-pallet counters sit outside the pallet check, so rows of every pallet of
                // this type code count toward them.
                HsData.allBarcodesNumbers++;
                HsData.allBarcodeQuantity += appLocalScanData.nQty;
            }
        }
        // Counts every pallet of this type code, including pallets with no rows yet.
        for (AppLocalPalletList appLocalPalletList : HsData.listPallets) {
            if (BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu)) allPalletQuantity++;
        }
        //显示当前界面布局信息 条码个数和条码数量 和 所有条码总数量
        tvFunctionPalletNo.setText(palletNo);
        // Totals read as the quantity rounded to decimalQty places, a slash, then the row count.
        tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
        tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
        tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
        tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
        tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
        tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
        adapter.notifyDataSetChanged();
        // A pallet from the arguments skips pallet entry and switches the field to barcode input.
        if (!palletNo.isEmpty()) {
            isInputPalletNo = false;
            tvFunction.setText(getString(R.string.barcode));
            etFunction.setHint(getString(R.string.please_input) + getString(R.string.barcode));
        }

        tvFunctionPalletQuantity.setText(String.valueOf(allPalletQuantity));
        tvFunctionPalletNo.setText(palletNo);
        // 判断是否隐藏盘号输入
        if (isInputPalletNo) {
            // In hidden mode with no pallet yet, a pallet literally named hidden is created, so
            // the user goes straight to barcodes.
            if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
                inputPalletNo("hidden");
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {
        // Runs on an EventBus background thread and handles only events aimed at this class, so it
        // does storage and logging work but touches no views.
        if (asyncEvent.aClass != getClass()) return;
        MainEvent event = new MainEvent();
        event.aClass = asyncEvent.aClass;
        event.index = asyncEvent.index;
        switch (asyncEvent.index) {
            // Case 108 is re-posted as a MainEvent with the same class and index, so main can
            // update the default diff views on the main thread.
            case 108:
                //转到主线程更新默认Diff显示
                EventBus.getDefault().post(event);
                break;
            // Case 106 writes the scanned text and type code, sent by scanBarcode, to the log; any
            // failure is printed and dropped so logging cannot stop a scan.
            case 106:
                //把扫描到的值和typeCode存到日志里面
                try {
                    OtherUtil.logOut(getContext(), asyncEvent.str);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // UPDATE_OR_INSERT_PALLET_NO records the given pallet and the current row limit as
            // this user's current pallet for this type code.
            case EventIndex.UPDATE_OR_INSERT_PALLET_NO:
                //更新currentPalletNo
                DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getContext()), "currentPalletNo", "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(getContext()), appLocalMenu.STYPECODE}, new String[]{"palletNo", "userNo", "typeCode", "sCanScanBarcodeQty"}, new String[]{asyncEvent.str, OtherUtil.getUserNo(getContext()), appLocalMenu.STYPECODE, canScanBarcodeQty + ""});
                break;
        }
    }

    /**
     * 添加盘号从网络中获取
     */
    private void addPalletNo(final String str) {
        // The observable emits the typed pallet number into the map step, which asks the server
        // when online and otherwise returns an empty result.
        Observable observable = NewRxjavaWebUtils.getObservable(this, str);
        Observable newObservable = observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo hsWebInfo = new HsWebInfo();
                        if (isToWeb()) {
                            // iCompanyId is appended only when the procedure's parameter list
                            // holds a parameter named exactly icompanyid, in lower case.
                            List<ProcedureParam> list = OtherUtil.getProcedureBySql("spappBarCodeNewPalletNo", getContext());
                            String parameter = "sTypeCode=" + appLocalMenu.STYPECODE + ",sPalletNo=" + s + ",sUserNo=" + OtherUtil.getUserNo(getContext());
                            for (ProcedureParam mParam : list) {
                                switch (mParam.NAME) {
                                    case "icompanyid"://获取 公司Id
                                        parameter = parameter + ",iCompanyId=" + OtherUtil.getCompanyId(getContext());
                                        break;
                                }
                            }
                            // The reply rows are parsed as AddPallet; on failure the result keeps
                            // the add-pallet failure text for the error callback.
                            hsWebInfo = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeNewPalletNo", parameter, AddPallet.class.getName(), false, true, getString(R.string.add_pallet_failure));
                            if (!hsWebInfo.success) {
                                return hsWebInfo;
                            }
                        }
                        return hsWebInfo;
                    }
                });
        NewRxjavaWebUtils.getUIThread(newObservable, getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // isToWeb is asked again here; offline, the pallet is added directly with no
                // warning message and no server row.
                if (isToWeb()) {
                    boolean allowNewPalletNo = false;
                    // 判断addPallet返回
                    if (hsWebInfo.wsData.LISTWSDATA.size() != 1) {
                        // 出现多个一样的盘,就选择
                        final String[] palletNos = new String[hsWebInfo.wsData.LISTWSDATA.size()];
                        // When the server returns zero or several rows, the user picks one from a
                        // dialog; each label is the pallet caption, a full-width colon and the
                        // number, and an empty SPALLETNO falls back to SNEWPALLETNO before it is
                        // listed.
                        final List<AddPallet> list = new ArrayList<>();
                        for (int i = 0; i < hsWebInfo.wsData.LISTWSDATA.size(); i++) {
                            AddPallet mAddPallet = (AddPallet) hsWebInfo.wsData.LISTWSDATA.get(i);
                            if (mAddPallet.SPALLETNO.isEmpty()) {
                                mAddPallet.SPALLETNO = mAddPallet.SNEWPALLETNO;
                            }
                            palletNos[i] = palletName + "：" + mAddPallet.SPALLETNO;
                            list.add(mAddPallet);
                        }
                        OtherUtil.showSelectDialog(getActivity(), getString(R.string.choose) + palletName, palletNos, new SelectListener() {
                            @Override
                            public void sure(int position) {
                                AddPallet mAddPallet = list.get(position);
                                // A null NREQUIREROLLS means no row limit; the chosen row's limit,
                                // add permission and message then drive addPalletMainFromWeb.
                                canScanBarcodeQty = mAddPallet.NREQUIREROLLS == null ? 0 : Integer.valueOf(mAddPallet.NREQUIREROLLS);
                                boolean allowNewPalletNo = Boolean.valueOf(mAddPallet.BALLOWNEWPALLETNO.toLowerCase());
                                String groupWarningMsg = mAddPallet.SMSG == null ? "" : mAddPallet.SMSG;
                                // 添加盘号主要代码
                                addPalletMainFromWeb(groupWarningMsg, allowNewPalletNo, mAddPallet.SPALLETNO);
                            }
                        });
                    } else {
                        // With one row, the resolved number is written into the input field and
                        // read back trimmed as the pallet to add; if both SPALLETNO and
                        // SNEWPALLETNO are empty, whatever the user typed stays and is used.
                        AddPallet mAddPallet = (AddPallet) hsWebInfo.wsData.LISTWSDATA.get(0);
                        canScanBarcodeQty = null == mAddPallet.NREQUIREROLLS ? 0 : Integer.valueOf(mAddPallet.NREQUIREROLLS);
                        allowNewPalletNo = Boolean.valueOf(mAddPallet.BALLOWNEWPALLETNO.toLowerCase());
                        if (mAddPallet.SPALLETNO.isEmpty()) {
                            mAddPallet.SPALLETNO = mAddPallet.SNEWPALLETNO;
                        }
                        if (!mAddPallet.SPALLETNO.isEmpty()) {
                            etFunction.setText(mAddPallet.SPALLETNO);
                        }
                        String groupWarningMsg = mAddPallet.SMSG == null ? "" : mAddPallet.SMSG;
                        // 添加盘号主要代码
                        addPalletMainFromWeb(groupWarningMsg, allowNewPalletNo, etFunction.getText().toString().trim());
                    }
                } else {
                    //未联网情况下 添加盘直接成功
                    addPalletMainFromWeb("", true, str);
                }
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                // A reply body means the server answered with a refusal, so only its error is
                // shown; with no body at all the server was not reached and the pallet is added
                // locally with no row limit.
                if (null != hsWebInfo.json && !hsWebInfo.json.isEmpty()) {
                    OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                } else {
                    // 无法联网也添加盘号
                    canScanBarcodeQty = 0;
                    addPalletMainFromWeb("", true, str);
                }
            }
        });
    }

    /**
     * 清空本地字段
     */
    public void clearLocalData() {
        // Clearing runs in two map steps: the server must first agree, then the local tables and
        // shared lists are emptied.
        OtherUtil.showLoadDialog(loadDialog);
        Observable observable = NewRxjavaWebUtils.getObservable(this, "");
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo info = new HsWebInfo();
                        if (isToWeb()) {
                            // Online, the server must answer BCLEARALL true; parseBoolean reads
                            // anything else, null included, as false, and the clear stops with the
                            // failure message.
                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeClearAllAction", "sTypeCode=" + appLocalMenu.STYPECODE + ",sUserNo=" + OtherUtil.getUserNo(getContext()), ClearAllData.class.getName(), false, true, getString(R.string.clear_local_data) + getString(R.string.failure) + "！");
                            if (!info.success) {
                                return info;
                            }
                            boolean bClearAll = Boolean.parseBoolean(((ClearAllData) info.wsData.LISTWSDATA.get(0)).BCLEARALL);
                            if (!bClearAll) {
                                info.success = false;
                                info.error.error = getString(R.string.clear_local_data) + getString(R.string.failure) + "！";
                                return info;
                            }
                        }
                        return info;
                    }
                })
                .map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        // Runs only after the server step succeeded or was skipped offline. It
                        // blanks the current pallet record, deletes this user's download, scan and
                        // pallet rows of this type code, then reloads the three HsData lists from
                        // the database so rows of other type codes stay in memory.
                        if (!hsWebInfo.success) return hsWebInfo;
                        //清空当前界面显示盘号
                        DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getContext()),
                                "currentPalletNo",
                                "userNo=? and typeCode=?",
                                new String[]{OtherUtil.getUserNo(getContext()),
                                        appLocalMenu.STYPECODE},
                                new String[]{"palletNo",
                                        "userNo",
                                        "typeCode"},
                                new String[]{"",
                                        OtherUtil.getUserNo(getContext()),
                                        appLocalMenu.STYPECODE});
                        // 更新数据库
                        DMLDBHelper.deleteAppLocalDownData(OtherUtil.getDb(getContext()), "sTypeCode=? and userNo=?",
                                new String[]{appLocalMenu.STYPECODE
                                        , OtherUtil.getUserNo(getContext())});
                        DMLDBHelper.deleteAppLocalScanData(OtherUtil.getDb(getContext()), "sTypeCode=? and userNo=?",
                                new String[]{appLocalMenu.STYPECODE
                                        , OtherUtil.getUserNo(getContext())});
                        DMLDBHelper.deleteAppLocalPalletList(OtherUtil.getDb(getContext()), "sTypeCode=? and userNo=?",
                                new String[]{appLocalMenu.STYPECODE
                                        , OtherUtil.getUserNo(getContext())});
                        HsData.listScanData.clear();
                        HsData.listPallets.clear();
                        HsData.listDownData.clear();
                        HsData.listScanData.addAll(DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(getContext()), getContext()));
                        HsData.listPallets.addAll(DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getContext()), getContext()));
                        HsData.listDownData.addAll(DMLDBHelper.queryAppLocalDownData(OtherUtil.getDb(getContext()), getContext()));
                        return hsWebInfo;
                    }
                })
        , getActivity(), loadDialog, vibrator, new SimpleHsWeb() {
            // The view reset in clear runs only after all the database work has finished.
            @Override
            public void success(HsWebInfo hsWebInfo) {
                OtherUtil.toast(getString(R.string.clear_local_data) + getString(R.string.success) + "！", getContext());
                clear();
            }

        });
    }

    /**
     * Mode 0 clears at once, mode 1 asks for confirmation first, and any other mode does nothing.
     */
    public void clearNowPalletData(int deleteModel) {
        switch (deleteModel) {
            case 0:
                clearNowPalletData();
                break;
            case 1:
                OtherUtil.showSureDialog(null, getActivity(), getString(R.string.confirm_clear_local_data), getString(R.string.clear_pallet_no_info), new SureListener() {
                    @Override
                    public void sure(boolean isTrue) {
                        if (!isTrue) return;
                        clearNowPalletData();
                    }
                });
                break;
        }
    }

    /**
     * Removes the current pallet's rows of this type code from storage, memory and the screen
     * while keeping the pallet itself.
     */
    private void clearNowPalletData() {
        // Everything runs inside one try: a non-numeric IMODE makes parseInt throw before storage
        // or memory is touched, and the exception is only printed.
        try {
            // 更新数据库清空当前盘号扫码记录
            DMLDBHelper.clearNowPalletData(palletNo, appLocalMenu.STYPECODE, getContext(), Integer.parseInt(appLocalMenu.IMODE));
            // 清空listView界面和集合中数据
            listBarcodeContent.clear();
            scanBarcodeList.clear();
            isSelectedList.clear();
            // 共扫描条码数量和个数清空,当前扫描清空
            HsData.allBarcodesNumbers -= currentAllBarcodeNumbers;
            // The global totals lose this pallet's totals before those are zeroed, so the order of
            // these lines matters; for example 10 rows overall with 3 on this pallet leave 7.
            HsData.allBarcodeQuantity -= currentAllBarcodeQuantity;
            currentAllBarcodeNumbers = 0;
            currentAllBarcodeQuantity = 0;
            HsData.allDiff1Quantity -= currentAllDiff1;
            HsData.allDiff2Quantity -= currentAllDiff2;
            currentAllDiff1 = 0;
            currentAllDiff2 = 0;
            // Only this pallet's scans of this type code leave HsData.listScanData, as they left
            // storage.
            for (int i = 0; i < HsData.listScanData.size(); i++) {
                // Decrementing i after a removal makes the loop look again at the element that
                // shifted into position i, so adjacent matches are not skipped.
                AppLocalScanData scanData = HsData.listScanData.get(i);
                if (scanData.sPalletsNo.equals(palletNo) && BarcodeController.getInstance().isTypeCodeByScanData(scanData, appLocalMenu)) {
                    HsData.listScanData.remove(i);
                    i--;
                }
            }
            // 更新当前盘号显示信息,条码个数和数量
            tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
            tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
            tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
            tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
            tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
            tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
            // After the list is redrawn, the RFID set is emptied so the cleared tags can be read
            // again.
            adapter.notifyDataSetChanged();
            // 清空重复扫描条码
            rfidSet.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除条码
     */
    public void deleteBarcode() {
        // The confirmation dialog comes first; its handler takes the barcode of the first selected
        // row and, with no selection, only shows a toast.
        OtherUtil.showChooseDialog(getActivity(), getString(R.string.dialog_ok) + getString(R.string.delete) + getString(R.string.barcode) + "？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sBarcode = "";
                        for (int i = 0; i < isSelectedList.size(); i++) {
                            if (isSelectedList.get(i)) {
                                sBarcode = OtherUtil.getBarcodeFromContent(listBarcodeContent.get(i), getContext());
                                break;
                            }
                        }
                        if (sBarcode.isEmpty()) {
                            OtherUtil.toast(getString(R.string.choose_deleted_barcode_msg), getContext());
                            return;
                        }
                        final String finalBarcode = sBarcode;
                        // The barcode travels through the stream: the first map checks with the
                        // server and the second deletes locally.
                        Observable observable = NewRxjavaWebUtils.getObservable(FunctionFragment.this, finalBarcode);
                        NewRxjavaWebUtils.getUIThread(observable
                                .map(new Func1<String, HsWebInfo>() {
                                    @Override
                                    public HsWebInfo call(String s) {
                                        HsWebInfo info = new HsWebInfo();
                                        if (isToWeb()) {
                                            // Online, the server must answer BDELETEFROMLIST true
                                            // after trimming; otherwise the delete stops before
                                            // any local change.
                                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeDeleteAction", "sTypeCode=" + appLocalMenu.STYPECODE + ",sBarCode=" + s + ",sPalletNo=" + palletNo + ",sUserNo=" + OtherUtil.getUserNo(getContext()), DeleteBarcode.class.getName(), false, true, getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure));
                                            if (!info.success) {
                                                return info;
                                            }
                                            DeleteBarcode mDeleteBarcode = (DeleteBarcode) info.wsData.LISTWSDATA.get(0);
                                            // The barcode is put on the result in both branches,
                                            // because the next map reads it from there.
                                            info.object = finalBarcode;
                                            boolean bDeleteAction = Boolean.parseBoolean(mDeleteBarcode.BDELETEFROMLIST.trim());
                                            if (!bDeleteAction) {
                                                info.success = false;
                                                info.error.error = getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure);
                                                return info;
                                            }
                                        } else {
                                            info.object = finalBarcode;
                                        }
                                        return info;
                                    }
                                })
                                .map(new Func1<HsWebInfo, HsWebInfo>() {
                                    @Override
                                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                                        if (!hsWebInfo.success) return hsWebInfo;
                                        String sBarcode = (String) hsWebInfo.object;
                                        AppLocalScanData appLocalScanData = null;
                                        // The local record is looked up in a fresh database query
                                        // by barcode within this type code, not by pallet; no
                                        // match ends with the delete failure message.
                                        for (AppLocalScanData mScanData : DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb(getContext()), getContext())) {
                                            if (sBarcode.equals(mScanData.sBarcode) && BarcodeController.getInstance().isTypeCodeByScanData(mScanData, appLocalMenu)) {
                                                appLocalScanData = mScanData;
                                                break;
                                            }
                                        }
                                        if (null == appLocalScanData) {
                                            hsWebInfo.success = false;
                                            hsWebInfo.error.error = getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure);
                                            return hsWebInfo;
                                        }
                                        // The delete matches barcode, type code and user; zero
                                        // deleted rows is reported as a failure, leaving totals
                                        // and lists untouched.
                                        int delete = DMLDBHelper.deleteAppLocalScanData(OtherUtil.getDb(getContext()), "sBarcode=? and sTypeCode=? and userNo=?", new String[]{sBarcode, appLocalMenu.STYPECODE, OtherUtil.getUserNo(getContext())});
                                        if (delete <= 0) {
                                            hsWebInfo.success = false;
                                            hsWebInfo.error.error = getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure);
                                            return hsWebInfo;
                                        }
                                        // Totals shrink by the removed row's quantity and by its
                                        // diffs when they parse as numbers; both counts drop by
                                        // one.
                                        currentAllBarcodeQuantity -= appLocalScanData.nQty;
                                        try {
                                            currentAllDiff1 -= Double.parseDouble(appLocalScanData.nDiff1);
                                            HsData.allDiff1Quantity -= Double.parseDouble(appLocalScanData.nDiff1);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            currentAllDiff2 -= Double.parseDouble(appLocalScanData.nDiff2);
                                            HsData.allDiff2Quantity -= Double.parseDouble(appLocalScanData.nDiff2);
                                        } catch (Exception e) {
                                        }
                                        HsData.allBarcodeQuantity -= appLocalScanData.nQty;
                                        currentAllBarcodeNumbers--;
                                        HsData.allBarcodesNumbers--;
                                        // Every in-memory entry of the barcode in this type code
                                        // is removed, and before each removal any check data row
                                        // for it on the current pallet is reset.
                                        for (int i = 0; i < HsData.listScanData.size(); i++) {
                                            AppLocalScanData scanData = HsData.listScanData.get(i);
                                            if (sBarcode.equals(scanData.sBarcode) && BarcodeController.getInstance().isTypeCodeByScanData(scanData, appLocalMenu)) {
                                                afterDeleteBarcodeByFunctionSecond(palletNo, sBarcode);
                                                HsData.listScanData.remove(i);
                                                i--;
                                            }
                                        }
                                        // Removing the barcode from the RFID set lets the same tag
                                        // be read again.
                                        rfidSet.remove(sBarcode);
                                        return hsWebInfo;
                                    }
                                })
                                , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
                            @Override
                            public void success(HsWebInfo hsWebInfo) {
                                // 更新显示删除条码后的布局
                                for (int i = 0; i < isSelectedList.size(); i++) {
                                    // The selected row is removed from all three lists at the same
                                    // index, keeping them in step.
                                    if (isSelectedList.get(i)) {
                                        listBarcodeContent.remove(i);
                                        scanBarcodeList.remove(i);
                                        isSelectedList.remove(i);
                                    }
                                }
                                tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
                                tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
                                adapter.notifyDataSetChanged();
                                tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
                                tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
                                tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
                                tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
                                OtherUtil.findFocus(etFunction);
                            }

                            @Override
                            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                                // Failure shows the message and plays the warning sound; lists and
                                // totals stay as they were.
                                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                                OtherUtil.broadWarningVoice(vibrator,getContext());
                            }
                        });
                    }
                });
    }

    /**
     * 删除盘号
     */
    public void deletePalletNo() {
        // Hidden mode has a single automatic pallet, so deleting it is refused and the input is
        // cleared.
        if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            OtherUtil.toast(getString(R.string.not_delete_current_mode) + "!", getContext());
            etFunction.setText("");
            OtherUtil.findFocus(etFunction);
            return;
        }
        Observable observable = NewRxjavaWebUtils.getObservable(this, "");
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo info = new HsWebInfo();
                        if (isToWeb()) {
                            // Online, the server must answer BDELETEPALLETNO true; offline the
                            // deletion goes straight to the success callback.
                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeDeletePalletNo", "sTypeCode=" + appLocalMenu.STYPECODE + ",sPalletNo=" + palletNo + ",sUserNo=" + OtherUtil.getUserNo(getContext()), DeletePallet.class.getName(), false, true, getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure));
                            if (!info.success) {
                                return info;
                            }
                            DeletePallet mDeletePallet = (DeletePallet) info.wsData.LISTWSDATA.get(0);
                            boolean bDeleteAction = Boolean.parseBoolean(mDeletePallet.BDELETEPALLETNO);
                            if (!bDeleteAction) {
                                info.success = false;
                                info.error.error = getString(R.string.delete) + getString(R.string.barcode) + getString(R.string.failure);
                                return info;
                            }
                        }
                        return info;
                    }
                })
        , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            // The local removal is left to the hosting activity: the event names
            // FunctionFirstActivity for functionType 1 and FunctionSecondActivity for 2, and any
            // other value leaves the target class at its default.
            @Override
            public void success(HsWebInfo hsWebInfo) {
                MainEvent event = new MainEvent();
                switch (functionType) {
                    case 1:
                        event.aClass = FunctionFirstActivity.class;
                        break;
                    case 2:
                        event.aClass = FunctionSecondActivity.class;
                        break;
                }
                event.index = Constant.FunctionFragmentConstant.DELETE_PALLET_BY_QUICK;
                EventBus.getDefault().post(event);
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                OtherUtil.broadWarningVoice(vibrator,getContext());
            }
        });
    }

    /**
     * 显示托盘列表
     */
    public void showPalletList() {
        // Showing the pallet list is refused in "hidden" mode and left to the activity otherwise,
        // through SHOW_PALLET_LIST_BY_QUICK.
        if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            Toast.makeText(getContext(), getString(R.string.not_show_current_mode), Toast.LENGTH_SHORT).show();
            etFunction.setText("");
            etFunction.findFocus();
            return;
        }
        toActivityEvent(Constant.FunctionFragmentConstant.SHOW_PALLET_LIST_BY_QUICK, null);
    }

    /**
     * 编辑盘备注
     */
    public void editPalletRemarks() {
        // Remarks belong to a pallet, so with no current pallet only a toast is shown.
        if (null == palletNo || palletNo.isEmpty()) {
            OtherUtil.toast(getString(R.string.current_not) + getString(R.string.barcode), getContext());
            return;
        }
        // The remarks screen gets the pallet number and the menu; nothing here waits for its
        // result.
        Intent intent = new Intent();
        intent.setClass(getActivity(), EditPalletRemarksActivity.class);
        intent.putExtra("sPalletNo", palletNo);
        intent.putExtra("appLocalMenu", appLocalMenu);
        startActivity(intent);
    }

    /**
     * 通过按钮添加盘号
     */
    public void addPalletNoByButton() {
        // Adding a pallet by button is refused in "hidden" mode and left to the activity
        // otherwise, through ADD_PALLET_BY_QUICK.
        if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            Toast.makeText(getContext(), getString(R.string.not_add_pallet_current_mode), Toast.LENGTH_SHORT).show();
            etFunction.setText("");
            etFunction.findFocus();
            return;
        }
        toActivityEvent(Constant.FunctionFragmentConstant.ADD_PALLET_BY_QUICK, null);
    }

    /**
     * 不是当前焦点,Diff1输入--从网络获取
     *
     * @param sDiff1 需要验证的输入信息
     * @param bHot   是否是热键
     */
    private void replaceSDIFF1FromInput(final String sDiff1, final boolean bHot) {

        // With no rows there is nothing to edit, so a tip is shown and no request is made.
        if (listBarcodeContent.isEmpty()) {
            OtherUtil.showTipsDialog(getActivity(), getString(R.string.scan_barcode_msg));
            return;
        }
        OtherUtil.showLoadDialog(loadDialog);
        Observable observable = NewRxjavaWebUtils.getObservable(this, sDiff1);
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo info = new HsWebInfo();
                        if (isToWeb()) {
                            // The target row is the selected one, or row 0, the newest, when
                            // nothing is selected.
                            int index = isSelectedList.indexOf(true);
                            if (index == -1) index = 0;
                            // A hot-key call sends the hot key and its raw value; a dialog edit
                            // sends the field name sDiff1 and the typed text. The server checks
                            // the value against this pallet and barcode.
                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappCheckInputValid", "sTypeCode=" + appLocalMenu.STYPECODE + ",sUserNo=" + OtherUtil.getUserNo(getContext()) + ",sPalletNo=" + palletNo + ",sBarCode=" + OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext()) + ",sHotKey=" + (bHot ? hotkey : "sDiff1") + ",sInputValue=" + (bHot ? inputValue : s), InputCheck.class.getName(), false, true, getString(R.string.diff1_not_valid));
                            if (!info.success) {
                                return info;
                            }
                            // BVALID must parse as true; anything else turns the result into the
                            // Diff1 validation error.
                            boolean bValid = Boolean.parseBoolean(((InputCheck) info.wsData.LISTWSDATA.get(0)).BVALID);
                            if (!bValid) {
                                info.success = false;
                                info.error.error = getString(R.string.diff1_not_valid);
                                return info;
                            }
                        }
                        // Offline the value passes on unchecked.
                        info.object = sDiff1;
                        return info;
                    }
                })
                .map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        if (!hsWebInfo.success) return hsWebInfo;
                        String sDiff1 = hsWebInfo.object.toString();
                        // The row index is taken again here and carried in the map, so success
                        // edits the row chosen at this point.
                        int index = isSelectedList.indexOf(true);
                        if (index < 0) index = 0;
                        Map<String, Object> map = new HashMap<>();
                        map.put("sDiff1", sDiff1);
                        map.put("position", index);
                        hsWebInfo.object = map;
                        return hsWebInfo;
                    }
                })
        , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // The user value is written first, then any non-empty SDIFF1, NQTY and SDIFF2 the
                // server returned overwrite the same row in that order; an NQTY that does not
                // parse is ignored.
                Map<String, Object> map = (Map<String, Object>) hsWebInfo.object;
                int index = (int) map.get("position");
                String sDiff1 = (String) map.get("sDiff1");
                subReplaceSDIFF1(sDiff1, index);
                // Offline there is no server row to read, so only the user value applies.
                if (!isToWeb()) return;
                InputCheck inputCheck = (InputCheck) hsWebInfo.wsData.LISTWSDATA.get(0);
                if (null != inputCheck.SDIFF1 && !inputCheck.SDIFF1.isEmpty()) {//选中的Diff1备注
                    subReplaceSDIFF1(inputCheck.SDIFF1, index);
                }
                if (null != inputCheck.NQTY && !inputCheck.NQTY.isEmpty()) {//选中的Qty数量
                    try {
                        subReplaceQty(Double.parseDouble(inputCheck.NQTY), index);
                    } catch (NumberFormatException e) {
                    }
                }
                if (null != inputCheck.SDIFF2 && !inputCheck.SDIFF2.isEmpty()) {//选中的Diff2备注
                    subReplaceDiff2(inputCheck.SDIFF2, index);
                }
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                OtherUtil.broadWarningVoice(vibrator,getContext());
            }
        });
    }

    /**
     * Applies a Diff1 value to row index everywhere it lives: the database row matched by type
     * code, barcode and user, the first matching HsData entry, the row text, the record in
     * scanBarcodeList and the Diff1 totals.
     */
    private void subReplaceSDIFF1(String sDiff1, int index) {
        String sBarcode = OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext());

        ContentValues values = new ContentValues();
        values.put("nDiff1", sDiff1);
        DMLDBHelper.updateAppLocalScanData(OtherUtil.getDb(getContext()), values, "sTypeCode=? and sBarcode=? and userNo=?", new String[]{appLocalMenu.STYPECODE, sBarcode, OtherUtil.getUserNo(getContext())});
        // Remembered so the next scan can reuse it when the repeat setting is on.
        nAgainDiff1 = sDiff1;
        // 共扫描条码盘号
        for (int i = 0; i < HsData.listScanData.size(); i++) {
            AppLocalScanData appLocalScanData = HsData.listScanData.get(i);
            if (BarcodeController.getInstance().isTypeCodeByScanData(appLocalScanData, appLocalMenu)) {//验证条码类型
                if (appLocalScanData.sBarcode.equals(sBarcode)) {
                    appLocalScanData.nDiff1 = sDiff1;
                    break;
                }
            }
        }
        //更新显示
        sDiff1 = null == sDiff1 ? "" : sDiff1;
        // Totals move by the new number minus the old one, where the old value is the
        // second-to-last field of the row text and a non-number counts as 0. Old 2 and new 5 add
        // 3; old space and new 5 add 5; old 2 and new text subtract 2.
        double nOldDiff1D = 0, nDiff1D = 0;
        String[] split = listBarcodeContent.get(index).split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
        try {
            nDiff1D = 0;
            nDiff1D = Double.parseDouble(sDiff1);
        } catch (Exception e) {
        }
        try {
            String sAgainDiff1Last = split[split.length - 2];
            try {
                nOldDiff1D = 0;
                nOldDiff1D = Double.parseDouble(sAgainDiff1Last);
            } catch (Exception e) {
            }
            currentAllDiff1 += nDiff1D - nOldDiff1D;
            HsData.allDiff1Quantity += nDiff1D - nOldDiff1D;
        } catch (Exception e) {
        }
        //更新总Diff1
        tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
        tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");

        // Only the second-to-last field is replaced and the parts are joined back with the
        // separator, so the other fields keep their text.
        split[split.length - 2] = sDiff1;
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            mStringBuilder.append(split[i]);
            if (i != split.length - 1) {
                mStringBuilder.append(DMLDBHelper.getData("barcodeQtySplit", getContext()) + ":");
            }
        }
        listBarcodeContent.set(index, mStringBuilder.toString());
        // The record in scanBarcodeList at the same index gets the value too, keeping it in step
        // with the row text.
        scanBarcodeList.get(index).nDiff1 = sDiff1;
        adapter.notifyDataSetChanged();
    }

    /**
     * 替换diff2
     *
     * @param sDiff2 diff2输入值
     */
    private void replaceSDIFF2FromInput(final String sDiff2, final boolean bHot) {
        // Same flow as the Diff1 edit, but the field name sent is sDiff2 and the result is applied
        // through subReplaceDiff2; the error texts are the Diff1 ones.
        if (listBarcodeContent.isEmpty()) {
            OtherUtil.showTipsDialog(getActivity(), getString(R.string.scan_barcode_msg));
            return;
        }
        OtherUtil.showLoadDialog(loadDialog);
        Observable observable = NewRxjavaWebUtils.getObservable(this, sDiff2);
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo info = new HsWebInfo();
                        if (isToWeb()) {
                            int index = isSelectedList.indexOf(true);
                            if (index == -1) index = 0;
                            // The target row is again the selected one or row 0; a dialog edit
                            // sends sDiff2 with the typed text.
                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappCheckInputValid", "sTypeCode=" + appLocalMenu.STYPECODE + ",sUserNo=" + OtherUtil.getUserNo(getContext()) + ",sPalletNo=" + palletNo + ",sBarCode=" + OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext()) + ",sHotKey=" + (bHot ? hotkey : "sDiff2") + ",sInputValue=" + (bHot ? inputValue : s), InputCheck.class.getName(), false, true, getString(R.string.diff1_not_valid));
                            if (!info.success) {
                                return info;
                            }
                            boolean bValid = Boolean.parseBoolean(((InputCheck) info.wsData.LISTWSDATA.get(0)).BVALID);
                            if (!bValid) {
                                info.success = false;
                                info.error.error = getString(R.string.diff1_not_valid);
                                return info;
                            }
                        }
                        info.object = sDiff2;
                        return info;
                    }
                })
                .map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        if (!hsWebInfo.success) return hsWebInfo;
                        String sDiff2 = hsWebInfo.object.toString();
                        int index = isSelectedList.indexOf(true);
                        if (index < 0) index = 0;
                        Map<String, Object> map = new HashMap<>();
                        map.put("sDiff2", sDiff2);
                        map.put("position", index);
                        hsWebInfo.object = map;
                        return hsWebInfo;
                    }
                })
        , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // As in the Diff1 edit, the user value is applied first and then any non-empty
                // server values overwrite it.
                Map<String, Object> map = (Map<String, Object>) hsWebInfo.object;
                int index = (int) map.get("position");
                String sDiff2 = (String) map.get("sDiff2");
                subReplaceDiff2(sDiff2, index);
                if (!isToWeb()) return;
                InputCheck inputCheck = (InputCheck) hsWebInfo.wsData.LISTWSDATA.get(0);
                if (null != inputCheck.SDIFF1 && !inputCheck.SDIFF1.isEmpty()) {//选中的Diff1备注
                    subReplaceSDIFF1(inputCheck.SDIFF1, index);
                }
                if (null != inputCheck.NQTY && !inputCheck.NQTY.isEmpty()) {//选中的Qty数量
                    try {
                        subReplaceQty(Double.parseDouble(inputCheck.NQTY), index);
                    } catch (NumberFormatException e) {
                    }
                }
                if (null != inputCheck.SDIFF2 && !inputCheck.SDIFF2.isEmpty()) {//选中的Diff2备注
                    subReplaceDiff2(inputCheck.SDIFF2, index);
                }
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                OtherUtil.broadWarningVoice(vibrator,getContext());
            }
        });

    }

    /**
     * Applies a Diff2 value to row index in the database, the first matching HsData entry, the row
     * text, scanBarcodeList and the Diff2 totals, and remembers it for the repeat setting.
     */
    private void subReplaceDiff2(String sDiff2, int index) {
        String sBarcode = OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext());

        ContentValues values = new ContentValues();
        values.put("nDiff2", sDiff2);
        DMLDBHelper.updateAppLocalScanData(OtherUtil.getDb(getContext()), values, "sTypeCode=? and sBarcode=? and userNo=?", new String[]{appLocalMenu.STYPECODE, sBarcode, OtherUtil.getUserNo(getContext())});
        nAgainDiff2 = sDiff2;
        // 共扫描条码盘号
        for (int i = 0; i < HsData.listScanData.size(); i++) {
            AppLocalScanData appLocalScanData = HsData.listScanData.get(i);
            if (BarcodeController.getInstance().isTypeCodeByScanData(appLocalScanData, appLocalMenu)) {//验证条码类型
                if (appLocalScanData.sBarcode.equals(sBarcode)) {
                    appLocalScanData.nDiff2 = sDiff2;
                    break;
                }
            }
        }
        //更新显示
        sDiff2 = null == sDiff2 ? "" : sDiff2;
        double nOldDiff2D = 0, nDiff2D = 0;
        // Diff2 is the last field of the row text; totals move by new minus old, each counted as 0
        // when not a number, so old 1.5 and new 4 add 2.5.
        String[] split = listBarcodeContent.get(index).split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
        try {
            nDiff2D = 0;
            nDiff2D = Double.parseDouble(sDiff2);
        } catch (Exception e) {
        }
        try {
            String sAgainDiff2Last = split[split.length - 1];
            try {
                nOldDiff2D = 0;
                nOldDiff2D = Double.parseDouble(sAgainDiff2Last);
            } catch (Exception e) {
            }
            currentAllDiff2 += nDiff2D - nOldDiff2D;
            HsData.allDiff2Quantity += nDiff2D - nOldDiff2D;
        } catch (Exception e) {
        }
        //更新总Diff2
        tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
        tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
        split[split.length - 1] = sDiff2;
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            mStringBuilder.append(split[i]);
            if (i != split.length - 1) {
                mStringBuilder.append(DMLDBHelper.getData("barcodeQtySplit", getContext()) + ":");
            }
        }
        listBarcodeContent.set(index, mStringBuilder.toString());
        scanBarcodeList.get(index).nDiff2 = sDiff2;
        adapter.notifyDataSetChanged();
    }

    /**
     * 不是当前焦点,数量输入--从网络获取
     *
     * @param sQTY  需要验证的输入信息
     * @param bHot  是否是热键
     */
    private void replaceQTYFromInput(String sQTY, final boolean bHot) {
        // Logs a marker, then refuses to run with no rows.
        OtherUtil.log("nQty");
        if (listBarcodeContent.isEmpty()) {
            OtherUtil.showTipsDialog(getActivity(), getString(R.string.scan_barcode_msg));
            return;
        }

        // The text is parsed before anything is sent: abc shows the number warning with no
        // request, while 1e2 becomes 100.0.
        final double qty;
        try {
            qty = Double.parseDouble(sQTY);
        } catch (Exception exception) {
            OtherUtil.showWarningMsg(tvShowWarning, getString(R.string.input_number_msg), getActivity(), false);
            OtherUtil.broadWarningVoice(vibrator,getContext());
            return;
        }
        OtherUtil.showLoadDialog(loadDialog);
        Observable observable = NewRxjavaWebUtils.getObservable(this, qty);
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<Double, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(Double aDouble) {
                        HsWebInfo info = new HsWebInfo();
                        if (isToWeb()) {
                            int index = isSelectedList.indexOf(true);
                            if (index == -1) index = 0;
                            // A dialog edit sends nQty and the parsed double, so an input of 5
                            // goes out as 5.0; a hot-key call sends the hot key and its raw value.
                            info = NewRxjavaWebUtils.getJsonData(getContext(), "spappCheckInputValid", "sTypeCode=" + appLocalMenu.STYPECODE + ",sUserNo=" + OtherUtil.getUserNo(getContext()) + ",sPalletNo=" + palletNo + ",sBarCode=" + OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext()) + ",sHotKey=" + (bHot ? hotkey : "nQty") + ",sInputValue=" + (bHot ? inputValue : aDouble), InputCheck.class.getName(), false, true, getString(R.string.number_not_valid));
                            if (!info.success) {
                                return info;
                            }
                            boolean bValid = Boolean.parseBoolean(((InputCheck) info.wsData.LISTWSDATA.get(0)).BVALID);
                            if (!bValid) {
                                info.success = false;
                                info.error.error = getString(R.string.number_not_valid);
                                return info;
                            }
                        }
                        // The parsed quantity, not a server value, is carried to the next step;
                        // server overrides come later in success.
                        info.object = qty;
                        return info;
                    }
                })
                .map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        if (!hsWebInfo.success) return hsWebInfo;
                        double qty = (double) hsWebInfo.object;
                        int index = isSelectedList.indexOf(true);
                        if (index < 0) index = 0;
                        Map<String, Object> map = new HashMap<>();
                        map.put("qty", qty);
                        map.put("position", index);
                        hsWebInfo.object = map;
                        return hsWebInfo;
                    }
                })
        , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                Map<String, Object> map = (Map<String, Object>) hsWebInfo.object;
                int index = (int) map.get("position");
                double qty = (double) map.get("qty");
                // The user quantity is applied first, then any non-empty server values overwrite
                // the row in the order Diff1, quantity, Diff2.
                subReplaceQty(qty, index);
                if (!isToWeb()) return;
                InputCheck inputCheck = (InputCheck) hsWebInfo.wsData.LISTWSDATA.get(0);
                if (null != inputCheck.SDIFF1 && !inputCheck.SDIFF1.isEmpty()) {//选中的Diff1备注
                    subReplaceSDIFF1(inputCheck.SDIFF1, index);
                }
                if (null != inputCheck.NQTY && !inputCheck.NQTY.isEmpty()) {//选中的Qty数量
                    try {
                        subReplaceQty(Double.parseDouble(inputCheck.NQTY), index);
                    } catch (NumberFormatException e) {
                    }
                }
                if (null != inputCheck.SDIFF2 && !inputCheck.SDIFF2.isEmpty()) {//选中的Diff2备注
                    subReplaceDiff2(inputCheck.SDIFF2, index);
                }
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false);
                OtherUtil.broadWarningVoice(vibrator,getContext());
            }
        });
    }


    /**
     * Applies a quantity to row index in the database, the first matching HsData entry, the row
     * text and scanBarcodeList, and shifts both quantity totals by the change; row counts stay as
     * they are.
     */
    private void subReplaceQty(double qty, int index) {
        String sBarcode = OtherUtil.getBarcodeFromContent(listBarcodeContent.get(index), getContext());

        ContentValues values = new ContentValues();
        values.put("nQty", qty);
        DMLDBHelper.updateAppLocalScanData(OtherUtil.getDb(getContext()), values, "sTypeCode=? and sBarcode=? and userNo=?", new String[]{appLocalMenu.STYPECODE, sBarcode, OtherUtil.getUserNo(getContext())});

        // 共扫描条码盘号
        for (int i = 0; i < HsData.listScanData.size(); i++) {
            AppLocalScanData appLocalScanData = HsData.listScanData.get(i);
            if (BarcodeController.getInstance().isTypeCodeByScanData(appLocalScanData, appLocalMenu)) {//验证条码类型
                if (appLocalScanData.sBarcode.equals(sBarcode)) {
                    appLocalScanData.nQty = qty;
                    break;
                }
            }
        }
        //更新显示
        String[] split = listBarcodeContent.get(index).split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
        // The quantity is read as the third field from the end, which stays correct even if the
        // barcode text contains the separator; an unreadable old value counts as 0.
        String sAgainNQty = split[split.length - 3];
        double nQtyD = 0;
        try {
            nQtyD = Double.parseDouble(sAgainNQty);
        } catch (Exception e) {
        }
        // Concatenating a double writes it with a decimal point, so 3 is stored in the row text as
        // 3.0.
        split[split.length - 3] = qty + "";
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            mStringBuilder.append(split[i]);
            if (i != split.length - 1) {
                mStringBuilder.append(DMLDBHelper.getData("barcodeQtySplit", getContext()) + ":");
            }
        }
        listBarcodeContent.set(index, mStringBuilder.toString());
        scanBarcodeList.get(index).nQty = qty;
        adapter.notifyDataSetChanged();
        //更新条码数量
        currentAllBarcodeQuantity += qty - nQtyD;
        // Both totals move by new minus old, so a change from 2.0 to 3.5 adds 1.5 to each.
        HsData.allBarcodeQuantity += qty - nQtyD;
        tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
        tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
    }

    /**
     * 扫码
     *
     * @param sBarcode 需要验证的条码
     */
    private void scanBarcode(String sBarcode) {
        // The hot-key flag is cleared at the start of each scan; success clears the input only if
        // onKey set the flag again before the result came back.
        ishotKey = false;
        tvShowWarning.setText("");
        // The length is checked against SBARCODEVALIDLENGTH through a callback, and the rest of
        // the scan uses the barcode text that callback passes in.
        OtherUtil.checkBarcodeIsLengthOk(sBarcode, appLocalMenu.SBARCODEVALIDLENGTH, new CheckBarcodeLengthListener() {
            @Override
            public void res(boolean bBarcodeLengthOk, String sBarcode) {
                if (!bBarcodeLengthOk) {
                    OtherUtil.broadWarningVoice(vibrator,getContext());
                    OtherUtil.showTipsDialog(getActivity(), getString(R.string.barcode_length_error));
                    return;
                }
                String typeCode = appLocalMenu.STYPECODE;
                // The scanned text and type code go to the log through an async event with index
                // 106, handled in async.
                WsUtil.toAsync(106, FunctionFragment.class, sBarcode + "-----" + typeCode);//异步添加到log文件中
                // On the first screen with a row limit, a scan that would make the rows exceed it
                // plays the warning and shows a message; with a limit of 5 and 5 rows the sixth
                // warns, yet the scan still goes on.
                if (functionType == 1 && canScanBarcodeQty != 0) {//先前扫码行数超出托盘最大可扫码行数
                    if (canScanBarcodeQty < listBarcodeContent.size() + 1) {
                        OtherUtil.broadWarningVoice(vibrator,getContext());
                        OtherUtil.showWarningMsg(tvShowWarning, getString(R.string.barcode_qty_over_msg), getActivity(), false);
                    }
                }

                OtherUtil.showLoadDialog(loadDialog);
                Observable observable = NewRxjavaWebUtils.getObservable(FunctionFragment.this, sBarcode);
                NewRxjavaWebUtils.getUIThread(observable
                        .map(new Func1<String, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(String s) {
                                // Checks and storage run under the scan lock. In RFID mode, any
                                // scan that reaches this step while the reader is not running,
                                // typed ones included, and any barcode already in the RFID set end
                                // with a failure marked not to be shown.
                                synchronized (BARCODE_SCAN_SYN) {
                                    if (isRFIDMode() && !((FunctionFirstActivity) getActivity()).isRFIDRunning()) {
                                        HsWebInfo hsWebInfo = new HsWebInfo();
                                        hsWebInfo.success = false;
                                        hsWebInfo.error.isShow = false;
                                        return hsWebInfo;
                                    }
                                    // 这里将RFID连续扫相同条码过滤
                                    if (rfidSet.contains(s) && isRFIDMode()) {
                                        HsWebInfo hsWebInfo = new HsWebInfo();
                                        hsWebInfo.success = false;
                                        hsWebInfo.error.isShow = false;
                                        return hsWebInfo;
                                    }
                                    // Otherwise the duplicate checks, server call and insert all
                                    // happen inside the lock, so a second read of the same barcode
                                    // sees the first one's stored row.
                                    return getInfoByScanBarcode(s);
                                }
                            }
                        }), getContext(), loadDialog, vibrator, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        // Result handling takes the same lock, so rows and totals are not redrawn
                        // while another scan's storage step is changing them.
                        synchronized (BARCODE_SCAN_SYN) {
                            // The flag marks a barcode the server treats as a pallet number. In
                            // hidden mode this is refused; if the pallet already exists for this
                            // type code the error path is used; otherwise the activity is asked to
                            // add it.
                            if (hsWebInfo.flag) {
                                if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
                                    OtherUtil.toast(getString(R.string.not_add_pallet_current_mode), getContext());
                                    etFunction.getText().clear();
                                    findFocus();
                                    return;
                                }
                                boolean isState = false;

                                for (AppLocalPalletList appLocalPalletList : HsData.listPallets) {
                                    if (BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu) && appLocalPalletList.getsPalletsNo().equals(hsWebInfo.object.toString())) {
                                        isState = true;
                                    }
                                }
                                if (isState) {
                                    hsWebInfo.success = false;
                                    hsWebInfo.error.error = getString(R.string.already_exist_this) + palletName;
                                    error(hsWebInfo, getContext(), vibrator);
                                    return;
                                }
                                // Posts ADD_PALLET_DIRECTLY with the scanned text so the hosting
                                // activity can add the pallet.
                                toActivityEvent(Constant.FunctionFragmentConstant.ADD_PALLET_DIRECTLY, hsWebInfo.object);
                                return;
                            }
                            // Otherwise the result carries a map with one or more stored rows
                            // under scanData and an optional message result under msgInfo; each
                            // row is added to the display.
                            Map<String, Object> map = (Map<String, Object>) hsWebInfo.object;
                            HsWebInfo msgHsWebInfo = (HsWebInfo) map.get("msgInfo");
                            List<AppLocalScanData> mAppLocalScanDatas = (List<AppLocalScanData>) map.get("scanData");
                            for (int index = 0; index < mAppLocalScanDatas.size(); index++) {
                                AppLocalScanData mScanData = mAppLocalScanDatas.get(index);
                                showScanDataInCurrent(mScanData);
                            }
                            // 扫码后的提示消息
                            if (null != msgHsWebInfo) {
                                // A message whose request failed is ignored. A successful one is
                                // shown as a dialog, or only as text when the setting that cancels
                                // the scan pop-up is on.
                                if (msgHsWebInfo.success) {
                                    AppLocalScanSMsg appLocalScanSMsg = (AppLocalScanSMsg) msgHsWebInfo.wsData.LISTWSDATA.get(0);
                                    if (!OtherUtil.getIsCancelScanBombBox(getContext())) {
                                        OtherUtil.showWarningMsg(tvShowWarning, appLocalScanSMsg.SMSG, getActivity(), true);
                                    } else {
                                        tvShowWarning.setText(appLocalScanSMsg.SMSG);
                                    }
                                }
                            }
                            // The normal sound plays after the rows and message are shown, then
                            // focus returns to the input.
                            OtherUtil.broadNormalVoice(getContext());
                            if (ishotKey)//是否询问热键
                                etFunction.getText().clear();
                            findFocus();
                        }
                    }

                    @Override
                    public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {

                        synchronized (BARCODE_SCAN_SYN) {

                            // Failures marked not to be shown, such as filtered RFID reads, end
                            // here with no sound or message.
                            if (!hsWebInfo.error.isShow) return;
                            //条码重复,定位之前的条码位置
                            if (againBarcodePositionInCurrentPalletNo != -1) {
                                // A duplicate on the current pallet scrolls the list to the
                                // earlier row; the position is reset so later errors do not
                                // scroll.
                                lvFunction.requestFocusFromTouch();
                                lvFunction.setSelected(true);
                                lvFunction.setSelection(againBarcodePositionInCurrentPalletNo);
                                againBarcodePositionInCurrentPalletNo = -1;
                            }
                            // An error stops the RFID reader so the user sees the warning.
                            // Confirming the warning restarts it from the saved type: 1 starts a
                            // single read with the saved frequency key, 2 starts looping reads and
                            // 0 leaves it stopped.
                            if (isRFIDMode() && getActivity() instanceof FunctionFirstActivity) {
                                ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(false);
                                BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
                            }
                            OtherUtil.broadWarningVoice(vibrator,getContext());
                            OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), false, new WarningDialog.OnDialogClickListener() {
                                @Override
                                public void okClick() {
                                    if (!(getActivity() instanceof FunctionFirstActivity))
                                        return;

                                    // The type is read from preferences at confirm time, so a
                                    // change made while the warning was open is honoured.
                                    int mScanBarcodeType = DMLDBHelper.getData(rfidCommonManager.getScanBarcodeKey(appLocalMenu), getContext(), 0);
                                    if (mScanBarcodeType == 0) return;

                                    ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(true);
                                    switch (mScanBarcodeType) {
                                        case 1:
                                            rfidCommonManager.startRFIDScanBySingle(rfidCommonManager.getFrequencyKey(appLocalMenu));
                                            break;
                                        case 2:
                                            rfidCommonManager.startRFIDScanByMulti();
                                            break;
                                    }
                                }
                            });
                            findFocus();
                        }
                    }
                });

            }
        });
    }

    /**
     * 设置读取rfid信息
     */
    public void readRFIDInfo() {
        // Any exception while checking or building the chooser is printed and the call ends.
        try {
            // RFID is offered only on functionType 1, and only once a pallet is set.
            if (functionType != 1) {
                OtherUtil.showTipsDialog(getActivity(), getString(R.string.rfid_not_support_msg));
                return;
            }
            if (isInputPalletNo) {
                OtherUtil.showTipsDialog(getActivity(), String.format(getString(R.string.rfid_not_read_in_pallet), palletName));
                return;
            }
            // A running read only triggers a tip; the chooser still opens and each choice stops
            // the reader.
            if (getActivity() instanceof FunctionFirstActivity) {//判断当前是否在扫描
                if (((FunctionFirstActivity) getActivity()).isRFIDRunning()) {
                    OtherUtil.showTipsDialog(getActivity(), getString(R.string.change_scan_mode_msg));
                }
            }
            // Each choice saves the scan type under scan_type_prefix_ plus the type code, an
            // underscore and functionType, stops the reader and refreshes the label through
            // showRFIDItemInfo.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.rfid_read_mode)
                    .setItems(R.array.rfid_choose_mode_list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // 裸扫
                                case 0:
                                    // Plain scanning also hides the title button.
                                    scanBarcodeType = 0;
                                    DMLDBHelper.saveData(scanBarcodeType, "scan_type_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getContext());
                                    BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
                                    if (getActivity() instanceof FunctionFirstActivity) {
                                        ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(false);
                                        ((FunctionFirstActivity) getActivity()).btnTitleRight.setVisibility(View.INVISIBLE);
                                    }
                                    showRFIDItemInfo();
                                    break;
                                // 单次
                                case 1:
                                    // Single read asks for a frequency with 30 prefilled; text
                                    // that is not an integer falls back to 30, and the frequency
                                    // is saved under single_rfid_frequency_prefix_ with the same
                                    // suffix.
                                    OtherUtil.showInputDialog(getActivity(), getString(R.string.rfid_frequency_setting_title), "30", new PopInputTextListener() {
                                        @Override
                                        public void setEdit(EditText editText) {
                                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        }

                                        @Override
                                        public void sure(String content) {//是RFID扫码模式
                                            int rfidFrequency;
                                            try {
                                                rfidFrequency = Integer.parseInt(content);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                rfidFrequency = 30;
                                            }
                                            scanBarcodeType = 1;
                                            DMLDBHelper.saveData(rfidFrequency, "single_rfid_frequency_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getContext());
                                            DMLDBHelper.saveData(scanBarcodeType, "scan_type_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getContext());
                                            BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
                                            if (getActivity() instanceof FunctionFirstActivity) {
                                                ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(false);
                                            }
                                            showRFIDItemInfo();
                                        }
                                    });
                                    break;
                                // 循环
                                case 2:
                                    // Looping read saves type 2; like single read it leaves the
                                    // title button as it is.
                                    scanBarcodeType = 2;
                                    DMLDBHelper.saveData(scanBarcodeType, "scan_type_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getContext());
                                    BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
                                    if (getActivity() instanceof FunctionFirstActivity) {
                                        ((FunctionFirstActivity) getActivity()).setRFIDRunningStatus(false);
                                    }
                                    showRFIDItemInfo();
                                    break;
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示rfid设置信息
    private void showRFIDItemInfo() {
        // Only the first screen has the label list; index 2 of its dataDoneList gets the scan mode
        // text, read back from the saved type and frequency, with 30 as the frequency default and
        // the plain-scan text for unknown types.
        if (!(getActivity() instanceof FunctionFirstActivity)) return;
        FunctionFirstActivity mActivity = (FunctionFirstActivity) getActivity();
        // 获取当前扫描类型
        int mScanBarcodeType = DMLDBHelper.getData(rfidCommonManager.getScanBarcodeKey(appLocalMenu), mActivity, 0);
        //显示当前扫码方式
        int mFrequency = DMLDBHelper.getData(rfidCommonManager.getFrequencyKey(appLocalMenu), mActivity, 30);
        switch (mScanBarcodeType) {
            case 0:
                mActivity.dataDoneList.set(2, getString(R.string.scan_mode_scanning_head));
                break;
            case 1:
                mActivity.dataDoneList.set(2, String.format(getString(R.string.scan_mode_single_rfid), mFrequency));
                break;
            case 2:
                mActivity.dataDoneList.set(2, getString(R.string.scan_mode_multi_rfid));
                break;
            default:
                mActivity.dataDoneList.set(2, getString(R.string.scan_mode_scanning_head));
                break;
        }
    }

    /**
     * 接收rfid EventBus事件
     *
     * @param rfidEvent 扫码返回数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRFID(RFIDEvent rfidEvent) {
        // Takes no scan lock on the main thread: scanBarcode's background step takes it, so an RFID
        // read does not wait here while another scan's step holds it.
        try {
            // Reads are dropped unless they target this class, this is the first screen, an RFID
            // type is set and a pallet is current.
            if (rfidEvent.toClass != FunctionFragment.class) return;
            if (functionType != 1) return;
            // 0裸扫,1rfid扫描单次读取,2rfid扫描循环读取
            if (!(scanBarcodeType == 1 || scanBarcodeType == 2)) return;
            if (isInputPalletNo) return; // 输入盘号时不读取


            // Empty reads are ignored.
            String sRFID = (String) rfidEvent.object;
            if (TextUtils.isEmpty(sRFID)) return;
            switch (scanBarcodeType) {
                case 1:
                case 2:
                    // If the RFID display setting equals the second entry of RFID_MODE_ARR, the
                    // hex reading is turned into ASCII before scanning; otherwise the raw text is
                    // scanned. RFID reads skip inputBarcodeOrPallet, so hot keys do not apply to
                    // them.
                    scanBarcode(OtherUtil.getRFIDShowMode(getContext()).equalsIgnoreCase(SettingActivity.RFID_MODE_ARR[1]) ? BarcodeUtils.convertHexToASCII(sRFID) : sRFID);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入条码或者作为或盘号
     * sBarcode 条码
     */
    private void inputBarcodeOrPallet(String sBarcode) {
        // Empty text does nothing.
        if (sBarcode.isEmpty()) return;
        // The second screen needs downloaded check data for this type code before any input,
        // pallet numbers included.
        if (functionType == 2) {//判断检验列表里面是否有数据
            boolean isExitsDownData = false;
            for (AppLocalDownData mDownData : HsData.listDownData) {
                if (mDownData.STYPECODE.equals(appLocalMenu.STYPECODE)) {//判断是否有当前类型的检验数据
                    isExitsDownData = true;
                    break;
                }
            }
            if (!isExitsDownData) {
                OtherUtil.broadWarningVoice(vibrator,getContext());
                OtherUtil.showWarningMsg(tvShowWarning, getString(R.string.not_down_check_barcode), getActivity(), true);
                return;
            }
        }

        // In pallet mode, online input goes to the server through addPalletNo; offline it is added
        // directly with no row limit.
        if (isInputPalletNo) {
            if (isToWeb()) {
                OtherUtil.showLoadDialog(loadDialog);
                addPalletNo(sBarcode);
            } else {
                canScanBarcodeQty = 0;
                inputPalletNo(sBarcode);
            }
            // The count shown is the one before the add completes; inputPalletNo's success
            // callback shows the new count.
            tvFunctionPalletQuantity.setText(allPalletQuantity + "");
        } else {//验证热键是否正确
            // BarcodeUtils.hotKey splits the text into a command index, a hot key and a value.
            // Index 0 is an ordinary barcode; 1 uploads, 2 to 5 run pallet and barcode commands,
            // and 6 to 8 edit the selected row; any other index only clears the input.
            Map<String, Object> map = BarcodeUtils.hotKey(sBarcode);
            inputValue = (String) map.get("inputValue");
            int index = (int) map.get("index");
            hotkey = (String) map.get("hotKey");
            switch (index) {
                case 0:
                    scanBarcode(sBarcode);
                    break;
                case 1://上传数据按钮
                    BarcodeController.getInstance().uploadDataByChoosePerson(appLocalMenu, functionType, (RxFragmentActivity) getActivity(), loadDialog, vibrator, tvShowWarning, this);
                    break;
                case 2://删除条码按钮
                    // Deleting asks here and again inside deleteBarcode, so the user confirms
                    // twice.
                    OtherUtil.showChooseDialog(getActivity(), getString(R.string.confirm_delete_choose_barcode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteBarcode();
                        }
                    });
                    break;
                case 3://删除盘按钮
                    deletePalletNo();
                    break;
                case 4://显示盘按钮
                    showPalletList();
                    break;
                case 5://添加按钮
                    addPalletNoByButton();
                    break;
                case 6:
                    // Cases 6 and 7 pass the text after its first two characters, and case 8 after
                    // its first character; for a seven-character input case 6 passes the last
                    // five.
                    replaceSDIFF1FromInput(sBarcode.substring(2, sBarcode.length()), true);
                    break;
                case 7:
                    replaceSDIFF2FromInput(sBarcode.substring(2, sBarcode.length()), true);
                    break;
                case 8:
                    replaceQTYFromInput(sBarcode.substring(1, sBarcode.length()), true);
                    break;
            }
            // In barcode mode the field is cleared after every command; pallet mode leaves it,
            // since addPalletNo may write the resolved number into it.
            etFunction.getText().clear();
        }
    }

    /**
     * Adds sBarcode as a new pallet of this type code and makes it current: a duplicate is refused
     * at once, otherwise the map steps insert the pallet and record it as this user's current
     * pallet, and success updates memory and the views.
     */
    private void inputPalletNo(String sBarcode) {
        if (sBarcode.isEmpty()) return;
        boolean isState = false;
        //验证当前托盘是否已经存在
        for (int i = 0; i < HsData.listPallets.size(); i++) {
            AppLocalPalletList appLocalPalletList = HsData.listPallets.get(i);
            if (appLocalPalletList.getsPalletsNo().equals(sBarcode) && BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu)) {
                isState = true;
                break;
            }
        }
        // A duplicate plays the warning, keeps pallet entry mode and shows the already-exists
        // message.
        if (isState) {//如果托盘存在 弹出提示信息
            OtherUtil.broadWarningVoice(vibrator,getContext());
            isInputPalletNo = true;//切换到输入托盘状态
            OtherUtil.showWarningMsg(tvShowWarning, getString(R.string.already_exist_this) + palletName, getActivity(), true);
            return;
        }
        Observable observable = NewRxjavaWebUtils.getObservable(FunctionFragment.this, sBarcode);
        NewRxjavaWebUtils.getUIThread(observable
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        return savePalletNoToSQLite(s);
                    }
                })
                .map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        // The current-pallet record is written only when the insert succeeded, and
                        // stores the row limit with it.
                        if (!hsWebInfo.success) return hsWebInfo;
                        //插入数据到currentPalletNo中去
                        DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getContext()),
                                "currentPalletNo",
                                "userNo=? and typeCode=?",
                                new String[]{OtherUtil.getUserNo(getContext()),
                                        appLocalMenu.STYPECODE},
                                new String[]{"palletNo",
                                        "userNo",
                                        "typeCode","sCanScanBarcodeQty"},
                                new String[]{sBarcode,
                                        OtherUtil.getUserNo(getContext()),
                                        appLocalMenu.STYPECODE,
                                        canScanBarcodeQty+""});
                        return hsWebInfo;
                    }
                })
        , getContext(), loadDialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                //更新显示
                AppLocalPalletList appLocalPalletList = (AppLocalPalletList) hsWebInfo.object;
                // The new pallet joins HsData and becomes current; its totals start at zero and
                // the field switches to barcode input.
                HsData.listPallets.add(appLocalPalletList);
                palletNo = appLocalPalletList.getsPalletsNo();
                currentAllBarcodeNumbers = 0;
                currentAllBarcodeQuantity = 0;
                currentAllDiff1 = 0;
                currentAllDiff2 = 0;
                etFunction.setText("");
                isInputPalletNo = false;
                tvFunction.setText(getString(R.string.barcode));//底部第一行切换到条码
                etFunction.setHint(getString(R.string.please_input) + getString(R.string.barcode));
                tvFunctionPalletNo.setText(palletNo);
                // The pallet count is recounted from HsData rather than incremented.
                allPalletQuantity = 0;
                for (int i = 0; i < HsData.listPallets.size(); i++) {
                    AppLocalPalletList appLocalPalletList1 = HsData.listPallets.get(i);
                    if (BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList1, appLocalMenu)) allPalletQuantity++;
                }
                tvFunctionPalletQuantity.setText(String.valueOf(allPalletQuantity));
                tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);

                tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
                tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
                tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
                tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
                tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                // Failure uses the not-added sound rather than the warning sound.
                OtherUtil.showWarningMsg(tvShowWarning, hsWebInfo.error.error, getActivity(), true);
                OtherUtil.broadNoAddToListVoice(vibrator,getContext());
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter and the D-pad center key submit the input. F1, F2 and # are passed to the activity
        // as F1OrF2.
        switch (v.getId()) {
            case R.id.etFunction:
                // Enter or D-pad center on key-up returns focus to the input; F1 or F2 on key-up
                // is forwarded to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        findFocus();
                    }
                    if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F2) {
                        toActivityEvent(Constant.FunctionFragmentConstant.F1OrF2, keyCode);
                    }
                }
                //热键
                if (keyCode == KeyEvent.KEYCODE_POUND && event.getAction() == KeyEvent.ACTION_UP) {
                    // The pound key sets the hot-key flag read by the scan success callback and
                    // forwards the key to the activity.
                    findFocus();
                    ishotKey = true;
                    toActivityEvent(Constant.FunctionFragmentConstant.F1OrF2, keyCode);
                }
                // Enter and D-pad center reach this block on both key-down and key-up.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Without window focus, typed text is discarded and nothing is submitted.
                    if (!etFunction.hasWindowFocus()) {
                        if (!etFunction.getText().toString().trim().isEmpty()) {
                            etFunction.setText("");
                        }
                        return false;
                    }
                    //条码去空格
                    String sBarcode = etFunction.getText().toString().trim();
                    if (sBarcode.isEmpty()) return false;
                    //判断是否允许乱码,默认不允许乱码,只有设置为允许乱码,才能添加乱码
                    if (!OtherUtil.getIsAllowAddIfGarbled(getContext())) {
                        // Unless garbled input is allowed, text that OtherUtil flags as garbled is
                        // rejected with a warning and cleared.
                        if (OtherUtil.containsGarbled(sBarcode)) {
                            OtherUtil.broadWarningVoice(vibrator,getContext());
                            OtherUtil.showWarningMsg(tvShowWarning, getString(R.string.scan_garbled_msg), getActivity(), true);
                            etFunction.getText().clear();
                            findFocus();
                            return false;
                        }
                    }
                    // Submission happens only on key-down: the key-up of the same press returns
                    // here after the checks, so one press of Enter submits once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                    findFocus();
                    // Focus is set before dispatch so the field is ready for the next entry while
                    // the request runs.
                    inputBarcodeOrPallet(sBarcode);
                }
        }
        // Returning false lets the view handle the key as usual.
        return false;
    }

    /**
     * 保存盘
     * 将typeCode和盘号保存入库
     *
     * @param str 盘号
     */
    private HsWebInfo savePalletNoToSQLite(String str) {
        // Builds the pallet record with the current time as both start and last scan time and the
        // current row limit; an insert result of -1 becomes an add-failure result, otherwise the
        // record is returned in object.
        HsWebInfo hsWebInfo = new HsWebInfo();
        long insertResult = 0;
        String sDateTime = TimeUtil.getCurrentTime();
        //将输入完接下里的盘加入list和数据库去
        AppLocalPalletList appLocalPalletList = new AppLocalPalletList();
        appLocalPalletList.setsTypeCode(appLocalMenu.STYPECODE);
        appLocalPalletList.setsPalletsNo(str);
        appLocalPalletList.settLastScanTime(sDateTime);
        appLocalPalletList.settStartDate(sDateTime);
        appLocalPalletList.setsCanScanBarcodeQty(String.valueOf(canScanBarcodeQty));
        insertResult = DMLDBHelper.insertToAppLocalPalletList(OtherUtil.getDb(getContext()), null, appLocalPalletList, getContext());
        if (insertResult == -1) {
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.add) + palletName + getString(R.string.failure) + "！";
            return hsWebInfo;
        }
        hsWebInfo.object = appLocalPalletList;
        return hsWebInfo;
    }

    /**
     * 根据扫描条码获取网络的数据
     *
     * @param sBarcode 条码
     */
    private HsWebInfo getInfoByScanBarcode(String sBarcode) {
        // Decides how a scanned barcode is handled; first it looks up the first stored row of this
        // barcode in this type code, on any pallet.
        boolean isState = false;
        AppLocalScanData appLocalScanData = null;
        for (AppLocalScanData mlocalScanData : HsData.listScanData) {
            if (mlocalScanData.sBarcode.equals(sBarcode) && BarcodeController.getInstance().isTypeCodeByScanData(mlocalScanData, appLocalMenu)) {
                isState = true;
                appLocalScanData = mlocalScanData;
                break;
            }
        }
        if (isState) {
            // In count mode a repeat on the current pallet is counted up through the server, while
            // one on another pallet fails with the exists message naming that pallet.
            if (isCountMode) {
                if (appLocalScanData.sPalletsNo.equals(palletNo)) {
                    return scanDataByCountMode(true, appLocalScanData.sBarcode);
                } else {
                    HsWebInfo hsWebInfo = new HsWebInfo();
                    hsWebInfo.success = false;
                    hsWebInfo.error.error = getString(R.string.barcode) + appLocalScanData.sBarcode + getString(R.string.in) + palletName + appLocalScanData.sPalletsNo + getString(R.string.exist);
                    return hsWebInfo;
                }
            }
            // Outside count mode any repeat fails. The loop keeps the last matching row of the
            // current list, which error scrolls to; a repeat from another pallet leaves -1 and
            // nothing scrolls.
            againBarcodePositionInCurrentPalletNo = -1;//在当前盘号中重复的条码,在这个界面显示时,选中滚动到条码的位置
            for (int i = 0; i < listBarcodeContent.size(); i++) {
                if (OtherUtil.getBarcodeFromContent(listBarcodeContent.get(i), getContext()).equals(sBarcode)) {
                    againBarcodePositionInCurrentPalletNo = i;
                }
            }
            HsWebInfo hsWebInfo = new HsWebInfo();
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.barcode) + appLocalScanData.sBarcode + getString(R.string.in) + palletName + appLocalScanData.sPalletsNo + getString(R.string.exist);
            return hsWebInfo;
        }

        // A new barcode takes the count-mode path, then the path of functionType 1 or 2; other
        // values return an empty result with no rows.
        if (isCountMode) return scanDataByCountMode(false, sBarcode);
        if (functionType == 1) {//第一个功能界面
            return scanDataByFunctionFirst(sBarcode);
        } else if (functionType == 2) {//第二个界面的操作
            return scanDataByFunctionSecond(sBarcode);
        }
        return new HsWebInfo();
    }

    /**
     * 第一个界面扫码逻辑,在网络中或者本地中,
     *
     * @param sBarcode 条码
     */
    private HsWebInfo scanDataByFunctionFirst(String sBarcode) {
        // Online the server decides quantity and message; offline the row is built locally with no
        // message.
        if (isToWeb()) {
            return scanToWeb(sBarcode);
        } else {
            return scanNoToWeb(sBarcode, null);
        }
    }

    /**
     * 第二个界面扫码
     *
     * @param sBarcode 条码
     */
    private HsWebInfo scanDataByFunctionSecond(String sBarcode) {
        HsWebInfo hsWebInfo = new HsWebInfo();
        // The second screen accepts only barcodes from the downloaded check list; with no download
        // at all the scan fails.
        if (HsData.listDownData.isEmpty()) {//下载数据为空
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.not_down_check_barcode);
            return hsWebInfo;
        }
        boolean isCheck = false;
        AppLocalDownData downData = null;
        int index = -1;
        // A match needs both barcode and type code; without one the scan fails with the
        // not-in-verification message.
        for (int i = 0; i < HsData.listDownData.size(); i++) {
            downData = HsData.listDownData.get(i);
            if (sBarcode.equals(downData.SBARCODE) && downData.STYPECODE.equals(appLocalMenu.STYPECODE)) {
                isCheck = true;
                index = i;
                break;
            }
        }
        if (isCheck) {//检验
            String sDiff1 = "", sDiff2 = "";
            // Diffs come from againLastBarcodeInfo and must be non-empty when SREMARK marks them
            // as required.
            String[] againLastBarcode = againLastBarcodeInfo();
            sDiff1 = againLastBarcode[0];
            sDiff2 = againLastBarcode[1];


            if(sDiff1.isEmpty() && OtherUtil.bMustInputDiff1(appLocalMenu.SREMARK)){
                hsWebInfo.success = false;
                hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff1Name();
                return hsWebInfo;
            }

            if(sDiff2.isEmpty() && OtherUtil.bMustInputDiff2(appLocalMenu.SREMARK)){
                hsWebInfo.success = false;
                hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff2Name();
                return hsWebInfo;
            }


            //数据库更新检验表
            ContentValues values = new ContentValues();
            // The download row is marked checked with a count one above HsData.checkedCount and
            // the current pallet; the in-memory counter is raised only after the update succeeds,
            // so with a counter of 4 both end at 5.
            values.put("bChecked", 1);
            values.put("iCheckedCount", HsData.checkedCount + 1);
            values.put("sPalletsNo", palletNo);
            int update = DMLDBHelper.updateAppLocalDownData(OtherUtil.getDb(getContext()), values, "sBarcode=? and sTypeCode=? and userNo=?", new String[]{sBarcode, appLocalMenu.STYPECODE, OtherUtil.getUserNo(getContext())});
            if (update <= 0) {
                hsWebInfo.success = false;
                hsWebInfo.error.error = getString(R.string.update_show_error);
                return hsWebInfo;
            }
            //更新list里面数据
            downData.BCHECKED = "1";//已检验为1
            HsData.checkedCount++;
            downData.ICHECKEDCOUNT = HsData.checkedCount + "";
            downData.SPALLETSNO = palletNo;
            HsData.listDownData.set(index, downData);
            // The quantity comes from the download row and the message is empty; the row's source
            // ids are parsed with Integer.valueOf and go into the new scan row.
            AppLocalSubScanData appLocalSubScanData = new AppLocalScanData();
            appLocalSubScanData.NQTY = downData.NQTY;
            appLocalSubScanData.SMSG = "";

            AppLocalScanData mScanData = DMLDBHelper.getScanData(Integer.valueOf(downData.ISOURCETYPEID), Integer.valueOf(downData.ISOURCEID), Integer.valueOf(downData.ISOURCEBILLID), downData.SSOURCEBILLNO, appLocalMenu.STYPECODE, sDiff1, sDiff2, palletNo, TimeUtil.getCurrentTime(), sBarcode, appLocalSubScanData);
            // No message is passed, so scanDataShowWindow fetches one only when online.
            return scanDataShowWindow(sBarcode, mScanData, null);

        } else {//没有检验
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.no_barcode_in_verification);
            return hsWebInfo;
        }
    }

    /**
     * 扫码,验证在线网络
     */
    private HsWebInfo scanToWeb(String sBarcode) {
        // An empty palletNo falls back to the pallet number shown on screen.
        palletNo = palletNo.isEmpty() ? tvFunctionPalletNo.getText().toString() : palletNo;
        // The procedure's parameter list is checked so iCompanyId is sent only when the procedure
        // declares it, matched here in any letter case.
        List<ProcedureParam> list = OtherUtil.getProcedureBySql("spappBarCodeScanGetQtyAndMsg", getContext());
        StringBuilder parameter = new StringBuilder();
        parameter.append("sTypeCode=" + appLocalMenu.STYPECODE);
        parameter.append(",sBarCode=" + sBarcode);
        parameter.append(",bShowBarcodeWarning=" + appLocalMenu.BSHOWBARCODEWARNING);
        parameter.append(",sPalletNo=" + palletNo);
        parameter.append(",sUserNo=" + OtherUtil.getUserNo(getContext()));
        for (ProcedureParam mParam : list) {
            if (mParam.NAME.equalsIgnoreCase("icompanyid")) {//获取 公司Id
                parameter.append(",iCompanyId=" + OtherUtil.getCompanyId(getContext()));
            }
        }
        HsWebInfo hsWebInfo = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeScanGetQtyAndMsg", parameter.toString(), AppLocalSubScanData.class.getName(), false, true, getString(R.string.not_get_data_msg));
        // A reply whose body equals the no-data string is treated as offline: the row is built
        // locally and carries the no-data message.
        if (!hsWebInfo.success && hsWebInfo.json.equalsIgnoreCase(getString(R.string.not_get_data))) {
            AppLocalScanSMsg mScanSMsg = new AppLocalScanSMsg();
            mScanSMsg.SMSG = getString(R.string.not_get_data_msg);
            return scanNoToWeb(sBarcode, mScanSMsg);
        }
        if (!hsWebInfo.success) return hsWebInfo;
        // One reply row goes through the single-row path; several go through the many-row path.
        if (hsWebInfo.wsData.LISTWSDATA.size() == 1) {//显示单条数据
            return scanBarcodeToWebOld((AppLocalSubScanData) hsWebInfo.wsData.LISTWSDATA.get(0), sBarcode);
        } else {//显示多条条码
            return scanBarcodeToWebAddMany(hsWebInfo.wsData.LISTWSDATA);
        }
    }

    /**
     * 单条数据扫码逻辑
     *
     * @param scanData 扫码返回的数据
     * @param sBarcode 条码
     */
    private HsWebInfo scanBarcodeToWebOld(AppLocalSubScanData scanData, String sBarcode) {
        // An NQTY that does not parse leaves the quantity at 0.
        double nQty = 0;
        try {
            nQty = Double.parseDouble(scanData.NQTY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HsWebInfo hsWebInfo = new HsWebInfo();
        // A quantity of exactly -100 with the add-pallet-after-scan setting on ends here with the
        // flag set and the scanned text, which success handles as a pallet number.
        if (nQty == -100 && OtherUtil.getIsAddPalletAfterScanDirectly(getContext())) {
            hsWebInfo.success = true;
            hsWebInfo.flag = true;
            hsWebInfo.object = sBarcode;
            return hsWebInfo;
        }
        // A missing or empty BADDTOLIST means add; otherwise only true in any letter case adds,
        // and a refusal fails with the server's SMSG.
        boolean isAdd = null == scanData.BADDTOLIST || scanData.BADDTOLIST.isEmpty() || Boolean.valueOf(scanData.BADDTOLIST.toLowerCase());//BADDTOLIST 是否添加到列表

        if (!isAdd) {//不允许添加消息提示
            hsWebInfo.success = false;
            hsWebInfo.error.error = scanData.SMSG;
            return hsWebInfo;
        }


        // An empty SBARCODE takes SNEWBARCODE; if both are empty the scanned text is kept.
        if (scanData.SBARCODE.isEmpty()) {
            scanData.SBARCODE = scanData.SNEWBARCODE;//SNEWBARCODE 新条码替换扫码条码
        }
        sBarcode = scanData.SBARCODE.isEmpty() ? sBarcode : scanData.SBARCODE;

        String sDiff1 = "", sDiff2 = "";

        //判断是否存在上一条条码,是否使用上一条条码
        String[] againLastBarcode = againLastBarcodeInfo();
        sDiff1 = againLastBarcode[0];
        sDiff2 = againLastBarcode[1];


        // Required diffs are checked against the remembered and default values only. With the
        // setting on, non-empty server diffs then replace them, so a server diff does not count
        // toward a required one.
        if (sDiff1.isEmpty() && OtherUtil.bMustInputDiff1(appLocalMenu.SREMARK)) {
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff1Name();
            return hsWebInfo;
        }

        if (sDiff2.isEmpty() && OtherUtil.bMustInputDiff2(appLocalMenu.SREMARK)) {
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff2Name();
            return hsWebInfo;
        }

        if (OtherUtil.getAddModeOneSDiff(getContext())) {//检验是否使用接口中返回的diff
            if (!scanData.SDIFF2.isEmpty()) {
                sDiff2 = scanData.SDIFF2;
            }
            if (!scanData.SDIFF1.isEmpty()) {
                sDiff1 = scanData.SDIFF1;
            }
        }

        // Source ids are 0 and the bill number empty, since this path has no download row.
        AppLocalScanData mScanData = DMLDBHelper.getScanData(
                0, 0, 0,
                "", appLocalMenu.STYPECODE,
                sDiff1, sDiff2,
                palletNo, TimeUtil.getCurrentTime(),
                sBarcode, scanData);
        // The server message travels with the row and is stored with it.
        AppLocalScanSMsg mAppLocalScanSMsg = new AppLocalScanSMsg();
        mAppLocalScanSMsg.SMSG = scanData.SMSG;
        return scanDataShowWindow(sBarcode, mScanData, mAppLocalScanSMsg);
    }

    /**
     * 扫描条码添加多条数据(多个值赋给一个条码去检验)
     *
     * @param datas 扫码返回的数据
     */
    private HsWebInfo scanBarcodeToWebAddMany(List<WsEntity> datas) {
        // Builds rows for each reply entry that has a barcode and BADDTOLIST true, skipping
        // barcodes already stored in this type code.
        List<AppLocalScanData> mAppLocalScanDataList = new ArrayList<>();
        HsWebInfo hsWebInfo = new HsWebInfo();
        for (int i = 0; i < datas.size(); i++) {
            AppLocalSubScanData appLocalSubScanData = (AppLocalSubScanData) datas.get(i);
            if (appLocalSubScanData.SBARCODE.isEmpty()) {
                appLocalSubScanData.SBARCODE = appLocalSubScanData.SNEWBARCODE;
            }
            // Unlike the single-row path, a missing BADDTOLIST here means do not add, since
            // Boolean.valueOf reads null as false.
            if (!appLocalSubScanData.SBARCODE.isEmpty() && Boolean.valueOf(appLocalSubScanData.BADDTOLIST)) {//判断是否应该添加到List中

                boolean isExits = false;
                for (int k = 0; k < HsData.listScanData.size(); k++) {
                    AppLocalScanData mListScanData = HsData.listScanData.get(k);
                    if (mListScanData.sBarcode.equals(appLocalSubScanData.SBARCODE) && BarcodeController.getInstance().isTypeCodeByScanData(mListScanData, appLocalMenu)) {
                        isExits = true;
                        break;
                    }
                }
                if (!isExits) {
                    String sDiff1 = "", sDiff2 = "";
                    String sBarcode = appLocalSubScanData.SBARCODE;
                    // Each new row takes the current remembered or default diffs, replaced by
                    // non-empty server diffs when that setting is on; required diffs are not
                    // checked on this path.
                    String[] againLastBarcode = againLastBarcodeInfo();
                    sDiff1 = againLastBarcode[0];
                    sDiff2 = againLastBarcode[1];
                    if (OtherUtil.getAddModeOneSDiff(getContext())) {//检验是否使用接口中返回的diff
                        if (!appLocalSubScanData.SDIFF2.isEmpty()) {
                            sDiff2 = appLocalSubScanData.SDIFF2;
                        }
                        if (!appLocalSubScanData.SDIFF1.isEmpty()) {
                            sDiff1 = appLocalSubScanData.SDIFF1;
                        }
                    }
                    AppLocalScanData mScanData = DMLDBHelper.getScanData(
                            0, 0, 0,
                            "", appLocalMenu.STYPECODE,
                            sDiff1, sDiff2,
                            palletNo, TimeUtil.getCurrentTime(),
                            sBarcode, appLocalSubScanData);

                    AppLocalScanSMsg mAppLocalScanSMsg = new AppLocalScanSMsg();
                    mAppLocalScanSMsg.SMSG = appLocalSubScanData.SMSG;
                    // Each row is stored on its own; the result kept is the one of the last stored
                    // row.
                    hsWebInfo = scanDataShowWindow(sBarcode, mScanData, mAppLocalScanSMsg);
                    mAppLocalScanDataList.add(mScanData);
                }
            }
        }
        // The result's object becomes a map holding only the row list, so per-row messages are not
        // passed on to success; with no stored rows the result is a new HsWebInfo with an empty
        // list.
        Map<String, Object> map = new HashMap<>();
        map.put("scanData", mAppLocalScanDataList);
        hsWebInfo.object = map;
        return hsWebInfo;
    }

    /**
     * 处理没有上网的逻辑, 形成本地数据库格式
     *
     * @param sBarcode 条码
     * @param appLocalScanSMsg 提示信息
     */
    private HsWebInfo scanNoToWeb(String sBarcode, AppLocalScanSMsg appLocalScanSMsg) {
        // Builds a row without the server: quantity 0.0 and an empty message unless the text
        // carries them.
        HsWebInfo hsWebInfo = new HsWebInfo();
        String sDiff1 = "", sDiff2 = "";

        AppLocalSubScanData appLocalSubScanData = new AppLocalScanData();
        appLocalSubScanData.NQTY = "0.0";
        appLocalSubScanData.SMSG = "" ;

        String[] againLastBarcode = againLastBarcodeInfo();
        sDiff1 = againLastBarcode[0];
        sDiff2 = againLastBarcode[1];
        // Required diffs are checked before the text is split, so diffs typed into it do not count
        // toward them.
        if(sDiff1.isEmpty() && OtherUtil.bMustInputDiff1(appLocalMenu.SREMARK)){
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff1Name();
            return hsWebInfo;
        }

        if(sDiff2.isEmpty() && OtherUtil.bMustInputDiff2(appLocalMenu.SREMARK)){
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.b_must_input) + OtherUtil.getWebDiff2Name();
            return hsWebInfo;
        }

        //未联网,使用|来区分条码,数量,Diff1,Diff2
        if (sBarcode.contains("|")) {
            // Text with a bar splits into barcode, quantity, Diff1 and Diff2. A1|3|red|x gives A1
            // with 3.0, red and x; A1|3|red keeps the earlier Diff2; a quantity that is not a
            // number leaves 0.0.
            String[] split = sBarcode.split("\\|");
            String sFirst = split[0];
            try {
                appLocalSubScanData.NQTY = Double.parseDouble(split[1]) + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                sDiff1 = split[2];
                sDiff2 = split[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
            sBarcode = sFirst;
        }
        // The row gets zero source ids and the possibly shortened barcode, and is stored through
        // the same path as online scans.
        AppLocalScanData mScanData = DMLDBHelper.getScanData(
                0, 0, 0,
                "", appLocalMenu.STYPECODE,
                sDiff1, sDiff2,
                palletNo, TimeUtil.getCurrentTime(),
                sBarcode, appLocalSubScanData);
        return scanDataShowWindow(sBarcode, mScanData, appLocalScanSMsg);
    }

    /**
     * 图层显示到布局上面去
     *
     * @param sBarcode 条码
     * @param mScanData 条码对象
     * @param appLocalScanSMsg 消息提示
     */
    private HsWebInfo scanDataShowWindow(String sBarcode, AppLocalScanData mScanData, AppLocalScanSMsg appLocalScanSMsg) {
        // Stores one row and reports it; the pallet's last scan time is updated first, even if the
        // insert then fails.
        HsWebInfo hsWebInfo = new HsWebInfo();
        Map<String, Object> map = new HashMap<>();
        //更新盘内最后一次扫描时间
        ContentValues values = new ContentValues();
        values.put("tLastScanTime", TimeUtil.getCurrentTime());
        DMLDBHelper.updateAppLocalPalletList(OtherUtil.getDb(getContext()), values, "sPalletsNo=? and sTypeCode=? and userNo=?", new String[]{palletNo, appLocalMenu.STYPECODE, OtherUtil.getUserNo(getContext())});

        //添加数据到本地
        long insertResult = -1;
        // An insert result of -2 means the barcode is already stored and fails with the exists
        // message; any other negative result is a save error.
        insertResult = DMLDBHelper.insertToAppLocalScanData(OtherUtil.getDb(getContext()), null, mScanData, getContext());

        if (insertResult == -2) {//智能扫描 对重复条码进行过滤
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.exists_barcode);
            return hsWebInfo;
        } else if (insertResult < 0) { //数据存储出错啦
            hsWebInfo.success = false;
            hsWebInfo.error.error = getString(R.string.save_show_error);
            return hsWebInfo;
        } else {//数据添加 更新 插入成功
            // Totals grow only for a row of the current pallet and type code; a row of another
            // pallet is still stored and added to HsData.
            if (mScanData.sPalletsNo.equals(palletNo) && mScanData.sTypeCode.equals(appLocalMenu.STYPECODE)) {//如果扫码的托盘,属于当前托盘的
                HsData.allBarcodeQuantity += mScanData.nQty;
                currentAllBarcodeQuantity += mScanData.nQty;
                try {
                    currentAllDiff1 += Double.parseDouble(mScanData.nDiff1);
                    HsData.allDiff1Quantity += Double.parseDouble(mScanData.nDiff1);
                } catch (Exception e) {
                }
                try {
                    currentAllDiff2 += Double.parseDouble(mScanData.nDiff2);
                    HsData.allDiff2Quantity += Double.parseDouble(mScanData.nDiff2);
                } catch (Exception e) {
                }
                currentAllBarcodeNumbers++;
                HsData.allBarcodesNumbers++;
            }
            //将数据添加到 条码列表中
            HsData.listScanData.add(mScanData);
            // The result map holds the row in a one-item list under scanData.
            List<AppLocalScanData> appLocalScanDataList = new ArrayList<>();
            appLocalScanDataList.add(mScanData);
            map.put("scanData", appLocalScanDataList);
            // A given message is wrapped in a new HsWebInfo and saved on the row; without one,
            // online scans fetch the message through getMsg, and offline scans carry none.
            if (null != appLocalScanSMsg) {//是否有消息提示,将映射到对象中
                HsWebInfo mHsWebInfo = new HsWebInfo();
                mHsWebInfo.wsData = new WsData();
                mHsWebInfo.wsData.LISTWSDATA.add(appLocalScanSMsg);
                mScanData.sMsg = appLocalScanSMsg.SMSG;
                //更新List中的扫码信息
                DMLDBHelper.updateFunctionOneBarcodeMsg(getContext(), mScanData);
                map.put("msgInfo", mHsWebInfo);
            } else if (isToWeb()) {
                map.put("msgInfo", getMsg(sBarcode, false));
            }
            hsWebInfo.object = map;
        }
        return hsWebInfo;
    }

    /**
     * 在当前盘号中扫码显示添加条码,条数
     *
     * @param mScanData 显示的条码对象
     */
    private void showScanDataInCurrent(AppLocalScanData mScanData) {
        //更新扫码显示布局,数据库已经更新过了
        if(!TextUtils.isEmpty(mScanData.sBarcode)){
            // Each shown barcode joins the RFID set, so later RFID reads of it are skipped in
            // scanBarcode.
            rfidSet.add(mScanData.sBarcode);
        }
        // In count mode a barcode already listed only has its quantity raised by one, read from
        // the third field from the end and written to field 1, so 2.0 becomes 3.0. A new barcode
        // is inserted at the top.
        if (isCountMode) {
            int index = -1;
            for (int i = 0; i < listBarcodeContent.size(); i++) {
                if (OtherUtil.getBarcodeFromContent(listBarcodeContent.get(i), getContext()).equals(mScanData.sBarcode)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {//计数条码存在的布局更新
                String[] split = listBarcodeContent.get(index).split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
                double qty = Double.valueOf(split[split.length - 3]) + 1;
                split[1] = qty + "";
                StringBuilder mStringBuilder = new StringBuilder();
                for (int i = 0; i < split.length; i++) {
                    mStringBuilder.append(split[i]);
                    if (i != split.length - 1) {
                        mStringBuilder.append(DMLDBHelper.getData("barcodeQtySplit", getContext()) + ":");
                    }
                }
                listBarcodeContent.set(index, mStringBuilder.toString());
                // The record in scanBarcodeList gets the same count; storage and HsData were
                // updated in existScanByCountMode.
                scanBarcodeList.get(index).nQty = qty;
            } else {
                //布局添加条码
                if (null == mScanData.nDiff1 || mScanData.nDiff1.isEmpty()) {
                    mScanData.nDiff1 = " ";
                }
                if (null == mScanData.nDiff2 || mScanData.nDiff2.isEmpty()) {
                    mScanData.nDiff2 = " ";
                }
                listBarcodeContent.add(0,mScanData.sBarcode + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nQty + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nDiff1 + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nDiff2);
                isSelectedList.add(0,false);
                scanBarcodeList.add(0,mScanData);
            }
        } else {
            // 第二个界面没有数据时不显示
            if (functionType == 2 && mScanData == null) {
            } else {
                //布局添加条码
                if (null == mScanData.nDiff1 || mScanData.nDiff1.isEmpty()) {
                    // Outside count mode every row is added at the top with empty diffs as spaces,
                    // as in initFragment.
                    mScanData.nDiff1 = " ";
                }
                if (null == mScanData.nDiff2 || mScanData.nDiff2.isEmpty()) {
                    mScanData.nDiff2 = " ";
                }
                listBarcodeContent.add(0,mScanData.sBarcode + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nQty + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nDiff1 + DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":"
                        + mScanData.nDiff2);
                isSelectedList.add(0,false);
                scanBarcodeList.add(0,mScanData);
            }
        }
        // All totals are redrawn from the fields updated during storage.
        adapter.notifyDataSetChanged();
        tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
        tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
        tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
        tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
        tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
        tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
        // With the auto-dialog setting on, every shown scan opens the edit dialog for row 0, the
        // newest.
        if (OtherUtil.getBeforeScanBarcodeAutoAlertDialog(getContext())) {
            showInputTextDialog(0);
        }
    }

    /**
     * 显示输入框,对条码编辑
     *
     * @param index listView下标
     */
    private void showInputTextDialog(final int index) {
        // The row is selected first, clearing other selections, so the replace methods called from
        // the dialog act on it.
        adapter.setIndex(index);
        if (!isSelectedList.get(index)) {
            for (int i = 0; i < isSelectedList.size(); i++) {
                isSelectedList.set(i, false);
            }
            isSelectedList.set(index, true);
            loseFocus();
        }
        adapter.notifyDataSetChanged();
        String str = listBarcodeContent.get(index);
        // The row text splits into barcode, quantity, Diff1 and Diff2; the quantity goes through
        // OtherUtil.removeZero and is compared in that form.
        String[] split = str.split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
        final String barcode = split[0];
        final String nQty = OtherUtil.removeZero(split[1]);
        final String mDiff1 = split[2];
        final String mDiff2 = split[3];
        // Only changed fields are sent, each as its own request. Type 0 compares again after an
        // empty field is replaced, type 1 does not: clearing a Diff1 of a single space sends
        // nothing in type 0, because the replacement space equals the old value, but sends a space
        // in type 1. An empty quantity becomes 0.0.
        switch (iInputQtyDiff1DialogType) {
            case 0:
                inputQtyDiff1Dialog = OtherUtil.showInputQtyDiff1Diff2Dialog(inputQtyDiff1Dialog, getContext(), barcode, nQty, mDiff1,mDiff2, appLocalMenu.STYPECODE, new PopInputQtyDiff1Diff2Listener() {
                    @Override
                    public void inputQtyDiff1Diff2(String qty, String diff1,String diff2) {
                        if (qty.equals(nQty)) {////修改前后数量是否一样
                        } else {
                            if (qty.isEmpty()) {
                                qty = "0.0";
                            }
                            if (!qty.equals(nQty)) {
                                replaceQTYFromInput(qty, false);
                            }
                        }
                        if (diff1.equals(mDiff1)) {////修改前后Diff1是否一样
                        } else {
                            if (diff1.isEmpty()) {
                                diff1 = " ";
                            }
                            if (!diff1.equals(mDiff1)) {
                                replaceSDIFF1FromInput(diff1, false);
                            }
                        }
                        if (diff2.equals(mDiff2)) {////修改前后diff2是否一样
                        } else {
                            if (diff2.isEmpty()) {
                                diff2 = " ";
                            }
                            if (!diff2.equals(mDiff2)) {
                                replaceSDIFF2FromInput(diff2, false);
                            }
                        }
                    }
                });
                break;
            case 1:
                inputQtyDiff1Dialog = OtherUtil.showInputQtyDiff1Diff2DialogModel1(inputQtyDiff1Dialog, getContext(), barcode, nQty, mDiff1, mDiff2, appLocalMenu.STYPECODE, new PopInputQtyDiff1Diff2Listener() {
                    @Override
                    public void inputQtyDiff1Diff2(String qty, String diff1,String diff2) {
                        if (!qty.equals(nQty)) {
                            if (qty.isEmpty()) {
                                qty = "0.0";
                            }
                            replaceQTYFromInput(qty, false);
                        }
                        if (!diff1.equals(mDiff1)) {
                            if (diff1.isEmpty()) {
                                diff1 = " ";
                            }
                            replaceSDIFF1FromInput(diff1, false);
                        }
                        if (!diff2.equals(mDiff2)) {
                            if (diff2.isEmpty()) {
                                diff2 = " ";
                            }
                            replaceSDIFF2FromInput(diff2, false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Returns the screen to pallet entry: rows, current and global totals and the pallet number
     * are reset, the RFID set is emptied and the bill line is refreshed. In hidden mode the
     * automatic pallet is created again at once.
     */
    public void clear() {
        listBarcodeContent.clear();
        scanBarcodeList.clear();
        isSelectedList.clear();
        currentAllBarcodeNumbers = 0;
        currentAllBarcodeQuantity = 0;
        currentAllDiff1 = 0;
        currentAllDiff2 = 0;
        // Emptying palletNo before inputPalletNo runs means the hidden pallet becomes current
        // again.
        palletNo = "";
        HsData.allBarcodeQuantity = 0;
        HsData.allDiff1Quantity = 0;
        HsData.allDiff2Quantity = 0;
        HsData.allBarcodesNumbers = 0;
        tvFunctionPalletNo.setText(palletNo);
        tvFunctionPalletData.setText(OtherUtil.saveXDot(decimalQty, currentAllBarcodeQuantity) + "/" + currentAllBarcodeNumbers);
        tvFunctionAllPalletData.setText(OtherUtil.saveXDot(decimalQty, HsData.allBarcodeQuantity) + "/" + HsData.allBarcodesNumbers);
        tvSumDiff1.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff1) + "/");
        tvAllDiff1.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff1Quantity) + "/");
        tvSumDiff2.setText(OtherUtil.saveXDot(decimalQty, currentAllDiff2) + "/");
        tvAllDiff2.setText(OtherUtil.saveXDot(decimalQty, HsData.allDiff2Quantity) + "/");
        tvFunctionPalletQuantity.setText("0");
        tvFunction.setText(palletName);
        etFunction.setHint(getString(R.string.please_input) + palletName);
        isInputPalletNo = true;
        updateShowBillNo();
        if (isInputPalletNo) {
            if (appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
                inputPalletNo("hidden");
            }
        }
        rfidSet.clear();
        adapter.notifyDataSetChanged();
        // The default diffs of this type code are emptied before the default diff display is
        // refreshed.
        DMLDBHelper.saveData("", appLocalMenu.STYPECODE + "modeOneDefaultSDiff1", getContext());
        DMLDBHelper.saveData("", appLocalMenu.STYPECODE + "modeOneDefaultSDiff2", getContext());
        updateDefaultDiff1();
    }

    /**
     * 删除条码后要对本地已扫条码进行修改
     *
     * @param sPalletNo 盘号
     * @param sBarcode  条码
     */
    public void afterDeleteBarcodeByFunctionSecond(String sPalletNo, String sBarcode) {
        // 更新HsData.listDownData与数据库
        for (int i = 0; i < HsData.listDownData.size(); i++) {
            // Every download row of this type code, pallet and barcode returns to unchecked with
            // no pallet and a count of 0, in memory and in the database; the loop does not stop at
            // the first match.
            AppLocalDownData downData = HsData.listDownData.get(i);
            if (downData.STYPECODE.equals(appLocalMenu.STYPECODE) && downData.SPALLETSNO.equals(sPalletNo) && downData.SBARCODE.equals(sBarcode)) {//条码存在就进行更新
                downData.SPALLETSNO = "";
                downData.STYPECODE = appLocalMenu.STYPECODE;
                downData.BCHECKED = "0";
                downData.ICHECKEDCOUNT = "0";
                HsData.listDownData.set(i, downData);
                ContentValues values = new ContentValues();
                values.put("sTypeCode", appLocalMenu.STYPECODE);
                values.put("sPalletsNo", "");
                values.put("bChecked", 0);
                values.put("iCheckedCount", 0);
                DMLDBHelper.updateAppLocalDownData(OtherUtil.getDb(getContext()), values, "sTypeCode=? and sPalletsNo=? and sBarcode=? and userNo=?", new String[]{appLocalMenu.STYPECODE, sPalletNo, sBarcode, OtherUtil.getUserNo(getContext())});
            }
        }

    }

    /**
     * 获取条码的提示信息
     *
     * @param sBarcode 条码
     * @param hotKey   是否含有热键
     */
    private HsWebInfo getMsg(final String sBarcode, boolean hotKey) {
        // Fetches the post-scan message and stores it on the scan row. Both calls in this class
        // pass false, which uses the after-scan procedure; true would use the hot-key procedure
        // with the hot key *.
        HsWebInfo hsWebInfo;
        if (!hotKey) {
            // iCompanyId is appended only when the procedure declares a parameter named exactly
            // icompanyid.
            List<ProcedureParam> list = OtherUtil.getProcedureBySql("spceGetBarcodeMsgAfterScan", getContext());
            String parameter = "sOperateType=" + appLocalMenu.STYPECODE + ",sBarcode=" + sBarcode + ",sPalletNo=" + palletNo + ",sUserNo=" + OtherUtil.getUserNo(getContext());
            for (ProcedureParam mParam : list) {
                switch (mParam.NAME) {
                    case "icompanyid"://获取 公司Id
                        parameter = parameter + ",iCompanyId=" + OtherUtil.getCompanyId(getContext());
                        break;
                }
            }
            hsWebInfo = NewRxjavaWebUtils.getJsonData(getContext(), "spceGetBarcodeMsgAfterScan", parameter, AppLocalScanSMsg.class.getName(), true, true, getString(R.string.not_get_data_msg));
        } else {
            hsWebInfo = NewRxjavaWebUtils.getJsonData(getContext(), "spceGetBarcodeMsgAfterHotKey", "sOperateType=" + appLocalMenu.STYPECODE + ",sHotKey=" + "*" + ",sBarcode=" + sBarcode + ",sPalletNo=" + palletNo + ",sUserNo=" + OtherUtil.getUserNo(getContext()), AppLocalScanSMsg.class.getName(), true, true, getString(R.string.not_get_data_msg));
        }
        // A failed request is returned as it is and stores nothing; on success the first reply
        // row's message is saved with the row of this barcode and type code.
        if(!hsWebInfo.success) return hsWebInfo;
        AppLocalScanSMsg mAppLocalScanSMsg = (AppLocalScanSMsg) hsWebInfo.wsData.LISTWSDATA.get(0);
        AppLocalScanData appLocalScanData = new AppLocalScanData();
        appLocalScanData.sMsg = mAppLocalScanSMsg.SMSG;
        appLocalScanData.sTypeCode = appLocalMenu.STYPECODE;
        appLocalScanData.sBarcode = sBarcode;
        //更新List中的扫码信息
        DMLDBHelper.updateFunctionOneBarcodeMsg(getContext(), appLocalScanData);
        return hsWebInfo;
    }

    /**
     * 服务端进行计数,客户端进行计数
     *
     * @param isExist 条码是否存在
     * @param sBarcode 条码
     */
    private HsWebInfo scanDataByCountMode(boolean isExist, String sBarcode) {
        // Count mode asks the server on every scan, new or repeated, and the server can refuse
        // either through BADDTOLIST.
        List<ProcedureParam> list = OtherUtil.getProcedureBySql("spappBarCodeScanGetQtyAndMsg", getContext());
        StringBuilder parameter = new StringBuilder();
        parameter.append("sTypeCode=" + appLocalMenu.STYPECODE);
        parameter.append(",sBarCode=" + sBarcode);
        parameter.append(",bShowBarcodeWarning=" + appLocalMenu.BSHOWBARCODEWARNING);
        parameter.append(",sPalletNo=" + palletNo);
        parameter.append(",sUserNo=" + OtherUtil.getUserNo(getContext()));
        for (ProcedureParam mParam : list) {
            if (mParam.NAME.equalsIgnoreCase("icompanyid")) {//获取 公司Id
                parameter.append(",iCompanyId=" + OtherUtil.getCompanyId(getContext()));
            }
        }
        HsWebInfo hsWebInfo = NewRxjavaWebUtils.getJsonData(getContext(), "spappBarCodeScanGetQtyAndMsg", parameter.toString(), AppLocalSubScanData.class.getName(), false, true, getString(R.string.not_get_data_msg));
        if (!hsWebInfo.success) return hsWebInfo;
        AppLocalSubScanData appLocalSubScanData = (AppLocalSubScanData) hsWebInfo.wsData.LISTWSDATA.get(0);
        // Boolean.valueOf reads null or anything other than true in any letter case as false,
        // which refuses the scan with the server's SMSG.
        boolean isAdd = Boolean.valueOf(appLocalSubScanData.BADDTOLIST);//BADDTOLIST 是否添加到列表
        if (!isAdd) {//不允许添加消息提示
            hsWebInfo.success = false;
            hsWebInfo.error.error = appLocalSubScanData.SMSG;
            return hsWebInfo;
        }
        if (isExist) {
            return existScanByCountMode(sBarcode);
        } else {
            // A first scan becomes a row with quantity 1, zero source ids, source bill 0 and the
            // current remembered or default diffs; required diffs are not checked here.
            AppLocalScanData appLocalScanData = new AppLocalScanData();
            appLocalScanData.sTypeCode = appLocalMenu.STYPECODE;
            appLocalScanData.iSourceBillId = 0;
            appLocalScanData.iSourceId = 0;
            appLocalScanData.iSourceTypeId = 0;
            appLocalScanData.sSourceBillNo = "0";
            appLocalScanData.sBarcode = sBarcode;
            appLocalScanData.tScanTime = TimeUtil.getCurrentTime();
            appLocalScanData.nQty = 1;
            String againLastBarcode[] = againLastBarcodeInfo();
            appLocalScanData.nDiff1 = againLastBarcode[0];
            appLocalScanData.nDiff2 = againLastBarcode[1];
            appLocalScanData.sPalletsNo = palletNo;
            return scanDataShowWindow(sBarcode, appLocalScanData, null);
        }
    }

    /**
     * 服务器端存在条码
     * 客户端进行计数
     *
     * @param sBarcode 条码
     */
    private HsWebInfo existScanByCountMode(String sBarcode) {
        // Counts a repeat scan up by one; the row is found by barcode in the current list, and
        // when none is found only the message is added to the result.
        HsWebInfo hsWebInfo = new HsWebInfo();
        Map<String, Object> map = new HashMap<>();
        int index = -1;
        for (int i = 0; i < listBarcodeContent.size(); i++) {
            if (OtherUtil.getBarcodeFromContent(listBarcodeContent.get(i), getContext()).equals(sBarcode)) {
                index = i;
                break;
            }
        }
        if (index != -1) {//计数条码存在的布局更新
            String[] split = listBarcodeContent.get(index).split(DMLDBHelper.getData("barcodeQtySplit", getContext(), "") + ":");
            // The new quantity is the row text's quantity plus 1, so 4.0 gives 5.0; it goes to the
            // first matching HsData entry and the database row with a new scan time, and the
            // pallet's last scan time is refreshed.
            double qty = Double.valueOf(split[split.length - 3]) + 1;
            AppLocalScanData appLocalScanData = null;
            for (int i = 0; i < HsData.listScanData.size(); i++) {
                AppLocalScanData mScanData = HsData.listScanData.get(i);
                if (mScanData.sBarcode.equals(sBarcode) && BarcodeController.getInstance().isTypeCodeByScanData(mScanData, appLocalMenu)) {//条码存在就进行更新
                    mScanData.nQty = qty;
                    HsData.listScanData.set(i, mScanData);
                    appLocalScanData = mScanData;
                    break;
                }
            }

            List<AppLocalScanData> list = new ArrayList<>();
            list.add(appLocalScanData);
            map.put("scanData", list);

            //数据库更新
            String sTime = TimeUtil.getCurrentTime();
            ContentValues values = new ContentValues();
            values.put("tLastScanTime", sTime);
            DMLDBHelper.updateAppLocalPalletList(OtherUtil.getDb(getContext()),
                    values,
                    "sPalletsNo=? and sTypeCode=? and userNo=?",
                    new String[]{palletNo, appLocalMenu.STYPECODE, OtherUtil.getUserNo(getContext())});
            ContentValues values2 = new ContentValues();
            values2.put("nQty", qty);
            values2.put("tScanTime", sTime);
            int updateAppLocalScanData = DMLDBHelper.updateAppLocalScanData(OtherUtil.getDb(getContext()),
                    values2,
                    "sTypeCode=? and sBarcode=? and userNo=?",
                    new String[]{appLocalMenu.STYPECODE, sBarcode, OtherUtil.getUserNo(getContext())});
            // Zero updated rows fails the scan with the save error.
            if (updateAppLocalScanData <= 0) {
                hsWebInfo.success = false;
                hsWebInfo.error.error = getString(R.string.save_error_by_scan_barcode);
                return hsWebInfo;
            }
            // Both quantity totals grow by one while the row count stays the same.
            HsData.allBarcodeQuantity += 1;
            currentAllBarcodeQuantity += 1;
        }
        // Online, the post-scan message is added to the result.
        if (isToWeb()) {
            map.put("msgInfo", getMsg(sBarcode, false));
        }
        hsWebInfo.object = map;
        return hsWebInfo;
    }

    /**
     * 失去焦点
     */
    private void loseFocus() {
        OtherUtil.clearFocus(etFunction);
    }

    /**
     * 是否联网
     *
     * @return ture 在线,false 离线
     */
    private boolean isToWeb() {
        // Online only when HsData.isShowMsg or the online-scan setting is true. With the
        // scan-to-web setting on, the network is not checked; with it off, an unavailable network
        // means offline first.
        if (OtherUtil.getScanBarcodeToWeb(getContext())) {//是否在线扫描
            //当前扫码是否显示消息提示,或者是在线扫描
            if (HsData.isShowMsg || OtherUtil.getModeOneOnlineScanBarcode(getContext())) {
                return true;
            } else {
                return false;
            }
        } else {
            if (!WsUtil.isNetworkAvailable(getContext())) return false;//网络不可用
            if (HsData.isShowMsg || OtherUtil.getModeOneOnlineScanBarcode(getContext())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Posts a command with an index and payload and no target class, so any subscriber to this
     * event type receives it.
     */
    private void toActivityEvent(int index, Object obj) {
        FunctionFragmentToFounctionActivityEvent fragmentToFounctionActivityEvent = new FunctionFragmentToFounctionActivityEvent();
        fragmentToFounctionActivityEvent.object = obj;
        fragmentToFounctionActivityEvent.index = index;
        EventBus.getDefault().post(fragmentToFounctionActivityEvent);
    }

    /**
     * 添加盘号主要逻辑(网络返回数据后的逻辑)
     *
     * @param groupWarningMsg 分组内容
     * @param allowNewPalletNo 是否可以添加盘号
     * @param str 盘号
     */
    private void addPalletMainFromWeb(String groupWarningMsg, boolean allowNewPalletNo, String str) {
        //存在提示信息
        if (!groupWarningMsg.isEmpty()) {//消息不为空
            // A server message is shown with the not-added sound whether or not the pallet is then
            // added.
            OtherUtil.showWarningMsg(tvShowWarning, groupWarningMsg, getActivity(), true);
            OtherUtil.broadNoAddToListVoice(vibrator,getContext());
        }
        // The pallet is added only when the server allows it.
        if (allowNewPalletNo) {
            inputPalletNo(str);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {
        // Handles only events aimed at this class; index 108 refreshes the default diff views.
        if (mainEvent.aClass != getClass()) return;
        switch (mainEvent.index) {
            case 108:
                updateDefaultDiff1();
                break;
        }
    }

    public void updateShowBillNo() {
        String billNo = "";
        String count = "";
        // The bill number is the first download row's and the count is the size of the whole
        // download list, across type codes; with no download both stay blank.
        try {
            billNo = HsData.listDownData.get(0).SBILLNO;
            count = HsData.listDownData.size() + "";
        } catch (IndexOutOfBoundsException e) {
        }
        tvFunTwoBillNoShow.setText(getResources().getString(R.string.now) + getResources().getString(R.string.odd_no) + "：" + billNo
                + "   " + getResources().getString(R.string.count) + "：" + count);
    }

    /**
     * 更新默认Diff1备注显示
     */
    private void updateDefaultDiff1() {
        // Each default diff stored for this type code is shown with its caption, and its view is
        // hidden when the value is empty.
        if (!DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1",getContext()).isEmpty()) {
            tvDefaultSDiff1.setVisibility(View.VISIBLE);
            tvDefaultSDiff1.setText(getString(R.string.now_default) + OtherUtil.getWebDiff1Name() + ":" + DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1",getContext()));
        } else {
            tvDefaultSDiff1.setVisibility(View.GONE);
        }

        if (!DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2",getContext()).isEmpty()) {
            tvDefaultSDiff2.setVisibility(View.VISIBLE);
            tvDefaultSDiff2.setText(getString(R.string.now_default) + OtherUtil.getWebDiff2Name() + ":" + DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2",getContext()));
        } else {
            tvDefaultSDiff2.setVisibility(View.GONE);
        }
    }

    /**
     * Remembered diffs are used only with the repeat setting on, and a non-empty default replaces
     * them. With last Diff1 red and default blue the result is blue; with no default it is red;
     * with the setting off and no default it is empty.
     */
    private String[] againLastBarcodeInfo() {
        String againDiff1 = "", againDiff2 = "";
        if (OtherUtil.getIsAgainAfterUpdateBarcode(getContext())) {
            againDiff1 = nAgainDiff1;
            againDiff2 = nAgainDiff2;
        }
        if (!DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1",getContext()).isEmpty()) {
            againDiff1 = DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff1",getContext());
        }
        if (!DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2",getContext()).isEmpty()) {
            againDiff2 = DMLDBHelper.getData(appLocalMenu.STYPECODE + "modeOneDefaultSDiff2",getContext());
        }
        String[] s = new String[2];
        s[0] = againDiff1;
        s[1] = againDiff2;
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The remark field gets focus first, because results for REMARK_USER_ALUM are written
        // into it.
        if (null != OtherUtil.etRemark) {
            OtherUtil.etRemark.requestFocus();
        }
        // Only RESULT_OK with a known request code does anything; cancelled and other results are
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case Constant.FunctionFragmentConstant.REMARK_USER_ALUM:// 扫描备注
                        String sBarcode = data.getStringExtra("barcode");
                        if (null != OtherUtil.etRemark) {
                            OtherUtil.etRemark.setText(sBarcode);
                            OtherUtil.etRemark.requestFocus();
                            // An Enter key-down is dispatched so the remark field handles the
                            // scanned text as if it were typed.
                            OtherUtil.etRemark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        }
                        break;
                    case Constant.FunctionFragmentConstant.SCAN_BARCODE_USE_ALUM:// 相机扫码
                        // A camera scan goes through the same path as typed input, hot keys
                        // included.
                        inputBarcodeOrPallet(data.getStringExtra("barcode"));
                        findFocus();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and stopping the RFID reader here keeps events and reads from reaching a
        // screen whose views are gone.
        super.onDestroyView();
        OtherUtil.unregisterEvent(this);
        BarcodeUtils.stopRFIDScan(FunctionFragment.class, RunningService.class);
    }
    /**
     * RFID mode needs scan type 1 or 2, the first screen activity and functionType 1; the casts to
     * FunctionFirstActivity in scanBarcode come after this check.
     */
    private boolean isRFIDMode() {
        return (scanBarcodeType == 1 || scanBarcodeType == 2) && getActivity() instanceof FunctionFirstActivity && functionType == 1;
    }
}
