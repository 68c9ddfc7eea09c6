/*
 * Stand-in for the printer maker's SDK class sdk.nf.com.DeviceInfo (outside code): one Bluetooth
 * printer found by discovery (name, address, the kind number OtherReceiver passes) with the
 * "chosen" flag the printer setup list shows. Only the members the app calls.
 */
package sdk.nf.com;

/**
 * 蓝牙打印机设备信息
 * 
 */
public class DeviceInfo
{
	private String mName;
	private String mAddress;
	private int mType;
	private boolean mChoose;
	
	public DeviceInfo(String name, String address, int type)
	{
		mName = name;
		mAddress = address;
		mType = type;
	}
	
	public String GetName()
	{
		return mName;
	}
	
	public String GetAddress()
	{
		return mAddress;
	}
	
	public boolean isChoose()
	{
		return mChoose;
	}
	
	public void setChoose(boolean choose)
	{
		mChoose = choose;
	}
}
