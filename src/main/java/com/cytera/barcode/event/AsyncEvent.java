package com.cytera.barcode.event;

/**
 * Posted by WsUtil.toAsync and handled on a background thread by the screen whose class is in
 * aClass. index names the task; the other fields carry its input.
 */
public class AsyncEvent {
    public int index;
    public String str;
    public String str2;
    public String str3;
    public Object object;
    public Class aClass;
}
