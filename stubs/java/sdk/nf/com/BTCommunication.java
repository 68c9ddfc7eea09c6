/*
 * Stand-in for the printer maker's SDK class sdk.nf.com.BTCommunication (outside code) and for
 * the Bluetooth printer behind it. It opens an RFCOMM (SPP) socket to the selected device through
 * Android's Bluetooth classes (Robolectric's Bluetooth shadows stand in under tests), writes what
 * it is sent to the socket, keeps a copy of every send (getSentData) and answers reads as a ready
 * printer: status byte 0, none of M30_YT_CPCL's STATE_*_UNMASK bits set.
 */
package sdk.nf.com;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙数据发送接口
 * 
 */
public class BTCommunication implements ICommunication
{
	private static final String TAG = "BTCommunication";
	
	/**
	 * 串口服务(SPP) UUID
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/**
	 * 打印机状态: 机盖关闭, 有纸, 未过热, 未在打印, 电量正常
	 */
	private static final byte[] READY_STATUS = {0x00, 0x00};
	
	/**
	 * 所有发送过的数据, 每次SendData一项
	 */
	private static final List<byte[]> sSentData = new ArrayList<byte[]>();
	
	private String mAddress;
	private BluetoothSocket mSocket;
	private OutputStream mOutputStream;
	
	/**
	 * 选择要连接的蓝牙设备
	 * @param address 蓝牙地址
	 */
	public void SelectBtDevice(String address)
	{
		mAddress = address;
	}
	
	@Override
	public boolean Connect()
	{
		if (mSocket != null && mSocket.isConnected()) return true;
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || mAddress == null) return false;
		
		try {
			BluetoothSocket socket = adapter.getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mOutputStream = socket.getOutputStream();
			mSocket = socket;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "connect " + mAddress + " failed", e);
			return false;
		}
	}
	
	@Override
	public void Disconnect()
	{
		if (mSocket == null) return;
		try {
			mSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		mSocket = null;
		mOutputStream = null;
	}
	
	/**
	 * 发送数据; 只发送data中实际有的字节(最多length个)
	 */
	@Override
	public boolean SendData(byte[] data, int length)
	{
		if (mOutputStream == null) return false;
		
		byte[] bytes = Arrays.copyOf(data, Math.min(length, data.length));
		try {
			mOutputStream.write(bytes);
			mOutputStream.flush();
		} catch (IOException e) {
			Log.e(TAG, "send failed", e);
			return false;
		}
		synchronized (sSentData) {
			sSentData.add(bytes);
		}
		return true;
	}
	
	/**
	 * 读取打印机状态: 已连接时返回就绪状态
	 */
	@Override
	public int ReadData(byte[] buffer, int length)
	{
		if (mSocket == null) return 0;
		
		int count = Math.min(length, READY_STATUS.length);
		System.arraycopy(READY_STATUS, 0, buffer, 0, count);
		return count;
	}
	
	/**
	 * 所有发送到打印机的数据, 按发送顺序, 每次SendData一项(副本)
	 */
	public static List<byte[]> getSentData()
	{
		synchronized (sSentData) {
			List<byte[]> copy = new ArrayList<byte[]>();
			for (byte[] bytes : sSentData) {
				copy.add(bytes.clone());
			}
			return copy;
		}
	}
	
	/**
	 * 清空保存的发送数据
	 */
	public static void clearSentData()
	{
		synchronized (sSentData) {
			sSentData.clear();
		}
	}
}
