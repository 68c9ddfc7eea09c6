/*
 * Wraps one call result: a success flag, a json string, a payload as an Object or as WsData, and
 * an HsError that is created up front.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

public class HsWebInfo implements Serializable {
    public boolean success = true;
    public String test;
    public String json;
    public Object object;
    public HsError error = new HsError();
    public WsData wsData;
    public boolean flag;
}
