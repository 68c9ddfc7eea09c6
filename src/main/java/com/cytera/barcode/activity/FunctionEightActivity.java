/*
 * Pairs a scanned base barcode with a scanned contrast barcode, checks that the two match, and
 * groups matched pairs by the value of the caption field held in CAPTION_ARR[0]. Each scan is
 * looked up through a server procedure when the network is available, and otherwise in two local
 * tables filled by downData. The flag isScanBaseBarcodeInfo alternates between the two sides, and
 * mCurrentBarcodeInfo holds the pair being built until the check runs. A match is inserted into
 * its group in mGroupMap; mGroupInfoList points at the group shown in the grid. The title menu
 * switches groups, submits every pair, clears local pairs or downloads reference data for offline
 * use.
 */
package com.cytera.barcode.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.FunctionEightGroupBarcodeInfo;
import com.cytera.barcode.Entity.FunctionEightItemBarcodeInfo;
import com.cytera.barcode.Entity.FunctionEightItemInfo;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.GeneralAdapter;
import com.cytera.barcode.adapter.GeneralViewHolder;
import com.cytera.barcode.databinding.ActivityFunctionEightBinding;
import com.cytera.barcode.gen.DaoSession;
import com.cytera.barcode.gen.FunctionEightCheckBaseInfoInSQLiteDao;
import com.cytera.barcode.gen.FunctionEightCheckNeedCheckInfoInSQLiteDao;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.listener.SlDateListener;
import com.cytera.barcode.listener.WebListener;
import com.cytera.barcode.sqlitebean.FunctionEightCheckBaseInfoInSQLite;
import com.cytera.barcode.sqlitebean.FunctionEightCheckNeedCheckInfoInSQLite;
import com.cytera.barcode.util.BasicVariableUtils;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.CurrencyDialog;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import rx.functions.Func1;

/**
 *描述：模式八
 */
public class FunctionEightActivity extends BaseActivity {

    //要被检测对象的条码信息，用于页面数据的展示
    private FunctionEightGroupBarcodeInfo mCurrentBarcodeInfo;

    //存放所有条码信息（键为PO，值为该PO下检测与被检测相互配对的条码信息）
    private Map<String, List<FunctionEightGroupBarcodeInfo>> mGroupMap;

    //当前PO下的条码配对信息，用于展示在界面上
    private List<FunctionEightGroupBarcodeInfo> mGroupInfoList;

    //展示所有扫描过的条码信息
    private GeneralAdapter<FunctionEightGroupBarcodeInfo> mGroupAdapter;

    /**声音震动 */
    private Vibrator vibrator;
    /** 绑定的布局*/
    private ActivityFunctionEightBinding mBinding;

    /**
     * Menu entry passed in the intent. STYPECODE scopes every server call and every local row,
     * STYPENAME becomes the title, and SPALLETCAPTION supplies the three captions.
     */
    private AppLocalMenu appLocalMenu;

    /**
     * True when the next scan fills the base side of a pair. showBarcodeInfo flips it after each
     * successful lookup, and the clear and select paths reset it to true. It also decides which
     * local table a lookup searches and which side the duplicate check compares.
     */
    private boolean isScanBaseBarcodeInfo = true;

    /**
     * Side codes for chooseBarcode; any value other than BASE_CHECKED_TYPE shows the contrast
     * side.
     */
    private final int BASE_CHECKED_TYPE = 1,CONTRAST_TYPE = 2;

    /**
     * Index 0 is the field title used as the group key, matched case-insensitively against each
     * field title. Index 1 is the base caption and index 2 is the contrast caption.
     */
    private final String[] CAPTION_ARR = new String[3];

