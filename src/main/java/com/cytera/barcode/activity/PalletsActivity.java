/*
 * Lists the locally stored pallets for the current menu's type and lets the user pick one.
 * initData reads the stored pallet lists and scan rows off the UI thread. It drops those whose
 * type code doesn't match appLocalMenu, then counts scans per pallet number into rows such as
 * "P001:3条". Tapping a row saves that pallet number as the current one for this user and type
 * code, then returns it to the caller as the "palletNo" extra with RESULT_OK.
 */
package com.cytera.barcode.activity;

import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanData;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.R;
import com.cytera.barcode.databinding.PalletsActivityBinding;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.util.BarcodeController;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class PalletsActivity extends BaseActivity {
    private PalletsActivityBinding palletsActivityBinding;
    private LoadProgressDialog dialog;
    private Vibrator vibrator;
    private AppLocalMenu appLocalMenu;
    /**
     * Each row map has the single key "palletList", which the SimpleAdapter binds to
     * tvPalletsItem.
     */
    List<Map<String,String>> mapList;

    @Override
    public void init() {
        palletsActivityBinding = (PalletsActivityBinding) viewDataBinding;
        String palletName = getIntent().getStringExtra("palletName");
        // A missing or empty "palletName" extra falls back to the pallet_no_default text for the
        // title.
        if (palletName == null || palletName.isEmpty()) palletName = getString(R.string.pallet_no_default);
        setTitle(palletName + getString(R.string.lines));
        dialog = new LoadProgressDialog(this);
        vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
        // The caller's menu supplies the type code used both to filter pallets and as part of the
        // current-pallet key.
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        mapList = new ArrayList<>();
        initData();
        palletsActivityBinding.lvPallets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pallet number is the text before the first ':' of the row, so "P001:3条"
                // gives "P001".
                final String palletNo = mapList.get(position).get("palletList").split(":")[0];
                OtherUtil.showLoadDialog(dialog);
                NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(PalletsActivity.this,palletNo).map(new Func1<String, HsWebInfo>() {
                    @Override
                    public HsWebInfo call(String s) {
                        HsWebInfo hsWebInfo = new HsWebInfo();
                        // Writes palletNo into currentPalletNo, keyed by the current user number
                        // and the menu's type code. The call name suggests it adds the row when
                        // none exists yet.
                        DMLDBHelper.insertOrUpdate(OtherUtil.getDb(getApplicationContext()), "currentPalletNo", "userNo=? and typeCode=?",
                                new String[]{OtherUtil.getUserNo(getApplicationContext()),appLocalMenu.STYPECODE}, new String[]{"palletNo"},
                                new String[]{s});
                        hsWebInfo.object = s;
                        return hsWebInfo;
                    }
                }),PalletsActivity.this,dialog,vibrator,new SimpleHsWeb(){
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        Intent intent = new Intent();
                        // hsWebInfo.object carries the same pallet number that was passed into the
                        // observable.
                        intent.putExtra("palletNo",hsWebInfo.object.toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pallets_activity;
    }

    private void initData() {
        OtherUtil.showLoadDialog(dialog);
        // Clears rows from any earlier load before the adapter is rebuilt with fresh data.
        mapList.clear();
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(PalletsActivity.this, "").map(new Func1<String, HsWebInfo>() {
            @Override
            public HsWebInfo call(String s) {
                HsWebInfo hsWebInfo = new HsWebInfo();
                List<AppLocalPalletList> listPalletsList = DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb
                        (getApplicationContext()), getApplicationContext());
                List<AppLocalScanData> listScanData = DMLDBHelper.queryAppLocalScanData(OtherUtil.getDb
                        (getApplicationContext()), getApplicationContext());
                int i = 0;
                for ( ; i < listPalletsList.size(); i++) {//去除型号不同的料盘
                    AppLocalPalletList appLocalPalletList = listPalletsList.get(i);
                    if (!(BarcodeController.getInstance().isTypeCodeByPalletList(appLocalPalletList, appLocalMenu))){
                        // After remove(i), the next item shifts into slot i, so i-- makes the loop
                        // check it. For [A,B] with A removed at i=0, i becomes -1, then 0, and B
                        // is checked.
                        listPalletsList.remove(i);
                        i--;
                    }
                }
                for ( i = 0; i < listScanData.size(); i++) {//去除型号不同的扫描数据
                    AppLocalScanData appLocalScanData = listScanData.get(i);
                    if (!(BarcodeController.getInstance().isTypeCodeByScanData(appLocalScanData, appLocalMenu))){
                        listScanData.remove(i);
                        i--;
                    }
                }
                // Both filtered lists go to the UI thread in one map, keyed "palletLists" and
                // "scanDataList".
                Map<String,Object> map = new HashMap<>();
                map.put("palletLists",listPalletsList);
                map.put("scanDataList",listScanData);
                hsWebInfo.object = map;
                return hsWebInfo;
            }
        }), getApplicationContext(), dialog, vibrator, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo hsWebInfo) {
                Map<String, Object> map = (Map<String, Object>) hsWebInfo.object;
                List<AppLocalPalletList> palletsList = (List<AppLocalPalletList>) map.get("palletLists");
                List<AppLocalScanData> scanDataList = (List<AppLocalScanData>) map.get("scanDataList");
                Map<String, Integer> tMap = new HashMap<>();//使用键值对保存料盘编号和扫描的数量
                int i = 0;
                for (; i < palletsList.size(); i++) {
                    AppLocalPalletList appLocalPalletList = palletsList.get(i);
                    // Every matching pallet starts at 0, so pallets with no scans still get a row.
                    tMap.put(appLocalPalletList.getsPalletsNo(), 0);
                }
                for (i = 0; i < scanDataList.size(); i++) {
                    AppLocalScanData appLocalScanData = scanDataList.get(i);
                    Integer num = tMap.get(appLocalScanData.sPalletsNo);
                    // A scan whose pallet is not in the list still gets its own row. For pallets
                    // P1 and P2 and scans P1, P1, P3, this gives P1:2, P2:0 and P3:1.
                    if (num == null) num = 0;
                    num++;
                    tMap.put(appLocalScanData.sPalletsNo, num);
                }
                // The rows follow HashMap iteration order, not the order of the stored pallets.
                for (Map.Entry<String, Integer> entry : tMap.entrySet()) {//生成列表数据
                    Map<String, String> tTMap = new HashMap<>();
                    tTMap.put("palletList", entry.getKey() + ":" + entry.getValue() + "条");//生成行文本
                    mapList.add(tTMap);
                }
                SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), mapList,
                        R.layout.pallets_listview_item,
                        new String[]{"palletList"},new int[]{R.id.tvPalletsItem});
                palletsActivityBinding.lvPallets.setAdapter(simpleAdapter);
            }
        });
    }
}
