/*
 * Lists vertical text alignments with codes 0x00, 0x10 and 0x20, matching the high-nibble values
 * that the boxed DrawTextBox reads from adjust.
 */
package sdk.nf.com;

/**
 * 文本垂直对齐方式
 * 
 */
public enum TEXT_VERTICAL_ALIGN
{
	/**
	 * 文本顶部对齐
	 * 
	 */
	TOP_ALIGN (0x00),
	
	/**
	 * 文本垂直居中对齐
	 * 
	 */
	CENTER_ALIGN(0x10),
	
	/**
	 * 文本底部对齐
	 * 
	 */
	BOTTOM_ALIGN(0x20);
	
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	TEXT_VERTICAL_ALIGN(int Value) {
		     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
