/*
 * Pairs an action code with a data key, both as strings, in a Serializable holder.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

public class JsWebToApp implements Serializable{
    public String iAction;//动作
    public String sDataKey;//数据关键字
}
