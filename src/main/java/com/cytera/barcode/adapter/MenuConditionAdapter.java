/*
 * Builds one row per query condition: a caption plus one input chosen by STYPE, with case ignored.
 * "date" gives a text view that opens a date picker, "combox" gives a spinner filled from SVALUE,
 * and anything else gives a text field. Each input writes the current choice into the item's
 * sRealValue, and the date and text inputs also write it into SVALUE, so the caller reads the
 * entered values from the same list. Child views and the text watcher are cached in a Hold stored
 * as the row's tag.
 */
package com.cytera.barcode.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytera.barcode.Entity.MenuCondition;
import com.cytera.barcode.Entity.UploadSelectBillNo;
import com.cytera.barcode.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuConditionAdapter extends HsBaseAdapter<MenuCondition> {

    public MenuConditionAdapter(List<MenuCondition> mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // It is final because the click, date and text listeners created below capture it.
        final Hold hold;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.menu_condition_item, parent, false);
            hold = new Hold();
            hold.tvCaption = (TextView)convertView.findViewById(R.id.tvMenuCdCaption);
            hold.etCondition = (EditText)convertView.findViewById(R.id.etMenuCd);
            hold.spCondition = (Spinner)convertView.findViewById(R.id.spMenuCd);
            hold.tvCondition = (TextView)convertView.findViewById(R.id.tvCondition);
            convertView.setTag(hold);
        }else {
            hold = (Hold)convertView.getTag();
        }
        final MenuCondition item = mList.get(position);
        hold.tvCaption.setText(item.SCAPTIONNAME);
        // A null STYPE throws here. "Date" and "DATE" both match the first case.
        switch (item.STYPE.toLowerCase()){
            case "date":
                hold.tvCondition.setVisibility(View.VISIBLE);
                hold.etCondition.setVisibility(View.GONE);
                hold.spCondition.setVisibility(View.GONE);
                Calendar mCalendar = Calendar.getInstance();
                // sRealValue is reset from SVALUE on every bind. When that is empty, today is
                // used, with Calendar's 0-based month plus one and no zero padding, so the seventh
                // month is written as 7.
                item.sRealValue = item.SVALUE;
                if(item.sRealValue.isEmpty()){
                    item.sRealValue = mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH);
                }
                hold.tvCondition.setText(item.sRealValue);
                //点击事件
                hold.tvCondition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens on the date chosen last, not the one bound. The date
                        // must have three '-' separated integer parts, or parsing throws here.
                        int nowYear = Integer.valueOf(item.sRealValue.split("-")[0]);
                        int nowMonth = Integer.valueOf(item.sRealValue.split("-")[1]);
                        int nowDay = Integer.valueOf(item.sRealValue.split("-")[2]);
                        // The picker is given month minus one because its months are 0-based, and
                        // onDateSet adds one back. Writing both fields keeps the chosen date when
                        // the row is bound again.
                        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                item.SVALUE = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                item.sRealValue = item.SVALUE;
                                hold.tvCondition.setText(item.SVALUE);
                            }
                        }, nowYear, nowMonth - 1, nowDay).show();
                    }
                });
                break;
            case "combox":
                hold.tvCondition.setVisibility(View.GONE);
                hold.etCondition.setVisibility(View.GONE);
                hold.spCondition.setVisibility(View.VISIBLE);
                // A new list and adapter are made on every bind, so the options are always rebuilt
                // from SVALUE.
                final List<UploadSelectBillNo> billNoList = new ArrayList<UploadSelectBillNo>();
                UploadSelectBillNoAdapter billNoAdapter = new UploadSelectBillNoAdapter(billNoList,mContext);
                hold.spCondition.setAdapter(billNoAdapter);
                // entries are "value|shown text" separated by ';'
                String[] entries = item.SVALUE.split(";");
                int length = entries.length;
                int selected = 0;
                for(int j = 0;j<length;j++){
                    // The bar is escaped because split takes a regular expression. "A|Alpha;B"
                    // gives option A shown as "Alpha" and option B shown as "B".
                    String[] temp = entries[j].split("\\|");
                    UploadSelectBillNo billNo = new UploadSelectBillNo();
                    billNo.SBILLNO = temp[0];
                    // Unlike the other types, sRealValue is not reset from SVALUE here, because
                    // SVALUE holds the option list. A choice made earlier therefore survives
                    // rebinding, and only an empty one defaults to the first value.
                    if(j==0 && item.sRealValue.isEmpty()){
                        item.sRealValue = billNo.SBILLNO;
                    }
                    // If several options have the same value, the last match is the one selected.
                    if(billNo.SBILLNO.equals(item.sRealValue)){
                        selected = j;
                    }
                    if(temp.length > 1) {
                        billNo.SSHOWBILLNO = temp[1];
                    }else{
                        billNo.SSHOWBILLNO = temp[0];
                    }
                    billNoList.add(billNo);
                }

                hold.spCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the spinner position back to the value part of the option, not the
                        // shown text.
                        item.sRealValue = billNoList.get(position).SBILLNO;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Options are added after setAdapter, so the adapter must be told the list
                // changed. The spinner then starts on the chosen option, not on the first.
                billNoAdapter.notifyDataSetChanged();
                hold.spCondition.setSelection(selected);
                break;
            default:
                hold.etCondition.setVisibility(View.VISIBLE);
                hold.spCondition.setVisibility(View.GONE);
                hold.tvCondition.setVisibility(View.GONE);
                // A recycled row still carries the watcher of the item it showed before; it is
                // removed first, so setText and later edits reach only this item.
                hold.etCondition.removeTextChangedListener(hold.watcher);
                hold.etCondition.setText(item.SVALUE);
                // Both fields are brought in line before the new watcher is attached, so setText
                // above changes neither.
                item.sRealValue = item.SVALUE;
                hold.watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every keystroke updates both fields, so the item always holds the
                        // current text without any save step.
                        item.SVALUE = s.toString();
                        item.sRealValue = item.SVALUE;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                hold.etCondition.addTextChangedListener(hold.watcher);
                break;
        }

        return convertView;
    }
    /**
     * Caches a row's four child views and its text watcher; stored as the row view's tag.
     */
    public class Hold {
        public TextView tvCaption;
        public EditText etCondition;
        public Spinner spCondition;
        public TextView tvCondition;
        public TextWatcher watcher;
    }
}
