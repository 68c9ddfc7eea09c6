/*
 * Loads the current user's locally stored print records, shows them in a list where a tap toggles
 * each row's choose flag, and sends the chosen bills to the server for printing. The title bar's
 * right-hand text opens a menu that prints, opens PrinterConfigActivity or opens
 * PrintSearchOnlineActivity. Loading in initData and printing in print() both build an RxJava
 * Observable, hand it to NewRxjavaWebUtils.getUIThread with the shared load dialog, and react in a
 * SimpleHsWeb callback. mList is shared by the adapter, the row tap, print() and initData. print()
 * needs HsData.connectDeviceInfo, which PrinterConfigActivity sets when a device is picked.
 */
package com.cytera.barcode.activity;

import android.content.Intent;
import android.os.Vibrator;

import com.cytera.barcode.Entity.Print;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.PrintAdapter;
import com.cytera.barcode.databinding.PrintActivityBinding;
import com.cytera.barcode.sqlitebean.PrintInSQLite;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.PhoneInfo;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.List;

/**
 * 打印
 */
public class PrintActivity extends BaseActivity {

    /**
     * Set in init by casting the base class's viewDataBinding, so it is only usable after init has
     * run.
     */
    private PrintActivityBinding printActivityBinding;
    /**
     * Passed to getUIThread by print(); initData passes null instead.
     */
    private Vibrator vibrator;
    /**
     * The list the adapter is built on; it is only cleared, added to or set in place and the
     * adapter is notified after each change, so the adapter and this field keep working on the
     * same entries.
     */
    private List<PrintInSQLite> mList;
    private PrintAdapter printAdapter;
    /**
     * Shown before each request and handed to getUIThread, and in print() also to
     * PrintController.printByType.
     */
    private LoadProgressDialog dialog;

