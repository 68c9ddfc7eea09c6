/*
 * Shows the pallet bills handed in through the intent, lets the user narrow them by a typed or
 * scanned barcode, and downloads a bill's details and offline barcodes into the local database.
 * Each action runs in two EventBus steps. First, an AsyncEvent for this class is handled on a
 * background thread that calls the web service and the database. Then a MainEvent with the same
 * index carries the outcome to the UI thread. palletList is the adapter's own list and is only
 * changed in place, while allPalletList keeps a copy of the starting rows. The background step
 * clears and fills sbError, and the UI step reads it.
 */
package com.cytera.barcode.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletDetaiEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletEntity;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.FunctionSevenPalletAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.util.Constant.FunctionSevenConstant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.JSONEntity;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunctionSevenPallentListActivity extends Activity {

    private ImageView imBack;
    private TextView tvTitle;
    private ListView lvPalletNo;
    private EditText etBillNo;

    /**
     * When true, the barcode search box is hidden; it is read once from the intent in init.
     */
    private boolean isShowDownloadList = false;
    /**
     * palletList is the list the adapter shows; allPalletList is a separate copy of the rows
     * received from the intent, used to restore the view after an empty search.
     */
    private List<FunctionSevenPalletEntity> palletList, allPalletList;
    /**
     * Collects web service and database errors for the current background operation; an empty
     * buffer means the operation succeeded.
     */
    private StringBuffer sbError;
    private Vibrator vibrator;
    private FunctionSevenPalletAdapter adapter;
    /**
     * Last parsed web service response; it is reset to null before each call so data from an
     * earlier call is never reused.
     */
    private WsData wsData;
    /**
     * Also given to the adapter; the UI-thread handler for each finished operation dismisses it.
     */
    private LoadProgressDialog dialog;
    /**
     * Its STYPECODE is sent with each web service call made here and stored with each downloaded
     * row.
     */
    private AppLocalMenu appLocalMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pallet_list_no_activity);
        // Registration lets this activity receive its own AsyncEvent and MainEvent posts;
        // onDestroy undoes it.
        OtherUtil.registerEvent(this);

        findView();
        init();

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etBillNo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacting only to ACTION_DOWN runs the query once per Enter press rather than on
                // both down and up; returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    queryBillNo();
                return false;
            }
        });
    }

    private void findView() {
        View view = findViewById(R.id.sevenPalletNoTitleBar);
        imBack = (ImageView) view.findViewById(R.id.imvTiteBack);
        tvTitle = (TextView) view.findViewById(R.id.tvTitleText);
        lvPalletNo = (ListView) findViewById(R.id.lvSevenPalletNo);
        etBillNo = (EditText) findViewById(R.id.etFunctionSevenBillNo);
    }

    private void init() {
        vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        // The downloadList extra must be present, because addAll below fails on a null list.
        palletList = (List<FunctionSevenPalletEntity>) getIntent().getSerializableExtra("downloadList");
        allPalletList = new ArrayList<>();
        // A copy, so clearing palletList during a search does not lose the original rows.
        allPalletList.addAll(palletList);
        isShowDownloadList = getIntent().getBooleanExtra("isShowDownloadList", false);
        appLocalMenu = (AppLocalMenu) getIntent().getSerializableExtra("appLocalMenu");
        tvTitle.setText(getString(R.string.bill_lines));
        dialog = new LoadProgressDialog(this);
        // The adapter holds palletList itself, which is why later updates clear and refill that
        // same list and then call notifyDataSetChanged instead of assigning a new list.
        adapter = new FunctionSevenPalletAdapter(getApplicationContext(), palletList, dialog);
        lvPalletNo.setAdapter(adapter);
        sbError = new StringBuffer();
        if (isShowDownloadList) {
            etBillNo.setVisibility(View.GONE);
        }
    }

    /**
     * An empty box restores the full starting list locally without a web call. Otherwise the box
     * is cleared so the next scan starts fresh, and the text is sent as a barcode to the
     * background search.
     */
    private void queryBillNo() {
        String billNo = etBillNo.getText().toString();
        if (billNo.isEmpty()) {
            palletList.clear();
            palletList.addAll(allPalletList);
            adapter.notifyDataSetChanged();
        } else {
            etBillNo.setText("");
            WsUtil.toAsync(FunctionSevenConstant.QUERY_BILLNO_BY_BARCODE, getClass(), billNo);
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {
        // Every registered subscriber receives each posted AsyncEvent, so events meant for other
        // activities are dropped here.
        if (asyncEvent.aClass != getClass())
            return;
        MainEvent mainEvent = new MainEvent();
        mainEvent.aClass = asyncEvent.aClass;
        mainEvent.index = asyncEvent.index;

        switch (asyncEvent.index) {
            case FunctionSevenConstant.DOWNLOAD_PALLET:
                // For DOWNLOAD_PALLET, str holds the row position as text. The main handler parses it
                // again to reach the same row.
                int index = Integer.parseInt(asyncEvent.str);
                // The row's isDownload flag picks the path: a bill already downloaded only has its
                // selection status updated in the database, while a new one is fetched from the
                // web service.
                boolean isDownload = palletList.get(index).isDownload;
                mainEvent.str = asyncEvent.str;
                if (isDownload) {
                    DMLDBHelper.updatePalletSelectStatus(getApplicationContext(), palletList.get(index).SBILLNO, appLocalMenu.STYPECODE);
                } else {
                    downloadPalletAsync(palletList.get(index));
                }
                break;
            case FunctionSevenConstant.QUERY_BILLNO_BY_BARCODE:
                // Null when the search failed; the UI step then shows the text in sbError.
                mainEvent.object = getDownloadPalletListAsync(asyncEvent.str);
                break;
        }

        // Posted for every index, so the UI step runs after the background work has finished.
        EventBus.getDefault().post(mainEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {
        if (mainEvent.aClass != getClass())
            return;
        switch (mainEvent.index) {
            case FunctionSevenConstant.DOWNLOAD_PALLET:
                int index = Integer.parseInt(mainEvent.str);
                // The flag is read again on the UI thread. A new row first takes the else branch,
                // where downloadPalletMain sets the flag, so the same row must be chosen a second
                // time to be returned here.
                if (palletList.get(index).isDownload) {
                    OtherUtil.dismissLoadDialog(dialog);
                    Intent intent = new Intent();
                    // The caller receives the chosen bill number as the sBillNo extra.
                    intent.putExtra("sBillNo", palletList.get(index).SBILLNO);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    downloadPalletMain(index);
                }
                break;
            case FunctionSevenConstant.QUERY_BILLNO_BY_BARCODE:
                getDownloadPalletListMain((List<FunctionSevenPalletEntity>) mainEvent.object);
                break;
        }

        // A failed download (DOWNLOAD_PALLET) already shows its warning in downloadPalletMain.
        if (mainEvent.index == FunctionSevenConstant.QUERY_BILLNO_BY_BARCODE && !sbError.toString().isEmpty()) {
            OtherUtil.toast(sbError.toString(), getApplicationContext());
        }
    }

    /**
     * Makes two web calls in sequence: the bill details first, and, only if they were stored, the
     * offline barcodes when the bill asks for them.
     */
    private void downloadPalletAsync(FunctionSevenPalletEntity palletEntity) {
        WsUtil.clearSb(sbError);
        String jsonDetail = "", jsonBarcode = "";
        wsData = null;
        jsonDetail = WsUtil.getJsonData("spappBarcodeGetBillDetailDataForMode7",
                new StringBuilder().append("sTypeCode=").append(appLocalMenu.STYPECODE).append(",")
                        .append("sUserNo=").append(OtherUtil.getUserNo(getApplicationContext())).append(",")
                        .append("sMacAddr=").append(OtherUtil.getMacAdress(getApplicationContext())).append(",")
                        .append("sBillNo=").append(palletEntity.SBILLNO).append(",")
                        .append("sCompanyNo=").append(OtherUtil.getCompanyId(getApplicationContext())).toString(),
                getApplicationContext(), getString(R.string.down_bill_failure));
        // The raw JSON is checked first and parsed only when that check found nothing; the parsed
        // data is then checked again, so either failure leaves text in sbError.
        sbError.append(WsUtil.getErrorFromWs(jsonDetail, getApplicationContext()));
        if (sbError.toString().isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonDetail, FunctionSevenPalletDetaiEntity.class.getName());
        }
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));

        if (sbError.toString().isEmpty())

        {
            // Only the return value of the last insert is kept, so an empty detail list leaves -1
            // and is reported as a failed download.
            long result = -1;
            List<WsEntity> detailList = wsData.LISTWSDATA;
            for (int i = 0; i < detailList.size(); i++) {
                FunctionSevenPalletDetaiEntity detaiEntity = (FunctionSevenPalletDetaiEntity) detailList.get(i);
                detaiEntity.sTypeCode = appLocalMenu.STYPECODE;
                // A row may carry its bill number in SBILLNON instead; that value is copied into
                // SBILLNO before storing.
                if (detaiEntity.SBILLNO == null) {
                    detaiEntity.SBILLNO = detaiEntity.SBILLNON;
                }
                result = DMLDBHelper.insertOrUpdateSevenPallet(getApplicationContext(), detaiEntity);
            }
            if (result == -1) {
                sbError.append(getString(R.string.down_bill_failure));
            } else {
                // Boolean.valueOf yields true only for the text "true" in any letter case; null or
                // other text skips the barcode download.
                if (Boolean.valueOf(palletEntity.BNEEDDOWNLOADBARCODE)) {
                    wsData = null;
                    jsonBarcode = WsUtil.getJsonData("spappBarcodeGetBillOfflineDataForMode7",
                            new StringBuilder().append("sTypeCode=").append(appLocalMenu.STYPECODE).append(",")
                                    .append("sUserNo=").append(OtherUtil.getUserNo(getApplicationContext())).append(",")
                                    .append("sMacAddr=").append(OtherUtil.getMacAdress(getApplicationContext())).append(",")
                                    .append("sBillNo=").append(palletEntity.SBILLNO).append(",")
                                    .append("sCompanyNo=").append(OtherUtil.getCompanyId(getApplicationContext())).toString(),
                            getApplicationContext(), getString(R.string.down_off_line_barcode_failure));
                    sbError.append(WsUtil.getErrorFromWs(jsonBarcode, getApplicationContext()));
                    if (sbError.toString().isEmpty()) {
                        wsData = JSONEntity.GetWsData(jsonBarcode, FunctionSevenPalletBarcodeEntity.class.getName());
                    }
                    sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));
                    if (sbError.toString().isEmpty()) {
                        // As with the details, only the last barcode insert counts, and an empty
                        // barcode list is reported as a failure.
                        long detailResult = -1;
                        List<WsEntity> barcodeList = wsData.LISTWSDATA;
                        for (int i = 0; i < barcodeList.size(); i++) {
                            FunctionSevenPalletBarcodeEntity tempEntity = (FunctionSevenPalletBarcodeEntity) barcodeList.get(i);
                            if (tempEntity.SBILLNO == null) {
                                tempEntity.SBILLNO = tempEntity.SBILLNON;
                            }
                            tempEntity.sTypeCode = appLocalMenu.STYPECODE;
                            detailResult = DMLDBHelper.insertFunctionSevenPalletBarcode(getApplicationContext(), tempEntity);
                        }
                        if (detailResult == -1) {
                            sbError.append(getString(R.string.down_off_line_barcode_failure));
                        }
                    }
                }
            }
        }
    }

    /**
     * On success only the row's flag changes, and the activity stays open so the user can select
     * the newly downloaded bill.
     */
    private void downloadPalletMain(int index) {
        OtherUtil.dismissLoadDialog(dialog);
        //提示错误信息
        if (!sbError.toString().isEmpty()) {
            OtherUtil.showWarningMsg(null, sbError.toString(), this, true);
            OtherUtil.broadWarningVoice(vibrator, getApplicationContext());
        } else {
            palletList.get(index).isDownload = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when either error check finds something. Otherwise it returns the matching
     * bills, with isDownload set to false for those the local database reports as new and to true
     * for the rest. For example, of two bills where one is already stored, the flags come out
     * false and true.
     */
    private List<FunctionSevenPalletEntity> getDownloadPalletListAsync(String query) {
        WsUtil.clearSb(sbError);

        wsData = null;
        String pallets = WsUtil.getJsonData("spappBarcodeGetBillListByBarcodeForMode7",
                new StringBuilder().append("sTypeCode=").append(appLocalMenu.STYPECODE).append(",")
                        .append("sUserNo=").append(OtherUtil.getUserNo(getApplicationContext())).append(",")
                        .append("sMacAddr=").append(OtherUtil.getMacAdress(getApplicationContext())).append(",")
                        .append("sCompanyNo=").append(OtherUtil.getCompanyId(getApplicationContext())).append(",")
                        .append("sBarcode=").append(query).toString(),
                getApplicationContext(), getString(R.string.search_error_msg));
        sbError.append(WsUtil.getErrorFromWs(pallets, getApplicationContext()));

        if (sbError.toString().isEmpty())
            wsData = JSONEntity.GetWsData(pallets, FunctionSevenPalletEntity.class.getName());
        sbError.append(WsUtil.getErrorFromWs(wsData, true, true, getApplicationContext()));

        if (!sbError.toString().isEmpty())
            return null;

        List<WsEntity> temp = wsData.LISTWSDATA;
        List<FunctionSevenPalletEntity> tempPalletList = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            FunctionSevenPalletEntity entity = (FunctionSevenPalletEntity) temp.get(i);
            if (DMLDBHelper.isNewPallet(getApplicationContext(), entity.SBILLNO, appLocalMenu.STYPECODE)) {
                entity.isDownload = false;
            } else {
                entity.isDownload = true;
            }
            tempPalletList.add(entity);
        }
        return tempPalletList;
    }

    /**
     * Only palletList is replaced, so allPalletList still holds the starting rows for a later
     * empty search; a null list leaves the current rows on screen.
     */
    private void getDownloadPalletListMain(List<FunctionSevenPalletEntity> tempPalletList) {
        OtherUtil.dismissLoadDialog(dialog);
        if (tempPalletList == null)
            return;

        palletList.clear();
        palletList.addAll(tempPalletList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events from reaching the finished activity.
        OtherUtil.unregisterEvent(this);
    }
}
