/*
 * Starts and stops RFID scanning through BarcodeUtils, always naming FunctionFirstActivity and
 * RunningService. It also builds per-menu storage keys from the menu's STYPECODE.
 */
package com.cytera.barcode.util.RFID;

import android.content.Context;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.activity.FunctionFirstActivity;
import com.cytera.barcode.service.RunningService;
import com.cytera.barcode.util.BarcodeUtils;
import com.cytera.barcode.util.DMLDBHelper;

/**
 * 通用RFID管理类
 */

public final class RFIDCommonManager {
    private Context context;

    public RFIDCommonManager(Context context) {
        this.context = context;
    }

    /**
     * frequency is the value stored under frequencyKey, or 30 when nothing is stored.
     */
    public void startRFIDScanBySingle(String frequencyKey) {
        int frequency = DMLDBHelper.getData(frequencyKey, context, 30);
        BarcodeUtils.startRFIDScan(frequency, FunctionFirstActivity.class, RunningService.class);
    }

    public void startRFIDScanByMulti() {
        // Multi mode uses a fixed 2600 instead of a stored setting.
        BarcodeUtils.startRFIDScan(2600, FunctionFirstActivity.class, RunningService.class);
    }

    public void stopRFIDScan() {
        BarcodeUtils.stopRFIDScan(FunctionFirstActivity.class, RunningService.class);
    }

    public String getScanBarcodeKey(AppLocalMenu currentEntity) {
        // E.g. STYPECODE "A01" gives "scan_type_prefix_A01_1"; a null entity throws
        // NullPointerException. getFrequencyKey follows the same pattern with its own prefix.
        return "scan_type_prefix_" + currentEntity.STYPECODE + "_1";
    }

    public String getFrequencyKey(AppLocalMenu currentEntity) {
        return "single_rfid_frequency_prefix_" + currentEntity.STYPECODE + "_1";
    }
}
