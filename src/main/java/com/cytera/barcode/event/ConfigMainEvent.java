package com.cytera.barcode.event;

/**
 * Result of a ConfigActivity background task, back on the main thread; index names the task.
 */
public class ConfigMainEvent {
    public int index;
}
