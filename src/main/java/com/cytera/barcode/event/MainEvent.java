package com.cytera.barcode.event;

/**
 * Posted from an async handler back to the main thread with the result of the task named by
 * index; aClass names the screen it is for.
 */
public class MainEvent {
    public int index;
    public String str;
    public String str2;
    public String str3;
    public Object object;
    public Class aClass;
}
