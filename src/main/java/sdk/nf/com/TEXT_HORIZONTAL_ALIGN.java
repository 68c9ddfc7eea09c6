/*
 * Lists horizontal text alignments with codes 0x00 to 0x02, matching the low-nibble values that
 * the boxed DrawTextBox reads from adjust.
 */
package sdk.nf.com;

/**
 *  文本水平对齐方式
 * 
 */
public enum TEXT_HORIZONTAL_ALIGN
{
	/**
	 * 文本左对齐
	 * 
	 */
	LEFT_ALIGN (0x00),
	
	/**
	 * 文本居中对齐
	 * 
	 */
	CENTER_ALIGN(0x01),
	
	/**
	 * 文本右对齐
	 * 
	 */
	RIGHT_ALIGN(0x02);
	
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	TEXT_HORIZONTAL_ALIGN(int Value) {
		     this._value = Value;
	}
	
	public int value(){ 
	    return this._value;
	}
}
