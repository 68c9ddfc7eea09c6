/*
 * Stand-in for the printer maker's SDK enum sdk.nf.com.BARCODE_TYPE (outside code): the barcode
 * symbology passed to M30_YT_CPCL.DrawBarCode (which writes "128" itself); only the constant the
 * callers use is written.
 */
package sdk.nf.com;

/**
 * 一维条码类型
 * 
 */
public enum BARCODE_TYPE
{
	/**
	 * CODE128
	 * 
	 */
	CODE128(0x00);
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	BARCODE_TYPE(int Value) {
	     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
