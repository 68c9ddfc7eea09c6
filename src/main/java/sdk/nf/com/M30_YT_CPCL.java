/*
 * Builds CPCL printer commands as text, appending each command to the buffered string mCpclData
 * and handing that buffer to the ICommunication link set by SetICommunication. The
 * DATA_OUT_TRIGGER set through SetDataTrigger decides when SendData runs: EACH_CPCL sends after
 * every builder call, PRINT_CPCL sends once inside Print after Feed, and with any other trigger
 * nothing here sends the buffer, so the caller fetches it through GetAllData. The buffer is
 * cleared only by a successful SendData or by GetAllData(true). PrinterStatus, GetPrinterStatus
 * and FeedRealtime bypass the buffer and talk to the link directly, decoding the first reply byte
 * with the STATE_ masks.
 */
package sdk.nf.com;

import android.graphics.Bitmap;
import android.util.Log;

public class M30_YT_CPCL 
{
	/**
	 * 未进纸状态掩码
	 * 
	 */
    public static final int STATE_NOPAPER_UNMASK = 0x01;
    
    /**
     * 过热状态掩码
     * 
     */
    public static final int STATE_OVERHEAT_UNMASK = 0x02;

    /**
     * 电池电量低状态掩码
     */
    public static final int STATE_BATTERYLOW_UNMASK = 0x04;

    /**
     * 正在打印状态掩码
     */
    public static final int STATE_PRINTING_UNMASK = 0x08;

    /**
     * 打开机盖状态掩码
     */
    public static final int STATE_COVEROPEN_UNMASK = 0x10;
    
    /**
     * 缓冲区最大数据量
     * 
     */
    private final int MAX_MOMERY_SIZE = 4*1024;
    
    /**
     * 数据发送接口
     * 
     */
    ICommunication mIDataInOut = null;  
    
    /**
     * CPCL打印数据输出时机
     * 
     */
    DATA_OUT_TRIGGER mDataOutTrigger = DATA_OUT_TRIGGER.EACH_CPCL;
    
	/**
	 * 设置数据发送接口
	 * @param mIDataInOut 将发送接口传递进来，这样CPCL就能调用其中的方法来发送数据
	 */
    public void SetICommunication(ICommunication mIDataInOut) {
		this.mIDataInOut = mIDataInOut;
	}
    
    /**
     * 设置CPCL数据发送时机
     * 
     * @param dataOutTrigger
     */
    public void SetDataTrigger(DATA_OUT_TRIGGER dataOutTrigger){
    	
    	mDataOutTrigger = dataOutTrigger;
    }
    
    /**
     * 缓存的CPCL打印数据
     * 
     */
    String mCpclData=null;
    
	/**
	 * The buffer starts empty rather than null, so the += appends in every builder produce only
	 * command text.
	 */
	public M30_YT_CPCL() 
	{   
		mCpclData = "";
	}
    
	/**
	 * 图片打印时计算一次可以处理多高的一张位图数据
	 * @param bytesPerLine 位图每行所占据的字节数
	 * @return 一次可以处理多高的一张位图数据
	 */
	private int MaxBitmapHeight(int bytesPerLine){
		
		// Rows per bitmap chunk are half of the 4096-byte limit divided by the row width; for
		// example, 13 bytes per row gives 4096/26 = 157 rows.
		return MAX_MOMERY_SIZE/(2*bytesPerLine);
	}
	
	/**
	 * 图片打印时计算一次可以处理多少数据
	 * @param bytesPerLine 位图每行所占据的字节数
	 * @return  一次可以处理多少数据
	 */
	private int MaxBitmapSize(int bytesPerLine)
	{
		// Bytes per chunk are rounded down to whole rows, for example 157 rows × 13 bytes = 2041.
		// The division happens before the multiply, so the result is always a multiple of
		// bytesPerLine.
		return  MAX_MOMERY_SIZE/(2*bytesPerLine)*bytesPerLine;
	}

