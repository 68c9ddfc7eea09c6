/*
 * Carries a single project id string in a WsData subclass.
 */
package com.cytera.barcode.Entity;

public class ProjectData extends WsData {
    public  String IPROJECTID;
}
