/*
 * Runs a barcode batch-matching screen: a scanned card code is looked up, its stock rows are
 * listed, the user enters quantities per row in a child screen, and saving chains into an audit
 * call and a post-audit call. Each web-service request is posted as an AsyncEvent, handled in
 * async() on a background thread, and then reposted as a MainEvent that main() handles on the UI
 * thread. Both halves share sbValues, sbError and wsData, which each background step overwrites
 * for the main step that follows it. cardSubDatas and qtyItemsList are parallel lists: index i in
 * both refers to the same row. The steps run in a fixed order, confirm then card then rows, and
 * save then audit then post-audit, each main step posting the next request only on success.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.BatchMainCardData;
import com.cytera.barcode.Entity.BatchMainCardSubData;
import com.cytera.barcode.Entity.BatchMatchCheckOrBusiness;
import com.cytera.barcode.Entity.BatchMatchQtyItem;
import com.cytera.barcode.Entity.BatchMatchSave;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.BatchMatchMainAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.util.EventIndex;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批配主界面
 */
public class BatchMatchMainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnKeyListener {
	private ImageView imvBatvhMatchMainSixSearch; // 六功能
	private LinearLayout batchMatchMainCardFirstLayout; // 工单布局
	private TextView tvBatchMainCard; // 工单
	private ListView lvBatchMatchMainSub; // 子批配明细List
	private Button btnBatchMatchMainSave; // 保存
	private Button btnBatchMatchMainQuery; // 查询
	private Button btnBatchMatchMainQuit;// 退出
	private Button btnBatchMatchMainOk; // 确定
	private EditText etBatchMatchMain; // 条码输入框

	private LoadProgressDialog loadDialog; // 进度条
	private Vibrator vibrator; // 警报
	private WsData wsData; // 数据抓取实体类
	/**
	 * Error text from the latest step. An empty buffer means that step succeeded, and every main
	 * step tests it before going on.
	 */
	private StringBuffer sbError;
	/**
	 * Raw response of the latest web-service call. It is parsed into wsData only when no error was
	 * found in it.
	 */
	private StringBuffer sbValues;
	private List<BatchMainCardSubData> cardSubDatas; // 工单ListView数据源
	private BatchMatchMainAdapter adapter; // 适配器
	/**
	 * An entry stays null until quantities come back from BatchMatchInputQtyActivity for that row.
	 * saveDataAsync skips null and empty entries.
	 */
	private List<ArrayList<BatchMatchQtyItem>> qtyItemsList; // 子结构List中的List，拿来单独存保存的数据

	/**
	 * Set in confirm before the request is posted, and read later by getCardAsync on the
	 * background thread.
	 */
	private String cardStr; // 输入的工单
	/**
	 * Null before a lookup succeeds and again after businessAfterCheckAsync. The query button and
	 * the six-function intent both test it for null.
	 */
	private BatchMainCardData cardData; // 用来保存工单主结构