	/**
	 * 发送字节数据
	 * 
	 */
    private void SendData(){
    	
    	try{
    		
    		// With no link set, nothing is sent and the buffer keeps growing until GetAllData or a
    		// later send.
    		if(mIDataInOut != null){    			    			
    			
    			byte[] sendBytes = mCpclData.getBytes("");
    			
    			// The buffer is cleared only when the link reports success, so a failed send
    			// leaves the commands queued and they go out again, together with newer ones, on
    			// the next send.
    			if(mIDataInOut.SendData(sendBytes, sendBytes.length)) mCpclData="";
    		}    		
    	}catch(Exception e){
    		
    		// A throwing conversion or link ends up here: the error is logged and the buffer is
    		// left as it was.
    		Log.e("", "Sting getBytes('GBK') failed");
    	}
     }
	
    /**
     * 获取数据大小
     * 
     */
	public int GetDataSize(){
		
		int bytes = 0;
		
		try{			
			byte[] sendBytes = mCpclData.getBytes("");			
			// The size is the encoded byte count, not the character count, and it is 0 if encoding
			// throws.
			bytes = sendBytes.length;
    		
    	}catch(Exception e){
    		
    		Log.e("", "Sting getBytes('GBK') failed");
    	} 
		
		return bytes;
	}
	
	/**
	 * 获取所有的数据
	 * @param boo 是否清除数据
	 * @return 返回获取的数据
	 */
	public byte[] GetAllData(boolean boo) {
		byte[] temp = null;
		try {
			temp = mCpclData.getBytes("");
			// Clearing happens only after encoding succeeds, so on failure the method returns null
			// and the buffer is kept.
			if (boo) {
				mCpclData = "";
			}
		} catch (Exception e) {
			Log.e("", "Sting getBytes('GBK') failed");
		}

		return temp;
	}
	
