/*
 * Builds table cells in code for the barcode screens. getTableRow turns each string of an array
 * into a black, 17-size, centered TextView with a gray border and adds them in array order to a
 * new BarcodeTableRow; an empty array gives a row with no cells. getCheckBoxInTableRow makes a
 * fixed-size check box for such rows that only shows the state it is given.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.view.BarcodeTableRow;

public class TableUtils {

	public static BarcodeTableRow getTableRow(String[] text,Context context) {
		BarcodeTableRow row = new BarcodeTableRow(context);
		for (String str : text) {
			row.addView(getTextViewInTableRow(str,context));
		}
		return row;
	}
	
	private static TextView getTextViewInTableRow(String text,Context context) {
		TextView textView = new TextView(context);
		textView.setTextSize(17f);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(15, 15, 15, 15);
		textView.setGravity(Gravity.CENTER);
		// WRAP_CONTENT width with MATCH_PARENT height makes each cell fill the row's height, so
		// the cell borders line up even when cells hold different amounts of text.
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		textView.setBackground(context.getResources().getDrawable(R.drawable.table_gray_border_shape));
		return textView;
	}

	public static CheckBox getCheckBoxInTableRow(Context context,Drawable background,boolean isChecked) {
		CheckBox checkBox =new CheckBox(context);
		// When a background is given, it replaces the standard tick: the button drawable is
		// removed, so the checked state shows only through the background.
		if(background!=null) {
			checkBox.setButtonDrawable(null);
			checkBox.setBackground(background);
		}
		// The 30 is taken as sp and converted to pixels with the display metrics; on a screen with
		// density 2 and default font scale, the box is 60 by 60 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());
		TableRow.LayoutParams params = new TableRow.LayoutParams(px, px);
		checkBox.setLayoutParams(params);
		// Not clickable or focusable, so the box only mirrors isChecked and does not toggle when
		// tapped.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		checkBox.setFocusable(false);
		checkBox.setChecked(isChecked);
		return checkBox;
	}
	
}