	/**
	 * onActivityResult writes the returned data back at this index, so it must hold the row tapped
	 * last.
	 */
	private int clickPosition = -1; // 记录用户点击的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_match_main_activity);
		// Paired with unregisterEvent in onDestroy, so the async and main handlers only receive
		// events while the activity exists.
		OtherUtil.registerEvent(this); // 注册事件
		// Must run before init and click, which use the views it looks up.
		findView();
		init();
		click();
	}

	private void findView() {
		imvBatvhMatchMainSixSearch = (ImageView) findViewById(R.id.imvBatvhMatchMainSixSearch);
		batchMatchMainCardFirstLayout = (LinearLayout) findViewById(R.id.batchMatchMainCardFirstLayout);
		tvBatchMainCard = (TextView) findViewById(R.id.tvBatchMainCard);
		lvBatchMatchMainSub = (ListView) findViewById(R.id.lvBatchMatchMainSub);
		btnBatchMatchMainSave = (Button) findViewById(R.id.btnBatchMatchMainSave);
		btnBatchMatchMainQuery = (Button) findViewById(R.id.btnBatchMatchMainQuery);
		btnBatchMatchMainQuit = (Button) findViewById(R.id.btnBatchMatchMainQuit);
		btnBatchMatchMainOk = (Button) findViewById(R.id.btnBatchMatchMainOk);
		etBatchMatchMain = (EditText) findViewById(R.id.etBatchMatchMain);
	}

	private void init() {
		qtyItemsList = new ArrayList<ArrayList<BatchMatchQtyItem>>();
		OtherUtil.hideInputFirst(this);
		loadDialog = new LoadProgressDialog(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		sbValues = new StringBuffer();
		sbError = new StringBuffer();
		cardSubDatas = new ArrayList<>();
		// The adapter is given the same list object, so later clear, add and set calls followed by
		// notifyDataSetChanged are what refresh the ListView.
		adapter = new BatchMatchMainAdapter(getApplicationContext(),
				cardSubDatas);
		lvBatchMatchMainSub.setAdapter(adapter);
	}

	private void click() {
		imvBatvhMatchMainSixSearch.setOnClickListener(this);
		btnBatchMatchMainOk.setOnClickListener(this);
		btnBatchMatchMainQuery.setOnClickListener(this);
		btnBatchMatchMainQuit.setOnClickListener(this);
		btnBatchMatchMainSave.setOnClickListener(this);
		lvBatchMatchMainSub.setOnItemClickListener(this);
		etBatchMatchMain.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imvBatvhMatchMainSixSearch: // 六功能
			Intent intent = new Intent(this, FunctionSixActivity.class);
			intent.putExtra("appLocalMenu", getIntent().getSerializableExtra(
					"appLocalMenu"));
			// Passes the loaded card number, or an empty string when no card is loaded.
			intent.putExtra("last_activity_intent", cardData == null ? ""
					: cardData.SCARDNO);
			startActivity(intent);
			break;
		case R.id.btnBatchMatchMainOk: // 确定
			confirm();
			break;
		case R.id.btnBatchMatchMainQuery: // 查询
			// Searching needs a loaded card number, so without one only a message is shown.
			if (cardData == null) {
				OtherUtil.toast(
						getString(R.string.batch_match_main_without_card_msg),
						getApplicationContext());
				return;
			}
			Intent searchIntent = new Intent(this,
					BatchMatchSearchActivity.class);
			searchIntent.putExtra("batch_match_search_card", cardData.SCARDNO);
			startActivity(searchIntent);
			break;
		case R.id.btnBatchMatchMainQuit: // 退出
			exit();
			break;
		case R.id.btnBatchMatchMainSave: // 保存
			save();
			break;
		}
	}

	private void exit() {
		OtherUtil
				.broadNoAddToListVoice(null, getApplicationContext());
		// finish runs only from the positive button, so the screen stays open unless the user
		// confirms.
		OtherUtil
				.showNormalDailog(this,
						getString(R.string.batch_match_main_confirm_back), null)
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
	}

	private void confirm() {
		// Blank input is ignored, so no request and no loading dialog are started.
		if (etBatchMatchMain.getText().toString().trim().isEmpty())
			return;
		OtherUtil.showLoadDialog(loadDialog);
		// Captured before the field is cleared, so the next scan starts with an empty box while
		// the lookup uses this value.
		cardStr = etBatchMatchMain.getText().toString().trim();
		etBatchMatchMain.setText("");
		// Passing this class means only this activity's handlers act on the event.
		WsUtil.toAsync(EventIndex.CONFIRM_INDEX, getClass(), null);
	}

	/**
	 * Background half of every request. Each step fills sbValues, sbError and wsData, then reposts
	 * the event as a MainEvent so the matching main-thread step reads those fields. Indexes:
	 * CONFIRM_INDEX card lookup, SUB_INDEX card rows, SAVE_INDEX save, CHECK_AFTER_SAVE audit,
	 * BUSINESS_AFTER_CHECK post-audit step.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void async(AsyncEvent event) {
		// Every registered subscriber receives each AsyncEvent, so events that were posted for
		// other screens are dropped here.
		if (event.aClass != getClass())
			return;
		// index, class and str are copied so the main step handles the same request, for example
		// the bill number carried from save to audit.
		MainEvent mainEvent = new MainEvent();
		mainEvent.index = event.index;
		mainEvent.aClass = event.aClass;
		mainEvent.str = event.str;
		switch (event.index) {
		case EventIndex.CONFIRM_INDEX:
			getCardAsync();
			break;
		case EventIndex.SUB_INDEX:
			getCardSubAsync();
			break;
		case EventIndex.SAVE_INDEX:
			saveDataAsync();
			break;
		case EventIndex.CHECK_AFTER_SAVE:
			checkAfterSaveAsync(event.str);
			break;
		case EventIndex.BUSINESS_AFTER_CHECK:
			businessAfterCheckAsync(event.str);
			break;
		}
		// Posted whatever the outcome, because the main step reads sbError to decide between
		// showing the error and continuing.
		EventBus.getDefault().post(mainEvent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void main(MainEvent event) {
		// The same class filter as in async, for MainEvents posted by other screens.
		if (event.aClass != getClass())
			return;
		switch (event.index) {
		// On success getCardMain starts request SUB_INDEX and the loading dialog stays up until that
		// finishes. On error the lists were already cleared by getCardAsync, so the list is
		// refreshed and the card input layout is shown again.
		case EventIndex.CONFIRM_INDEX:
			getCardMain();
			if (!sbError.toString().isEmpty()) {
				OtherUtil.dismissLoadDialog(loadDialog);
				adapter.notifyDataSetChanged();
				tvBatchMainCard.setVisibility(View.GONE);
				batchMatchMainCardFirstLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Ends the confirm chain, so the loading dialog is dismissed here. The card info text
		// replaces the input layout only when SCARDINFO is non-empty.
		case EventIndex.SUB_INDEX:
			getCardSubMain();
			OtherUtil.dismissLoadDialog(loadDialog);
			if (cardData.SCARDINFO == null || cardData.SCARDINFO.isEmpty()) {
				tvBatchMainCard.setVisibility(View.GONE);
				batchMatchMainCardFirstLayout.setVisibility(View.VISIBLE);
			} else {
				tvBatchMainCard.setVisibility(View.VISIBLE);
				tvBatchMainCard.setText(cardData.SCARDINFO);
				batchMatchMainCardFirstLayout.setVisibility(View.GONE);
			}
			break;
		// On success, the loading dialog stays up for the next chained request or is handled
		// inside the step. It is closed here only when an error ended the chain.
		case EventIndex.SAVE_INDEX:
			saveDataMain(event.aClass);
			dismissDialogAfterError();
			break;
		case EventIndex.CHECK_AFTER_SAVE:
			checkAfterSaveMain(event.str, event.aClass);
			dismissDialogAfterError();
			break;
		case EventIndex.BUSINESS_AFTER_CHECK:
			businessAfterCheckMain();
			dismissDialogAfterError();
			break;
		}
		// Shared by all steps: an error from any of them triggers broadWarningVoice with the
		// vibrator and a warning showing the collected text.
		if (!sbError.toString().isEmpty()) {
			OtherUtil
					.broadWarningVoice(vibrator, getApplicationContext());
			OtherUtil.showWarningMsg(null, sbError.toString(), this, false);
		}
	}

	/**
	 * Nothing is sent until the user confirms. The positive button shows the loading dialog and
	 * posts SAVE_INDEX.
	 */
	private void save() {
		OtherUtil
				.broadNoAddToListVoice(null, getApplicationContext());
		OtherUtil
				.showNormalDailog(
						this,
						getString(R.string.batch_match_main_confirm_save_data_to_server),
						getString(R.string.save))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OtherUtil.showLoadDialog(loadDialog);
								WsUtil.toAsync(
										EventIndex.SAVE_INDEX,
										BatchMatchMainActivity.class, null);
							}
						}).show();
	}

	// 调用保存接口
	private void saveDataAsync() {
		// Clears the previous step's response and error so that this step's checks see only its
		// own result.
		WsUtil.clearSb(sbValues, sbError);
		wsData = null;
		StringBuilder sbDetails = new StringBuilder();
		// Builds sInputInfo for every row that has quantities as GUID@count@NOUTQTYM@q1_q2_..._@.
		// For example, row A (NOUTQTYM 5, one quantity 5) and row B (NOUTQTYM 8, quantities 3 and
		// 5) give "A@1@5@5_@B@2@8@3_5_@".
		for (int i = 0; i < qtyItemsList.size(); i++) {
			ArrayList<BatchMatchQtyItem> items = qtyItemsList.get(i);
			if (items == null || items.size() == 0)
				continue;
			// Same index as in qtyItemsList, since getCardSubMain fills both lists together.
			BatchMainCardSubData data = cardSubDatas.get(i);
			sbDetails.append(data.UMMINDTLGUID + "@" + items.size() + "@"
					+ data.NOUTQTYM + "@");
			for (int j = 0; j < items.size(); j++) {
				sbDetails.append(items.get(j).mQty + "_");
			}
			sbDetails.append("@");
		}
		// No row has quantities, so an error is set and no call is made.
		if (sbDetails.toString().isEmpty()) {
			sbError.append(getString(R.string.batch_match_main_save_after_input_fine_code));
			return;
		}
		// Drops the final "@", turning the example above into "A@1@5@5_@B@2@8@3_5_".
		sbDetails.delete(sbDetails.length() - 1, sbDetails.length());
		sbValues.append(WsUtil.getJsonData("spappmmStoreOutSave",
				"iCompanyID=" + OtherUtil.getCompanyId(getApplicationContext())
						+ ",sUserID=" + OtherUtil.getUserNo(getApplicationContext())
						+ ",sCardNo=" + cardData.SCARDNO + ",sInputInfo="
						+ sbDetails.toString(), getApplicationContext(),
				getString(R.string.batch_match_main_save_error_msg)));
		sbError.append(WsUtil.getErrorFromWs(sbValues.toString(),
				getApplicationContext()));
		if (sbError.toString().isEmpty()) {
			wsData = JSONEntity.GetWsData(sbValues.toString(),
					BatchMatchSave.class.getName());
		}
	}

	private void saveDataMain(Class aClass) {
		if (!sbError.toString().isEmpty())
			return;
		sbError.append(WsUtil.getErrorFromWs(wsData, false, false,
				getApplicationContext()));
		if (!sbError.toString().isEmpty())
			return;
		// The first result row carries the server message and the bill number that the audit
		// needs.
		final BatchMatchSave saveData = (BatchMatchSave)wsData.LISTWSDATA.get(0);
		// When the server returns a message, the loading dialog is dismissed and a dialog that
		// cannot be cancelled is shown. The lists are cleared and the audit is posted only after
		// OK is tapped. Without a message, both happen at once and the loading dialog stays up.
		if (saveData.SMESSAGE != null
				&& !saveData.SMESSAGE.trim().isEmpty()) {
			OtherUtil.broadNormalVoice(getApplicationContext());
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			OtherUtil.dismissLoadDialog(loadDialog);
			dialog.setTitle("")
					.setMessage(saveData.SMESSAGE)
					.setPositiveButton(
							getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The rows are cleared before the audit runs, so the screen
									// returns to card input whatever the audit returns. cardData
									// is kept, because businessAfterCheckAsync still reads its
									// number.
									cardSubDatas.clear();
									qtyItemsList.clear();
									adapter.notifyDataSetChanged();
									batchMatchMainCardFirstLayout
											.setVisibility(View.VISIBLE);
									tvBatchMainCard.setVisibility(View.GONE);
									OtherUtil
											.showLoadDialog(loadDialog);
									WsUtil.toAsync(
											EventIndex.CHECK_AFTER_SAVE,
											aClass, saveData.SBILLNO);
								}
							}).setCancelable(false).show();
		} else {
			cardSubDatas.clear();
			qtyItemsList.clear();
			adapter.notifyDataSetChanged();
			batchMatchMainCardFirstLayout.setVisibility(View.VISIBLE);
			tvBatchMainCard.setVisibility(View.GONE);
			WsUtil.toAsync(
					EventIndex.CHECK_AFTER_SAVE,
					aClass, saveData.SBILLNO);
		}
	}

	// 调用审核接口
	private void checkAfterSaveAsync(String billNo) {
		// Audits the bill created by the save, using the bill number carried in the event's str.
		WsUtil.clearSb(sbValues, sbError);
		wsData = null;
		sbValues.append(WsUtil.getJsonData("spappmmStoreOutAudit",
				"iCompanyID=" + OtherUtil.getCompanyId(getApplicationContext())
						+ ",sUserID=" + OtherUtil.getUserNo(getApplicationContext())
						+ ",sBillNo=" + billNo, getApplicationContext(),
				getString(R.string.batch_match_main_save_error_msg)));
		sbError.append(WsUtil.getErrorFromWs(sbValues.toString(),
				getApplicationContext()));
		if (sbError.toString().isEmpty()) {
			wsData = JSONEntity.GetWsData(sbValues.toString(),
					BatchMatchCheckOrBusiness.class.getName());
		}
	}

	private void checkAfterSaveMain(final String billNo, final Class aClass) {
		if (!sbError.toString().isEmpty())
			return;
		sbError.append(WsUtil.getErrorFromWs(wsData, false, false,
				getApplicationContext()));
		if (!sbError.toString().isEmpty())
			return;
		// As in saveDataMain, a message pauses the chain until OK is tapped. Otherwise
		// BUSINESS_AFTER_CHECK is posted at once with the same bill number.
		final BatchMatchCheckOrBusiness checkData = (BatchMatchCheckOrBusiness)wsData.LISTWSDATA.get(0);
		if (checkData.SMESSAGE != null
				&& !checkData.SMESSAGE.trim().isEmpty()) {
			OtherUtil.dismissLoadDialog(loadDialog);
			OtherUtil.broadNormalVoice(getApplicationContext());
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(checkData.SMESSAGE)
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									OtherUtil
											.showLoadDialog(loadDialog);
									WsUtil.toAsync(
											EventIndex.BUSINESS_AFTER_CHECK,
											aClass, billNo);
								}
							}).setCancelable(false).show();
		} else {
			WsUtil.toAsync(
					EventIndex.BUSINESS_AFTER_CHECK,
					aClass, billNo);
		}
	}

	// 调用审核后业务处理接口
	private void businessAfterCheckAsync(String billNo) {
		WsUtil.clearSb(sbValues, sbError);
		wsData = null;
		// Reads cardData.SCARDNO, so it has to run before cardData is cleared below.
		sbValues.append(WsUtil.getJsonData("spappmmStoreOutAfterAudit",
				"iCompanyID=" + OtherUtil.getCompanyId(getApplicationContext())
						+ ",sUserID=" + OtherUtil.getUserNo(getApplicationContext())
						+ ",sCardNo=" + cardData.SCARDNO + ",sBillNo="
						+ billNo, getApplicationContext(),
				getString(R.string.batch_match_main_verify_error_msg)));
		// After this step no card is loaded, so Query shows its no-card message until a new card
		// is scanned.
		cardData = null;
		sbError.append(WsUtil.getErrorFromWs(sbValues.toString(),
				getApplicationContext()));
		if (sbError.toString().isEmpty()) {
			wsData = JSONEntity.GetWsData(sbValues.toString(),
					BatchMatchCheckOrBusiness.class.getName());
		}
	}

	private void businessAfterCheckMain() {
		if (!sbError.toString().isEmpty())
			return;
		sbError.append(WsUtil.getErrorFromWs(wsData, false, false,
				getApplicationContext()));
		if (!sbError.toString().isEmpty())
			return;
		final BatchMatchCheckOrBusiness checkData = (BatchMatchCheckOrBusiness)wsData.LISTWSDATA.get(0);
		// The normal voice plays on success whether or not a message follows.
		OtherUtil.broadNormalVoice(getApplicationContext());
		// The message is not trimmed here, so a message of only spaces still opens the dialog. The
		// earlier steps trim it first.
		if (checkData.SMESSAGE != null && !checkData.SMESSAGE.isEmpty()) {
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(checkData.SMESSAGE)
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The loading dialog closes only after the user acknowledges
									// the message, which ends the save chain.
									OtherUtil.dismissLoadDialog(loadDialog);
									dialog.dismiss();
								}
							}).setCancelable(false).show();
		} else {
			// Without a message, the chain ends with the loading dialog closed and a long success
			// toast.
			OtherUtil.dismissLoadDialog(loadDialog);
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.save_success),
					Toast.LENGTH_LONG).show();
		}
	}

	// 主ws调用
	public void getCardAsync() {
		// Clears the previous card's rows and quantities before the lookup, so a failed lookup
		// leaves an empty list. The rows are the ListView's, so they are cleared and the list told
		// on the main thread, ahead of this lookup's main step.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cardSubDatas.clear();
				qtyItemsList.clear();
				adapter.notifyDataSetChanged();
			}
		});
		// Reset so that a failed lookup leaves no card loaded.
		cardData = null;
		WsUtil.clearSb(sbError, sbValues);
		wsData = null;
		// Looks the card up by the scanned barcode for the current company.
		sbValues.append(WsUtil.getJsonData("spappmmStoreOutGetCardInfo",
				"iCompanyID=" + OtherUtil.getCompanyId(getApplicationContext())
						+ ",sBarCode=" + cardStr, getApplicationContext(),
				getString(R.string.batch_match_main_card_info_error_msg)));
		sbError.append(WsUtil.getErrorFromWs(sbValues.toString(),
				getApplicationContext()));
		if (sbError.toString().isEmpty()) {
			wsData = JSONEntity.GetWsData(sbValues.toString(),
					BatchMainCardData.class.getName());
		}
	}

	public void getCardMain() {
		if (!sbError.toString().isEmpty())
			return;
		sbError.append(WsUtil.getErrorFromWs(wsData, true, true,
				getApplicationContext()));
		if (!sbError.toString().isEmpty())
			return;
		// The first result row is taken as the card header.
		cardData = (BatchMainCardData)wsData.LISTWSDATA.get(0);
		// Chains straight to the rows request, so the loading dialog stays up until the SUB_INDEX
		// main step.
		WsUtil.toAsync(EventIndex.SUB_INDEX, getClass(), null);
	}

	// 子ws调用
	private void getCardSubAsync() {
		WsUtil.clearSb(sbValues, sbError);
		wsData = null;
		// Uses the card number that getCardMain stored, so this step only runs after a successful
		// lookup.
		sbValues.append(WsUtil.getJsonData("spappmmStoreOutGetCardStockInfo",
				"iCompanyID=" + OtherUtil.getCompanyId(getApplicationContext())
						+ ",sCardNo=" + cardData.SCARDNO + ",sUserID="
						+ OtherUtil.getUserNo(getApplicationContext()),
				getApplicationContext(),
				getString(R.string.batch_match_main_card_info_error_msg)));
		sbError.append(WsUtil.getErrorFromWs(sbValues.toString(),
				getApplicationContext()));
		if (sbError.toString().isEmpty()) {
			wsData = JSONEntity.GetWsData(sbValues.toString(),
					BatchMainCardSubData.class.getName());
		}
	}

	private void getCardSubMain() {
		if (!sbError.toString().isEmpty())
			return;
		sbError.append(WsUtil.getErrorFromWs(wsData, true, true,
				getApplicationContext()));
		if (!sbError.toString().isEmpty())
			return;
		// Each row also gets a null quantity slot to keep the two lists the same length. For
		// example, three rows give cardSubDatas of size 3 and qtyItemsList [null, null, null].
		List list = wsData.LISTWSDATA;
		for (int i = 0; i < list.size(); i++) {
			cardSubDatas.add((BatchMainCardSubData) list.get(i));
			qtyItemsList.add(null);
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves the row and its quantities unchanged.
		if (resultCode != RESULT_OK)
			return;
		// Both the quantity list and the updated row are written at the last tapped position, so
		// the save call and the list show the child screen's values.
		qtyItemsList.set(clickPosition, (ArrayList<BatchMatchQtyItem>) data
				.getSerializableExtra("batch_match_qty_input_list"));
		BatchMainCardSubData subData = (BatchMainCardSubData) data.getSerializableExtra("batch_match_sub_card_data");
		cardSubDatas.set(clickPosition, subData);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OtherUtil.unregisterEvent(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored so that onActivityResult can write the result back to this row.
		clickPosition = position;
		Intent intent = new Intent(this, BatchMatchInputQtyActivity.class);
		intent.putExtra("batch_match_sub_card_data",
				cardSubDatas.get(clickPosition));
		intent.putExtra("batch_match_card_data", cardData);
		// Null for a row whose quantities have not been entered yet.
		intent.putExtra("batch_match_qty_input_list",
				qtyItemsList.get(position));
		startActivityForResult(intent, 1);
	}

	private void dismissDialogAfterError() {
		// After a success the loading dialog is left alone, because the next chained step is still
		// running or dismisses it itself.
		if (!sbError.toString().isEmpty())
			OtherUtil.dismissLoadDialog(loadDialog);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.etBatchMatchMain:
			// An OnKeyListener receives both the down and up events of a key. The first call to
			// confirm clears the field, so the second one finds it blank and returns. Returning
			// false leaves the key to default handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				confirm();
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 退出
			// Only the first back press, not key repeats, opens the exit dialog and consumes the
			// event.
			if (keyEvent.getRepeatCount() == 0) {
				exit();
				return true;
			}
			break;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	// 使用默认配置，使字体大小不随系统设置改变
	@Override
	public Resources getResources() {
		// Each time resources are requested, a configuration reset with setToDefaults is applied
		// to them before they are returned.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}
}
