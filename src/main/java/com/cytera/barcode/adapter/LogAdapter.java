/*
 * Renders barcode log entries as one text line each. The line holds the localized barcode, type
 * and time labels, each followed by a colon and its value, with "---" between the three parts.
 * Recycled rows look up their text view through ViewHolder.get.
 */
package com.cytera.barcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.barcode.Entity.BarcodeLog;
import com.cytera.barcode.R;
import com.cytera.barcode.util.ViewHolder;

import java.util.List;

public class LogAdapter extends BaseAdapter {
	private List<BarcodeLog> logList;
	private Context context;

	public LogAdapter(List<BarcodeLog> logList, Context context) {
		super();
		this.logList = logList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return logList.size();
	}

	@Override
	public Object getItem(int position) {
		return logList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated only when no recycled view is given; otherwise the old view is
		// reused and its text is overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.log_item, parent, false);
		TextView tvLogItem = (TextView) ViewHolder.get(convertView, R.id.tvLogItem);
		BarcodeLog log = logList.get(position);
		// A null barcode, typeCode or time becomes empty text. For example, barcode "X1", type
		// "IN" and a null time produce label:X1---label:IN---label: with an empty time field.
		String text = context.getString(R.string.barcode) + ":" + (log.barcode == null ? "" : log.barcode) + "---";
		text += context.getString(R.string.type) + ":" + (log.typeCode == null ? "" : log.typeCode) + "---" ;
		text += context.getString(R.string.time) + ":" + (log.time == null ? "" : log.time);
		tvLogItem.setText(text);

		return convertView;
	}
}
