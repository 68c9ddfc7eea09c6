package com.cytera.barcode.event;

/**
 * Bluetooth news from the receiver. Index 1 carries a found device in object.
 */
public class BlueToothEvent {
    public int index;
    public Object object;

    public BlueToothEvent(int index, Object object) {
        this.index = index;
        this.object = object;
    }
}
