package com.cytera.barcode.event;

/**
 * Sent from BarcodeController to the function activity; index names what happened.
 */
public class BarcodeUtilToFunctionActivityEvent {
    public int index;
}
