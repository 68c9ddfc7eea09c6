/*
 * Describes one print element as strings: data type, the left, top, right and bottom edges,
 * height, text and font size. The defaults are "0", except height at "100" and text and font size
 * empty.
 */
package com.cytera.barcode.Entity;

public class Print extends WsData  {
    public  String IDATATYPE="0";
    public  String  ILEFT="0";
    public  String  ITOP="0";
    public  String IRIGHT="0";
    public  String  IBOTTOM="0";
    public  String  IHEIGHT="100";
    public  String  STEXT ="";
    public  String  IFONTSIZE ="";
}
