/*
 * Carries an object name, a name and an id, all as strings.
 */
package com.cytera.barcode.Entity;

public class ProcedureParam extends WsData {
    public  String  SOBJNAME;
    public  String  NAME;
    public  String  ID;
}
