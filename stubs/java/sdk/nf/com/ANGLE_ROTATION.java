/*
 * Stand-in for the printer maker's SDK enum sdk.nf.com.ANGLE_ROTATION (outside code): the print
 * direction. M30_YT_CPCL shifts value() into the high nibble of its orientation switch (0x00 is
 * plain "TEXT ") and treats 1 and 3 as vertical barcodes, so the unrotated direction is 0; only
 * the constant the callers use is written.
 */
package sdk.nf.com;

/**
 * 打印方向 (旋转角度)
 * 
 */
public enum ANGLE_ROTATION
{
	/**
	 * 不旋转
	 * 
	 */
	ANGLE_0(0x00);
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	ANGLE_ROTATION(int Value) {
	     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
