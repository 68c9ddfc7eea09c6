/*
 * Loads and displays the detail rows for one scanned barcode. init reads the barcode, pallet
 * number and type code from the intent, shows the progress dialog and calls getData. getData
 * queries the spappQueryDtlInMode4 web procedure and turns the JSON reply into either an error or
 * a list of string rows. The SimpleHsWeb success callback then appends one table row per entry.
 */
package com.cytera.barcode.activity;

import android.content.Context;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.R;
import com.cytera.barcode.databinding.FunctionFourDtlActivityBinding;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.NewWsUtil;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.TableUtils;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class FunctionFourDtlActivity extends BaseActivity {
    private FunctionFourDtlActivityBinding functionFourDtlActivityBinding;
    private LoadProgressDialog dialog;
    private Vibrator vibrator;
    private String[] data;   //0:barcode 1:palletNo 2:typeCode

    @Override
    protected int getLayoutId() {
        return R.layout.function_four_dtl_activity;
    }

    @Override
    public void init() {
        dialog=new LoadProgressDialog(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        functionFourDtlActivityBinding=(FunctionFourDtlActivityBinding)viewDataBinding;
        // The extra must hold at least three strings. Indexes 0 to 2 go into the query parameters,
        // and index 0 also becomes the screen title.
        data=getIntent().getStringArrayExtra("dtl_barcode");
        setTitle(data[0]);
        OtherUtil.showLoadDialog(dialog);
        getData();

    }

    private void getData(){
        // The string emitted by getObservable is ignored. The map does the whole web call and
        // reshaping, and success later reads the List<String[]> it stores in HsWebInfo.object.
        NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(this,"").map(new Func1<String, HsWebInfo>() {
            @Override
            public HsWebInfo call(String s) {
                HsWebInfo hsWebInfo=new HsWebInfo();
                final String notGetErrorMessage=getString(R.string.search)+getString(R.string.failure)+"！！";
                String json= NewWsUtil.getJsonDataAsync(getApplicationContext(),
                        "spappQueryDtlInMode4",
                        "sBarcode="+data[0]+",sPalletNo="+data[1]+",sTypeCode="+data[2],
                        notGetErrorMessage
                );
                // An empty reply or the sentinel itself skips parsing and reports the sentinel as
                // the error.
                if(!json.isEmpty()&&!json.equals(notGetErrorMessage)) {
                    JSONObject jsonObject= JSON.parseObject(json);
                    String status=jsonObject.getString("STATUS");
                    JSONArray jsonArray=jsonObject.getJSONArray("DATA");
                    // Any STATUS other than "0" is an error. Its text comes from MESSAGE in the
                    // first DATA row, or from not_get_data when DATA is missing or empty.
                    if(!status.equals("0")){
                        String message=jsonArray!=null&&!jsonArray.isEmpty()?
                                jsonArray.getJSONObject(0).getString("MESSAGE"):
                                getString(R.string.not_get_data);
                        hsWebInfo.success=false;
                        hsWebInfo.error.error=message;
                        return hsWebInfo;
                    }else{
//                        当服务器返回数据正确时的操作
                        List<String[]> dtlList=new ArrayList<>();
                        if(jsonArray!=null&&!jsonArray.isEmpty()){
                            String[] rowValues;
                            // The column set comes only from the first row's keys.
                            Iterator iterator=jsonArray.getJSONObject(0).entrySet().iterator();
                            Map<String,Integer> titleIndexMap=new HashMap<>();
                            List<String> titleList=new ArrayList<>();
                            while(iterator.hasNext()){
                                Map.Entry entry=(Map.Entry)iterator.next();
                                String key=(String)entry.getKey();
                                titleList.add(key);
                            }
                            // Keys are sorted by String.compareTo, so the column order does not
                            // depend on JSON key order. For example, keys QTY, BARCODE and ITEM
                            // map to BARCODE 0, ITEM 1 and QTY 2.
                            Collections.sort(titleList, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareTo(o2);
                                }
                            });
                            for(int index=0;index<titleList.size();index++) {
                                titleIndexMap.put(titleList.get(index), index);
                            }
                            for(int row=0;row<jsonArray.size();row++){
                                JSONObject object=jsonArray.getJSONObject(row);
                                // The array is sized by the first row's columns, so a row with fewer
                                // fields leaves its missing cells empty. Keys that were not in the
                                // first row are skipped rather than added as new columns.
                                rowValues=new String[titleList.size()];
                                iterator=object.entrySet().iterator();
                                while(iterator.hasNext()){
                                    Map.Entry entry=(Map.Entry)iterator.next();
                                    String key=(String)entry.getKey();
                                    if(titleIndexMap.get(key) == null)
                                        continue;
                                    // Each value's text is stored at the index of its key, so
                                    // every row lines up with the sorted columns.
                                    rowValues[titleIndexMap.get(key)]=entry.getValue().toString();
                                }
                                dtlList.add(rowValues);
                            }
                        }else{
                            // A STATUS of "0" with no DATA rows still counts as a failure, using
                            // search_error_msg.
                            hsWebInfo.success=false;
                            hsWebInfo.error.error=getString(R.string.search_error_msg);
                            return hsWebInfo;
                        }
                        hsWebInfo.object=dtlList;
                        return hsWebInfo;
                    }
                }else{
                    hsWebInfo.success=false;
                    hsWebInfo.error.error=notGetErrorMessage;
                    return hsWebInfo;
                }
            }
        }),this, dialog, vibrator, new SimpleHsWeb(){
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // Only value rows are added to tlFunctionFourDtl and no header row is built, so
                // the cells appear in the sorted-key order.
                List<String[]> dataList=(List<String[]>) hsWebInfo.object;
                for(int index=0;index<dataList.size();index++){
                    String[] row=dataList.get(index);
                    functionFourDtlActivityBinding.tlFunctionFourDtl.addView(
                            TableUtils.getTableRow(row, getApplicationContext())
                    );
                }
            }
        });
    }
}
