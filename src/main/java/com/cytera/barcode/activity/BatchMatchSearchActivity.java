/*
 * Looks up bill information for a card number through a web service and shows the returned text,
 * warning with voice, vibration and a message when an error comes back. A search starts when the
 * screen opens with a card extra, when the search button is tapped or when Enter is pressed in the
 * field. The search shows the loading dialog and calls WsUtil.toAsync with the search index, which
 * the background handler matches. The background handler fills sbError and wsData, then posts a
 * MainEvent to the UI-thread handler, which renders the result or the warning. The two threads
 * share card, sbError and wsData, so card must be set before the search is requested.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.barcode.Entity.BatchMatchSearch;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.R;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.listener.InitlListener;
import com.cytera.barcode.util.EventIndex;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatchMatchSearchActivity extends Activity implements InitlListener, View.OnClickListener, View.OnKeyListener {
    private EditText etBatchMatchSearch;
    private Button btnBatchMatchSearchCancel;
    private Button btnBatchMatchSearch;
    private TextView tvBatchMatchSearchContent;

    /**
     * Error text gathered during a search; an empty buffer means the search succeeded so far.
     */
    private StringBuffer sbError;
    private Vibrator vibrator;
    private LoadProgressDialog dialog;
    /**
     * Parsed service result, set only when the raw response carried no error, and reset to null at
     * the start of each search.
     */
    private WsData wsData;
    /**
     * Holds the intent extra at first, then the trimmed field text from each search(); searchAsync
     * reads it on the background thread.
     */
    private String card;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_match_search_activity);

        // Registration comes before the initial search so that both event handlers can receive its
        // events.
        OtherUtil.registerEvent(this);
        findView();
        init();
        click();

        // A card passed in by the caller is searched right away
        if (!etBatchMatchSearch.getText().toString().isEmpty()) {
            OtherUtil.showLoadDialog(dialog);
            // This path skips search(), so card is the extra exactly as passed, untrimmed.
            WsUtil.toAsync(EventIndex.SEARCH_INDEX,this.getClass(),null);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {
        // Every registered activity gets every event, so events meant for another class are
        // ignored.
        if(this.getClass()!=asyncEvent.aClass){return;}
        MainEvent m=new MainEvent();
        m.aClass=asyncEvent.aClass;
        m.index=asyncEvent.index;

        if(asyncEvent.index==EventIndex.SEARCH_INDEX){
            searchAsync();
        }
        // Posted only after searchAsync returns, so the UI handler sees sbError and wsData already
        // filled; it is posted for any index, not just the search index.
        EventBus.getDefault().post(m);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {
        if(this.getClass()!=mainEvent.aClass){return;}
        if(mainEvent.index==EventIndex.SEARCH_INDEX){
            searchMain();
            OtherUtil.dismissLoadDialog(dialog);
            if(!sbError.toString().isEmpty()){
                // Clears the text from an earlier search so an old bill is not left showing beside
                // the new error.
                tvBatchMatchSearchContent.setText("");
            }
        }

        // This check sits outside the index test, so a warning appears for any index whose step
        // left errors behind.
        if(!sbError.toString().isEmpty()){
            OtherUtil.broadWarningVoice(vibrator,getApplicationContext());
            OtherUtil.showWarningMsg(null,sbError.toString(), this,false);
        }
    }

    @Override
    public void findView() {
        etBatchMatchSearch = findViewById(R.id.etBatchMatchSearch);
        btnBatchMatchSearchCancel = findViewById(R.id.btnBatchMatchSearchCancel);
        btnBatchMatchSearch = findViewById(R.id.btnBatchMatchSearch);
        tvBatchMatchSearchContent = findViewById(R.id.tvBatchMatchSearchContent);
    }

    @Override
    public void init() {
        OtherUtil.hideInputFirst(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        sbError = new StringBuffer();
        dialog = new LoadProgressDialog(this);

        card = getIntent().getStringExtra("batch_match_search_card");
        etBatchMatchSearch.setText(card == null ? "" : card);
    }

    @Override
    public void click() {
        btnBatchMatchSearch.setOnClickListener(this);
        btnBatchMatchSearchCancel.setOnClickListener(this);
        etBatchMatchSearch.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBatchMatchSearch:
                search();
                break;
            case R.id.btnBatchMatchSearchCancel:
                cancel();
                break;
            default:
                break;
        }
    }

    private void cancel(){
        OtherUtil.broadNoAddToListVoice(null,getApplicationContext());
        // Closing needs confirmation; the activity finishes only when OK is pressed.
        OtherUtil.showNormalDailog(this, getString(R.string.batch_match_main_confirm_back),null)
                .setPositiveButton(getString(R.string.dialog_ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BatchMatchSearchActivity.this.finish();
            }
        }).show();
    }

    private void search(){
        card = etBatchMatchSearch.getText().toString().trim();

        // Input made only of spaces counts as empty, and the field is cleared. The loading dialog
        // that the key handler shows is closed, as no search follows.
        if(card.isEmpty()){
            Toast.makeText(getApplicationContext(),getString(R.string.batch_match_search_input_empty_msg),Toast.LENGTH_LONG).show();
            etBatchMatchSearch.setText("");
            OtherUtil.dismissLoadDialog(dialog);
            return;
        }
        OtherUtil.showLoadDialog(dialog);
        WsUtil.toAsync(EventIndex.SEARCH_INDEX,this.getClass(),null);
    }

    private void searchAsync(){
        // Cleared first so errors from a previous search don't block this one.
        WsUtil.clearSb(sbError);
        wsData=null;
        String methodName = "spappmmStoreOutGetStoreBillInfo";
        // Parameters are comma-separated name=value pairs; for example, company 5 and card A1 give
        // "iCompanyID=5,sCardNo=A1".
        String params = "iCompanyID="+ OtherUtil.getCompanyId(getApplicationContext())+","+"sCardNo="+ card;
        String json = WsUtil.getJsonData(methodName,params,getApplicationContext(),getString(R.string.search_error_msg));
        sbError.append(WsUtil.getErrorFromWs(json,getApplicationContext()));
        if(sbError.toString().isEmpty()){
            // Parsing is skipped when the raw response already reported an error, so wsData stays
            // null.
            wsData = JSONEntity.GetWsData(json, BatchMatchSearch.class.getName());
        }
    }

    private void searchMain(){
        // An error from the background step is already in sbError, so the result check is skipped.
        if(!sbError.toString().isEmpty()){return;}
        // A second error check, this time on the parsed data; the UI handler shows whatever text
        // it returns.
        sbError.append(WsUtil.getErrorFromWs(wsData,true,true,getApplicationContext()));
        if(!sbError.toString().isEmpty()){return;}
        BatchMatchSearch model = (BatchMatchSearch) wsData.LISTWSDATA.get(0);
        // Only the first row of the result list is displayed.
        tvBatchMatchSearchContent.setText(model.SBILLINFO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the event bus stops delivering events to a destroyed activity.
        OtherUtil.unregisterEvent(this);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int id = view.getId();
        switch(id){
            case R.id.etBatchMatchSearch:
                if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    // Trims the field in place so the text on screen matches what gets searched.
                    etBatchMatchSearch.setText(etBatchMatchSearch.getText().toString().trim());
                    // The dialog is shown here before search() runs; search() closes it again when
                    // the input is empty.
                    OtherUtil.showLoadDialog(dialog);
                    search();
                }
                break;
        }
        // Returns false so the key event is not consumed and default handling still runs.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back asks for confirmation; repeats from a held key go to the
        // default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Keeps the default configuration regardless of system settings
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // The defaults are applied again on every call, so settings such as the user's font scale
        // never reach this screen's resources.
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }
}
