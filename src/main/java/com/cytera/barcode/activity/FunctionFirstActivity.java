/*
 * An RFID-capable function screen that builds its menu lists and runs RFID scanning from the title
 * button. fillList sets functionType to 1 and fills the done and pending lists, using stored scan
 * settings and the pallet caption. onCreate wires the title button only when functionType is 1.
 * isRFIDRunning is shared by the click handler, onPause and setRFIDRunningStatus, and onPause
 * always turns it off.
 */
package com.cytera.barcode.activity;

import android.os.Bundle;
import android.view.View;

import com.cytera.barcode.R;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.OtherUtil;
import com.cytera.barcode.util.RFID.RFIDCommonManager;

import java.util.ArrayList;

public class FunctionFirstActivity extends FunctionFisrtSecondBaseActivity {


    //当前是否开始了扫描
    private boolean isRFIDRunning = false;

    /**
     * Built from the application context in onCreate; it starts and stops scans and supplies the
     * preference keys for each menu.
     */
    private RFIDCommonManager rfidCommonManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rfidCommonManager = new RFIDCommonManager(this.getApplicationContext());

        // Returns early unless functionType is 1, the value fillList assigns, so the RFID button
        // is set up only for that case.
        if(functionType != 1){
            return;
        }
        //RFID 盘点
        btnTitleRight.setVisibility(View.INVISIBLE);
        btnTitleRight.setText(R.string.start_rfid);

        btnTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is toggled before the scan mode is read, so the branch below sees the
                // new state: a tap while stopped sets it true and starts a scan.
                setRFIDRunningStatus(!isRFIDRunning);


                // The mode is read again on every tap. The default is 0, which neither case
                // handles, so no RFID scan starts, though the label still switches to stop.
                int scanType = DMLDBHelper.getData(rfidCommonManager.getScanBarcodeKey(appLocalMenu), getApplicationContext(), 0);
                if (isRFIDRunning) {
                    switch (scanType) {
                        case 1://单次
                            rfidCommonManager.startRFIDScanBySingle(rfidCommonManager.getFrequencyKey(appLocalMenu));
                            break;
                        case 2://多次
                            rfidCommonManager.startRFIDScanByMulti();
                            break;
                        default:
                            break;
                    }
                } else {
                    rfidCommonManager.stopRFIDScan();
                }
            }
        });
    }

    @Override
    public void fillList() {
        functionType = 1;//需要RFID业务时为 1
        businessList = new ArrayList<String>();
        dataDoneList = new ArrayList<String>();

        //已完成业务单 是相似的
        dataDoneList.add(getString(R.string.submit_data));
        dataDoneList.add(getString(R.string.help));

        int scanModel = DMLDBHelper.getData("scan_type_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getApplicationContext(), 0);
        // When nothing is stored the frequency is 30, and that number is formatted into the
        // single-RFID label.
        int frequency = DMLDBHelper.getData("single_rfid_frequency_prefix_" + appLocalMenu.STYPECODE + "_" + functionType, getApplicationContext(), 30);

        // Any unknown stored value gets the same scanning-head label as 0.
        switch (scanModel) {
            case 0:
                dataDoneList.add(getString(R.string.scan_mode_scanning_head));
                break;
            case 1:
                dataDoneList.add(String.format(getString(R.string.scan_mode_single_rfid), frequency));
                break;
            case 2:
                dataDoneList.add(getString(R.string.scan_mode_multi_rfid));
                break;
            default:
                dataDoneList.add(getString(R.string.scan_mode_scanning_head));
                break;
        }

        dataDoneList.add(getString(R.string.config));
        dataDoneList.add(getString(R.string.clear_local_data));
        dataDoneList.add(getString(R.string.close_name));
        dataDoneList.add(getString(R.string.feedback_info_by_barcode));
        dataDoneList.add(getString(R.string.input_default) + OtherUtil.getWebDiff1Name());
        dataDoneList.add(getString(R.string.input_default) + OtherUtil.getWebDiff2Name());


        //待办业务单是相似的
        businessList.add(getString(R.string.delete_barcode));
        businessList.add(getString(R.string.clear_pallet_no_info));
        //启用拖盘 才出现 拖盘明细  删除/新增/编辑拖盘
        if (!appLocalMenu.SPALLETCAPTION.toLowerCase().trim().equals("hidden")) {
            businessList.add(palletName + getString(R.string.lines));
            businessList.add(getString(R.string.delete) + palletName);
            businessList.add(getString(R.string.add) + palletName);
            businessList.add(getString(R.string.edit) + palletName + getString(R.string.info));
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the flag and label and stops the scan, so the next tap starts
        // a fresh scan.
        isRFIDRunning = false;
        btnTitleRight.setText(R.string.start_rfid);
        rfidCommonManager.stopRFIDScan();

    }


    /**
     * 设置是否启动RFID扫描
     */
    public void setRFIDRunningStatus(boolean runningStatus) {
        isRFIDRunning = runningStatus;
        if (isRFIDRunning) {
            btnTitleRight.setText(R.string.stop_rfid);
        } else {
            btnTitleRight.setText(R.string.start_rfid);
        }
        // This makes the button visible, since onCreate left it invisible.
        btnTitleRight.setVisibility(View.VISIBLE);
    }

    public boolean isRFIDRunning() {
        return isRFIDRunning;
    }
}
