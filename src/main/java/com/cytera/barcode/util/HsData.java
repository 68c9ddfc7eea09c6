package com.cytera.barcode.util;

import android.database.sqlite.SQLiteDatabase;

import com.cytera.barcode.Entity.AppLocalDownData;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanData;

import java.util.List;

import sdk.nf.com.DeviceInfo;

/**
 * 全局共享的数据
 */
public final class HsData {

	/**
	 * WiFi MAC地址
	 */
	public static String wifiMacAdress = "";

	/**
	 * 移动网络MAC地址
	 */
	public static String macAdress = "";

	/**
	 * 连接DDL设备信息
     */
	public static DeviceInfo connectDeviceInfo;

	/**
	 * 数据库的名称
	 */
	public static final String DB_NAME = "barcode";

	/**
	 * 数据库的属性
	 */
	public static SQLiteDatabase db;

	/**
	 * 登录账号
	 */
	public static String userNo;

	/**
	 * 用户名称
	 */
	public static String userName;

	/**
	 * 扫描的入库单单位ID
	 */
	public static String companyId;
	/**
	 * 扫描的入库单单位名称
	 */
	public static String companyName;

	/**
	 * 入库单记录列表
	 */
	public static List<AppLocalPalletList> listPallets;
	
	/**
	 * 入库单所有扫码数据列表
	 */
	public static List<AppLocalScanData> listScanData;
	
	/**
	 * 入库单所有明细数据列表
	 */
	public static List<AppLocalDownData> listDownData;
	
	/**
	 * 已经检验数量
	 */
	public static int checkedCount;
	
	/**
	 * 入库单所有的条码数量
	 */
	public static double allBarcodeQuantity;
	
	/**
	 * 入库单所有的条码种数
	 */
	public static int allBarcodesNumbers;
	
	/**
	 * 入库单所有的diff1数量
	 */
	public static double allDiff1Quantity;
	
	/**
	 * 入库单所有的diff2数量
	 */
	public static double allDiff2Quantity;

	/**
	 * 验证码是否显示
     */
	public static boolean isShowMsg;
}
