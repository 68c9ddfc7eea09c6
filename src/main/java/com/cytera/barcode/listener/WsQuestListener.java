/*
 * Callback pair that reports a BarcodeWsInfo on success or on error, plus a nested interface for
 * showing an error message.
 */
package com.cytera.barcode.listener;

public interface WsQuestListener {
    void success(BarcodeWsInfo data);

    void error(BarcodeWsInfo data);

    interface ErrorDialogListener {
        void showDialogByError(String error);
    }
}
