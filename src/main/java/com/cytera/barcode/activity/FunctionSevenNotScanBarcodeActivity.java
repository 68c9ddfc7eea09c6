/*
 * Shows a read-only list of the barcodes that were not scanned. The list is passed in as a
 * serializable intent extra and is copied into a local list that backs
 * FunctionSevenNotScanBarcodeAdapter. The back button in the title bar just finishes the activity.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionSevenNotScanBarcodeAdapter;

import java.util.ArrayList;
import java.util.List;

public class FunctionSevenNotScanBarcodeActivity extends Activity {

    private ListView lvBarcode;
    private List<FunctionSevenPalletBarcodeEntity> list;
    private FunctionSevenNotScanBarcodeAdapter adapter;

    private ImageView imvBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_seven_not_scan_barcode);

        findView();
        init();

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findView(){
        View view = findViewById(R.id.functionSevenNotScanBarcodeTitleBar);
        imvBack = view.findViewById(R.id.imvTiteBack);
        tvTitle = view.findViewById(R.id.tvTitleText);

        lvBarcode = (ListView) findViewById(R.id.lvFunctionSevenNotScanBarcode);
    }

    private void init(){
        tvTitle.setText(getString(R.string.seven_no_scan_barcode_title));
        list = new ArrayList<>();
        // The caller must supply notScanBarcodeList, because ArrayList.addAll throws on a null
        // collection.
        list.addAll((List<FunctionSevenPalletBarcodeEntity>) getIntent().getSerializableExtra("notScanBarcodeList"));
        adapter = new FunctionSevenNotScanBarcodeAdapter(getApplicationContext(),list);
        lvBarcode.setAdapter(adapter);
    }
}
