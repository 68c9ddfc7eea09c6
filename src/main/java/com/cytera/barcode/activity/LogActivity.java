/*
 * Lists the barcode scan log kept in log.txt under Hs_Barcode_Log on external storage, and can
 * clear that log. init shows the loading dialog and requests READ_LOG_BY_FILE. The async
 * subscriber reads the file on a background thread and posts its text, and main splits that text
 * into BarcodeLog rows for the list shared with the adapter. The title-bar extra button clears the
 * log through an Rx observable and shows a toast on success.
 */
package com.cytera.barcode.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.barcode.Entity.BarcodeLog;
import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.R;
import com.cytera.barcode.adapter.LogAdapter;
import com.cytera.barcode.event.AsyncEvent;
import com.cytera.barcode.event.MainEvent;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.listener.InitlListener;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.NewRxjavaWebUtils;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.WsUtil;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.RxActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func1;

/**
 * 条码查看的扫描记录页面
 */
public class LogActivity extends RxActivity implements View.OnClickListener, InitlListener {
    private TextView tvTitle, tvLogNone, tvClearLog;
    private ImageView imvBack;
    private ListView lvLog;
    private List<BarcodeLog> logList;
    private LoadProgressDialog dialog;
    private LogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_activity);
        findView();
        init();
        click();
    }

    @Override
    public void findView() {
        lvLog = (ListView) findViewById(R.id.lvLog);
        tvLogNone = (TextView) findViewById(R.id.tvLogNone);
        View view = findViewById(R.id.logTitle);
        tvTitle = (TextView) view.findViewById(R.id.tvTitleText);
        imvBack = (ImageView) view.findViewById(R.id.imvTiteBack);
        tvClearLog = (TextView) view.findViewById(R.id.tvTitleExtra);
        // The title bar's extra text is shown here as the clear-log button.
        tvClearLog.setVisibility(View.VISIBLE);
    }

    @Override
    public void init() {
        dialog = new LoadProgressDialog(this);
        tvTitle.setText(getString(R.string.log));
        // Registration comes before the request below so that async and main are subscribed when
        // its events arrive; onDestroy unregisters.
        OtherUtil.registerEvent(this);
        logList = new ArrayList<BarcodeLog>();
        // The adapter keeps logList itself, so readLogMain fills the list and then only calls
        // notifyDataSetChanged.
        adapter = new LogAdapter(logList, getApplicationContext());
        lvLog.setAdapter(adapter);
        OtherUtil.showLoadDialog(dialog);
        // Request READ_LOG_BY_FILE reads the log file on a background thread.
        WsUtil.toAsync(Constant.LogActivityConstant.READ_LOG_BY_FILE, getClass(), null);
    }

    @Override
    public void click() {
        imvBack.setOnClickListener(this);
        tvClearLog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvTiteBack:
                finish();
                break;
            case R.id.tvTitleExtra:
                OtherUtil.showLoadDialog(dialog);
                // The emitted string is ignored: map only runs OtherUtil.clearLog(0L) and returns
                // an empty HsWebInfo so that success can show the toast. logList and the ListView
                // are left as they were.
                NewRxjavaWebUtils.getUIThread(NewRxjavaWebUtils.getObservable(this, "")
                        .map(new Func1<String, HsWebInfo>() {
                            @Override
                            public HsWebInfo call(String s) {
                                OtherUtil.clearLog(0L);
                                return new HsWebInfo();
                            }
                        }), getApplicationContext(), dialog, null, new SimpleHsWeb() {
                    @Override
                    public void success(HsWebInfo hsWebInfo) {
                        OtherUtil.toast(getString(R.string.clear_log_success), getApplicationContext());
                    }
                });
                break;
        }
    }


    /**
     * ASYNC runs this on an EventBus background thread, so the file read stays off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void async(AsyncEvent asyncEvent) {
        if (asyncEvent.aClass != getClass())
            return;
        MainEvent mainEvent = new MainEvent();
        mainEvent.aClass = asyncEvent.aClass;
        mainEvent.index = asyncEvent.index;
        if (asyncEvent.index == Constant.LogActivityConstant.READ_LOG_BY_FILE) {
            // On an IOException str stays null, and readLogMain shows that as an empty log.
            try {
                mainEvent.str = readLogAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(mainEvent);
    }

    ;

    /**
     * MAIN runs this on the UI thread, where readLogMain may change views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void main(MainEvent mainEvent) {
        if (mainEvent.aClass != getClass())
            return;
        if (mainEvent.index == Constant.LogActivityConstant.READ_LOG_BY_FILE) {
            readLogMain(mainEvent.str);
            // The dialog is closed only for request READ_LOG_BY_FILE.
            OtherUtil.dismissLoadDialog(dialog);
        }
    }

    ;


    private String readLogAsync() throws IOException {
        // Clearing first makes the list hold only this read's entries.
        logList.clear();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File logdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Hs_Barcode_Log");
        // A missing folder or file yields null, which readLogMain shows as the empty-log view.
        if (!logdir.exists())
            return null;
        File logFile = new File(logdir.getAbsolutePath() + File.separator + "log.txt");
        if (!logFile.exists())
            return null;
        FileInputStream inputStream = new FileInputStream(logFile);
        byte[] b = new byte[1024];
        int len;
        while ((len = inputStream.read(b)) != -1) {
            // The bytes are gathered and decoded once, as UTF-8 as logOut writes them, so a
            // character split across two 1024-byte chunks stays whole.
            bytes.write(b, 0, len);
        }
        inputStream.close();
        // trim drops leading and trailing whitespace such as a final newline, so the split in
        // readLogMain makes no empty last entry.
        return bytes.toString("UTF-8").trim();
    }

    private void readLogMain(String data) {
        if (data != null && !data.isEmpty()) {
            // Each line is barcode-----typeCode-----time. For example, 123-----A01-----10:00 gives
            // barcode 123, type A01 and time 10:00, while a line of just 123 sets only the
            // barcode.
            String[] logs = data.split("\n");
            for (int i = 0; i < logs.length; i++) {
                String[] fields = logs[i].split("-----");
                BarcodeLog log = new BarcodeLog();
                log.barcode = fields[0];
                if (fields.length > 1)
                    log.typeCode = fields[1];
                if (fields.length > 2)
                    log.time = fields[2];
                logList.add(log);
            }
            if (logList.isEmpty()) {
                tvLogNone.setVisibility(View.VISIBLE);
                lvLog.setVisibility(View.GONE);
                return;
            }
            adapter.notifyDataSetChanged();
        } else {
            // No text means no entries, so the empty message replaces the list.
            tvLogNone.setVisibility(View.VISIBLE);
            lvLog.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OtherUtil.unregisterEvent(this);
    }
}
