/*
 * Shows and edits five remark texts for one pallet, stored locally under the pallet number and the
 * menu's type code. init reads both from the launching intent, sets the title, looks up the views
 * and fills them. Labels come from a caption lookup by code, falling back to "remark" plus the
 * index. savePalletRemarks collects all five fields and writes them back in one call.
 */
package com.cytera.barcode.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.R;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import java.util.HashMap;
import java.util.Map;

public class EditPalletRemarksActivity extends BaseActivity {

    /**
     * Passed in the intent; its STYPECODE keys both the caption lookup and the stored remarks.
     */
    private AppLocalMenu appLocalMenu;
    private String sPalletNo;
    private TextView tvRemark1;
    private TextView tvRemark2;
    private TextView tvRemark3;
    private TextView tvRemark4;
    private TextView tvRemark5;
    private EditText etRemark1;
    private EditText etRemark2;
    private EditText etRemark3;
    private EditText etRemark4;
    private EditText etRemark5;

    @Override
    public void init() {
        // appLocalMenu must be present, because initShow and savePalletRemarks read its STYPECODE.
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        sPalletNo = getIntent().getStringExtra("sPalletNo");
        setTitle(getString(R.string.edit) + sPalletNo + getString(R.string.info));
        // Views must be found before initShow writes into them.
        findViewBy();
        initShow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_pallet_remarks_activity;
    }

    private void initShow(){
        tvRemark1.setText(OtherUtil.getCaptionNameByCode("sPalletRemark1", getApplicationContext(),
                appLocalMenu.STYPECODE, getString(R.string.remark)+"1"));
        tvRemark2.setText(OtherUtil.getCaptionNameByCode("sPalletRemark2", getApplicationContext(),
                appLocalMenu.STYPECODE, getString(R.string.remark)+"2"));
        tvRemark3.setText(OtherUtil.getCaptionNameByCode("sPalletRemark3", getApplicationContext(),
                appLocalMenu.STYPECODE, getString(R.string.remark)+"3"));
        tvRemark4.setText(OtherUtil.getCaptionNameByCode("sPalletRemark4", getApplicationContext(),
                appLocalMenu.STYPECODE, getString(R.string.remark)+"4"));
        tvRemark5.setText(OtherUtil.getCaptionNameByCode("sPalletRemark5", getApplicationContext(),
                appLocalMenu.STYPECODE, getString(R.string.remark)+"5"));

        // Keys sRemark1 to sRemark5 match the ones written by savePalletRemarks.
        Map<String, String> remarks = DMLDBHelper.getPalletRemarks(sPalletNo, appLocalMenu.STYPECODE,
                getApplicationContext());
        etRemark1.setText(remarks.get("sRemark1"));
        etRemark2.setText(remarks.get("sRemark2"));
        etRemark3.setText(remarks.get("sRemark3"));
        etRemark4.setText(remarks.get("sRemark4"));
        etRemark5.setText(remarks.get("sRemark5"));
    }

    public void findViewBy(){
        tvRemark1= (TextView) findViewById(R.id.tvPalletRemark1);
        tvRemark2= (TextView) findViewById(R.id.tvPalletRemark2);
        tvRemark3= (TextView) findViewById(R.id.tvPalletRemark3);
        tvRemark4= (TextView) findViewById(R.id.tvPalletRemark4);
        tvRemark5= (TextView) findViewById(R.id.tvPalletRemark5);

        etRemark1= (EditText) findViewById(R.id.etPalletRemark1);
        etRemark2= (EditText) findViewById(R.id.etPalletRemark2);
        etRemark3= (EditText) findViewById(R.id.etPalletRemark3);
        etRemark4= (EditText) findViewById(R.id.etPalletRemark4);
        etRemark5= (EditText) findViewById(R.id.etPalletRemark5);
    }
    /**
     * Public with a View argument so it can serve as a click handler. Each field is turned into a
     * String, so an empty field is saved as empty text. Any exception from the save is caught and
     * shown in a tips dialog instead of the success dialog.
     */
    public void savePalletRemarks(View v){
        Map<String, String> remarks = new HashMap<>();
        remarks.put("sRemark1", etRemark1.getText() + "");
        remarks.put("sRemark2", etRemark2.getText() + "");
        remarks.put("sRemark3", etRemark3.getText() + "");
        remarks.put("sRemark4", etRemark4.getText() + "");
        remarks.put("sRemark5", etRemark5.getText() + "");
        try {
            DMLDBHelper.savePalletRemarks(sPalletNo, appLocalMenu.STYPECODE, getApplicationContext(), remarks);
            OtherUtil.showMsgDialog(null, EditPalletRemarksActivity.this, getString(R.string.save_success),
                    getString(R.string.edit) + sPalletNo + getString(R.string.info));
        } catch (Exception e) {
            e.printStackTrace();
            OtherUtil.showTipsDialog(this, getString(R.string.save) + getString(R.string.failure));
        }
    }
}
