/*
 * Carries the outcome of a web service call: a success flag that starts true, the result in
 * several forms, and an error code with its message.
 */
package com.cytera.barcode.listener;

import com.cytera.barcode.Entity.WsData;

import java.util.List;
import java.util.Map;

public class BarcodeWsInfo {
    public boolean success = true;
    public WsData wsData;
    public List<Map<String, Object>> mpData;
    public String json;
    public BarcodeError barcodeError = new BarcodeError();

    public class BarcodeError {
        public int errorCode;
        public String error;
    }
}
