/*
 * Runs in the background and reads RFID tags in sessions started and stopped by RFIDEvent
 * messages. Before API 21 a polling thread reads tags through RFIDManager4_4; from API 21 on,
 * RFIDManager5_1 calls back with each tag. Both paths feed pushRFID, which drops tags already seen
 * in the session. A second thread drains the pending set one tag at a time and posts each one to
 * FunctionFragment. The two sets are touched only while holding OBJECT, and isRFIDRunning decides
 * whether reads are accepted at all.
 */
package com.cytera.barcode.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cytera.barcode.event.RFIDEvent;
import com.cytera.barcode.fragment.FunctionFragment;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.RFID.RFIDManager4_4;
import com.cytera.barcode.util.RFID.RFIDManager5_1;
import com.daltavel.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RunningService extends Service implements RFIDManager5_1.OnRFIDInfoListener5_1 {
    private RFIDManager4_4 rfidManager4_4;
    private RFIDManager5_1 rfidManager5_1;
    /**
     * Written on the EventBus thread, and read by the polling thread and the 5.1 callback;
     * volatile makes a change visible to them without a lock.
     */
    private volatile boolean isRFIDRunning = false;//表示标签读取状态
    private final Set<String> remainingRFIDSet = new HashSet<>();//存放每次剩余还未处理的RFID
    private final Set<String> allRFIDSet = new HashSet<>();//存放每次所有读取到的RFID
    /**
     * Lock for both tag sets. Every tag in remainingRFIDSet is also in allRFIDSet, because
     * pushRFID adds to both under this lock.
     */
    private static final Object OBJECT = new Object();
    //android4_4读取RFID的线程
    private Thread receiveRFIDThreadBy4_4 = new Thread() {
        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                if (isRFIDRunning) {//只有在标签读取中才执行
                    receiveRFID4_4();
                }
            }
        }
    };
    //线程循环把RFID发给扫描地方
    private Thread postRFIDThread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                // Each call posts at most one tag, so the loop keeps calling until the pending set
                // is empty.
                postRFIDInfo();
            }
        }
    };
    //循环清理日志文件的线程
    private Thread clearLogThread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                try {
                    OtherUtil.clearLog(2097152L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //注册Event
        OtherUtil.registerEvent(this);
        //初始化操作
        try {
            rfidManager4_4 = new RFIDManager4_4();//安卓4.4关于RFID的操作
            rfidManager5_1 = new RFIDManager5_1(this.getApplicationContext(), this);//安卓5.1关于RFID的操作
            rfidManager5_1.bindService();
        } catch (Throwable ignore) {
        }
        //开始清理日志、读取RFID和发送RFID的线程
        clearLogThread.start();
        // Started on every API level, but it polls only while isRFIDRunning is true.
        receiveRFIDThreadBy4_4.start();
        postRFIDThread.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * postRFIDInfo posts RFIDEvent objects too, addressed to FunctionFragment. The toClass check
     * keeps the service from acting on those events.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void receiveRFIDSignal(RFIDEvent rfidEvent) {
        if (rfidEvent.toClass != RunningService.class) {
            return;
        }
        // Type 1 carries a parameter map in object and starts a session. Type 2 stops it. Any
        // other type is ignored.
        switch (rfidEvent.operateType) {
            case 1:
                startScan((Map<String, Object>) rfidEvent.object);
                break;
            case 2:
                stopScan();
                break;
            default:
                break;
        }
    }

    //执行RFID读取操作
    private void startScan(Map<String, Object> paramMap) {
        if (paramMap == null) {
            return;
        }
        //开始读取RFID信息
        try {
            Integer frequency = (Integer) paramMap.get("frequency");//读头的功率
            // A missing "frequency" entry becomes 2600. The value is used only below API 21, so
            // the 5.1 path ignores it.
            frequency = frequency == null ? 2600 : frequency;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before API 21 only the power is set here. The actual reading is done by
                // receiveRFIDThreadBy4_4 once the flag below turns true.
                rfidManager4_4.setOutputPower(frequency);//安卓4.4
            } else {
                rfidManager5_1.startScan();//安卓5.1
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even if starting the reader threw. Clearing allRFIDSet lets tags seen in an earlier
        // session be reported again; it comes first, so no tag of this session is pushed, cleared
        // and pushed again.
        synchronized (OBJECT) {
            allRFIDSet.clear();
            remainingRFIDSet.clear();
        }
        isRFIDRunning = true;
    }

    private void stopScan() {
        //停止读取RFID信息
        try {
            // Before API 21 there is no stop call. Polling ends because isRFIDRunning becomes
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rfidManager5_1.stopScan();//安卓5.1
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRFIDRunning = false;
        synchronized (OBJECT) {
            allRFIDSet.clear();
            remainingRFIDSet.clear();
        }
    }


    //执行获取安卓4_4的RFID信息
    private void receiveRFID4_4() {
        // This locks the service instance, not OBJECT, so pushRFID still takes OBJECT for each
        // tag.
        synchronized (this) {
            try {
                List<byte[]> epcs = rfidManager4_4.queryOneTimeStart();//一次读取RFID标签
                // A null result is treated like an empty read, and the call returns.
                epcs = epcs == null ? new ArrayList<byte[]>() : epcs;
                if (epcs.isEmpty()) {
                    return;
                }
                for (byte[] epc : epcs) {
                    // The hex string is the key used for de-duplication in pushRFID.
                    String epcStr = CommonUtils.Bytes2HexString(epc, epc.length);
                    pushRFID(epcStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pushRFID(String outRfid) {
        synchronized (OBJECT) {
            if (TextUtils.isEmpty(outRfid)) {
                return;
            }
            // A tag read twice in one session, for example, is queued only the first time. It can
            // be queued again only after startScan or stopScan clears allRFIDSet.
            if (allRFIDSet.contains(outRfid)) {
                return;
            }
            remainingRFIDSet.add(outRfid);
            allRFIDSet.add(outRfid);
        }
    }

    //把剩余还没有发送的RFID发送给扫描地址
    private void postRFIDInfo() {
        synchronized (OBJECT) {
            if (remainingRFIDSet.isEmpty()) {
                return;
            }
            Iterator<String> iterator = remainingRFIDSet.iterator();
            // Only the first tag the iterator yields is handled. The 1 ms sleep happens while
            // OBJECT is held, so pushRFID waits during it.
            if (iterator.hasNext()) {
                String next = iterator.next();
                EventBus.getDefault().post(new RFIDEvent(next, RunningService.class, FunctionFragment.class));
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt is restored for the loop's check, so onDestroy ends the thread.
                    Thread.currentThread().interrupt();
                }
                // The tag is removed only after it has been posted.
                remainingRFIDSet.remove(next);
            }
        }
    }


    /**********************************************android 5.1 RFID操作*********************************************/
    @Override
    public void receiveRFIDInfo5_1(String rfidInfo) {
        // Callbacks that arrive outside a session are dropped.
        if (isRFIDRunning) {//安卓5.1没有循环RFID的函数，只能在回调函数中接收RFID信息
            pushRFID(rfidInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册Event
        OtherUtil.unregisterEvent(this);
        // Each loop checks isInterrupted. The log thread therefore stops only after its current
        // clearLog call returns.
        if (!clearLogThread.isInterrupted()) {
            clearLogThread.interrupt();
        }
        if (!receiveRFIDThreadBy4_4.isInterrupted()) {//停止安卓4.4读取RFID的线程
            receiveRFIDThreadBy4_4.interrupt();
        }
        postRFIDThread.interrupt();
        try {
            // The multi-read stop is called before the manager is released.
            rfidManager4_4.queryMultiTimeStop();
            rfidManager4_4.releaseManager();//安卓4.4释放RFID manager资源
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rfidManager5_1.release();//安卓5.1解绑RFID service
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
