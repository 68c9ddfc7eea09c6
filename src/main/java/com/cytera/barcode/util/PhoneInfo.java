/*
 * Reads device identifiers from Android system services: the telephony device ID and, when Wi‑Fi
 * is connected, the Wi‑Fi MAC address.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class PhoneInfo
{
	
	/**
	 * 获得手机的唯一标识符
	 */
	public static String getPhoneDrivceNo(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();

	}
	
	/**
	 * 通过 WIFI的 Mac获取
	 * 
	 * @param context 上下文对象
	 * @return String
	 */
	public static String getMacFromWifi(Context context)
	{
		// Stays null, and is returned as null, whenever the Wi‑Fi network state is anything but
		// CONNECTED.
		String mac = null;
		// 判断Wifi是否已连接
		boolean isWifiConnected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState() == NetworkInfo.State.CONNECTED;

		if (isWifiConnected)
		{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (!wifi.isWifiEnabled())
			{
				wifi.setWifiEnabled(true);
			}
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		}
		return mac;
	}

}