	/**
	 * 打印
	 * @param boo true-POPRINT, false-PRINT
	 * @param location_type 打印后走纸所面对的标记类型
	 */
	public void Print(boolean boo, LOCATION_TYPE location_type)
	{
		String temp = boo ? "POPRINT\r\n" : "PRINT\r\n";
		mCpclData += temp;
		
		// With EACH_CPCL, the PRINT line is sent at once and Feed sends again after adding its
		// marker; with PRINT_CPCL, the single send below carries both together.
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
		
		Feed(location_type);
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.PRINT_CPCL){SendData();}
		
	}
	
	/**
	 * 设置页面
	 * @param pageW 标签宽度
	 * @param pageH 标签高度
	 */
	public void PageSetup(int pageW, int pageH){
		
		String temp = "";
		
		// Appends a line carrying pageH and a trailing 1, then a PAGE-WIDTH line with pageW; like
		// every builder it only appends, so call order sets command order.
		temp += "" + pageH + " 1\r\n";
		temp += "PAGE-WIDTH " + pageW + "\r\n";
		mCpclData += temp;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	/**
	 * 画框
	 * @param lineWidth 线宽
	 * @param x0 左上点的x坐标
	 * @param y0 左上点的y坐标
	 * @param x1 右下点的x坐标
	 * @param y1 右下点的y坐标
	 */
	public void DrawBox(int lineWidth, int x0, int y0, int x1, int y1)
	{
		String temp = "";

		// Only the x coordinates are capped, at 575; y values and negative x pass through
		// unchanged, so for example x1 = 600 becomes 575.
		x0 = x0 > 575 ? 575 : x0;
		x1 = x1 > 575 ? 575 : x1;
		temp += "BOX " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + lineWidth + "\r\n";
		mCpclData += temp;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	/**
	 * 画线
	 * @param lineWidth 线宽
	 * @param x0 左上点的x坐标
	 * @param y0 左上点的y坐标
	 * @param x1 右下点的x坐标
	 * @param y1 右下点的y坐标
	 */
	public void DrawLine(int lineWidth, int x0, int y0, int x1, int y1, boolean isLine)
	{
		String temp = "";
		
		String str0 = "";
		// When isLine is false, the LINE keyword is added; when it is true, the same coordinates
		// and width are emitted with no keyword.
		if(!isLine)
		{
			str0 = "LINE ";
		}
		
		// The x coordinates are capped at 575 as in DrawBox.
		x0 = x0 > 575 ? 575 : x0;
		x1 = x1 > 575 ? 575 : x1;
		temp += str0 + x0 + " " + y0 + " " + x1 + " " + y1 + " " + lineWidth + "\r\n";
		mCpclData += temp;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	/**
	 * 文本
	 * @param flag 未使用
	 * @param x 标签左边到文本左边边缘的距离
	 * @param y 标签上边到文本上边边缘的距离
	 * @param printData   打印数据
	 * @param font_size 字体大小
	 * @param text_orientation 文本打印方向
	 * @param bBold 是否加粗
	 * @param isUnderLine 是否加下划线
	 * @param isInverse 是否反白
	 */
	public void DrawTextBox(int flag, int x, int y, String printData, FONT_SIZE font_size,
			         ANGLE_ROTATION text_orientation, boolean bBold, 
			         boolean isUnderLine, boolean isInverse)
	{
		String str3 = "";
		
		// Underline, bold and magnification are emitted as separate lines, in this order, ahead of
		// the text line each time the method runs.
		str3 += isUnderLine ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n";
		
		str3 += "SETBOLD " + (bBold ? 1 : 0) + "\r\n";
		
		byte font = 1; 
		byte horizontal_multi = 1;
		byte vertical_multi = 1;
		
		// Maps FONT_SIZE.value() to a font number and a magnification; for example, value 5 gives
		// font 4 with SETMAG 2 2, and any value not listed, such as 2, falls to font 1 at 1x.
		switch ( font_size.value() )
		{
			
			case 1 : // FONT:55 SIZE:1
				
				font = 55; 
				horizontal_multi = 1;
				vertical_multi = 1;
				break;
				
			case 3 : // FONT:4 SIZE:1
				
				font = 4; 
				horizontal_multi = 1;
				vertical_multi = 1;
				break;
				
			case 4 : // FONT:1 SIZE:2
				
				font = 1; 
				horizontal_multi = 2;
				vertical_multi = 2;
				break;
				
			case 5 : // FONT:4 SIZE:2
				
				font = 4; 
				horizontal_multi = 2;
				vertical_multi = 2;
				break;
				
			case 6 : // FONT:1 SIZE:4
				
				font = 1; 
				horizontal_multi = 4;
				vertical_multi = 4;
				break;
				
			case 7 : // FONT:4 SIZE:3
				
				font = 4; 
				horizontal_multi = 3;
				vertical_multi = 3;
				break;		
				
			default: // FONT:1 SIZE:1
				
				font = 1; 
				horizontal_multi = 1;
				vertical_multi = 1;
				break;
		}
		
		str3 += "SETMAG " + horizontal_multi + " " + vertical_multi + "\r\n";
		
		String str0 = "";
		
		// 方向占高4位, 反白占最低位
		byte textOrient = (byte) ((byte) (text_orientation.value() & 0xff) << 4);		
		// The rotation code sits in the high nibble and the inverse flag in bit 0, so rotation
		// value 2 with inverse gives 0x21 and plain rotation 0 gives 0x00.
		byte stuff = isInverse ? (byte)0x01 : 0;		
		byte orient_value = (byte)(textOrient | stuff);  
		
		// Within the table only code 0x00 gets the TEXT keyword; the default gives TEXT to
		// non-inverse codes outside the table, such as rotation value 4 (0x40).
		switch (orient_value)
		{
		case 0x00:
			str0 = "TEXT ";
			break;
		case 0x01:
			str0 = "";
			break;
		case 0x10:
			str0 = "";
			break;
		case 0x11:
			str0 = "";
			break;
		case 0x20:
			str0 = "";
			break;
		case 0x21:
			str0 = "";
			break;
		case 0x30:
			str0 = "";
			break;
		case 0x31:
			str0 = "";
			break;
		default:
			str0 = isInverse ? "" : "TEXT ";
			break;
		}	
		
		// The text line holds the prefix, the font, a fixed 0, x, y and printData inserted as is.
		String str1 = str0 + font + " 0 " + x + " " + y + " " + printData + "\r\n";
		
		
		String temp = str3 + str1;
		
		mCpclData += temp;
		
		// Under EACH_CPCL, the settings and the text go out together in one send.
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	
	/**
	 * Works like the other DrawTextBox but shifts the text inside a w by h box. The low nibble of
	 * adjust picks horizontal placement (0x01 center, 0x02 right, else left) and the high nibble
	 * picks vertical placement (0x10 center, 0x20 bottom, else top), the same codes as
	 * TEXT_HORIZONTAL_ALIGN and TEXT_VERTICAL_ALIGN, so the two can be ORed. bBold is unboxed, so
	 * it must not be null.
	 */
	public void DrawTextBox(int x, int y, int w, int h, String printData, FONT_SIZE font_size,
			         ANGLE_ROTATION text_orientation, Boolean bBold, boolean isUnderLine,
			         boolean isInverse, int adjust)
	{

		String str3 = "";
		
		str3 += isUnderLine ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n";

		str3 += "SETBOLD " + (bBold ? 1 : 0) + "\r\n";

		int wordWidth = 0;
		int boxWidth = w;
		int boxHeight = h;		
		
		byte font = 1; 
		byte horizontal_multi = 1;
		byte vertical_multi = 1;
		
		
		// Uses the same font table as the first DrawTextBox, plus wordWidth, the size of one wide
		// character, which serves below both as the width per two encoded bytes and as the text
		// height.
		switch ( font_size.value() )
		{
			case 1 : // FONT:55 SIZE:1
				
				font = 55; 
				horizontal_multi = 1;
				vertical_multi = 1;
				wordWidth = 16;
				break;
				
			case 3 : // FONT:4 SIZE:1
				
				font = 4; 
				horizontal_multi = 1;
				vertical_multi = 1;
				wordWidth = 32;
				break;
				
			case 4 : // FONT:1 SIZE:2
				
				font = 1; 
				horizontal_multi = 2;
				vertical_multi = 2;
				wordWidth = 48;
				break;
				
			case 5 : // FONT:4 SIZE:2
				
				font = 4; 
				horizontal_multi = 2;
				vertical_multi = 2;
				wordWidth = 64;
				break;
				
			case 6 : // FONT:1 SIZE:4
				
				font = 1; 
				horizontal_multi = 4;
				vertical_multi = 4;
				wordWidth = 72;
				break;
				
			case 7 : // FONT:4 SIZE:3
				
				font = 4; 
				horizontal_multi = 3;
				vertical_multi = 3;	
				wordWidth = 96;
				break;
				
			default: // FONT:1 SIZE:1
				
				font = 1; 
				horizontal_multi = 1;
				vertical_multi = 1;
				wordWidth = 24;
				break;
		}
		
		str3 += "SETMAG " + horizontal_multi + " " + vertical_multi + "\r\n";
		
		String str0 = "";
		
		String str1 = "";
		
		// 方向占高4位, 反白占最低位
		byte textOrient = (byte) ((byte) (text_orientation.value() & 0xff) << 4);		
		byte stuff = isInverse ? (byte)0x01 : 0;		
		byte orient_value = (byte)(textOrient | stuff);  
		
		switch (orient_value)
		{
		case 0x00:
			str0 = "TEXT ";
			break;
		case 0x01:
			str0 = "";
			break;
		case 0x10:
			str0 = "";
			break;
		case 0x11:
			str0 = "";
			break;
		case 0x20:
			str0 = "";
			break;
		case 0x21:
			str0 = "";
			break;
		case 0x30:
			str0 = "";
			break;
		case 0x31:
			str0 = "";
			break;
		default:
			str0 = isInverse ? "" : "TEXT ";
			break;
		}
		
		int offsetX = 0;
		int offsetY = 0;
		
		if (str0.equals("") || str0.equals("TEXT "))
		{		

			try {
				
				// The text width counts half of wordWidth per encoded byte; for example, 4 bytes
				// at wordWidth 24 gives 48.
				int textWidth = printData.getBytes("").length * (wordWidth / 2);
			
				switch (adjust & 0x0F)
				{
					case 0x01://居中
						// For centering, a box of 200 with text of 48 gives (200-48)/2 = 76; text
						// wider than the box clamps to 0, so it starts at x rather than left of
						// it.
						offsetX = (boxWidth-textWidth)/2;
						if(offsetX < 0)
						{
							offsetX = 0;
						}
						break;
						
					case 0x02://右
						offsetX = (boxWidth-textWidth);
						if(offsetX < 0)
						{
							offsetX = 0;
						}
						break;
						
					default://左
						offsetX = 0;
						break;
				}
				
				switch (adjust & 0xF0)
				{
					case 0x10://居中
						// Vertical placement treats wordWidth as the line height: a box height of
						// 100 with wordWidth 24 gives 38 when centered and 76 at the bottom.
						offsetY = (boxHeight-wordWidth)/2;
						if(offsetY < 0)
						{
							offsetY = 0;
						}
						
						break;
						
					case 0x20://底
						offsetY = (boxHeight-wordWidth);
						if(offsetY < 0)
						{
							offsetY = 0;
						}
						
						break;
						
					default://顶
						offsetY = 0;
						break;
				}
				
			} catch (Exception e) {

				// If encoding printData throws, the text falls back to the top-left corner of the
				// box.
				offsetX = 0;
				offsetY = 0;
			}
			
		}
		
		// The offsets only add to x and y; the text itself is never clipped to w or h.
		str1 = str0 + font + " 0 " + (x+offsetX) + " " + (y+offsetY) + " " + printData + "\r\n";
		
		String temp = str3 + str1;
		
		mCpclData += temp;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	
	
	/**
	 * Breaks printData into rows that fit width w, emitting one text line per row starting at (x,
	 * y) and moving down by the character width for each new row.
	 */
	public void DrawWrapText(int x, int y, int w, int h, String printData, FONT_SIZE font_size,
			         ANGLE_ROTATION text_orientation, Boolean bBold, boolean isUnderLine, boolean isInverse)
	{
			String str3 = "";
			
			str3 += isUnderLine ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n";

			str3 += "SETBOLD " + (bBold ? 1 : 0) + "\r\n";

			byte horizontal_multi = 1;			
			
			byte vertical_multi = 1;	
			
			byte font = 1;

			int width = 0;
			
			// Uses the same font mapping as DrawTextBox, except that value 6 here gives SETMAG 3 3
			// with width 72. The width serves both as the advance of a wide character and as the
			// line step.
			switch ( font_size.value() )
			{
				case 1 : 
					
					font = 55;     
					width = 16;
					horizontal_multi = 1;
					vertical_multi = 1;
					break;
					
				case 3 :
					
					font = 4;
					width = 32;
					horizontal_multi = 1;
					vertical_multi = 1;
					break;
					
				case 4 :
					
					font = 1;
					width = 48;
					horizontal_multi = 2;
					vertical_multi = 2;				
					break;
					
				case 5 :
					
					font = 4;
					width = 64;
					horizontal_multi = 2;
					vertical_multi = 2;
					break;
					
				case 6 :
					
					font = 1;
					width = 72;
					horizontal_multi = 3;
					vertical_multi = 3;
					break;
					
				case 7 :
					
					font = 4;
					width = 96;
					horizontal_multi = 3;
					vertical_multi = 3;
					break;
					
				default:			
					
					font = 1;
					width = 24;
					horizontal_multi = 1;
					vertical_multi = 1;
					break;
			}
			
		
			str3 += "SETMAG " + horizontal_multi + " " + vertical_multi + "\r\n";
			
			String str0 = "";
			
			
			// 方向占高4位, 反白占最低位
			byte textOrient = (byte) ((byte) (text_orientation.value() & 0xff) << 4);		
			byte stuff = isInverse ? (byte)0x01 : 0;		
			byte orient_value = (byte)(textOrient | stuff);  
			
			switch (orient_value)
			{
			case 0x00:
				str0 = "TEXT ";
				break;
			case 0x01:
				str0 = "";
				break;
			case 0x10:
				str0 = "";
				break;
			case 0x11:
				str0 = "";
				break;
			case 0x20:
				str0 = "";
				break;
			case 0x21:
				str0 = "";
				break;
			case 0x30:
				str0 = "";
				break;
			case 0x31:
				str0 = "";
				break;
			default:
				str0 = isInverse ? "" : "TEXT ";
				break;
			}
			
			int dataLen = printData.length();
			int lengthDis  = 0;
			boolean isChinese = false;
			String str1 = "";
			for(int i = 0; i < dataLen; i++)
			{
				String temp = printData.substring(i, i+1);			
				
				// Casting to byte and back keeps a char unchanged only in 0x00-0x7F and
				// 0xFF80-0xFFFF, so those chars count half width and all others count full width.
				char[] cTemp = temp.toCharArray();
				
				// 单字节字符占半个字宽
				if(((char)((byte)cTemp[0])) == cTemp[0])
				{
					lengthDis+=(width/2);
					isChinese = false;
				}
				else 
				{
					lengthDis+=width;
					isChinese = true;
				} 
				
				// A row is flushed once the running width reaches w, before the current character
				// is added. For example, with w 100 and width 24, eight ASCII chars reach 96 and
				// the ninth makes 108, so the eight are flushed and the ninth starts the next row
				// at y + 24.
				if(w <= lengthDis) 
				{
					String str2 = str0 + " " + font + " 0 " + x + " " + y + " " + str1 + "\r\n";
					
					str3 += str2; 
					
					y+=width;
					// The new row's width starts with the character that caused the break, because
					// that character is carried over into str1 below.
					lengthDis = 0;
					if(!isChinese)
					{
						lengthDis+=(width/2);						
					} 
					else
					{
						lengthDis+=width;
					}					
					str1 = "";
				}
				
				str1 += temp;
			}
			
			// The remainder is always flushed, so empty printData still yields one text line with
			// no text.
			String str2 = str0 + " " + font + " 0 " + x + " " + y + " " + str1 + "\r\n";
			
			str3 += str2;
			
			// The settings and every wrapped row are appended as one block, so EACH_CPCL sends
			// them in a single call.
			mCpclData += str3;
			
			if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	

	public void DrawBarCode(int x, int y, String printData, BARCODE_TYPE barcode_type,
			ANGLE_ROTATION text_orientation, int wordElemWidth , int height)
	{
		String header = "";
		String header_vertical = "VBARCODE";
		String str = "";
		
		int value = text_orientation.value();
		
		// Orientation values 1 and 3 select VBARCODE; all other values select BARCODE.
		if(value == 1 || value == 3){
			
			header=header_vertical;
		}else{
			
			header="BARCODE";	
		}
		
		// The fields 128 and 2 are fixed, and the field after 128 is wordElemWidth minus 1, so 3
		// becomes 2.
		str = header + " 128 " + (wordElemWidth-1) + " 2 " + height + " " + x + " " + y + " " + printData + "\r\n";
		mCpclData += str;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	
	/**
	 * 二维码
	 * @param x 标签左边到二维码区域左边的距离
	 * @param y 标签上边到二维码区域上边的距离
	 * @param printData 打印数据
	 * @param text_orientation_horizontal 字体角度
	 * @param magn_horizontal 二维码版本
	 * @param magn_vertical
	 */
	public void DrawQrCode(int x, int y, String printData, ANGLE_ROTATION text_orientation_horizontal , int magn_horizontal, int magn_vertical)
	{
		// Emits a SETQRVER line with magn_horizontal, then the BARCODE QR command built from x, y,
		// magn_vertical and printData.
		String temp = "SETQRVER " + magn_horizontal + "\r\n";
		temp +=  "BARCODE QR " + x + " " + y + "" + magn_vertical + "" + printData + "";
		
		mCpclData += temp;
		
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	/**
	 * 传入bitmap 获得像素矩阵 把所有灰度小于0x80的像素写入到字节数组中
	 * @param x 标签左边到位图左边的距离
	 * @param y 标签上边到位图上边的距离
	 * @param w 位图的宽
	 * @param h 位图的高
	 * @param bmap 位图
	 */
	public void DrawGraphic(int x, int y, int w, int h, Bitmap bmap){
		
		byte [] res = null;
		
		// Bytes per row round up to whole bytes: w = 100 gives (99/8)+1 = 13, and the last 4 bits
		// of each row stay 0.
		int widthBytes  = ((w - 1)/8)+1;
		int index = widthBytes * h;

		String strCmd = "";

		res = new byte[index];
		int [] rgb = new int[w * h];
		
		// Reads a w by h block from the bitmap's top-left corner with stride w, so the bitmap must
		// be at least that large.
		bmap.getPixels(rgb, 0, w, 0,0,w,h);
		for (int m = 0; m < h; m++) 
		{
			for (int c = 0; c < w; c++) 
			{				
				int cl = rgb[m * w + c]; 

				int redc = ((cl >> 16) & 0x00ff);
				int greenc = ((cl >> 8) & 0x0000ff);
				int bluec = (cl & 0x000000ff);

				// This is a weighted luminance out of 255, and anything below 128 counts as dark
				// and sets a bit. For example, pure red gives 76 and prints, while white gives 255
				// and stays blank.
				int grb =  (redc * 30 + greenc * 59 + bluec * 11)/100; 
				
				if(grb < 0x80){

					// Bits run most significant first: column 10 of row m goes to byte
					// m*widthBytes + 1 with mask 0x20.
					int widthBytesLen = m * widthBytes + (c/8);
					
					res[widthBytesLen] = (byte) ((0x80 >> (c%8)) | res[widthBytesLen]);

				}
			}
		}

		// The image is sent in chunks of whole rows that fit half the 4096-byte limit; for 13-byte
		// rows that is 157 rows, or 2041 bytes, per chunk.
		int bitmapWidth = MaxBitmapSize(widthBytes);	
		int bitmapHeight  = MaxBitmapHeight(widthBytes);
		int num_increase = 0;
		
		do 
		{			
			String newStrCmd = "";
			
			int currentWidth = index;
			if(index < bitmapWidth)
			{
				currentWidth = index;
			}
			else
			{
				currentWidth = bitmapWidth;
			}
			
			int currentHeight = 0;
			
			// The last, shorter chunk takes its height from the bytes left, which are always whole
			// rows. For example, 200 rows at 13 bytes is 2600, sent as 157 rows at y and then 43
			// rows at y + 157.
			if(index < bitmapWidth)
			{
				currentHeight = index / widthBytes;
			}
			else
			{
				currentHeight = bitmapHeight;
			}
			
			for(int i = 0; i < currentWidth; i++)
			{	
				// num_increase*bitmapWidth is the chunk's start offset in res; each byte of the
				// chunk is formatted through String.format and concatenated.
				newStrCmd += String.format("", res[i+num_increase*bitmapWidth]);
			}
			
			strCmd+= "" + widthBytes + " " + currentHeight + " " + x + " " + (y+num_increase*bitmapHeight) + " " + newStrCmd + "\r\n";

			mCpclData += strCmd;

			// strCmd is built with +=, so it is reset here to keep each chunk from repeating the
			// previous one.
			strCmd = "";		
			
			index -= currentWidth;
			
			++num_increase;
			
			
		} while (index > 0);
		
		// Even under EACH_CPCL, all chunks are sent in one SendData call after the loop.
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	
	/**
	 * 获取打印机状态
	 * @return 返回判断的状态
	 */
	public String PrinterStatus(){
		
		// Opens the link, sends the status request, reads up to two bytes and disconnects before
		// every return. A null link or a failed Connect gives "printer is disconnect".
		boolean result = false;  
        if (mIDataInOut != null){    
            
        	result = mIDataInOut.Connect();
        }
		
		if(result){
			

			if (!mIDataInOut.SendData(new byte[]{}, 3))
            {
				mIDataInOut.Disconnect();   
                
                return "Print Write Error";                              
            }
            else
            {
            	byte[] buff = new byte[2];
            	
            	int readRes = mIDataInOut.ReadData(buff, 2);
                
            	// A read of zero bytes is reported as a read error; any other count goes on to
            	// decode buff[0].
            	if(readRes == 0)
            	{
            		mIDataInOut.Disconnect();   
                	
                    return "Print Read Error";
            	}
            	else
            	{

				mIDataInOut.Disconnect();   
				// Bits are tested in a fixed priority and only the first set bit is reported: 0x03
				// gives NoPaper, 0x11 gives CoverOpened, and no bit set gives an empty string.
				if ((buff[0] & STATE_COVEROPEN_UNMASK) != 0) {
					
					return "CoverOpened";}
            		else if((buff[0] & STATE_NOPAPER_UNMASK) != 0){
            		
                        return "NoPaper";
                    }
                    else if((buff[0] & STATE_OVERHEAT_UNMASK) != 0){
                    	
                        return "Overheat";
                    }  
                    else if((buff[0] & STATE_PRINTING_UNMASK) != 0){
                    	
                        return "Printing";
                    }  
                    else if((buff[0] & STATE_BATTERYLOW_UNMASK) != 0){

                        return "BatteryLow";
                    }
                    else
                    {
                    	return "";
                    }
                }
            }                          
		}
		else
		{
			return "printer is disconnect";
		}
	}
	
	/** 
	 * 取纸所面对的是哪种标记
	 * @param location_type
	 */
	public void Feed(LOCATION_TYPE location_type )
	{   

		// RIGHT_MARK appends a form feed character and NONE appends nothing; LEFT_MARK and
		// LABEL_SPACE each append their own string.
		switch (location_type) {
		case LEFT_MARK:
			mCpclData += "";
			break;
		case RIGHT_MARK:
			mCpclData += '\f';
			break;
		case LABEL_SPACE:
			mCpclData += "";
			break;
		case NONE:
			break;
		default:
			break;
		}	
		
		// When Feed is called from Print, this send is what pushes the marker under EACH_CPCL.
		if(mDataOutTrigger == DATA_OUT_TRIGGER.EACH_CPCL){SendData();}
	}
	
	/**
	 * 直接发送走纸命令(0x0E),不经过CPCL数据缓存
	 */
	public void FeedRealtime() {

		// Bypasses mCpclData: it connects, writes the single feed byte, ignores whether the write
		// succeeded and disconnects. Nothing happens if the link is null or Connect fails.
		boolean result = false;
		if (mIDataInOut != null) {

			result = mIDataInOut.Connect();
		}

		if (result) {

			byte[] buffer = { 0x0E };
			mIDataInOut.SendData(buffer, buffer.length);
			mIDataInOut.Disconnect();
		}
	}	
	
    
	/**
	 * Because this lock is static, all instances share one monitor; a waiter woken by another
	 * instance's notifyAll rechecks its own done flag and keeps waiting.
	 */
	static final Object syncObject = new Object(); 
	
    /**
     * This is a field rather than a local so the polling thread can write the decoded result that
     * the caller returns.
     */
    String state = "printer is disconnect";
    /**  
	 * @param timeOut 超时时间
	 * @param intervalTime 轮询读打印机返回数据时间间隔
     * @return 打印机返回的状态
     */    

	public String GetPrinterStatus(int timeOut, int intervalTime) {
		
		// Unlike PrinterStatus, this method neither connects nor disconnects; it uses the link in
		// whatever state it is in and ignores the result of the send.
		state = "printer is disconnect";
		if(mIDataInOut != null)
		{
			mIDataInOut.SendData(new byte[]{}, 3);
		}    
		else
		{
			return state;
		}
		
		// A one-element array lets the anonymous thread set the flag, which the caller reads under
		// syncObject.
		final boolean[] done = {false};
		  
        new Thread(new Runnable() {  
            @Override  
            public void run() {  
                
            	int newtimeOut = timeOut;
            	
            	byte[] buff = new byte[2];            	
            	
            	int intervalS = intervalTime;
            	int iCount = 0;     
            	
               // Polls every intervalTime ms until a read returns a nonzero count or the timeout
               // runs out; timeOut 1000 with an interval of 100 allows at most 10 reads.
               // intervalTime must be positive, or the timeout never decreases.
               do{        
               		iCount = mIDataInOut.ReadData(buff, 2);  
               	
	            	if(iCount>0){
	            		
	            		if ((buff[0] & STATE_COVEROPEN_UNMASK) != 0) {
	            			
	           				state = "CoverOpened";
	                	}
	            		else if((buff[0] & STATE_NOPAPER_UNMASK) != 0){
	                    		
	                           state = "NoPaper";
	                    }
	                    else if((buff[0] & STATE_OVERHEAT_UNMASK) != 0){
	                    	
	                           state = "Overheat";
	                    }  
	                    else if((buff[0] & STATE_PRINTING_UNMASK) != 0){
	                    	
	                           state = "Printing";
	                    }  
	                    else if((buff[0] & STATE_BATTERYLOW_UNMASK) != 0){
	
	                           state = "BatteryLow";
	                    }
	                    else
	                    {
	                           state = "";
	                    }
	            	}
                
	            	try {
						Thread.sleep(intervalS);
						// If the sleep is interrupted, the decrement is skipped for that round.
						newtimeOut-=intervalS;
					} catch (Exception e) {
						e.printStackTrace();
					}
               
               }while(iCount == 0 && newtimeOut>0);
               
               synchronized(syncObject){ 

            	   try{
                	   
                	   // Setting the flag and notifying under the same lock as the wait loop means
                	   // the wakeup cannot be missed, even if the thread finishes before the
                	   // caller starts waiting.
                	   done[0] = true;
                	   syncObject.notifyAll(); 
        	        }
                	catch(Exception  e){}
               }	
             }  
         }).start();  
          
        // The caller blocks until the thread finishes, so the method is synchronous despite the
        // thread. With no reply in time, state stays "printer is disconnect".
        synchronized(syncObject){

        	try{
        		
        		while(!done[0]) syncObject.wait();	        		
	         }
        	catch(Exception  e){}
        }	
        
        return state;
	} 
	
	public String PrinterType(){
		
		String result = "";
		
		return result;
	}
}
