/*
 * Stand-in for the printer maker's SDK interface sdk.nf.com.ICommunication (outside code): the
 * link M30_YT_CPCL sends its data through and reads the printer's answer from (implemented by
 * BTCommunication). Only the methods M30_YT_CPCL calls.
 */
package sdk.nf.com;

/**
 * 数据发送接口
 * 
 */
public interface ICommunication
{
	/**
	 * 连接打印机
	 * @return 是否已连接
	 */
	boolean Connect();
	
	/**
	 * 断开打印机
	 */
	void Disconnect();
	
	/**
	 * 发送数据
	 * @param data 数据
	 * @param length 要发送的长度
	 * @return 是否发送成功
	 */
	boolean SendData(byte[] data, int length);
	
	/**
	 * 读取打印机返回的数据
	 * @param buffer 接收缓冲区
	 * @param length 最多读取的长度
	 * @return 读到的字节数, 0表示没有读到
	 */
	int ReadData(byte[] buffer, int length);
}
