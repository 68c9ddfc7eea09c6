/*
 * Declares an empty class with no fields or methods.
 */
package com.cytera.barcode.util.RFID;

public class ReadRFIDUtils {

}
