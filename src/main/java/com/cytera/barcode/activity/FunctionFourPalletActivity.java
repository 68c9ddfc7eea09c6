/*
 * Lets the user pick one pallet from the locally stored pallet list and returns it to the calling
 * activity. onCreate registers for events, builds the views and the empty adapter, then sends
 * request 27 through WsUtil.toAsync. The ASYNC handler reads the pallet table from the local
 * database and posts the result as a MainEvent. The MAIN handler keeps only the pallets whose type
 * code matches the passed menu, refreshes the list and closes the dialog.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionFourPalletAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.util.BarcodeController;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunctionFourPalletActivity extends Activity {

    private ListView lvPalletList;
    private FunctionFourPalletAdapter mAdapter;
    /**
     * The adapter is built on this same list, so list positions match adapter positions. It holds
     * only the filtered pallets, and its size is returned as palletQty.
     */
    private List<AppLocalPalletList> palletNoList;
    private LoadProgressDialog dialog;
    private AppLocalMenu appLocalMenu;
    private TextView tvTitle;
    private ImageView imvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_four_pallet);
        OtherUtil.registerEvent(this);
        findView();
        init();

        lvPalletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLocalPalletList tempPalletList = palletNoList.get(position);
                Intent intent = new Intent();
                intent.putExtra("palletList",tempPalletList);
                intent.putExtra("palletQty",palletNoList.size());
                // The chosen pallet and the filtered pallet count go back to the caller as
                // RESULT_OK, and the screen closes.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        OtherUtil.showLoadDialog(dialog);
        WsUtil.toAsync(27,getClass(),null);
    }

    private void findView(){
        View view = findViewById(R.id.functionFourPalletListTitle);
        tvTitle = view.findViewById(R.id.tvTitleText);
        imvBack = view.findViewById(R.id.imvTiteBack);

        lvPalletList = (ListView) findViewById(R.id.lvFunctionFourPalletList);
    }

    private void init(){
        tvTitle.setText(getIntent().getStringExtra("palletName") + getString(R.string.lines));

        dialog = new LoadProgressDialog(this);
        // This is the menu that getPalletListMain filters against. init runs before the request,
        // so it is set before any reply arrives.
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        palletNoList = new ArrayList<>();
        mAdapter = new FunctionFourPalletAdapter(palletNoList,getApplicationContext());

        lvPalletList.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent){
        // Both handlers drop events whose aClass is not this activity, since the bus is shared
        // with other screens.
        if(asyncEvent.aClass != getClass())
            return;

        MainEvent mainEvent = new MainEvent();
        mainEvent.index = asyncEvent.index;
        mainEvent.aClass = asyncEvent.aClass;

        // Only index 27 fills object. Any other index is forwarded with a null object.
        if(asyncEvent.index == 27)
            mainEvent.object = getPalletListAsync();

        EventBus.getDefault().post(mainEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent){
        if(mainEvent.aClass != getClass())
            return;

        if(mainEvent.index == 27){
            getPalletListMain((List<AppLocalPalletList>)mainEvent.object);
            mAdapter.notifyDataSetChanged();
            OtherUtil.dismissLoadDialog(dialog);
        }
    }

    private List<AppLocalPalletList> getPalletListAsync(){
        return DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(getApplicationContext()),getApplicationContext());
    }

    private void getPalletListMain(List<AppLocalPalletList> palletLists){
        for(AppLocalPalletList tempPalletList:palletLists){
            // Pallets are appended without clearing the list first, and a pallet is kept only when
            // isTypeCodeByPalletList accepts it for appLocalMenu.
            if(BarcodeController.getInstance().isTypeCodeByPalletList(tempPalletList,appLocalMenu)){
                palletNoList.add(tempPalletList);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the handlers from receiving events after the activity is gone.
        OtherUtil.unregisterEvent(this);
    }
}
