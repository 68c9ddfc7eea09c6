/*
 * Carries one parameter name string in a WsData subclass.
 */
package com.cytera.barcode.Entity;

public class ParaStrValueEntity extends WsData {

public  String  SPARSNAME;
}
