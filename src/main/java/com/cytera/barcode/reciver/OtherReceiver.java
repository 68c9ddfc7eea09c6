/*
 * Handles two broadcasts, and ignores intents with no action. A finished DownloadManager download
 * is installed only if its id equals the id saved under update_down_apk_id. A found Bluetooth
 * device is posted on the default EventBus as a BlueToothEvent only if it is already bonded.
 */
package com.cytera.barcode.reciver;

import android.app.DownloadManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cytera.barcode.event.BlueToothEvent;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;

import org.greenrobot.eventbus.EventBus;

import sdk.nf.com.DeviceInfo;

public class OtherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent || intent.getAction() == null) {
            return;
        }
        BluetoothDevice bluetoothDevice;
        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                downComplete(context, intent);
                break;
            case BluetoothDevice.ACTION_FOUND:
                bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean bonded = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;

                // Devices found while not bonded are dropped without posting an event.
                if (!bonded) {
                    return;
                }
                DeviceInfo deviceInfo = new DeviceInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress(), 1);
                EventBus.getDefault().post(new BlueToothEvent(1, deviceInfo));
        }

    }

    private void downComplete(Context context, Intent intent) {
        // A missing download id extra defaults to 0.
        long completeDownId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        // The saved id is compared as a decimal string, so completed download 42 matches only a
        // saved "42". An empty saved value means nothing is installed.
        String duid = DMLDBHelper.getData("update_down_apk_id",context);
        //如果不是本次的更新下载包,则不会安装
        if (duid.isEmpty() || !duid.equalsIgnoreCase(completeDownId + "")) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();

        //在广播中取出下载任务的id
        query.setFilterById(completeDownId);

        //获取下载管理器
        DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downManager == null) {
            return;
        }
        Cursor c = downManager.query(query);
     String downFile = null;
        // If the query returns several rows, the last row's local file name wins. No rows leaves
        // downFile null, and the method returns without installing.
        while (c.moveToNext()) {
            downFile = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        c.close();
        if (downFile == null) {
            return;
        }

        OtherUtil.installApk(context,downFile);

    }

}
