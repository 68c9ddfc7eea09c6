/*
 * Stand-in for the printer maker's SDK enum sdk.nf.com.DATA_OUT_TRIGGER (outside code): when
 * M30_YT_CPCL sends its buffered CPCL data - after each command (EACH_CPCL) or once at Print
 * (PRINT_CPCL).
 */
package sdk.nf.com;

/**
 * CPCL打印数据输出时机
 * 
 */
public enum DATA_OUT_TRIGGER
{
	/**
	 * 每条CPCL命令后发送
	 * 
	 */
	EACH_CPCL(0x00),
	
	/**
	 * 打印(Print)时一次发送
	 * 
	 */
	PRINT_CPCL(0x01);
	
	/**
	 * 1 enum to 1 number
	 */
	private int _value;
	DATA_OUT_TRIGGER(int Value) {
	     this._value = Value;
	}	
	
	public int value(){ 
	    return this._value;
	}
}
