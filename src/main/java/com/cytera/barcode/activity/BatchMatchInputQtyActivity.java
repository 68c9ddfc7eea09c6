/*
 * Lets the user build a list of quantity entries for one sub card. Running totals are kept in
 * cardSubData (NOUTQTYM, IOUTROLL, NOUTQTYYDS) and in allCodeQty, and are handed back through
 * setResult when the user confirms. init reads the card, the sub card and any earlier list from
 * the Intent extras. Entries are added from the edit text by the Enter key or the plus button, and
 * minus removes the selected row after a confirmation dialog. selectList runs parallel to
 * qtyItemList by index, so every add or remove touches both lists at the same position.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.BatchMainCardData;
import com.cytera.barcode.Entity.BatchMainCardSubData;
import com.cytera.barcode.Entity.BatchMatchQtyItem;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.BatchMatchInputQtyAdapter;
import com.cytera.barcode.util.HsHandler;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchMatchInputQtyActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
	private EditText etBatchMatchQty;
	private ListView lvBatchMatchQty;
	private Button btnBatchMatchQtyPlus, btnBatchMatchQtyMinus,
			btnBatchMatchQtyOk, btnBatchMatchQtyCancel;
	private TextView tvBatchMatchQtyTotal, tvBatchMatchQtyDifference;
	private BatchMatchInputQtyAdapter adapter;
	private ArrayList<BatchMatchQtyItem> qtyItemList;
	private BatchMainCardData cardData;
	private BatchMainCardSubData cardSubData;
	/**
	 * One selection flag per row of qtyItemList, at the same index; the item click listener keeps
	 * at most one flag true.
	 */
	private List<Boolean> selectList;
	/**
	 * Running total of the converted quantities, seeded from NOUTQTYYDS and written back into it
	 * by showChangedQty.
	 */
	private float allCodeQty;
	private LoadProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_match_qty_activity);
		findView();
		init();
		click();
		// Tapping a selected row clears it; tapping any other row selects it and clears whichever
		// row was selected before, giving single selection.
		lvBatchMatchQty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectList.get(position)) {
					selectList.set(position,false);
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < selectList.size(); i++) {
						if (i == position) {
							selectList.set(position,true);
						} else {
							if (selectList.get(i)) {
								selectList.set(i, false);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void findView() {
		etBatchMatchQty = (EditText) findViewById(R.id.etBatchMatchQty);
		lvBatchMatchQty = (ListView) findViewById(R.id.lvBatchMatchQty);
		btnBatchMatchQtyPlus = (Button) findViewById(R.id.btnBatchMatchQtyPlus);
		btnBatchMatchQtyMinus = (Button) findViewById(R.id.btnBatchMatchQtyMinus);
		btnBatchMatchQtyOk = (Button) findViewById(R.id.btnBatchMatchQtyOk);
		btnBatchMatchQtyCancel = (Button) findViewById(R.id.btnBatchMatchQtyCancel);
		tvBatchMatchQtyTotal = (TextView) findViewById(R.id.tvBatchMatchQtyTotal);
		tvBatchMatchQtyDifference = (TextView) findViewById(R.id.tvBatchMatchQtyDifference);
	}

	private void init() {
		dialog = new LoadProgressDialog(this);
		cardData = (BatchMainCardData) getIntent().getSerializableExtra(
				"batch_match_card_data");
		OtherUtil.hideInputFirst(this);
		qtyItemList = (ArrayList<BatchMatchQtyItem>) getIntent()
				.getSerializableExtra("batch_match_qty_input_list");
		// Filled with one false per incoming item so its indices line up with qtyItemList from the
		// start.
		selectList=new ArrayList<Boolean>();
		if (qtyItemList == null) {
			qtyItemList = new ArrayList<BatchMatchQtyItem>();
		}else {
			for (int i = 0; i < qtyItemList.size(); i++) {
				selectList.add(false);
			}
		}

		cardSubData = (BatchMainCardSubData) getIntent().getSerializableExtra(
				"batch_match_sub_card_data");
		if (cardSubData == null) {
			cardSubData = new BatchMainCardSubData();
		}
		allCodeQty = Float.parseFloat(cardSubData.NOUTQTYYDS);
		adapter = new BatchMatchInputQtyAdapter(qtyItemList, getApplicationContext(),selectList,cardSubData);
		lvBatchMatchQty.setAdapter(adapter);
		showChangedQty();
	}

	private void click() {
		etBatchMatchQty.setOnKeyListener(this);
		btnBatchMatchQtyOk.setOnClickListener(this);
		btnBatchMatchQtyCancel.setOnClickListener(this);
		btnBatchMatchQtyMinus.setOnClickListener(this);
		btnBatchMatchQtyPlus.setOnClickListener(this);
	}

	/**
	 * Copies allCodeQty back into NOUTQTYYDS before refreshing the labels, so the cardSubData that
	 * ok() returns always carries the current converted total.
	 */
	private void showChangedQty() {
		cardSubData.NOUTQTYYDS = allCodeQty + "";
		// Worked example: with NCARDQTY "91.44" and SUNIT equal to the literal checked here,
		// cardQty = round(91.44 / 0.9144 * 100) / 100 = 100; with NOUTQTYM "40" the difference
		// label shows 60.0 followed by the unit.
		float cardQty = Float.parseFloat(cardData.NCARDQTY);
		if (cardSubData.SUNIT.equals("\u7801"))
			cardQty = Math.round(cardQty / 0.9144f * 100) / 100f;
		float difQty = Math.round((cardQty - Float
				.parseFloat(cardSubData.NOUTQTYM)) * 100) / 100f;
		tvBatchMatchQtyDifference.setText(getString(R.string.batch_match_input_qty_differ)
				+ difQty + cardSubData.SUNIT);
		tvBatchMatchQtyTotal.setText(getString(R.string.batch_match_input_qty_total_colon)
				+ cardSubData.IOUTROLL
				+ getString(R.string.batch_match_input_qty_volume)
				+ cardSubData.NOUTQTYM
				+ cardSubData.SUNIT
				+ cardSubData.NOUTQTYYDS
				+ (cardSubData.SUNIT.equals("\u7801") ? "\u7c73"
				: "\u7801"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBatchMatchQtyCancel:
			cancel();
			break;
		case R.id.btnBatchMatchQtyMinus:
			minus();
			break;
		case R.id.btnBatchMatchQtyOk:
			ok();
			break;
		case R.id.btnBatchMatchQtyPlus:
			// A NumberFormatException from parsing the typed text clears the field and raises a
			// warning instead of crashing.
			try {
				plus();
			} catch (NumberFormatException e) {
				etBatchMatchQty.setText("");
				OtherUtil.broadWarningVoice(null, getApplicationContext());
				OtherUtil.showWarningMsg(
						null,
						getString(R.string.batch_match_input_qty_amount_incorrect_msg),
						this, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blank input only refocuses the field after 100 ms. A positive value becomes a new item at
	 * index 0, in both lists. Its codeQty is mQty multiplied by 0.9144 when SUNIT matches the
	 * literal and divided by 0.9144 otherwise, rounded to hundredths: 10 gives 9.14 or 10.94.
	 */
	private void plus() throws NumberFormatException {
		if (etBatchMatchQty.getText().toString().trim().isEmpty()) {
			etBatchMatchQty.setText("");
			HsHandler.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					OtherUtil.dismissLoadDialog(dialog);
					etBatchMatchQty.requestFocus();
					OtherUtil.dismissLoadDialog(dialog);
					OtherUtil.findFocus(etBatchMatchQty);
				}
			}, 100L);
			return;
		}

		float qty = Float.parseFloat(etBatchMatchQty.getText().toString()
				.trim());

		// Zero or negative amounts are rejected with a voice and message warning and leave the
		// totals unchanged.
		if (qty > 0) {
			BatchMatchQtyItem item = new BatchMatchQtyItem();
			item.mQty = qty;
			if (cardSubData.SUNIT.equals("\u7801"))
				item.codeQty = Math.round(item.mQty * 0.9144f * 100) / 100f;
			else
				item.codeQty = Math.round((item.mQty / 0.9144f) * 100) / 100f;
			etBatchMatchQty.setText("");
			qtyItemList.add(0, item);
			selectList.add(0,false);
			float mQty = Math.round((item.mQty + Float
					.parseFloat(cardSubData.NOUTQTYM)) * 100) / 100f;
			cardSubData.NOUTQTYM = mQty + "";
			// IOUTROLL is parsed as a double, so the stored string gains a decimal part, e.g. "2"
			// becomes "3.0".
			cardSubData.IOUTROLL = (Double
					.parseDouble(cardSubData.IOUTROLL) + 1)
					+ "";
			allCodeQty += item.codeQty;
			// Re-rounding to hundredths after every add keeps repeated float additions from
			// drifting past two decimals.
			allCodeQty = Math.round(allCodeQty * 100) / 100f;
			showChangedQty();
			OtherUtil.findFocus(etBatchMatchQty);
		} else {
			OtherUtil.broadWarningVoice(null, getApplicationContext());
			OtherUtil.showWarningMsg(
					null,
					getString(R.string.batch_match_input_qty_number_low_zero_msg),
					this, false);
			etBatchMatchQty.setText("");
		}
		// Posted 100 ms later to dismiss the load dialog that onKey shows before calling plus, and
		// to put focus back on the input.
		HsHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				OtherUtil.dismissLoadDialog(dialog);
				OtherUtil.dismissLoadDialog(dialog);
				OtherUtil.findFocus(etBatchMatchQty);
			}
		}, 100L);
	}

	/**
	 * Takes the first true flag. Because selection is single, that is the only selected row. With
	 * nothing selected it only warns.
	 */
	private void minus() {
		int selectPosition=-1;
		for (int i = 0; i < selectList.size(); i++) {
			if(selectList.get(i)) {
				selectPosition=i;
				break;
			}
		}
		if (selectPosition == -1) {
			OtherUtil.broadWarningVoice(null, getApplicationContext());
			OtherUtil.showWarningMsg(
					null,
					getString(R.string.batch_match_input_qty_choose_delete_item_msg),
					this, true);
		} else {
			// The index is copied into a final local so the dialog's listener can use it.
			final int finalSelectPosition=selectPosition;
			OtherUtil.showNormalDailog(this,
					getString(R.string.batch_match_input_qty_delete_item_dialog_content), getString(R.string.delete))
					.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BatchMatchQtyItem item = qtyItemList
									.get(finalSelectPosition);
							// Reverses plus(): the item's mQty comes off NOUTQTYM, one roll comes
							// off IOUTROLL, and its codeQty comes off allCodeQty. Each value is
							// rounded to hundredths again before the row and its flag are removed
							// at the same index.
							float mQty = Math.round((Float
									.parseFloat(cardSubData.NOUTQTYM) - item.mQty) * 100) / 100f;
							cardSubData.NOUTQTYM = mQty + "";
							cardSubData.IOUTROLL = (Double
									.parseDouble(cardSubData.IOUTROLL) - 1)
									+ "";
							allCodeQty -= item.codeQty;
							allCodeQty = Math.round(allCodeQty * 100) / 100f;
							qtyItemList.remove(finalSelectPosition);
							selectList.remove(finalSelectPosition);
							showChangedQty();
						}
					}).show();
		}
	}

	/**
	 * An empty list only shows a toast. Otherwise, after confirmation, the updated sub card and
	 * the list are returned under the same extra keys that init reads, so the caller can reopen
	 * this screen with them.
	 */
	private void ok() {
		if (qtyItemList.isEmpty()) {
			OtherUtil.toast(
					getString(R.string.batch_match_input_qty_fine_code_empty_msg),
					getApplicationContext());
		} else {
			OtherUtil.broadNoAddToListVoice(null, getApplicationContext());
			OtherUtil.showNormalDailog(this,
					getString(R.string.batch_match_input_qty_confirm_input_correct), getString(R.string.confirm))
					.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra(
									"batch_match_sub_card_data",
									cardSubData);
							intent.putExtra("batch_match_qty_input_list",
									qtyItemList);
							setResult(RESULT_OK, intent);
							finish();
						}
					}).show();
		}
	}

	/**
	 * Finishing without setResult leaves the caller with the default cancelled result, and every
	 * change made here is dropped.
	 */
	private void cancel() {
		OtherUtil.broadNoAddToListVoice(null, getApplicationContext());
		OtherUtil.showNormalDailog(this,
				getString(R.string.batch_match_input_qty_confirm_abandon_input), getString(R.string.confirm))
				.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Both Enter and DPAD_CENTER add the typed amount, so hardware scanners or keypads that
		// send either key can confirm an entry.
		if (v.getId() == R.id.etBatchMatchQty) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				try {
					OtherUtil.showLoadDialog(dialog);
					plus();
				} catch (NumberFormatException e) {
					etBatchMatchQty.setText("");
					OtherUtil.broadWarningVoice(null, getApplicationContext());
					OtherUtil.showWarningMsg(
							null,
							getString(R.string.batch_match_input_qty_amount_incorrect_msg),
							this, false);
				}
			}
		}
		// Returning false leaves the key event unconsumed, so the EditText still gets its default
		// handling.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same abandon confirmation as the cancel button.
		// Auto-repeated presses, with a repeat count above zero, fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Resources getResources() {//让app字体不随系统字体变化而变化
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// The configuration is reset to defaults on every call, so any system font scale is
		// replaced before the resources are returned.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics() );
		return res;
	}
}
