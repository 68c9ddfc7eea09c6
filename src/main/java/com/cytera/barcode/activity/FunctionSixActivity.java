/*
 * Runs a barcode search against the web service and shows the reply as a table with fixed headers.
 * A search starts from an intent extra on create, the Enter key, the search icon or a scan result.
 * Each start clears the table, shows the loading dialog and hands the trimmed field text to
 * WsUtil.toAsync. The async subscriber calls the service off the main thread and posts a
 * MainEvent, which main turns into a table or an error toast.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.MatrixTableAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.listener.InitlListener;
import com.cytera.barcode.util.Constant.FunctionSixActivityConstant;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 也是查询
 */
public class FunctionSixActivity extends Activity implements InitlListener ,View.OnClickListener {
	private ImageView imvFunctionSixSearch, imvBack;
	private EditText etFunctionSix;
	private LinearLayout functinSixTableLayout;
	private TextView tvTilte;
	private MatrixTableAdapter<String> adapter;
	private LoadProgressDialog dialog;
	private String search;
	private AppLocalMenu appLocalMenu;
	private StringBuffer sbError;
	private ImageView imvScanBarcodeUseAlum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_six_activity);
		OtherUtil.hideInputFirst(this);
		findView();
		init();
		click();
		OtherUtil.registerEvent(this);
		// A non-empty last_activity_intent extra, which init copied into the field, starts a
		// search at once.
		if (!search.isEmpty())
		{
			functinSixTableLayout.removeAllViews();
			OtherUtil.showLoadDialog(dialog);
			WsUtil.toAsync(FunctionSixActivityConstant.SEARCH_INDEX, getClass(), etFunctionSix.getText().toString().trim());
		}
		etFunctionSix.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP counts, so one Enter press starts one search; returning false
				// leaves the key to the field's own handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
				{
					functinSixTableLayout.removeAllViews();
					OtherUtil.showLoadDialog(dialog);
					WsUtil.toAsync(FunctionSixActivityConstant.SEARCH_INDEX, FunctionSixActivity.class, etFunctionSix.getText().toString().trim());
				}
				return false;
			}
		});
		imvScanBarcodeUseAlum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 Intent intent = new Intent(FunctionSixActivity.this, ScanActivity.class);
			     startActivityForResult(intent, 107);
			}
		});
	}

	@Override
	public void findView() {
		etFunctionSix = (EditText) this.findViewById(R.id.etFunctionSix);
		imvFunctionSixSearch = (ImageView) this
				.findViewById(R.id.imvFunctionSixSearch);
		functinSixTableLayout = (LinearLayout) this.findViewById(R.id.functinSixTableLayout);
		View functionSixTitle = this.findViewById(R.id.functionSixTitle);
		imvBack = (ImageView) functionSixTitle.findViewById(R.id.imvTiteBack);
		tvTilte = (TextView) functionSixTitle.findViewById(R.id.tvTitleText);
		imvScanBarcodeUseAlum = (ImageView)this.findViewById(R.id.imvScanBarcodeUserAlum);
	}

	@Override
	public void init() {
		dialog = new LoadProgressDialog(this);
		Intent intent = getIntent();
		search = intent.getStringExtra("last_activity_intent");
		if (search==null) {
			search="";
		}
		etFunctionSix.setText(search);
		sbError = new StringBuffer();
		appLocalMenu = (AppLocalMenu) intent.getSerializableExtra("appLocalMenu");
		// The menu's STYPENAME becomes the title only when IMODE is "6", in any case; otherwise
		// the generic search string is shown.
		if (appLocalMenu!=null && appLocalMenu.IMODE.equalsIgnoreCase("6")) {
			tvTilte.setText(appLocalMenu.STYPENAME);
		}else {
			tvTilte.setText(this.getString(R.string.search));
		}
		// Boolean.valueOf is true only for "true" in any case, so "TRUE" shows the scan icon,
		// while "1" or an empty value leaves the icon as the layout sets it.
		boolean scanCamera = ((appLocalMenu != null && appLocalMenu.BSCANBARCODEUSECAMERA != null && !appLocalMenu.BSCANBARCODEUSECAMERA.isEmpty()) ? (Boolean.valueOf(appLocalMenu.BSCANBARCODEUSECAMERA.toLowerCase())):false);
		if (scanCamera) 
		{
			imvScanBarcodeUseAlum.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void click() {
		imvFunctionSixSearch.setOnClickListener(this);
		imvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imvFunctionSixSearch:
			functinSixTableLayout.removeAllViews();
			OtherUtil.showLoadDialog(dialog);
			WsUtil.toAsync(FunctionSixActivityConstant.SEARCH_INDEX, getClass(), etFunctionSix.getText().toString().trim());
			break;
		case R.id.imvTiteBack:
			finish();
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void async(AsyncEvent asyncEvent) 
	{
		// Every registered subscriber gets each AsyncEvent, so events for other classes are
		// dropped here.
		if (asyncEvent.aClass != getClass())
			return;
		MainEvent mainEvent = new MainEvent();
		mainEvent.index = asyncEvent.index;
		mainEvent.aClass = asyncEvent.aClass;
		if (asyncEvent.index==FunctionSixActivityConstant.SEARCH_INDEX) 
		{
			mainEvent.str = searchAsync(asyncEvent.str);
		}
		EventBus.getDefault().post(mainEvent);
	};
	
	@Subscribe(threadMode =ThreadMode.MAIN)
	public void main(MainEvent mainEvent)
	{
		if (mainEvent.aClass!=getClass()) 
		{
			return;
		}
		if (mainEvent.index==FunctionSixActivityConstant.SEARCH_INDEX) 
		{
			searchMain(mainEvent.str);
		}
		// This check comes after searchMain because that call resets sbError before recording any
		// error of this reply.
		if (!sbError.toString().isEmpty()) {
			OtherUtil.toast(sbError.toString(),getApplicationContext());
		}
		OtherUtil.dismissLoadDialog(dialog);
	};
	
	private String searchAsync(String text) 
	{
		// The text was read from the field on the main thread and came with the event.
		search = text;
		String noData = getString(R.string.search_no_data_msg);
		// The key is one comma-separated list of name=value pairs, for example
		// sTypeCode=A,sSearchCondition=123,iCompanyId=1,...; a missing menu sends an empty
		// sTypeCode.
		String hsWEbKey = "sTypeCode=" + (appLocalMenu == null ? "" : appLocalMenu.STYPECODE) + "," + "sSearchCondition=" +search + "," +
						  "iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext()) + "," + "sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) + "," + 
						  "sMacAddr=" + OtherUtil.getMacAdress(getApplicationContext());
		return WsUtil.getJsonData("spappBarCodeSearch", hsWEbKey, getApplicationContext(), noData);
	}
	
	private void searchMain(String str)
	{
		OtherUtil.clearSb(sbError);
		// The no-data text that searchAsync passed to getJsonData, or the network-error text, is
		// not JSON. Either one becomes the toast and no table is built.
		if (str.equalsIgnoreCase(getString(R.string.search_no_data_msg))||
				str.equalsIgnoreCase(getString(R.string.net_not_error))) 
		{
			sbError.append(str);
			return;
		}
		Map<String, Object> map = getValueAndCaption(str);
		Object error = map.get("error");
		if (error!=null)
		{
			sbError.append(error.toString());
			return;
		}
		// Row 0 holds the captions; for example, captions [a, b] and one data row [1, x] give
		// {{"a","b"},{"1","x"}}.
		List<List<String>> valueAllList = (List<List<String>>) map.get("valueAllList");
		String [][] list = new String[valueAllList.size()][];
		for (int i=0;i<valueAllList.size();i++) 
		{
			List<String> xList = valueAllList.get(i);
			String [] yList = new String[xList.size()];
			for (int j=0;j<xList.size();j++) 
			{
				String value = xList.get(j);
				yList[j] = value;
			}
			list[i] = yList;
		}//List<List<String>>转二维数组
		// A new table is built for each reply; the removeAllViews call before each request leaves
		// only one table in the layout.
		TableFixHeaders customListView = new TableFixHeaders(this.getApplicationContext());
    	customListView.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, // Width
		        LinearLayout.LayoutParams.MATCH_PARENT));  // Height
		adapter = new MatrixTableAdapter<String>(this, list); 
		customListView.setAdapter(adapter);
		functinSixTableLayout.addView(customListView); 
		// The field is cleared only once a table was added, so a failed search keeps its text.
		etFunctionSix.setText("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OtherUtil.unregisterEvent(this);
	}
	
	/**
	 * Returns an "error" entry holding SMESSAGE when STATUS is not 0. Otherwise it returns a
	 * "valueAllList" whose first row is the captions; an empty DATA gives one empty caption row.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getValueAndCaption(String json)
	{
		String newJson = getNewJsonData(json);
		Map<String,Object>  mapResult = new HashMap<String, Object>();
		List<List<String>> valueAllList = new ArrayList<List<String>>();
		List<String> valueList;
		List<String> captionList = new ArrayList<String>();
		JSONObject jsonObject = JSON.parseObject(newJson);
		if(jsonObject.getInteger("STATUS")!=0){
			mapResult.put("error", jsonObject.getString("SMESSAGE"));
			return mapResult;
		}
		JSONArray jsonArray = jsonObject.getJSONArray("DATA");
		for(int i=0;i<jsonArray.size();i++){
			JSONArray curJsonArry = jsonArray.getJSONArray(i);
			valueList = new ArrayList<String>();
			//遍历json下一级
			for(int j=0;j<curJsonArry.size();j++)
			{
				JSONObject tempJsonObj = curJsonArry.getJSONObject(j);
				Iterator<String> keys = tempJsonObj.keySet().iterator();
				// Only the first key of each cell object is used as that cell's caption.
				String mkey = "";
				if (keys.hasNext()) {
					mkey = keys.next();
				}
				String value = tempJsonObj.getString(mkey);
				// A value of the form caption||value carries its own header: "Qty||5" gives
				// caption Qty and value 5, "||5" keeps the key as caption, and the -1 limit makes
				// "Qty||" give an empty value.
				if (value.contains("||"))
				{
					String[] captionValues = value.split("\\|\\|", -1);
					if (!captionValues[0].isEmpty()) mkey = captionValues[0];
					value = captionValues[1];
				}
				// Captions come from row 0 only, so later rows must list their columns in the same
				// order.
				if (i==0) {
					captionList.add(mkey);
				}
				valueList.add(value);
			}
			valueAllList.add(valueList);
		}
		valueAllList.add(0, captionList);
		mapResult.put("valueAllList", valueAllList);
		return mapResult;
	}
	
	// 调整返回字符串的格式，使DATA能按二维数组解析
	private String getNewJsonData(String json)
	{
		StringBuilder newJson = new StringBuilder();
		newJson.append(json);
		String newMark = newJson.toString();
		// Turns every comma outside a string value into an object boundary. For example,
		// {"S":0,"D":[{"a":1,"b":"x,y"}]} becomes {"S":0},{"D":[{"a":1},{"b":"x,y"}]}.
		StringBuilder split = new StringBuilder();
		boolean inString = false, escaped = false;
		for (char c : newMark.toCharArray()) {
			if (c == '"' && !escaped) inString = !inString;
			escaped = c == '\\' && !escaped;
			if (c == ',' && !inString) split.append("},{"); else split.append(c);
		}
		newMark = split.toString();
		// Only the first split is undone: the part before that comma loses its added } and is
		// joined to the part after the added {, so the example gives
		// {"S":0,"D":[{"a":1},{"b":"x,y"}]}. Later top-level commas stay split, so the first comma
		// must be the one after the first member.
		int js = newMark.indexOf(",");
		String newMstr = newMark.substring(0, js+2);
		StringBuilder caption = new StringBuilder(newMark.substring(js+2,newMark.length()));
		newMark = newMstr.substring(0, newMstr.indexOf(",") - 1) + ",";
		newMark = newMark + caption.toString();
		// The first [ and, below, the last ] are doubled, which wraps DATA in one more array.
		int index = newMark.indexOf("[");
		String s = newMark.substring(0, index) + "[";
		s = s + newMark.substring(index, newMark.length());
		int lastIndex = s.lastIndexOf("]");
		StringBuilder b = new StringBuilder(s);
		s = s.substring(0, lastIndex) + "]";
		s = s + b.substring(lastIndex, b.length());
		// Between row objects the split left }},{{, so this replacement closes one row and opens
		// the next: [{"a":1,"b":2},{"a":3,"b":4}] ends as [[{"a":1},{"b":2}],[{"a":3},{"b":4}]].
		s = s.replace("}},{{", "}],[{");
		return s;
	}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) {
        return;
    }
    switch (requestCode) {
        case 107:
            // The barcode goes into the field first because the search reads it back from there,
            // trimmed.
            etFunctionSix.setText(data.getStringExtra("barcode"));
            functinSixTableLayout.removeAllViews();
			OtherUtil.showLoadDialog(dialog);
			WsUtil.toAsync(FunctionSixActivityConstant.SEARCH_INDEX, getClass(), etFunctionSix.getText().toString().trim());
            break;
    }
}
}