    /**
     * One loading dialog, shown before each asynchronous call and handed to the web helper with
     * it.
     */
    private LoadProgressDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_function_eight;
    }

    /**
     * Order matters here: the binding and CAPTION_ARR must be set before initView, which uses both
     * for the title, the radio texts and the input hint.
     */
    @Override
    public void init() {
        mBinding = (ActivityFunctionEightBinding) viewDataBinding;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 声明震动
        OtherUtil.hideInputFirst(this);
        mGroupMap = new HashMap<>();
        // Falls back to an empty menu object when the extra is absent, so later field reads do not
        // fail on a null menu.
        appLocalMenu = (AppLocalMenu) getIntent().getExtras().getSerializable("appLocalMenu");
        if (appLocalMenu == null) {
            appLocalMenu = new AppLocalMenu();
        }
        // Splits the caption setting on underscores; for example "PO_Base_Contrast" gives "PO",
        // "Base" and "Contrast". Fewer than three parts, or no setting at all, throws, and the
        // catch puts in the default captions.
        try {
            String[] s = appLocalMenu.SPALLETCAPTION.split("_");
            CAPTION_ARR[0] = s[0];
            CAPTION_ARR[1] = s[1];
            CAPTION_ARR[2] = s[2];
        }catch (Exception e) {
            CAPTION_ARR[0] = "PO";
            CAPTION_ARR[1] = getString(R.string.check_base);
            CAPTION_ARR[2] = getString(R.string.check_contrast);
        }
        dialog = new LoadProgressDialog(this);
        initView();
        initGridView();
        initListener();
    }

    /**
     * Radio changes only switch the detail list between the two sides of the current pair. They do
     * not change which side the next scan fills.
     */
    private void initListener() {
        mBinding.rgChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCheckBase:
                        chooseBarcode(BASE_CHECKED_TYPE);
                        break;
                    case R.id.rbCheckContrast:
                        chooseBarcode(CONTRAST_TYPE);
                        break;
                }
            }
        });

        // A long press on the detail area asks for confirmation and then detaches the current pair
        // from the screen. The pair is not removed from any group.
        mBinding.functionEightBarcodeDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(FunctionEightActivity.this)
                        .setMessage(R.string.delete_detail_confirm)
                        .setNegativeButton(R.string.dialog_cancel,null)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                clearBarcodeDetailInfo();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        setSubTitle(getString(R.string.permission_settings));
        super.setTitle(appLocalMenu.STYPENAME);
        mBinding.rbCheckBase.setText(CAPTION_ARR[1]);
        mBinding.rbCheckContrast.setText(CAPTION_ARR[2]);
        // Sets the input hint for the side expected next and moves focus to the barcode field.
        isScanWhat();

        //条码扫描回车实现
        mBinding.edtBarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是回车键
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        scanBarcodeDo();
                    }
                }
                return false;
            }
        });

        // The menu positions 0 to 3 in itemClick must stay in the same order as the labels built
        // into arr below.
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogInterface.OnClickListener itemClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        switch (position) {
                            case 0:
                                switchDialogChoice();
                                break;
                            case 1:
                                submitData();
                                break;
                            case 2:
                                DialogInterface.OnClickListener clickYes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // clearData empties mGroupInfoList in place and clears the
                                        // map, and the grid is then refreshed to show the empty
                                        // list.
                                        clearData();
                                        mGroupAdapter.notifyDataSetChanged();
                                    }
                                };
                                OtherUtil.showChooseDialog(FunctionEightActivity.this, getString(R.string.confirm_clear_local_data),clickYes);
                                break;
                            case 3:
                                // Collects a style number and a date range, then replaces the
                                // local reference tables with data for that range.
                                OtherUtil.showSlDateDialog(null, FunctionEightActivity.this, "选择时间段", "", new SlDateListener() {
                                    @Override
                                    public void sure(String styleNo, String bgDate, String edDate) {
                                        downData(styleNo,bgDate,edDate);
                                    }
                                });

                                break;
                        }
                    }
                };
                String[] arr = new String[]{String.format(getString(R.string.exchange), CAPTION_ARR[0]),
                        getString(R.string.submit_data),
                        getString(R.string.clear), getString(R.string.download)};
                new AlertDialog.Builder(FunctionEightActivity.this).setItems(arr, itemClick).show();
            }
        });
    }

    /**
     * 扫描条码，条码信息的配对
     */
    private void scanBarcodeDo() {
        // The text is trimmed first, so input made only of spaces counts as no scan.
        String barcode = mBinding.edtBarcode.getText().toString().trim();
        if (TextUtils.isEmpty(barcode)) {
            showErrorMessage(getString(R.string.no_scan_barcode));
            focusAndHideSoftinput();
            return;
        }

        // isHaveReplyBarcode shows its own error on a duplicate, so nothing more is done here in
        // that case. The network is checked on every scan, so successive scans can take different
        // paths.
        if (!isHaveReplyBarcode(barcode)) {
            //网络条件良好就走网络请求，否则走本地数据库进行条码验证
            if (WsUtil.isNetworkAvailable(getApplicationContext())) {
                requestQueryBarcode(barcode);
            } else {
                requestBaseBarcodeInSQLite(barcode);
            }
        }
    }

    /**
     * 初始化条码输出列表
     */
    private void initGridView() {
        // mGroupInfoList is later pointed at a list held in mGroupMap. The grid and the map then
        // share the same list object, so edits through either one are seen by both.
        mGroupInfoList = new ArrayList<>();
        mGroupAdapter = new GeneralAdapter<FunctionEightGroupBarcodeInfo>(this, mGroupInfoList, R.layout.function_eight_item_scan_barcode) {
            @Override
            public void initItemView(GeneralViewHolder viewHolder, FunctionEightGroupBarcodeInfo groupBarcodeInfo, int position) {
                if (groupBarcodeInfo != null) {
                    AutofitTextView tvBarcode = (AutofitTextView) viewHolder.getView(R.id.tvBarcode);
                    // Shows the base barcode and the contrast barcode on two lines. Pairs reach a
                    // group only after a successful check, so both sides are set.
                    tvBarcode.setText(groupBarcodeInfo.getBaseBarcodeInfo().getsBarcode()+"\n"+groupBarcodeInfo.getContrastBarcodeInfo().getsBarcode());
                    if (groupBarcodeInfo.isChecked) {
                        tvBarcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked_bg));
                        tvBarcode.setTextColor(Color.WHITE);
                    } else {
                        tvBarcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg));
                        tvBarcode.setTextColor(Color.BLACK);
                    }
                }
            }
        };

        mBinding.gvBarcode.setAdapter(mGroupAdapter);
        mBinding.gvBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores positions past the end of the list, such as clicks that arrive while the
                // list is shrinking.
                if (position >= mGroupInfoList.size()) {
                    return;
                }

                FunctionEightGroupBarcodeInfo groupBarcodeInfo = mGroupInfoList.get(position);
                if (groupBarcodeInfo == null) {
                    return;
                }
                // Keeps at most one pair selected: every other pair is unchecked and the tapped
                // pair is toggled. Selecting a pair makes it the current pair so its fields show
                // below; unselecting it leaves no current pair.
                for (int i = 0; i < mGroupInfoList.size(); i++) {
                    if (i != position) {
                        mGroupInfoList.get(i).isChecked = false;
                    }
                }
                groupBarcodeInfo.isChecked = !groupBarcodeInfo.isChecked;
                if (groupBarcodeInfo.isChecked) {
                    mCurrentBarcodeInfo = groupBarcodeInfo;
                } else {
                    mCurrentBarcodeInfo = null;
                }
                // Resets to expect a base scan. Because showBarcodeInfo starts a new pair whenever
                // this flag is true, a following scan never changes the selected pair.
                isScanBaseBarcodeInfo = true;
                mBinding.tvLibPositionPO.setText("");
                mBinding.tvLibPositionBaseBarcode.setText("");
                chooseBarcode(BASE_CHECKED_TYPE);
                mBinding.rbCheckBase.setChecked(true);
                mGroupAdapter.notifyDataSetChanged();
                isScanWhat();
            }
        });

        mBinding.gvBarcode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                FunctionEightGroupBarcodeInfo groupBarcodeInfo = (FunctionEightGroupBarcodeInfo) adapterView.getAdapter().getItem(position);
                if (groupBarcodeInfo != null) {
                    CurrencyDialog dialog = new CurrencyDialog(FunctionEightActivity.this, getString(R.string.delete_barcode) + "？");
                    dialog.setListener(new CurrencyDialog.ICurrencyDialogListener() {
                        @Override
                        public void determine() {
                            // The pair is removed by identity from the shown group. That group is
                            // the same list object held in mGroupMap, so the map loses the pair
                            // too.
                            mGroupInfoList.remove(groupBarcodeInfo);
                            //该PO下已无条码时，去掉该PO的分组，切换PO时不再列出
                            if (mGroupInfoList.isEmpty()) {
                                // values().remove drops one map entry whose value equals the
                                // now-empty list, so its key no longer appears in the group-switch
                                // dialog.
                                mGroupMap.values().remove(mGroupInfoList);
                            }
                            // The total counts pairs across every group, not only the shown one.
                            int total = 0;
                            for (List<FunctionEightGroupBarcodeInfo> it : mGroupMap.values()) {
                                total += it.size();
                            }
                            mBinding.tvTotal.setText(getString(R.string.batch_match_input_qty_total_colon) + total);
                            //删除条码后，自动显示第一个条码的详情数据
                            if (mGroupInfoList != null && mGroupInfoList.size() > 0) {
                                // The click listener reads the item from mGroupInfoList and
                                // ignores the view argument, so a missing child view at index 0
                                // does not matter. This selects the first pair and shows its
                                // fields.
                                mBinding.gvBarcode.performItemClick(mBinding.gvBarcode.getChildAt(0), 0, mBinding.gvBarcode.getItemIdAtPosition(0));
                            }
                            mGroupAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    dialog.show();
                }
                return true;
            }
        });
    }

    /**
     * 根据radioButton的选择来决定扫描的条码的种类(基本条码、对比条码)
     */
    private void chooseBarcode(int type) {
        // Shows the fields of the chosen side. An empty list is shown when there is no current
        // pair or that side has not been scanned yet.
        if (mCurrentBarcodeInfo != null) {
            if (type == BASE_CHECKED_TYPE) {
                if (mCurrentBarcodeInfo.getBaseBarcodeInfo() != null) {
                    mBinding.lvData.setListItem(mCurrentBarcodeInfo.getBaseBarcodeInfo().getList());
                } else {
                    mBinding.lvData.setListItem(new ArrayList<FunctionEightItemInfo>());
                }
            } else if (mCurrentBarcodeInfo.getContrastBarcodeInfo() != null) {
                mBinding.lvData.setListItem(mCurrentBarcodeInfo.getContrastBarcodeInfo().getList());
            } else {
                mBinding.lvData.setListItem(new ArrayList<FunctionEightItemInfo>());
            }
        } else {
            mBinding.lvData.setListItem(new ArrayList<FunctionEightItemInfo>());
        }
    }

    /**
     * 扫描到条码时，向服务器请求该条码信息
     *
     * @param sBarcode 扫描得到的条码
     */
    private void requestQueryBarcode(final String sBarcode) {
        // The same server procedure serves both sides; the request carries no flag for which side
        // is being scanned.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sBarcode", sBarcode);
            jsonObject.put("sUserNo", OtherUtil.getUserNo(getApplicationContext()));
            jsonObject.put("sTypeCode",appLocalMenu.STYPECODE);
            jsonObject.put("iCompanyId",OtherUtil.getCompanyId(getApplicationContext()));
            OtherUtil.showLoadDialog(dialog);
            NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,jsonObject)
                    .map(new Func1<JSONObject, HsWebInfo>() {
                        @Override
                        public HsWebInfo call(JSONObject jsonObject) {
                            try {
                                // Parameters are passed as comma-separated name=value text, for
                                // example "sBarcode=B-1,sUserNo=…". Any exception becomes a failed
                                // HsWebInfo so that the error callback reports its message.
                                String parameter = "sBarcode=" + jsonObject.getString("sBarcode") +
                                        ",sUserNo=" + jsonObject.getString("sUserNo") +
                                        ",sTypeCode=" + jsonObject.getString("sTypeCode") +
                                        ",iCompanyId=" + jsonObject.getString("iCompanyId");
                                return NewRxjavaWebUtils.getJsonData(getApplicationContext(), "spappQueryBarcodeInfoForMode8", parameter, WsData.class.getName(), true, true, getString(R.string.query_failure));
                            } catch (Exception e) {
                                HsWebInfo hsWebInfo = new HsWebInfo();
                                hsWebInfo.success = false;
                                hsWebInfo.error.error = e.getMessage();
                                return hsWebInfo;
                            }
                        }
                    })
                    , this, dialog, vibrator, new WebListener() {

                        @Override
                        public void success(HsWebInfo hsWebInfo) {
                            // Uses only the first row of DATA. Each of its values is expected in
                            // the form title@_@content, which showBarcodeInfo splits.
                            JSONObject data = JSON.parseObject(hsWebInfo.json);
                            JSONArray jsonArray = data.getJSONArray("DATA");
                            JSONObject jo = jsonArray.getJSONObject(0);
                            showBarcodeInfo(jo, sBarcode);
                        }

                        @Override
                        public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                            showErrorMessage(hsWebInfo.error.error);
                            focusAndHideSoftinput();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 无网络时，在本地数据库中查询扫描到的条码信息
     * @param sBarcode 扫描得到的条码
     */
    private void requestBaseBarcodeInSQLite(final String sBarcode) {

        // Offline lookup: the base side searches the base table and the contrast side searches the
        // check table. Both are filtered by type code and user, and both use a LIKE on the stored
        // JSON text.
        OtherUtil.showLoadDialog(dialog);
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,sBarcode)
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        String userNo = OtherUtil.getUserNo(getApplicationContext());
                        DaoSession daoSession = OtherUtil.getGreenDaoSession(getApplicationContext());
                        HsWebInfo hsWebInfo = new HsWebInfo();
                        JSONObject jsonObject;
                        if (isScanBaseBarcodeInfo) {
                            FunctionEightCheckBaseInfoInSQLiteDao baseDao = daoSession.getFunctionEightCheckBaseInfoInSQLiteDao();
                            List<FunctionEightCheckBaseInfoInSQLite> baseList = baseDao.queryBuilder()
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE))
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.JsonItem.like("%" + s + "%")).list();
                            // Narrows the LIKE result to rows that hold this exact barcode as a
                            // field content. If no rows remain, the lookup fails with an error
                            // message.
                            keepBarcodeItems(baseList, s);
                            if (baseList == null || baseList.isEmpty()) {
                                hsWebInfo.success = false;
                                hsWebInfo.error.error = "错误条码";
                                return hsWebInfo;
                            }
                            // When several rows remain, the first one is used.
                            jsonObject = JSON.parseObject(baseList.get(0).getJsonItem());
                        }else {
                            FunctionEightCheckNeedCheckInfoInSQLiteDao contrastDao = daoSession.getFunctionEightCheckNeedCheckInfoInSQLiteDao();
                            List<FunctionEightCheckNeedCheckInfoInSQLite> contrastList = contrastDao.queryBuilder()
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE))
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.JsonItem.like("%" + s + "%")).list();
                            keepBarcodeItems(contrastList, s);
                            if (contrastList == null || contrastList.isEmpty()) {
                                hsWebInfo.success = false;
                                hsWebInfo.error.error = "错误条码";
                                return hsWebInfo;
                            }
                            jsonObject = JSON.parseObject(contrastList.get(0).getJsonItem());
                        }
                        // The parsed row is returned through object and not json, so the success
                        // callback here casts object, unlike the server path.
                        hsWebInfo.object = jsonObject;
                        return hsWebInfo;
                    }
                }),getApplicationContext(),dialog,vibrator,
                new SimpleHsWeb() {

                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        JSONObject data = (JSONObject) hsWebInfo.object;
                        showBarcodeInfo(data, sBarcode);
                    }

                    @Override
                    public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                        showErrorMessage(hsWebInfo.error.error);
                        // Unlike the server path, this clears the field and requests focus
                        // directly without calling focusAndHideSoftinput.
                        mBinding.edtBarcode.setText("");
                        mBinding.edtBarcode.requestFocus();
                    }
                });
    }

    /**
     * LIKE查询会查出JSON中只是包含该条码的记录（如条码B-1查出B-10），
     * 只保留有字段内容与条码相同的记录
     *
     * @param list 本地数据库查询结果
     * @param barcode 扫描得到的条码
     */
    private static void keepBarcodeItems(List<?> list, String barcode) {
        // The loop runs backwards so that removing index i does not shift the items still to be
        // visited. A row is kept when any of its values has a second @_@ part equal to the
        // barcode, ignoring case and surrounding spaces. For example, scanning B-1 drops a row
        // whose only match is "Barcode@_@B-10" and keeps "Barcode@_@b-1 ".
        for (int i = list.size() - 1; i >= 0; i--) {
            Object item = list.get(i);
            // Items that are not base rows are treated as check-table rows, because each list
            // passed in holds a single row type.
            String jsonItem = item instanceof FunctionEightCheckBaseInfoInSQLite ? ((FunctionEightCheckBaseInfoInSQLite) item).getJsonItem()
                    : ((FunctionEightCheckNeedCheckInfoInSQLite) item).getJsonItem();
            JSONObject json = JSON.parseObject(jsonItem);
            boolean isBarcode = false;
            for (String key : json.keySet()) {
                String[] arr = json.getString(key).split("@_@");
                if (arr.length > 1 && arr[1].trim().equalsIgnoreCase(barcode)) {
                    isBarcode = true;
                    break;
                }
            }
            if (!isBarcode) {
                list.remove(i);
            }
        }
    }

    /**
     * 将获取到的数据展示在界面上
     *
     * @param sBarcode
     */
    @SuppressLint("SetTextI18n")
    private void showBarcodeInfo(JSONObject json, String sBarcode) {
        // A base scan always starts a new pair. A contrast scan fills in the pair that the
        // previous base scan created.
        if (mCurrentBarcodeInfo == null || isScanBaseBarcodeInfo) {
            mCurrentBarcodeInfo = new FunctionEightGroupBarcodeInfo();
        }
        FunctionEightItemBarcodeInfo barcodeInfo = new FunctionEightItemBarcodeInfo();
        barcodeInfo.setsBarcode(sBarcode);
        ArrayList<FunctionEightItemInfo> itemBarcodeInfoArrayList = new ArrayList<>();
        FunctionEightItemInfo itemInfo;
        // Each JSON value becomes one detail row, with part 0 as the title and part 1 as the
        // content. Any third part, used as the compare flag by the offline check, is ignored here.
        for (String s : json.keySet()) {
            itemInfo = new FunctionEightItemInfo();
            String value = json.getString(s);
            itemInfo.setFieldNTitle(value.split("@_@")[0]);
            itemInfo.setFieldContent(value.split("@_@")[1]);
            itemBarcodeInfoArrayList.add(itemInfo);
        }

        barcodeInfo.setList(itemBarcodeInfoArrayList);
        // After a base scan, the grid selection is cleared because the new pair is not in any
        // group yet, and the base fields are shown.
        if (isScanBaseBarcodeInfo) {
            isScanBaseBarcodeInfo = false;
            mBinding.tvLibPositionBaseBarcode.setText(String.format(getString(R.string.barcode_scaned), CAPTION_ARR[1])+barcodeInfo.getsBarcode());
            mCurrentBarcodeInfo.setBaseBarcodeInfo(barcodeInfo);
            mBinding.rbCheckBase.setChecked(true);
            clearCheck();
            chooseBarcode(BASE_CHECKED_TYPE);
        }else {
            isScanBaseBarcodeInfo = true;
            mCurrentBarcodeInfo.setContrastBarcodeInfo(barcodeInfo);
            mBinding.rbCheckContrast.setChecked(true);
            chooseBarcode(CONTRAST_TYPE);
            //网络条件良好就走网络请求，否则走本地数据库进行条码验证
            if (WsUtil.isNetworkAvailable(getApplicationContext())) {
                checkBarcodeForMode8(mCurrentBarcodeInfo);
            } else {
                checkBarcodeForMode8InSQLite(mCurrentBarcodeInfo);
            }
        }
        // Runs after the flag changes so that the hint names the side expected next.
        isScanWhat();
    }

    /**
     * 将被检测的两条（基本条码和对比条码）上传到服务器，检查数据是否正确
     *
     * @param barcodeInfo 被检测的配对项
     */
    private void checkBarcodeForMode8(final FunctionEightGroupBarcodeInfo barcodeInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The contrast barcode is sent as sCheckedBarcode and the base barcode as
            // sBaseBarcode.
            jsonObject.put("sCheckedBarcode", barcodeInfo.getContrastBarcodeInfo().getsBarcode());
            jsonObject.put("sBaseBarcode", barcodeInfo.getBaseBarcodeInfo().getsBarcode());
            jsonObject.put("sUserNo", OtherUtil.getUserNo(getApplicationContext()));
            jsonObject.put("sTypeCode", appLocalMenu.STYPECODE);
            jsonObject.put("iCompanyId",OtherUtil.getCompanyId(getApplicationContext()));
            OtherUtil.showLoadDialog(dialog);
            NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,jsonObject)
                    .map(new Func1<JSONObject, HsWebInfo>() {

                        @Override
                        public HsWebInfo call(JSONObject jsonObject) {
                            try {
                                String parameter = "sCheckedBarcode=" + jsonObject.getString("sCheckedBarcode") +
                                        ",sBaseBarcode=" + jsonObject.getString("sBaseBarcode") +
                                        ",sUserNo=" + jsonObject.getString("sUserNo") +
                                        ",sTypeCode=" + jsonObject.getString("sTypeCode") +
                                        ",iCompanyId=" + jsonObject.getString("iCompanyId");
                                return NewRxjavaWebUtils.getJsonData(getApplicationContext(), "spappCheckBarcodeForMode8", parameter, WsData.class.getName(), true, true, getString(R.string.check_failure));
                            } catch (Exception e) {
                                HsWebInfo hsWebInfo = new HsWebInfo();
                                hsWebInfo.success = false;
                                hsWebInfo.error.error = e.getMessage();
                                return hsWebInfo;
                            }
                        }
                    })
                    , this, dialog, vibrator, new WebListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void success(HsWebInfo hsWebInfo) {
                            JSONObject data = JSON.parseObject(hsWebInfo.json);
                            JSONArray jsonArray = data.getJSONArray("DATA");
                            // The match result is the BVALID flag of the first DATA row.
                            boolean result = jsonArray.getJSONObject(0).getBoolean("BVALID");
                            checkSuccessOrFail(result,barcodeInfo);
                        }

                        @Override
                        public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                            // A failed call leaves the pair out of every group. The flag is
                            // already back to base, so the next scan starts a new pair.
                            invalid();
                            showErrorMessage(hsWebInfo.error.error);
                            focusAndHideSoftinput();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询本地数据库的条码数据，判断两次条码是否相匹配
     *
     * @param barcodeInfo 被检测的配对项
     */
    private void checkBarcodeForMode8InSQLite(final FunctionEightGroupBarcodeInfo barcodeInfo) {
        // Offline check: finds the stored rows for both barcodes and compares the fields whose
        // third @_@ part is 1.
        try {
            OtherUtil.showLoadDialog(dialog);
            NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,barcodeInfo)
                    .map(new Func1<FunctionEightGroupBarcodeInfo, HsWebInfo>() {

                        @Override
                        public HsWebInfo call(FunctionEightGroupBarcodeInfo barcodeInfo) {
                            FunctionEightCheckBaseInfoInSQLiteDao baseDao;
                            List<FunctionEightCheckBaseInfoInSQLite> baseList;
                            FunctionEightCheckNeedCheckInfoInSQLiteDao contrastDao;
                            List<FunctionEightCheckNeedCheckInfoInSQLite> contrastList;
                            HsWebInfo hsWebInfo = new HsWebInfo();
                            String userNo = OtherUtil.getUserNo(getApplicationContext());
                            DaoSession daoSession = OtherUtil.getGreenDaoSession(getApplicationContext());
                            baseDao = daoSession.getFunctionEightCheckBaseInfoInSQLiteDao();
                            baseList = baseDao.queryBuilder()
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE))
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.JsonItem.like("%" + barcodeInfo.getBaseBarcodeInfo().getsBarcode() + "%")).list();
                            keepBarcodeItems(baseList, barcodeInfo.getBaseBarcodeInfo().getsBarcode());
                            contrastDao = daoSession.getFunctionEightCheckNeedCheckInfoInSQLiteDao();
                            contrastList = contrastDao.queryBuilder()
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE))
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.JsonItem.like("%" + barcodeInfo.getContrastBarcodeInfo().getsBarcode() + "%")).list();
                            keepBarcodeItems(contrastList, barcodeInfo.getContrastBarcodeInfo().getsBarcode());

                            // Uses the first row that remains for each barcode after the
                            // exact-match filter.
                            JSONObject fe_base = JSON.parseObject(baseList.get(0).getJsonItem());
                            JSONObject fe_contrast = JSON.parseObject(contrastList.get(0).getJsonItem());

                            Map<String, String> map = new HashMap<>();
                            String[] arrContrast;

                            // Builds a map from title to content for the flagged contrast fields.
                            // If two flagged contrast fields share a title, only one content is
                            // kept.
                            for (String s : fe_contrast.keySet()) {
                                arrContrast = fe_contrast.getString(s).split("@_@");
                                if (arrContrast.length == 3 && BasicVariableUtils.parseInt(arrContrast[2], 0) == 1) {
                                    map.put(arrContrast[0], arrContrast[1]);
                                }
                            }
                            String[] arrBase;
                            // Every flagged base field must have a flagged contrast field with the
                            // same title and the same content, ignoring case and surrounding
                            // spaces. For example, base "PO@_@123@_@1" matches contrast "PO@_@123
                            // @_@1", but fails if the contrast PO field has flag 0. Fields flagged
                            // only on the contrast side are not checked.
                            for (String s : fe_base.keySet()) {
                                arrBase = fe_base.getString(s).split("@_@");
                                if (arrBase.length == 3 && BasicVariableUtils.parseInt(arrBase[2], 0) == 1) {
                                    String value_contrast = map.get(arrBase[0]);
                                    if (value_contrast == null) {
                                        hsWebInfo.object = false;
                                        return hsWebInfo;
                                    }
                                    if (!value_contrast.trim().equalsIgnoreCase(arrBase[1].trim())) {
                                        hsWebInfo.object = false;
                                        return hsWebInfo;
                                    }
                                }
                            }
                            // A match is true even when no base field is flagged at all.
                            hsWebInfo.object = true;
                            return hsWebInfo;
                        }
                    }),this,dialog,vibrator,new WebListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void success(HsWebInfo hsWebInfo) {
                            // object holds the Boolean result set by the map step above.
                            boolean result = (Boolean) hsWebInfo.object;
                            checkSuccessOrFail(result,barcodeInfo);
                        }

                        @Override
                        public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                            invalid();
                            showErrorMessage(hsWebInfo.error.error);
                            focusAndHideSoftinput();
                        }
                    });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void checkSuccessOrFail(boolean result,FunctionEightGroupBarcodeInfo barcodeInfo) {
        if (result) {
            mGroupInfoList = addGroupList(barcodeInfo);
            for (FunctionEightGroupBarcodeInfo groupBarcodeInfo : mGroupInfoList) {
                groupBarcodeInfo.isChecked = false;
            }
            mGroupAdapter.setList(mGroupInfoList);

            int total = 0;
            for (List<FunctionEightGroupBarcodeInfo> it : mGroupMap.values()) {
                total += it.size();
            }
            mBinding.tvTotal.setText(getString(R.string.batch_match_input_qty_total_colon) + total);

            clearBarcodeDetailInfo();
            //显示PO的值
            showPO();
            OtherUtil.toast(getString(R.string.check_success), this);
        }else {
            showErrorMessage(getString(R.string.check_failure));
        }
        // Runs on both outcomes, clearing the scanned-base label and returning focus to the input.
        invalid();
        focusAndHideSoftinput();
    }

    /**
     * 将数据提交到服务器
     */
    private void submitData() {
        // The emptiness test looks at the shown group, while the upload below gathers the pairs of
        // every group in mGroupMap.
        if (mGroupInfoList.isEmpty()) { // 当无数据时，提示无条码
            showErrorMessage(getString(R.string.function_four_empty_barcode));
            return;
        }

        String message = getString(R.string.submit_data_dialog_message);

        DialogInterface.OnClickListener clickYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                OtherUtil.showLoadDialog(dialog);
                List<FunctionEightGroupBarcodeInfo> allList = new ArrayList<>();
                for (List<FunctionEightGroupBarcodeInfo> it : mGroupMap.values()) {
                    allList.addAll(it);
                }
                NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,allList)
                        .map(new Func1<List<FunctionEightGroupBarcodeInfo>, HsWebInfo>() {

                            @Override
                            public HsWebInfo call(List<FunctionEightGroupBarcodeInfo> list) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // Builds the data as base@contrast entries joined by "|", for
                                // example "A1@C1|A2@C2", and then cuts off the trailing "|".
                                for (FunctionEightGroupBarcodeInfo g : list) {
                                    stringBuilder.append(g.getBaseBarcodeInfo().getsBarcode())
                                            .append("@")
                                            .append(g.getContrastBarcodeInfo().getsBarcode())
                                            .append("|");
                                }
                                if (!stringBuilder.toString().isEmpty()) {
                                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                                }
                                // 转义单引号，防止参数内容破坏SQL语句
                                String parameterName = "EXEC spappSubmitDataForMode8 " +
                                        "@sUserNo='"+escapeSqlLiteral(OtherUtil.getUserNo(getApplicationContext()))+"',"+
                                        "@iCompanyID='"+escapeSqlLiteral(OtherUtil.getCompanyId(getApplicationContext()))+"',"+
                                        "@sData='"+escapeSqlLiteral(stringBuilder.toString())+"',"+
                                        "@sTypeCode='"+escapeSqlLiteral(appLocalMenu.STYPECODE)+"'"+
                                        " ;";
                                return NewRxjavaWebUtils.getJsonData(getApplicationContext(),parameterName,"",WsData.class.getName(),false,true,getString(R.string.submit_failure));
                            }
                        }).map(new Func1<HsWebInfo, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(HsWebInfo hsWebInfo) {
                                // Local reference rows for this user and type code are deleted
                                // only after the server reports success.
                                if (!hsWebInfo.success) {
                                    return hsWebInfo;
                                }
                                deleteDownSQLiteInfo();
                                return hsWebInfo;
                            }
                        }),getApplicationContext(),dialog,vibrator,new SimpleHsWeb() {
                            @Override
                            public void success(HsWebInfo hsWebInfo) {
                                OtherUtil.toast(getString(R.string.submit_success), getApplicationContext());
                                // After a successful upload, all local pairs and groups are
                                // cleared.
                                clearData();
                                mGroupAdapter.notifyDataSetChanged();
                            }
                        });
            }
        };
        OtherUtil.showChooseDialog(this,message,clickYes);
    }

    /**
     * String.valueOf turns null into the text "null" and numbers into text, and each single quote
     * is doubled; for example O'Neil becomes O''Neil.
     */
    private static String escapeSqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**清除数据*/
    private void clearData() {

        // Resets every piece of pairing state. isScanWhat runs last so that the hint and focus
        // match the reset flag.
        mCurrentBarcodeInfo = null;
        mGroupInfoList.clear();
        mGroupMap.clear();
        mBinding.tvTotal.setText(getString(R.string.batch_match_input_qty_total_colon)+"0");
        mBinding.lvData.setListItem(new ArrayList<FunctionEightItemInfo>());
        mBinding.tvLibPositionPO.setText("");
        isScanBaseBarcodeInfo = true;
        mBinding.tvLibPositionBaseBarcode.setText("");
        isScanWhat();
    }

    /**
     * 清除条码详情
     */
    private void clearBarcodeDetailInfo() {
        // Detaches the current pair without removing it from its group. Because the pair is now
        // null, chooseBarcode shows an empty detail list.
        mCurrentBarcodeInfo = null;
        mBinding.tvLibPositionPO.setText("");
        mBinding.tvLibPositionBaseBarcode.setText("");
        chooseBarcode(BASE_CHECKED_TYPE);
        mBinding.rbCheckBase.setChecked(true);
        clearCheck();
        isScanBaseBarcodeInfo = true;
        isScanWhat();
    }

    /**
     * 更新界面，将基本条码框下方的提示更改回去
     */
    private void invalid(){
        // Clears the scanned-base label and refreshes the hint for the current flag.
        mBinding.tvLibPositionBaseBarcode.setText("");
        isScanWhat();
    }

    /**
     * 将错误信息展示到界面和使手机震动发出警报
     * @param error  错误信息
     */
    public void showErrorMessage(String error) {
        // The warning sound and vibration play only when the vibrator service was obtained; the
        // message dialog always shows.
        if (vibrator != null) {
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        }
        OtherUtil.showMsgDialog(null,this, error, "");
    }

    /**
     * 将条码输入框获取焦点，清空页面上的条码内容，隐藏软键盘
     */
    private void focusAndHideSoftinput() {
        // Clears the field and hides the keyboard right away. The focus calls run in the success
        // callback after a 100 ms sleep inside the observable, and a null vibrator is passed so
        // this step never alerts.
        clearEditText();
        OtherUtil.hideSystemKeyBoard(this,mBinding.edtBarcode);
        OtherUtil.showLoadDialog(dialog);
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(FunctionEightActivity.this,"")
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return new HsWebInfo();
                    }
                }),this,dialog,null,new WebListener(){
            @Override
            public void success(HsWebInfo hsWebInfo) {
                mBinding.edtBarcode.setActivated(true);
                mBinding.edtBarcode.setFocusable(true);
                mBinding.edtBarcode.setEnabled(true);
                mBinding.edtBarcode.dispatchWindowFocusChanged(true);
                mBinding.edtBarcode.setFocusableInTouchMode(true);
                mBinding.edtBarcode.requestFocus();
                mBinding.edtBarcode.findFocus();
            }

            @Override
            public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {

            }
        });
    }

    /**
     * 实现切换PO
     */
    private void switchDialogChoice() {
        // Needs at least one group. Each map key becomes one choice in the dialog.
        if(mGroupMap.size()<=0 || mGroupInfoList == null) {
            showErrorMessage(getString(R.string.scan_barcode_msg));
            return;
        }

        final String[] items = new String[mGroupMap.keySet().size()];
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(String.format(getString(R.string.choose_str),CAPTION_ARR[0]));
        mGroupMap.keySet().toArray(items);
        int index = 0;

        //获取已存条码中的PO
        String oldPOValue = "";
        // Finds the caption value of the first pair in the shown group; an empty group leaves the
        // value as "". With keys P1 and P2 and a shown value of P2, the dialog preselects index 1;
        // with no match it preselects index 0.
        for (FunctionEightItemInfo itemInfo : mGroupInfoList.isEmpty() ? new ArrayList<FunctionEightItemInfo>() : mGroupInfoList.get(0).getBaseBarcodeInfo().getList()) {
            if (itemInfo.getFieldNTitle().equalsIgnoreCase(CAPTION_ARR[0])) {
                oldPOValue = itemInfo.getFieldContent();
            }
        }
        //用于对话框中预选
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(oldPOValue)) {
                index = i;
                break;
            }
        }
        dialog.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            /**选择对话框中的点击*/
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Points the grid at the chosen group's list, which is the same object held in the
                // map, then selects its first pair so its fields appear.
                mGroupInfoList = mGroupMap.get(items[which]);
                mGroupAdapter.setList(mGroupInfoList);
                mBinding.gvBarcode.performItemClick(mBinding.gvBarcode.getChildAt(0), 0, mBinding.gvBarcode.getItemIdAtPosition(0));
                //切换PO，显示最新的条码后，更改底部PO的显示
                showPO();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * 将输入框的内容清空
     */
    private void clearEditText() {
        mBinding.edtBarcode.getText().clear();
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation, because the unsubmitted pairs are held only in memory in
        // this activity.
        CurrencyDialog dialog = new CurrencyDialog(this, getString(R.string.batch_match_main_confirm_back));
        dialog.setListener(new CurrencyDialog.ICurrencyDialogListener() {
            @Override
            public void determine() {
                finish();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    /**
     * 根据当前要扫描的条码种类修改条码输入框的提示
     */
    private void isScanWhat() {
        // Each call also clears the field and refocuses it through focusAndHideSoftinput.
        String tipsStr;
        if (isScanBaseBarcodeInfo) {
            tipsStr = String.format(getString(R.string.barcode_scan_tips_str), CAPTION_ARR[1]);
        } else {
            tipsStr = String.format(getString(R.string.barcode_scan_tips_str), CAPTION_ARR[2]);
        }
        mBinding.edtBarcode.setHint(tipsStr);
        mBinding.edtBarcode.setText("");
        focusAndHideSoftinput();
    }

    /**
     * 判断该条码是否已配对过
     *
     * @param barcode 要循环判断的条码
     * @return 传入的barcode参数是否已配对
     */
    private boolean isHaveReplyBarcode(String barcode) {

        // Compares the barcode only with the side now being scanned, across every group and
        // ignoring case. The same code can therefore be the base of one pair and the contrast of
        // another.
        for (Map.Entry<String, List<FunctionEightGroupBarcodeInfo>> entry : mGroupMap.entrySet()) {
            List<FunctionEightGroupBarcodeInfo> barcodeInfoList = entry.getValue();

            if (barcodeInfoList == null) {
                continue;
            }

            for (FunctionEightGroupBarcodeInfo groupBarcodeInfo : barcodeInfoList) {

                if (isScanBaseBarcodeInfo) {
                    if (groupBarcodeInfo.getBaseBarcodeInfo().getsBarcode().equalsIgnoreCase(barcode)) {
                        showErrorMessage(getString(R.string.function_four_already_scan_msg));
                        focusAndHideSoftinput();
                        return true;
                    }
                } else {
                    if (groupBarcodeInfo.getContrastBarcodeInfo().getsBarcode().equalsIgnoreCase(barcode)) {
                        showErrorMessage(getString(R.string.function_four_already_scan_msg));
                        focusAndHideSoftinput();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将配对成功的条码加入对应PO的分组中
     *
     * @param barcodeInfo 要添加的新条码
     * @return 该PO下的条码配对列表
     */
    private List<FunctionEightGroupBarcodeInfo> addGroupList(FunctionEightGroupBarcodeInfo barcodeInfo) {
        // The group key is the content of the last base field whose title equals CAPTION_ARR[0],
        // ignoring case. If no field has that title, the key is "".
        if (barcodeInfo != null) {
            String sPO = "";
            for (FunctionEightItemInfo itemInfo : barcodeInfo.getBaseBarcodeInfo().getList()) {
                if (itemInfo.getFieldNTitle().equalsIgnoreCase(CAPTION_ARR[0])) {
                    sPO = itemInfo.getFieldContent();
                }
            }

            List<FunctionEightGroupBarcodeInfo> groupBarcodeInfoList = mGroupMap.get(sPO);
            if (groupBarcodeInfoList == null) {
                groupBarcodeInfoList = new ArrayList<>();
            }
            // Inserts at index 0 so the newest pair comes first. The put also registers a group
            // created here; for an existing group it stores the same list again.
            groupBarcodeInfoList.add(0, barcodeInfo);
            mGroupMap.put(sPO,groupBarcodeInfoList);
            return groupBarcodeInfoList;
        }
        return null;
    }

    /**
     * 取消条码列表中所有条码的选中状态
     */
    private void clearCheck() {
        // Does nothing when the shown group is empty or unset; otherwise unchecks every pair and
        // hands the list back to the adapter.
        if (mGroupInfoList != null && mGroupInfoList.size() > 0) {
            for (FunctionEightGroupBarcodeInfo groupBarcodeInfo : mGroupInfoList) {
                groupBarcodeInfo.isChecked = false;
            }
            mGroupAdapter.setList(mGroupInfoList);
        }
    }

    /**
     * 在界面上展示当前的PO
     */
    @SuppressLint("SetTextI18n")
    private void showPO() {
        // Shows the caption value of the first pair as "(title:content)", for example "(PO:123)".
        // If no field has that title, the label is left as it was.
        for (FunctionEightItemInfo itemInfo : mGroupInfoList.get(0).getBaseBarcodeInfo().getList()) {
            if (itemInfo.getFieldNTitle().equalsIgnoreCase(CAPTION_ARR[0])) {
                mBinding.tvLibPositionPO.setText("(" + itemInfo.getFieldNTitle() + ":" + itemInfo.getFieldContent() + ")");
            }
        }
    }

    /**
     * 将数据从服务器上下载到本地数据库中
     */
    private void downData(final String sStyleNo,final String sBgDate,final String sEdDate) {
        // Three steps run in order: delete the current local rows, download and store the base
        // rows, then download and store the check rows. A failed base download skips the check
        // step because that step returns early when success is false.
        OtherUtil.showLoadDialog(dialog);
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(this,"")
                .map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        deleteDownSQLiteInfo();
                        return new HsWebInfo();
                    }
                }).map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        DaoSession daoSession = OtherUtil.getGreenDaoSession(getApplicationContext());
                        FunctionEightCheckBaseInfoInSQLiteDao baseDao = daoSession.getFunctionEightCheckBaseInfoInSQLiteDao();
                        String userNo = OtherUtil.getUserNo(getApplicationContext());
                        // Uses the same name=value parameter text for both downloads, differing
                        // only in the procedure called.
                        String parameter = "sUserNo=" + userNo +
                                ",sTypeCode=" + appLocalMenu.STYPECODE +
                                ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext()) + "," +
                                "dBgDate=" + sBgDate + "," +
                                "dEdDate=" + sEdDate + "," +
                                "sStyleNo=" + sStyleNo;
                        HsWebInfo webInfo = NewRxjavaWebUtils.getJsonData(getApplicationContext(),
                                "spappDownBaseBarcodeInfoForMode8", parameter, WsData.class.getName(),
                                true, true, "下载失败！");
                        if (!webInfo.success) {
                            return webInfo;
                        }

                        JSONObject data = JSON.parseObject(webInfo.json);
                        JSONArray jsonArray = data.getJSONArray("DATA");
                        List<FunctionEightCheckBaseInfoInSQLite> baseList = new ArrayList<>();
                        FunctionEightCheckBaseInfoInSQLite itemInfo;
                        for (int j = 0; j < jsonArray.size(); j++) {
                            itemInfo = new FunctionEightCheckBaseInfoInSQLite();
                            // Each DATA object is stored whole as JSON text, tagged with the type
                            // code and user. Lookups later filter on these tags and search this
                            // text with LIKE.
                            itemInfo.setJsonItem(JSON.toJSONString(jsonArray.getJSONObject(j)));
                            itemInfo.setTypeCode(appLocalMenu.STYPECODE);
                            itemInfo.setUserNo(userNo);
                            baseList.add(itemInfo);
                        }

                        // All base rows are written in one transaction; rows with an existing key
                        // are replaced.
                        baseDao.insertOrReplaceInTx(baseList);
                        return new HsWebInfo();
                    }
                }).map(new Func1<HsWebInfo, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(HsWebInfo hsWebInfo) {
                        if (!hsWebInfo.success) {
                            return hsWebInfo;
                        }

                        DaoSession daoSession = OtherUtil.getGreenDaoSession(getApplicationContext());
                        FunctionEightCheckNeedCheckInfoInSQLiteDao contrastDao = daoSession.getFunctionEightCheckNeedCheckInfoInSQLiteDao();
                        String userNo = OtherUtil.getUserNo(getApplicationContext());
                        String parameter = "sUserNo=" + userNo +
                                ",sTypeCode=" + appLocalMenu.STYPECODE +
                                ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext()) + "," +
                                "dBgDate=" + sBgDate + "," +
                                "dEdDate=" + sEdDate + "," +
                                "sStyleNo=" + sStyleNo;

                        HsWebInfo webInfo = NewRxjavaWebUtils.getJsonData(getApplicationContext(),
                                "spappDownCheckBarcodeInfoForMode8", parameter, WsData.class.getName(),
                                true, true, "下载失败！");
                        if (!webInfo.success) {
                            return webInfo;
                        }

                        JSONObject data = JSON.parseObject(webInfo.json);
                        JSONArray jsonArray = data.getJSONArray("DATA");
                        List<FunctionEightCheckNeedCheckInfoInSQLite> contrastList = new ArrayList<>();
                        FunctionEightCheckNeedCheckInfoInSQLite contrastInfo;
                        for (int j = 0; j < jsonArray.size(); j++) {
                            contrastInfo = new FunctionEightCheckNeedCheckInfoInSQLite();
                            contrastInfo.setJsonItem(JSON.toJSONString(jsonArray.getJSONObject(j)));
                            contrastInfo.setTypeCode(appLocalMenu.STYPECODE);
                            contrastInfo.setUserNo(userNo);
                            contrastList.add(contrastInfo);
                        }

                        contrastDao.insertOrReplaceInTx(contrastList);
                        return new HsWebInfo();
                    }
                }),getApplicationContext(),dialog,vibrator,new SimpleHsWeb(){
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        OtherUtil.toast("下载成功！",getApplicationContext());
                    }
                    @Override
                    public void error(HsWebInfo hsWebInfo, Context context, Vibrator vibrator) {
                        // On any failure the local rows are deleted again, so a half-finished
                        // download does not leave base rows without their check rows.
                        super.error(hsWebInfo, context, vibrator);
                        deleteDownSQLiteInfo();
                    }
                });
    }

    /**
     * Removes only the rows for the current user and type code from both local tables. Rows for
     * other users or menus stay, and any exception is printed and then ignored.
     */
    private void deleteDownSQLiteInfo() {
        try {
            String userNo = OtherUtil.getUserNo(getApplicationContext());
            DaoSession daoSession = OtherUtil.getGreenDaoSession(getApplicationContext());
            FunctionEightCheckBaseInfoInSQLiteDao baseDao = daoSession.getFunctionEightCheckBaseInfoInSQLiteDao();
            baseDao.deleteInTx(baseDao.queryBuilder()
                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                    .where(FunctionEightCheckBaseInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE)).list());

            FunctionEightCheckNeedCheckInfoInSQLiteDao contrastDao = daoSession.getFunctionEightCheckNeedCheckInfoInSQLiteDao();
            contrastDao.deleteInTx(contrastDao.queryBuilder()
                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.UserNo.eq(userNo))
                    .where(FunctionEightCheckNeedCheckInfoInSQLiteDao.Properties.TypeCode.eq(appLocalMenu.STYPECODE))
                    .list());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
