/*
 * Lets the user pick a Bluetooth printer: discovery starts when the screen opens, and found
 * devices arrive as EventBus BlueToothEvent messages handled by receiveDevice. Each device is
 * added once per address, and a device matching HsData.connectDeviceInfo is shown as chosen.
 * Tapping a row makes that device the only chosen one and stores it in HsData.connectDeviceInfo,
 * which the print screens check before printing. onDestroy cancels discovery and unregisters from
 * the event bus.
 */
package com.cytera.barcode.activity;

import android.bluetooth.BluetoothAdapter;

import com.cytera.barcode.R;
import com.cytera.barcode.adapter.PrinterConfigAdapter;
import com.cytera.barcode.databinding.PrinterConfigActivityBinding;
import com.cytera.barcode.event.BlueToothEvent;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;

import java.util.List;

import sdk.nf.com.DeviceInfo;

/**
 * 打印机设置界面
 */
public class PrinterConfigActivity extends BaseActivity {

    private PrinterConfigActivityBinding printerConfigActivityBinding;
    private PrinterConfigAdapter mAdapter;
    /**
     * Found devices, at most one entry per address (compared ignoring case); the adapter is built
     * on this list.
     */
    private List<DeviceInfo> mList;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public void init() {
        printerConfigActivityBinding = (PrinterConfigActivityBinding) viewDataBinding;
        // Registered before discovery starts, so device events are not missed.
        OtherUtil.registerEvent(this);
        setTitle(getString(R.string.printer_config_title));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mList = new java.util.ArrayList<>();
        mAdapter = new com.cytera.barcode.adapter.PrinterConfigAdapter(mList, getApplicationContext());
        printerConfigActivityBinding.lvPrinterConfig.setAdapter(mAdapter);
        startDiscovering();

        printerConfigActivityBinding.lvPrinterConfig.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int
                    position, long id) {
                //验证点击的是否已选择,如果是则不做处理
                if (mList.get(position).isChoose()) return;

                // Clearing every flag first keeps exactly one device marked as chosen.
                for (DeviceInfo deviceInfo : mList
                        ) {
                    deviceInfo.setChoose(false);
                }

                mList.get(position).setChoose(true);
                // The shared selection read by PrintActivity and PrintSearchOnlineActivity before
                // printing.
                HsData.connectDeviceInfo = mList.get(position);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * MAIN thread mode delivers events on the main thread, where the list and adapter can be
     * changed.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void receiveDevice(BlueToothEvent blueToothEvent) {
        synchronized (this) {
            // Only events with index 1 carry a found device; all others are ignored.
            if (blueToothEvent.index != 1) return;

            DeviceInfo deviceInfo = (DeviceInfo) blueToothEvent.object;
            if (deviceInfo == null) return;

            boolean isExists = false;

            for (DeviceInfo info : mList
                    ) {
                // Addresses are compared ignoring case, so the same device reported again is not
                // added twice.
                if (info.GetAddress().equalsIgnoreCase(deviceInfo.GetAddress())) {
                    isExists = true;
                }

            }
            if(isExists) return;

            mList.
                    add(deviceInfo);

            // A device re-found after being chosen earlier is shown as chosen again.
            if (HsData.connectDeviceInfo != null
                    && HsData.connectDeviceInfo.GetAddress
                    ().equalsIgnoreCase
                    (deviceInfo.GetAddress
                            ())) {
                deviceInfo.setChoose(true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    private void startDiscovering() {//判断本机蓝牙是否开启、是否已经处于扫描状态，然后开始扫描蓝牙设备
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            com.cytera.barcode.util.OtherUtil.showTipsDialog(this, getString(R.string
                    .bluetooth_not_open_error));
            return;
        }

        // A scan already in progress is left running instead of being restarted.
        if (bluetoothAdapter.isDiscovering()) return;

        bluetoothAdapter.startDiscovery();//开启扫描
    }

    private void stopDiscovering() {//停止扫描，释放扫描占用的系统资源
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return;

        if (!bluetoothAdapter.isDiscovering()) return;//如果没有处于扫描状态的话，直接return

        //执行到此说明已经处于扫描状态了
        bluetoothAdapter.cancelDiscovery();//取消扫描操作
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scan started in init; stopDiscovering does nothing if Bluetooth is off or no
        // scan is running.
        stopDiscovering();
        OtherUtil.unregisterEvent(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.printer_config_activity;
    }
}
