/*
 * Carries an operator number and an operator name, both as strings.
 */
package com.cytera.barcode.Entity;

public class UploadPerson extends WsData {
    public String SOPERATORNO;//操作人
    public String SOPERATORNAME;//操作人名字
}
