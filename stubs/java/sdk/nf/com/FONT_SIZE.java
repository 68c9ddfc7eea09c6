/*
 * Stand-in for the printer maker's SDK enum sdk.nf.com.FONT_SIZE (outside code): the text sizes
 * PrintController picks; M30_YT_CPCL switches on value() (1, 3..7 and the default) to choose the
 * CPCL font and magnification, so each size carries the number of its case there.
 */
package sdk.nf.com;

/**
 * CPCL文本字体大小
 * 
 */
public enum FONT_SIZE
{
	/**
	 * 16点阵 (FONT 55, SETMAG 1 1)
	 * 
	 */
	DOT_16(0x01),
	
	/**
	 * 24点阵 (FONT 1, SETMAG 1 1)
	 * 
	 */
	DOT_24(0x02),
	
	/**
	 * 32点阵 (FONT 4, SETMAG 1 1)
	 * 
	 */
	DOT_32(0x03),
	
	/**
	 * 24点阵 两倍 (FONT 1, SETMAG 2 2)
	 * 
	 */
	DOT_24_X2(0x04),
	
	/**
	 * 32点阵 两倍 (FONT 4, SETMAG 2 2)
	 * 
	 */
	DOT_32_X2(0x05),
	
	/**
	 * 24点阵 三倍 (FONT 1, 72点宽)
	 * 
	 */
	DOT_24_X3(0x06),
	
	/**
	 * 32点阵 三倍 (FONT 4, SETMAG 3 3)
	 * 
	 */
	DOT_32_X3(0x07);
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	FONT_SIZE(int Value) {
	     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
