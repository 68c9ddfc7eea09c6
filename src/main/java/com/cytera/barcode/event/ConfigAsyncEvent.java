package com.cytera.barcode.event;

/**
 * ConfigActivity's background task; index names it.
 */
public class ConfigAsyncEvent {
    public int index;
}
