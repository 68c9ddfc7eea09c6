package com.cytera.barcode.event;

/**
 * Sent from FunctionFragment to its activity; index names the request, object carries its value.
 */
public class FunctionFragmentToFounctionActivityEvent {
    public int index;
    public Object object;
}
