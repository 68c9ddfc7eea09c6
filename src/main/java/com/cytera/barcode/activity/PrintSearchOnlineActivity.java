/*
 * Searches the server for printable bills matching typed text, shows the results as a list where a
 * tap toggles each bill's choose flag, and prints the chosen bills. searchData validates the text,
 * clears the old results and runs the spappSearchPrintDataOnline request, filling mList from the
 * reply. print() follows the same steps as PrintActivity's print: it gathers chosen bills, refuses
 * when none are chosen or no printer is connected in HsData.connectDeviceInfo, asks
 * spappPrintAfterSubmit for print data and hands the resulting Print list to
 * PrintController.printByType. The title-bar menu offers printing and printer setup.
 */
package com.cytera.barcode.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.Print;
import com.cytera.barcode.Entity.PrintBillSearchOnline;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.PrintSearchOnlineAdapter;
import com.cytera.barcode.databinding.PrintSearchOnlineActivityBinding;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PrintSearchOnlineActivity extends BaseActivity {

    /**
     * Set in init from the base class's binding, so it exists only after init runs.
     */
    private PrintSearchOnlineActivityBinding printSearchOnlineActivityBinding;
    /**
     * Search results shared with the adapter; searchData empties it before each request and the
     * success callback refills it.
     */
    private List<PrintBillSearchOnline> mList;
    private PrintSearchOnlineAdapter mAdapter;
    /**
     * One load dialog shared by searches and printing, passed to getUIThread and printByType.
     */
    private LoadProgressDialog dialog;

    @Override
    public void init() {
        printSearchOnlineActivityBinding = (PrintSearchOnlineActivityBinding) viewDataBinding;
        mList = new ArrayList<>();
        mAdapter = new PrintSearchOnlineAdapter(mList, getApplicationContext());
        printSearchOnlineActivityBinding.lvPrintSearchOnline.setAdapter(mAdapter);
        dialog = new LoadProgressDialog(this);
        setTitle(getString(R.string.search));
        // The search text is trimmed before validation, so text made only of spaces counts as
        // empty.
        printSearchOnlineActivityBinding.btnPrintSearchOnlineSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData(printSearchOnlineActivityBinding.etPrintSearchOnlineSearch.getText().toString().trim());
            }
        });
        setSubTitle(getString(R.string.more));
        tvTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike PrintActivity's menu, this one has no search entry, since this screen is
                // the search.
                new AlertDialog.Builder(PrintSearchOnlineActivity.this).setItems
                        (new String[]{getString(R.string.print), getString(R.string.printer_config_title)},
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // which indexes the two items: 0 asks for confirmation and
                                        // prints, 1 opens printer setup.
                                        switch (which) {
                                            case 0:
                                                OtherUtil.showChooseDialog(PrintSearchOnlineActivity.this
                                                        , getString(R.string.confirm_print)
                                                        , new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                print();
                                                            }
                                                        });

                                                break;
                                            case 1:
                                                Intent intent = new Intent(PrintSearchOnlineActivity.this
                                                        , PrinterConfigActivity.class);
                                                startActivity(intent);
                                                break;
                                        }
                                    }
                                }).show();
            }
        });

        printSearchOnlineActivityBinding.lvPrintSearchOnline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the public choose field directly; print() sends only bills whose field is
                // true.
                mList.get(position).choose = !mList.get(position).choose;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks run in order, empty text then separator text, and either one stops before the list is
     * touched or a request is made.
     */
    private void searchData(final String input) {
        if (input.isEmpty()) {
            OtherUtil.toast(getString(R.string.no_content_input), getApplicationContext());
            return;
        }
        // The parameters go as "k=v,k=v" with no escaping: after a comma, text with an equals sign
        // would be read as another parameter, such as the user or company id, so it is refused.
        if (input.matches("(?s).*,.*=.*")) {
            OtherUtil.toast(getString(R.string.search_text_separator_error), getApplicationContext());
            return;
        }
        // Old results are cleared and shown cleared before the request, so a failed search leaves
        // an empty list.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        OtherUtil.showLoadDialog(dialog);
        Observable<HsWebInfo> observable = NewRxjavaWebUtils
                .getObservable(this, input)
                .map
                        (
                                new Func1<String, HsWebInfo>() {
                                    @Override
                                    public HsWebInfo call(String s) {
                                        // s is the input passed to getObservable. It is sent as
                                        // sSearch alongside the user number, device number and
                                        // company id, and is inserted exactly as it is; searchData
                                        // has refused text that would read as another parameter.
                                        return
                                                NewRxjavaWebUtils.getJsonData
                                                        (getApplicationContext(),
                                                                "spappSearchPrintDataOnline",
                                                                "sSearch=" + s +
                                                                        ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                                                                        ",sPhoneInfo=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) +
                                                                        ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext()),
                                                                PrintBillSearchOnline.class.getName(),
                                                                true, true, getString(R.string.not_get_data));
                                    }
                                });

        // No vibrator is passed, unlike print() in PrintActivity.
        NewRxjavaWebUtils.getUIThread(observable,getApplicationContext(),dialog,null,new SimpleHsWeb(){
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // Each reply entry is cast to PrintBillSearchOnline, so an entry of another type
                // throws ClassCastException here.
                for (WsEntity wsEntity:hsWebInfo.wsData.LISTWSDATA
                     ) {
                    mList.add((PrintBillSearchOnline) wsEntity);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Collects the chosen bills and, when allowed, requests their print data and prints it.
     */
    private void print() {
        java.util.List<PrintBillSearchOnline> list = new java.util.ArrayList<>();
        for (PrintBillSearchOnline bill : mList
                ) {
            if (!bill.choose) continue;
            list.add(bill);
        }

        // With no bill chosen the user gets a tip and nothing is sent.
        if (list.isEmpty()) {
            OtherUtil.showTipsDialog(this, getString(R.string.print_no_bill_error));
            return;
        }

        // No printer chosen yet: the tip's button opens PrinterConfigActivity, and this call
        // returns without sending.
        if (com.cytera.barcode.util.HsData.connectDeviceInfo == null) {
            OtherUtil.showTipsDialog(this, getString(R.string.printer_connect_error),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            android.content.Intent intent = new android.content.Intent(PrintSearchOnlineActivity.this
                                    , com.cytera.barcode.activity.PrinterConfigActivity.class);
                            startActivity(intent);
                        }
                    }
            );
            return;
        }


        OtherUtil.showLoadDialog(dialog);
        rx.Observable<com.cytera.barcode.Entity.HsWebInfo> observable =
                com.cytera.barcode.util.NewRxjavaWebUtils.getObservable(this, list)

                        .map(new rx.functions.Func1<java.util.List<PrintBillSearchOnline>,
                                com.cytera.barcode.Entity.HsWebInfo>() {

                            @Override
                            public com.cytera.barcode.Entity.HsWebInfo call(java.util.List<PrintBillSearchOnline> bills) {
                                // Entries are STYPECODE@SBILLNO joined by &; for example, bills
                                // (A, 1) and (B, 2) give "A@1&B@2".
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < bills.size(); i++) {
                                    PrintBillSearchOnline bill = bills.get(i);
                                    builder.append(bill.STYPECODE);
                                    builder.append("@");
                                    builder.append(bill.SBILLNO);
                                    if (i != bills.size() - 1) {
                                        builder.append("&");
                                    }
                                }
                                // Same procedure and parameter layout as PrintActivity, so both
                                // screens get the same kind of Print reply for a bill.
                                return com.cytera.barcode.util.NewRxjavaWebUtils.getJsonData(
                                        getApplicationContext(),
                                        "spappPrintAfterSubmit",
                                        "str=" + builder.toString() +
                                                ",sUserNo=" + OtherUtil.getUserNo(getApplicationContext()) +
                                                ",sPhoneInfo=" + PhoneInfo.getPhoneDrivceNo(getApplicationContext()) +
                                                ",iCompanyId=" + OtherUtil.getCompanyId(getApplicationContext()),
                                        Print.class.getName(), true, true,
                                        getString(R.string.no_print_info_error));
                            }
                        }
                        );


        NewRxjavaWebUtils.getUIThread(observable, getApplicationContext(),dialog,null,new SimpleHsWeb(){
            @Override
            public void success(HsWebInfo hsWebInfo) {
                // Raw reply entries are cast to Print one by one before being handed to
                // PrintController with this activity and the dialog.
                java.util.List list = hsWebInfo.wsData.LISTWSDATA;
                java.util.List<Print> prints = new java.util.ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    prints.add((Print) list.get(i));
                }
                com.cytera.barcode.util.PrintController.getInstance().printByType

                        (

                                prints,
                                PrintSearchOnlineActivity.this, dialog

                        );
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Must match the binding type cast in init.
        return R.layout.print_search_online_activity;
    }
}
