/*
 * Names the paper mark types, each carrying a fixed code read through value(); M30_YT_CPCL.Feed
 * switches on the constant to choose what follows PRINT.
 */
package sdk.nf.com;

/** 
 * CPCL打印标记类型
 * 
 */  

public enum LOCATION_TYPE
{
	/**
	 * 无标记
	 * 
	 */
	NONE(0x00),
	
	/**
	 * 左对齐黑标
	 * 
	 */
	LEFT_MARK (0x01),
	
    /**
     * 右边有黑标
     * 
     */
	RIGHT_MARK(0x02),
    
    /**
     * 打印机自动识别标记位置
     * 
     */
	LABEL_SPACE(0x03);
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	LOCATION_TYPE(int Value) {
	     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