    @Override
    public void init() {
        // The concrete binding type has to match getLayoutId's print_activity layout for this cast
        // to succeed.
        printActivityBinding = (PrintActivityBinding) viewDataBinding;

        setTitle(getString(R.string.print));
        setSubTitle(getString(R.string.more));
        // The right-hand title text acts as a "more" button that opens a plain item list dialog.
        tvTitleRight.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                new android.app.AlertDialog.Builder(com.cytera.barcode.activity.PrintActivity.this)
                        .
                                setItems(
                                        new java.lang.String[]
                                                {
                                                getString(R.string.print), getString(R.string.printer_config_title),
                                                getString(R.string.search)
                                                },
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {

                                                // which is the index into the items array built
                                                // above: 0 is print, 1 is printer setup and 2 is the
                                                // online search screen.
                                                switch (which) {
                                                    case 0:
                                                        // Printing only starts after the user accepts this
                                                        // confirmation dialog.
                                                        OtherUtil.showChooseDialog(
                                                                com.cytera.barcode.activity.PrintActivity.this
                                                                , getString(R.string.confirm_print)
                                                                , new android.content.DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                                                        print();
                                                                    }
                                                                });

                                                        break;
                                                    case 1:
                                                        android.content.Intent intent = new android.content.Intent(com.cytera.barcode.activity.PrintActivity.this
                                                                , com.cytera.barcode.activity.PrinterConfigActivity.class);
                                                        startActivity(intent);
                                                        break;
                                                    case 2:
                                                        startActivity(new Intent(com.cytera.barcode.activity.PrintActivity.this, PrintSearchOnlineActivity.class));
                                                        break;
                                                }
                                            }
                                        }).show();
                                    }
                            });

        vibrator = (android.os.Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
                    mList = new java.util.ArrayList<>();
                    dialog = new com.cytera.barcode.view.LoadProgressDialog(this);
                    // The adapter gets the application context rather than the activity.
                    printAdapter = new
                    com.cytera.barcode.adapter.PrintAdapter(mList, getApplicationContext()

                    );

                    printActivityBinding.lvPrint.setAdapter(printAdapter);
                    // A tap flips the choose flag of the tapped record; print() later sends only
                    // records whose flag is true.
                    printActivityBinding.lvPrint.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int
            position, long id) {
                PrintInSQLite printInSQLite = mList.get(position);
                printInSQLite.setChoose(!printInSQLite.isChoose());
                mList.set(position, printInSQLite);
                printAdapter.notifyDataSetChanged();
            }
        });

        // Called last, so the list, adapter and dialog it uses already exist.
        initData();
    }

    /**
     * Collects the chosen records, checks that a printer is connected, asks the server for print
     * data for those bills, and passes the answer to PrintController.
     */
    private void print() {
        java.util.List<PrintInSQLite> list = new java.util.ArrayList<>();
        for (PrintInSQLite printInSQLite : mList
                ) {
            if (!printInSQLite.isChoose()) continue;
            list.add(printInSQLite);
        }

        // With nothing chosen the user gets a tip and no request is made.
        if (list.isEmpty()) {
            OtherUtil.showTipsDialog(this, getString(R.string.print_no_bill_error));
            return;
        }

        // Without a connected printer the tip dialog's button leads to PrinterConfigActivity,
        // where a device can be picked; no request is made.
        if (com.cytera.barcode.util.HsData.connectDeviceInfo == null) {
            OtherUtil.showTipsDialog(this, getString(R.string.printer_connect_error),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            android.content.Intent intent = new android.content.Intent(com.cytera.barcode.activity.PrintActivity.this
                                    , com.cytera.barcode.activity.PrinterConfigActivity.class);
                            startActivity(intent);
                        }
                    }
            );
            return;
        }

        OtherUtil.showLoadDialog(dialog);
        // getObservable emits the chosen list, and the map step turns it into the server's reply.
        rx.Observable<com.cytera.barcode.Entity.HsWebInfo> observable =
        com.cytera.barcode.util.NewRxjavaWebUtils.getObservable(this, list)

            .map(new rx.functions.Func1<java.util.List<PrintInSQLite>,
        com.cytera.barcode.Entity.HsWebInfo>() {

                 @Override
                 public com.cytera.barcode.Entity.HsWebInfo call(java.util.List<PrintInSQLite> printInSQLites) {
                     // Each bill becomes typeCode@billNo, with & only between entries; for
                     // example, records (A, 1) and (B, 2) give "A@1&B@2", and a single record (A,
                     // 1) gives "A@1".
                     StringBuilder builder = new StringBuilder();
                     for (int i = 0; i < printInSQLites.size(); i++) {
                         PrintInSQLite printInSQLite = printInSQLites.get(i);
                         builder.append(printInSQLite.getTypeCode());
                         builder.append("@");
                         builder.append(printInSQLite.getBillNo());
                         if (i != printInSQLites.size() - 1) {
                             builder.append("&");
                         }
                     }
                     // The parameters are one comma-separated k=v string; Print.class names the
                     // type the reply entries are read as, and the string resource is the message
                     // used when no print information comes back.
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
    com.cytera.barcode.util.NewRxjavaWebUtils.getUIThread(observable, getApplicationContext()

            ,dialog,vibrator,new com.cytera.barcode.imp.SimpleHsWeb() {
        @Override
        public void success(com.cytera.barcode.Entity.HsWebInfo hsWebInfo) {
            // The raw LISTWSDATA entries are cast one by one, so an entry that is not a Print
            // throws ClassCastException here.
            java.util.List list = hsWebInfo.wsData.LISTWSDATA;
            java.util.List<Print> prints = new java.util.ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                prints.add((Print) list.get(i));
            }
            com.cytera.barcode.util.PrintController.getInstance().printByType

                    (

                            prints,
                            com.cytera.barcode.activity.PrintActivity.this, dialog

                    );
        }
    });
    }


    /**
     * Rebuilds mList from the local database for the current user only.
     */
    private void initData() {
        OtherUtil.showLoadDialog(dialog);
        // The list is emptied before the query, so on failure the screen ends up empty rather than
        // keeping old rows.
        mList.clear();
        rx.Observable<com.cytera.barcode.Entity.HsWebInfo> observable = com.cytera.barcode.util.NewRxjavaWebUtils.getObservable(this, "")
                .map(new rx.functions.Func1<java.lang.String, com.cytera.barcode.Entity.HsWebInfo>() {
                    @Override
                    public com.cytera.barcode.Entity.HsWebInfo call(java.lang.String s) {
                        // greenDAO query of PrintInSQLite rows whose UserNo equals the logged-in
                        // user's number.
                        java.util.List<com.cytera.barcode.sqlitebean.PrintInSQLite> list = OtherUtil.getGreenDaoSession(getApplicationContext()).getPrintInSQLiteDao()
                                .queryBuilder()
                                .where(
                                        com.cytera.barcode.gen.PrintInSQLiteDao.Properties.UserNo.eq(OtherUtil.getUserNo(getApplicationContext()))
                                )
                                .
                                        build().list();

                        // Guarantees success() always receives a list to add from.
                        if (list == null) list = new java.util.ArrayList<>();

                        com.cytera.barcode.Entity.HsWebInfo hsWebInfo = new com.cytera.barcode.Entity.HsWebInfo();

                        // The records travel in object, not in wsData, because they come from the
                        // local database rather than from a server reply.
                        hsWebInfo.object = list;

                        return hsWebInfo;
                    }
                })
                ;

        com.cytera.barcode.util.NewRxjavaWebUtils.getUIThread
                (
                        observable,
                        getApplicationContext(), dialog, null, new com.cytera.barcode
                                .imp.SimpleHsWeb() {
                            @Override
                            public void success(com.cytera.barcode.Entity.HsWebInfo hsWebInfo) {
                                // Appends to the list emptied at the start of initData, so rows
                                // are not duplicated on reload.
                                mList.addAll(((java.util.List<com.cytera.barcode.sqlitebean.PrintInSQLite>) hsWebInfo.object));
                                printAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void error(com.cytera.barcode.Entity.HsWebInfo
                                                      hsWebInfo, android.content.Context context, android
                                                      .os.Vibrator vibrator) {
                                // After the default error handling the adapter is refreshed so
                                // that it shows the list emptied earlier.
                                super.error(hsWebInfo, context, vibrator);
                                printAdapter.notifyDataSetChanged();
                            }
                        }
                );
    }

    @Override
    protected int getLayoutId() {
        return com.cytera.barcode.R.layout.print_activity;
    }
}
