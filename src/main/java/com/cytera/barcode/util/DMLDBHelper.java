/*
 * Stores and reads the barcode app's local data in SQLite and in shared preferences through static
 * helpers. Insert helpers copy entity fields into ContentValues and usually stamp the row with the
 * current user number from OtherUtil.getUserNo. Query helpers read the matching rows back into new
 * entities. Flags go in as 1/0 or "true"/"false" and come back as text. Mode seven keeps bills,
 * boards and scanned barcodes in separate tables, with bLastShow marking the selected bill or
 * board, plus a temporary lx table. Rows must be loaded into the lx table before
 * updateFunctionSevenBarcode compares it with the scanned barcodes.
 */
package com.cytera.barcode.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytera.barcode.Entity.AppLocalDownData;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.AppLocalScanData;
import com.cytera.barcode.Entity.AppLocalSubScanData;
import com.cytera.barcode.Entity.FunctionFourBarcode;
import com.cytera.barcode.Entity.FunctionSevenBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenBoardEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletBarcodeEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletDetaiEntity;
import com.cytera.barcode.Entity.FunctionSevenPalletEntity;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; every member is static, and the table name constants are public so
 * callers can pass them, with their own where clauses, to the generic delete and update wrappers
 * below.
 */
public class DMLDBHelper {

	/**
	 * 表：appLocalMenu (本地菜单表)
	 */
	public static final String APP_LOCAL_MENU_TABLE = "appLocalMenu";
		
	/**
	 * 表：appLocalPalletList (本地扫描过的托盘存放处)
	 */
	public static final String APP_LOCAL_PALLET_LIST_TABLE = "appLocalPalletList";
	
	/**
	 * 表：appLocalDownData(本地从ws中下载的数据)
	 */
	public static final String APP_LOCAL_DOWN_DATA_TABLE = "appLocalDownData";
	
	/**
	 * 表：appLocalScanData(本地缓存新扫描的数据)
	 */
	public static final String APP_LOCAL_SCAN_DATA_TABLE = "appLocalScanData";
	
	/**
	 * 表：functionFourTable(功能四中扫描的数据缓存)
	 */
	public static final String FUNCTION_FOUR_BARCODE_TABLE = "functionFourTable";
	
	/**
	 * 表：FUNCTION_SEVEN_BILL_TABLE 模式七托盘表
	 * 
	 */
	public static final String FUNCTION_SEVEN_BILL_TABLE = "functionSevenPalletTable";
	
	/**
	 * 表：FUNCTION_SEVEN_PALLET_TABLE 模式七板号表
	 */
	public static final String FUNCTION_SEVEN_PALLET_TABLE = "functionSevenBoardTable";
	
	/**
	 * 表：FUNCTION_SEVEN_BARCODE_TABLE  模式七条码表(已扫)
	 */
	public static final String FUNCTION_SEVEN_BARCODE_TABLE = "functionSevenBarcodeTable";
	
	/**
	 * 功能七 临时表 获取lx 条码信息
	 */
	public static final String FUNCTION_SEVEN_BARCODE_LX_TABLE = "functionSevenBarcodeLxTable";
	
	/**
	 * 模式七  lx条码表
	 */
	public static final String FUNCTION_SEVEN_PALLET_BARCODE_TABLE = "functionSevenPalletBarcodeTable";
	
	/**
	 * 存储存储过程参数的历史
	 */
	public static final String PROCEDURE_PARAM_TABLE = "procedureParamTable";

	
	/**
	 * 表：currentPalletNo (当前托盘表)
	 */
	public static final String CURRENT_PALLET_NO_TABLE = "currentPalletNo";
	
	/**
	 * 数据库表
	 * captionNameTable 菜单的
	 */
	public static final String CAPTION_NAME_TABLE = "captionNameTable";
	
	/**
	 * 根据 where 条件 插入或者更新
	 * @param db 更新的数据库
	 * @param tableName 表名
	 * @param whereKey 判断是否存在的条件
	 * @param whereKeyVal
	 * @param key
	 * @param val
	 */
	public static void insertOrUpdate(SQLiteDatabase db, String tableName, String whereKey, String[] whereKeyVal, String[] key, String[] val) {
		// Runs the existence check with the same where clause and arguments as the later update. A
		// null whereKey matches every row, so any non-empty table is updated rather than inserted
		// into.
		Cursor cursor = db.query(tableName, null, whereKey, whereKeyVal, null, null, null);
		// moveToNext returns true when at least one row matches; only that yes/no answer is kept,
		// and the cursor is closed before any write.
		boolean canUpdate = cursor.moveToNext();
		cursor.close();
		ContentValues values = new ContentValues();
		// key and val are paired by index, so val needs at least key.length entries or the loop
		// throws ArrayIndexOutOfBoundsException; extra val entries are ignored.
		for (int i = 0; i < key.length; i++) {
			values.put(key[i], val[i]);
		}
		// Example: whereKey "userNo=?" with {"u1"}, key {"palletNo"} and val {"P1"}. If any row
		// for u1 exists, every such row gets palletNo P1. Otherwise the new row holds only
		// palletNo, because whereKeyVal is not copied into the row unless it also appears in key.
		if (canUpdate) {
			db.update(tableName, values, whereKey, whereKeyVal);
		}else {
			db.insert(tableName, null, values);
		}
	}
	

	/**
	 * 获取当前的托盘
	 * @return
	 */
	public static String getCurrentPalletNo(Context context, String typeCode){
		// Looks up the current user's row for this type code; the result is "" when no row
		// matches.
		Cursor cursor=OtherUtil.getDb(context).query(CURRENT_PALLET_NO_TABLE, null, "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context),typeCode}, null, null, null);
		String pallet="";
		if (cursor.moveToNext()) {
			// Only the first matching row is read, and a NULL palletNo column comes back as null
			// rather than "".
			pallet=cursor.getString(cursor.getColumnIndex("palletNo"));
		}
		cursor.close();
		return pallet;
	}
	
	/**
	 * 获取当前托盘还可以扫描多少条码
	 * @return
	 */
	public static String getCurrentPalletNoCanScanBarcodeQty(Context context,String typeCode){
		// Same lookup as getCurrentPalletNo, but on the quantity column.
		Cursor cursor=OtherUtil.getDb(context).query(CURRENT_PALLET_NO_TABLE, null, "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context),typeCode}, null, null, null);
		String canScanBarCodeQty="";
		if (cursor.moveToNext()) {
			// A NULL column is turned into "", so callers get "" both when no row exists and when
			// the quantity was never stored.
			canScanBarCodeQty= cursor.getString(cursor.getColumnIndex("sCanScanBarcodeQty")) == null ? "" : cursor.getString(cursor.getColumnIndex("sCanScanBarcodeQty"));
		}
		cursor.close();
		return canScanBarCodeQty;
	}
	
	/**
	 * 获取托盘可以扫描的数量
	 * @param context
	 * @param sTypeCode
	 * @param pallet
	 * @return
	 */
	public static String getPalletNoCanScanBarcodeQty(Context context,String sTypeCode,String pallet){
		// Reads the quantity from the pallet list for one pallet of the current user and type
		// code; insertToAppLocalPalletList leaves the column out when the quantity is null, which
		// ends up as "" here.
		Cursor cursor=OtherUtil.getDb(context).query(APP_LOCAL_PALLET_LIST_TABLE, null, "userNo=? and sTypeCode=? and sPalletsNo=?", new String[]{OtherUtil.getUserNo(context),sTypeCode,pallet}, null, null, null);
		String canScanBarCodeQty="";
		if (cursor.moveToNext()) {
			canScanBarCodeQty= cursor.getString(cursor.getColumnIndex("sCanScanBarcodeQty")) == null ? "" : cursor.getString(cursor.getColumnIndex("sCanScanBarcodeQty"));
		}
		cursor.close();
		return canScanBarCodeQty;
	}
	
	/**
	 * 插入应用本地菜单
	 * @param db
	 * @param nullColumnHack
	 * @param appLocalMenu
	 * @param userNo
	 * @return
	 */
	public static long insertToAppLocalMenu(SQLiteDatabase db, String nullColumnHack, AppLocalMenu appLocalMenu, String userNo){
		// Converts the menu's text flags into the integer or text forms that queryAppLocalMenu
		// reads back, and stamps the row with the userNo passed in rather than the one held by the
		// context.
		ContentValues values=new ContentValues();
		values.put("sTypeCode", appLocalMenu.STYPECODE);
		values.put("sTypeName", appLocalMenu.STYPENAME);
		values.put("iImageIndex", appLocalMenu.IIMAGEINDEX);
		
		//true false 存为 1 0
		if(appLocalMenu.BSHOWBARCODEWARNING.toLowerCase().equals("true")){
			values.put("bShowBarcodeWarning", 1);
		}else{
			values.put("bShowBarcodeWarning", 0);
		}
		
		if(appLocalMenu.BCHECKBARCODE.toLowerCase().equals("true")){
			values.put("bCheckBarcode", 1);
		}else{
			values.put("bCheckBarcode", 0);
		}
		
		if(appLocalMenu.BQUERYQTYBYBARCODE.toLowerCase().equals("true")){ //是否从条码源头查询数量
			values.put("bQueryQtyByBarcode", 1);
		}else{
			values.put("bQueryQtyByBarcode", 0);
		}
		
		if(appLocalMenu.BCOUNTBARCODEMODE.toLowerCase().equals("true")){ //是否为计数条码模式
			values.put("bCountBarcodeMode", 1);
		}else{
			values.put("bCountBarcodeMode", 0);
		}
		
		// bCompareCheckMode is stored as 0 whatever the menu entity holds.
		values.put("bCompareCheckMode", 0);
		
		values.put("sRemark", appLocalMenu.SREMARK);
		values.put("sPalletCaption", appLocalMenu.SPALLETCAPTION == null ? "" : appLocalMenu.SPALLETCAPTION); //为null时设置为空
		
		// Unlike the flags above, null, empty or "false" become 0 and any other text becomes 1, so
		// "no" or "0" would be stored as 1.
		values.put("bNeedOperatorBeforeUpload", 
				(appLocalMenu.BNEEDOPERATORBEFOREUPLOAD == null || appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.isEmpty()
				|| appLocalMenu.BNEEDOPERATORBEFOREUPLOAD.toLowerCase().equals("false"))
				 ? 0 : 1);
		
		values.put("sBarcodeValidLength", appLocalMenu.SBARCODEVALIDLENGTH == null ? "" : appLocalMenu.SBARCODEVALIDLENGTH );
		
		values.put("userNo", userNo);
		
		// A missing value defaults to "1" before conversion, and the converted result is written
		// back into the entity itself.
		if (appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK == null || appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK.isEmpty()) {
			appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK = "1";
		}
		
		//数字原样保留，否则按 true/false 转为 1/0
		try {
			// Example: "2" stays "2" and "0" stays "0"; "TRUE" fails Integer.valueOf and becomes
			// "1" through Boolean.valueOf, which ignores case; "yes" becomes "0".
			appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK = ""+Integer.valueOf(appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK);
		}catch (NumberFormatException e){
			appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK = Boolean.valueOf(appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK) ? "1" : "0";
		}
		
		values.put("bShowClearDialogAfterUploadOK", appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK);
		
		values.put("imode", appLocalMenu.IMODE);
		
		// Stored as the text "true" or "false" rather than 1/0; null, empty or any text that is
		// not "true" in some case gives "false". queryAppLocalMenu returns this text as it is.
		values.put("bScanBarcodeUseCamera", (appLocalMenu.BSCANBARCODEUSECAMERA == null || appLocalMenu.BSCANBARCODEUSECAMERA.isEmpty()) ? "false" :
			(Boolean.valueOf(appLocalMenu.BSCANBARCODEUSECAMERA.toLowerCase())? "true" : "false"));
		
		values.put("sFolderName", appLocalMenu.SMENUFOLDER);
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(APP_LOCAL_MENU_TABLE, nullColumnHack, values);
	}
	
	/**
	 * 插入应用本地扫描过的托盘信息
	 * @param db
	 * @param nullColumnHack
	 * @param appLocalPalletList
	 * @param context
	 * @return
	 */
	public static long insertToAppLocalPalletList(SQLiteDatabase db, String nullColumnHack, AppLocalPalletList appLocalPalletList, Context context){
		// Copies one scanned pallet into the pallet list; the user number comes from the context,
		// not from the entity.
		ContentValues values=new ContentValues();
		values.put("sTypeCode", appLocalPalletList.getsTypeCode());
		values.put("sPalletsNo", appLocalPalletList.getsPalletsNo());
		values.put("tStartDate", appLocalPalletList.gettStartDate());
		values.put("tLastScanTime", appLocalPalletList.gettLastScanTime());
		// The quantity column is left out of the insert when the entity has none, so
		// getPalletNoCanScanBarcodeQty later reads it back as "".
		if(appLocalPalletList.getsCanScanBarcodeQty() != null) {
			values.put("sCanScanBarcodeQty", appLocalPalletList.getsCanScanBarcodeQty());
		}
		values.put("userNo", OtherUtil.getUserNo(context));
		
		return db.insert(APP_LOCAL_PALLET_LIST_TABLE, nullColumnHack, values);
	}
	
	/**
	 * 插入从服务器下载的数据到本地
	 * @param db
	 * @param nullColumnHack
	 * @param appLocalDownData
	 * @param context
	 * @return
	 */
	public static long insertToAppLocalDownData(SQLiteDatabase db, String nullColumnHack, AppLocalDownData appLocalDownData, Context context){
		// Turns the downloaded text fields into typed columns; a field that is not a number makes
		// Integer.valueOf or Double.valueOf throw before anything is inserted.
		ContentValues values=new ContentValues();
		
		values.put("sTypeCode", appLocalDownData.STYPECODE);
		values.put("userNo", OtherUtil.getUserNo(context));
		
		values.put("iSourceTypeId", Integer.valueOf(appLocalDownData.ISOURCETYPEID));
		
		values.put("iSourceId", Integer.valueOf(appLocalDownData.ISOURCEID));
		
		values.put("iSourceBillId", Integer.valueOf(appLocalDownData.ISOURCEBILLID));
		
		values.put("sSourceBillNo", appLocalDownData.SSOURCEBILLNO);
		
		values.put("sBillNo", appLocalDownData.SBILLNO);
		
		values.put("sBarcode", appLocalDownData.SBARCODE);
		
		values.put("sPalletsNo", appLocalDownData.SPALLETSNO);
		
		values.put("nQty", Double.valueOf(appLocalDownData.NQTY));
		
		// A null BCHECKED throws NullPointerException; "true" in any case gives 1 and anything
		// else 0. queryAppLocalDownData returns this column as the text "1" or "0".
		if (Boolean.valueOf(appLocalDownData.BCHECKED.toLowerCase())) {
			values.put("bChecked", 1);
		}else {
			values.put("bChecked", 0);
		}
		values.put("iCheckedCount", Integer.valueOf(appLocalDownData.ICHECKEDCOUNT));
		
		return db.insert(APP_LOCAL_DOWN_DATA_TABLE, nullColumnHack, values);
	}
	
	/**
	 * 插入其他的模式为 之后上传数据到服务器做准备
	 * @param db
	 * @param nullColumnHack
	 * @param appLocalScanData
	 * @param context
	 * @return 条码已存在时返回 -2
	 */
	public static long insertToAppLocalScanData(SQLiteDatabase db, String nullColumnHack, AppLocalScanData appLocalScanData, Context context){
		
		// The duplicate check matches type code and barcode only, across all users; String.valueOf
		// turns a null field into the text "null" for the query.
		Cursor cursor=db.rawQuery("" +
				" SELECT 1 AS bExists "+
				"               FROM appLocalScanData "     +
				"               WHERE sTypeCode=? "+
				"               AND sBarcode=? ",
				new String[]{String.valueOf(appLocalScanData.sTypeCode),String.valueOf(appLocalScanData.sBarcode)});
		
		// Stays 0 when the query finds no row, so only an existing barcode sets it to 1.
		int bExists = 0;//查询不到条码 为0
		if(cursor!=null){
			while(cursor.moveToNext()){
				bExists = cursor.getInt(cursor.getColumnIndex("bExists"));
			}
		}
		cursor.close();
		
		// Returning -2 keeps a duplicate barcode apart from an insert failure, which
		// SQLiteDatabase.insert reports as -1. Example: scanning the same barcode twice under one
		// type code returns -2 the second time, even if another user stored the first scan.
		if (bExists == 1) {
			return -2;
		}
		
		ContentValues values=new ContentValues();
		
		values.put("iSourceTypeId", appLocalScanData.iSourceTypeId);
		values.put("iSourceId", appLocalScanData.iSourceId);
		values.put("iSourceBillId", appLocalScanData.iSourceBillId);
		values.put("sSourceBillNo", appLocalScanData.sSourceBillNo);  
		values.put("sTypeCode", appLocalScanData.sTypeCode);
		values.put("sBarcode", appLocalScanData.sBarcode);
		values.put("nQty", appLocalScanData.nQty);
		values.put("nDiff1", appLocalScanData.nDiff1);
		values.put("nDiff2", appLocalScanData.nDiff2);
		values.put("sPalletsNo", appLocalScanData.sPalletsNo);
		values.put("tScanTime", appLocalScanData.tScanTime);
		// sMsg is not written here; updateFunctionOneBarcodeMsg sets it afterwards on the matching
		// row.
		values.put("userNo", OtherUtil.getUserNo(context));

		return db.insert(APP_LOCAL_SCAN_DATA_TABLE, nullColumnHack, values);
	}        
	
	/**
	 * Writes the entity's sMsg onto every scan row of the current user with this type code and
	 * barcode; when no row matches, nothing changes.
	 */
	public static void updateFunctionOneBarcodeMsg(Context context, AppLocalScanData appLocalScanData){
		SQLiteDatabase db=OtherUtil.getDb(context);
		ContentValues values=new ContentValues();
		values.put("sMsg", appLocalScanData.sMsg);
		db.update(APP_LOCAL_SCAN_DATA_TABLE, values, "sTypeCode=? and userNo=? and sBarcode=?", new String[]{appLocalScanData.sTypeCode,OtherUtil.getUserNo(context),appLocalScanData.sBarcode});
	}
	
	/**
	 * Returns the sMsg of the last matching row the cursor gives, "" when no row matches, and null
	 * when the column is NULL.
	 */
	public static  String getBarcodeMsgByTypecodeAndBarcode(Context context, String sTypeCode, String barcode){
		Cursor cursor=OtherUtil.getDb(context).query(APP_LOCAL_SCAN_DATA_TABLE, null, "sTypeCode=? and userNo=? and sBarcode=?", new String[]{sTypeCode,OtherUtil.getUserNo(context),barcode}, null, null, null);
		String msg="";
		while (cursor.moveToNext()){
			msg=cursor.getString(cursor.getColumnIndex("sMsg"));
		}
		cursor.close();	
		return msg;
	}
	
	
	/**
	 * 插入功能四条码(表functionFourTable)
	 * @param db
	 * @param nullColumnHack
	 * @param typeCode
	 * @param functionFourBarcode
	 * @param context
	 * @return
	 */
	public static long insertFunctionFourBarcode(SQLiteDatabase db, String nullColumnHack, String typeCode, FunctionFourBarcode functionFourBarcode, Context context){
		// Stores one barcode scanned in function four for the current user, keyed by typeCode and
		// the entity's pallet number.
		ContentValues values=new ContentValues();
		
		values.put("userNo", OtherUtil.getUserNo(context));
		values.put("typeCode", typeCode);
		values.put("palletNo", functionFourBarcode.palletNo);
		
		values.put("barcode", functionFourBarcode.SBARCODE);
		// A null or empty quantity is stored as 0; text that is not a number makes
		// Double.parseDouble throw NumberFormatException.
		values.put("qty", Double.parseDouble((functionFourBarcode.NQTY == null || functionFourBarcode.NQTY.isEmpty()) ? "0" : functionFourBarcode.NQTY));
		// Null difference fields are stored as "" so the query helpers read them back as empty
		// text rather than null.
		values.put("diff1", functionFourBarcode.SDIFF1 == null ? "" : functionFourBarcode.SDIFF1);
		values.put("diff2", functionFourBarcode.SDIFF2 == null ? "" : functionFourBarcode.SDIFF2);
		values.put("diff3", functionFourBarcode.SDIFF3 == null ? "" : functionFourBarcode.SDIFF3);
		values.put("diff4", functionFourBarcode.SDIFF4 == null ? "" : functionFourBarcode.SDIFF4);
		// The flag is stored as text; queryFunctionFourBarcode parses it back with
		// Boolean.parseBoolean, so only "true" in any case reads back as true.
		values.put("bOtherBarcode",functionFourBarcode.bOtherBarcode+"");
		// BCHECKED is stored lower-cased, and a null value throws NullPointerException before the
		// insert.
		values.put("bchecked", functionFourBarcode.BCHECKED.toLowerCase()+"");
		values.put("scanTime", functionFourBarcode.scanTime);
		
		return db.insert(FUNCTION_FOUR_BARCODE_TABLE, nullColumnHack, values);
	}
	
	/**
	 * 根据userNo 删除应用本地菜单表
	 * @param db
	 * @param userNo
	 * @return 受影响的行数
	 */
	public static int deleteAppLocalMenu(SQLiteDatabase db, String userNo){
		// Removes every menu row of the given user and returns the number of rows deleted.
		return db.delete(APP_LOCAL_MENU_TABLE, "userNo=?", new String[]{userNo});
	}
	
	/**
	 * 根据whereCluases和whereArgs 删除应用本地批次表
	 * @param db
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int deleteAppLocalPalletList(SQLiteDatabase db, String whereCluases, String[] whereArgs){
		// This and the next delete wrappers pass the clause straight to SQLiteDatabase.delete, so
		// a null clause removes every row of the table.
		return db.delete(APP_LOCAL_PALLET_LIST_TABLE, whereCluases, whereArgs);
	}
	
	/**
	 * 根据whereCluases和whereArgs 删除应用本地下载数据表
	 * @param db
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int deleteAppLocalDownData(SQLiteDatabase db, String whereCluases, String[] whereArgs){
		return db.delete(APP_LOCAL_DOWN_DATA_TABLE, whereCluases, whereArgs);
	}

	
	/**
	 * 根据whereCluases和whereArgs 删除应用本地扫描数据表
	 * @param db
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int deleteAppLocalScanData(SQLiteDatabase db, String whereCluases, String[] whereArgs){
		return db.delete(APP_LOCAL_SCAN_DATA_TABLE, whereCluases, whereArgs);
	}
	
	/**
	 * 根据whereCluases 和 whereArgs 删除功能四表
	 * @param db
	 * @param whereCluases
	 * @param whereArgs
	 * @return
	 */
	public static int deleteFunctionFourBarcode(SQLiteDatabase db, String whereCluases, String[] whereArgs){
		return db.delete(FUNCTION_FOUR_BARCODE_TABLE, whereCluases, whereArgs);
	}

	/**
	 * Deletes from any table named by the caller, typically one of the constants above; the return
	 * value is the number of rows removed.
	 */
	public static int delete(SQLiteDatabase db, String table, String whereCluases, String[] whereArgs){
		return db.delete(table, whereCluases, whereArgs);
	}

	/**
	 * Barcode rows are deleted by bill number alone, whatever their type code, while bill rows
	 * need both bill number and type code. The returned count covers only the bill rows.
	 */
	public static int deleteFunctionSevenPallet(Context context, String billNo,String typeCode){
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BARCODE_TABLE, "sBillNo=?", new String[]{billNo});
		return OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BILL_TABLE, "sBillNo=? and sTypeCode=?", new String[]{billNo,typeCode});
	}
	
	/**
	 * 根据 whereCluases 和 whereArgs 更新应用本地批次表
	 * @param db
	 * @param values
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int updateAppLocalPalletList(SQLiteDatabase db, ContentValues values, String whereCluases, String[] whereArgs){
		// As with the delete wrappers, a null where clause updates every row; the return value is
		// the number of rows changed.
		return db.update(APP_LOCAL_PALLET_LIST_TABLE, values, whereCluases, whereArgs);
	}	
	
	/**
	 * 根据 whereCluases 和 whereArgs 更新应用本地下载数据表
	 * @param db
	 * @param values
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int updateAppLocalDownData(SQLiteDatabase db, ContentValues values, String whereCluases, String[] whereArgs){

		return db.update(APP_LOCAL_DOWN_DATA_TABLE, values, whereCluases, whereArgs);
	}
	
	/**
	 * 根据 whereCluases 和 whereArgs 更新应用本地扫描数据表
	 * @param db
	 * @param values
	 * @param whereCluases
	 * @param whereArgs
	 * @return 受影响的行数
	 */
	public static int updateAppLocalScanData(SQLiteDatabase db, ContentValues values, String whereCluases, String[] whereArgs){
		return db.update(APP_LOCAL_SCAN_DATA_TABLE, values, whereCluases, whereArgs);
	}
	
	/**
	 * 根据whereCluases 和 whereArgs 更新功能四表
	 * @param db
	 * @param values
	 * @param whereCluases
	 * @param whereArgs
	 * @return
	 */
	public static long updateFunctionFourBarcode(SQLiteDatabase db, ContentValues values, String whereCluases, String[] whereArgs){
		// Returns the int row count from SQLiteDatabase.update widened to long.
		return db.update(FUNCTION_FOUR_BARCODE_TABLE, values, whereCluases, whereArgs);
	}
	
	/**
	 * 获取当前用户应用本地菜单表所有条目
	 * @param db
	 * @param context
	 * @return 所有条目的集合,未找到返回空集合
	 */
	public static List<AppLocalMenu> queryAppLocalMenu(SQLiteDatabase db, Context context){
		// Reads every menu row of the current user and turns the stored integer flags back into
		// the "true"/"false" text that insertToAppLocalMenu expects.
		List<AppLocalMenu> appLocalMenus=new ArrayList<AppLocalMenu>();
		Cursor cursor=db.query(APP_LOCAL_MENU_TABLE, null, "userNo=?", new String[]{OtherUtil.getUserNo(context)}, null, null, null);
		while (cursor.moveToNext()) {
			AppLocalMenu appLocalMenu=new AppLocalMenu();
			// Only the value 1 reads back as "true"; 0, any other number or NULL becomes "false".
			if(cursor.getInt(cursor.getColumnIndex("bCheckBarcode")) == 1){//1代表true
				appLocalMenu.BCHECKBARCODE = "true";
			}else{
				appLocalMenu.BCHECKBARCODE = "false";
			}
			
			appLocalMenu.STYPECODE = cursor.getString(cursor.getColumnIndex("sTypeCode"));
			appLocalMenu.STYPENAME = cursor.getString(cursor.getColumnIndex("sTypeName"));
			// The integer column is turned back into text, so a NULL image index reads as "0".
			appLocalMenu.IIMAGEINDEX = cursor.getInt(cursor.getColumnIndex("iImageIndex"))+"";
			
			if(cursor.getInt(cursor.getColumnIndex("bCheckBarcode")) == 1){//1代表true
				appLocalMenu.BCHECKBARCODE = "true";
			}else{
				appLocalMenu.BCHECKBARCODE = "false";
			}
			
			if(cursor.getInt(cursor.getColumnIndex("bShowBarcodeWarning")) == 1){//1代表true
				appLocalMenu.BSHOWBARCODEWARNING = "true";
			}else{
				appLocalMenu.BSHOWBARCODEWARNING = "false";
			}
			
			//是否从条码源头查询数量
			if(cursor.getInt(cursor.getColumnIndex("bQueryQtyByBarcode")) == 1){//1代表true
				appLocalMenu.BQUERYQTYBYBARCODE = "true";
			}else{
				appLocalMenu.BQUERYQTYBYBARCODE = "false";
			}
			
			if(cursor.getInt(cursor.getColumnIndex("bCountBarcodeMode")) == 1){//1代表true
				appLocalMenu.BCOUNTBARCODEMODE = "true";
			}else{
				appLocalMenu.BCOUNTBARCODEMODE = "false";
			}
			
			appLocalMenu.SREMARK = cursor.getString(cursor.getColumnIndex("sRemark"));
			appLocalMenu.SPALLETCAPTION = cursor.getString(cursor.getColumnIndex("sPalletCaption"));
			
			// Rebuilt as "true" or "false" from the stored 1/0, so the null and empty cases
			// handled on insert come back as "false".
			appLocalMenu.BNEEDOPERATORBEFOREUPLOAD = (cursor.getInt(cursor.getColumnIndex("bNeedOperatorBeforeUpload")) == 1 ? "true" : "false");
			appLocalMenu.SBARCODEVALIDLENGTH = cursor.getString(cursor.getColumnIndex("sBarcodeValidLength"));
			
			// Read as an integer and turned into text, so a stored "2" returns as "2", matching
			// the numeric form kept by insertToAppLocalMenu.
			appLocalMenu.BSHOWCLEARDIALOGAFTERUPLOADOK = cursor.getInt(cursor.getColumnIndex("bShowClearDialogAfterUploadOK"))+"";
			
			appLocalMenu.IMODE = cursor.getString(cursor.getColumnIndex("imode"));
			// Returned as the stored text "true" or "false", not converted like the other flags.
			appLocalMenu.BSCANBARCODEUSECAMERA = cursor.getString(cursor.getColumnIndex("bScanBarcodeUseCamera"));
			appLocalMenu.SMENUFOLDER = cursor.getString(cursor.getColumnIndex("sFolderName"));
			
			appLocalMenus.add(appLocalMenu);
			
		}
		cursor.close();
		return appLocalMenus;
	}
	
	/**
	 * 获取当前用户应用本地扫描信息表所有条目
	 * @param db
	 * @param context
	 * @return 所有条目的集合,未找到返回空集合
	 */
	public static List<AppLocalScanData> queryAppLocalScanData(SQLiteDatabase db, Context context){
		// Returns every scan row of the current user with its row id; the sMsg column is not
		// copied here and is read through getBarcodeMsgByTypecodeAndBarcode instead.
		List<AppLocalScanData> appLocalScanDatas=new ArrayList<AppLocalScanData>();
		Cursor cursor=db.query(APP_LOCAL_SCAN_DATA_TABLE, null, "userNo=?", new String[]{OtherUtil.getUserNo(context)}, null, null, null);
		while (cursor.moveToNext()) {
			AppLocalScanData appLocalScanData=new AppLocalScanData();
			appLocalScanData.sTypeCode=cursor.getString(cursor.getColumnIndex("sTypeCode"));
			appLocalScanData.nQty=cursor.getDouble(cursor.getColumnIndex("nQty"));
			appLocalScanData.nDiff1=(cursor.getString(cursor.getColumnIndex("nDiff1")));
			appLocalScanData.nDiff2=cursor.getString(cursor.getColumnIndex("nDiff2"));
			appLocalScanData.sBarcode=cursor.getString(cursor.getColumnIndex("sBarcode"));
			appLocalScanData.sPalletsNo=cursor.getString(cursor.getColumnIndex("sPalletsNo"));
			appLocalScanData.tScanTime=cursor.getString(cursor.getColumnIndex("tScanTime"));
			appLocalScanData.iSourceTypeId=cursor.getInt(cursor.getColumnIndex("iSourceTypeId"));
			appLocalScanData.iSourceId=cursor.getInt(cursor.getColumnIndex("iSourceId"));
			appLocalScanData.iSourceBillId=cursor.getInt(cursor.getColumnIndex("iSourceBillId"));
			appLocalScanData.sSourceBillNo=cursor.getString(cursor.getColumnIndex("sSourceBillNo"));
			// The id column lets callers address a single row when they later update or delete it.
			appLocalScanData.id =  cursor.getInt(cursor.getColumnIndex("id"));
			appLocalScanDatas.add(appLocalScanData);
		}
		cursor.close();
		return appLocalScanDatas;
	}
	
	/**
	 * 获取当前用户应用本地下载信息表所有条目
	 * @param db
	 * @param context
	 * @return 所有条目的集合,未找到返回空集合
	 */
	public static List<AppLocalDownData> queryAppLocalDownData(SQLiteDatabase db, Context context){
		// Reads every downloaded row of the current user and turns the typed columns back into
		// text fields.
		List<AppLocalDownData> appLocalDownDatas=new ArrayList<AppLocalDownData>();
		Cursor cursor=db.query(APP_LOCAL_DOWN_DATA_TABLE, null, "userNo=?",new String[]{OtherUtil.getUserNo(context)}, null, null, null);
		while (cursor.moveToNext()) {
			AppLocalDownData appLocalDownData=new AppLocalDownData();
			
			appLocalDownData.SPALLETSNO = cursor.getString(cursor.getColumnIndex("sPalletsNo"));
			appLocalDownData.ISOURCETYPEID = cursor.getInt(cursor.getColumnIndex("iSourceTypeId"))+"";
			
			appLocalDownData.ISOURCEID = cursor.getInt(cursor.getColumnIndex("iSourceId"))+"";
			appLocalDownData.ISOURCEBILLID = cursor.getInt(cursor.getColumnIndex("iSourceBillId"))+"";
			appLocalDownData.SSOURCEBILLNO = cursor.getString(cursor.getColumnIndex("sSourceBillNo"));
			
			appLocalDownData.SBILLNO = cursor.getString(cursor.getColumnIndex("sBillNo"));
			appLocalDownData.SBARCODE = cursor.getString(cursor.getColumnIndex("sBarcode"));
			// The quantity goes through a double, so a stored 5 comes back as "5.0".
			appLocalDownData.NQTY = cursor.getDouble(cursor.getColumnIndex("nQty"))+"";
			// bChecked comes back as "1" or "0", not the "true"/"false" form accepted on insert.
			appLocalDownData.BCHECKED = (cursor.getInt(cursor.getColumnIndex("bChecked")))+"";
			appLocalDownData.ICHECKEDCOUNT = (cursor.getInt(cursor.getColumnIndex("iCheckedCount")))+"";
			
			appLocalDownData.STYPECODE = cursor.getString(cursor.getColumnIndex("sTypeCode"));

			appLocalDownDatas.add(appLocalDownData);
		}
		
		cursor.close();
		
		return appLocalDownDatas;
	}
	
	/**
	 * 获取当前用户应用本地批次表所有条目
	 * @param db
	 * @param context
	 * @return 所有条目的集合,未找到返回空集合
	 */
	public static List<AppLocalPalletList> queryAppLocalPalletList(SQLiteDatabase db, Context context){
		// Loads type code, pallet number and both times; the quantity and remark columns are left
		// out here and are read by getPalletNoCanScanBarcodeQty and getPalletRemarks.
		List<AppLocalPalletList> appLocalPalletLists=new ArrayList<AppLocalPalletList>();
		Cursor cursor=db.query(APP_LOCAL_PALLET_LIST_TABLE, null, "userNo=?", new String[]{OtherUtil.getUserNo(context)}, null, null, null);
		while (cursor.moveToNext()) {
			AppLocalPalletList appLocalPalletList=new AppLocalPalletList();
			appLocalPalletList.setsTypeCode(cursor.getString(cursor.getColumnIndex("sTypeCode")));
			
			appLocalPalletList.setsPalletsNo(cursor.getString(cursor.getColumnIndex("sPalletsNo")));
			appLocalPalletList.settLastScanTime(cursor.getString(cursor.getColumnIndex("tLastScanTime")));
			appLocalPalletList.settStartDate(cursor.getString(cursor.getColumnIndex("tStartDate")));
			
			appLocalPalletLists.add(appLocalPalletList);
		}
		
		cursor.close();
		
		return appLocalPalletLists;
		
	}
	
	/**
	 * Same as the overload above, also filtered by type code.
	 */
	public static List<AppLocalPalletList> queryAppLocalPalletList(SQLiteDatabase db, Context context, String typeCode){
		List<AppLocalPalletList> appLocalPalletLists=new ArrayList<AppLocalPalletList>();
		Cursor cursor=db.query(APP_LOCAL_PALLET_LIST_TABLE, null, "userNo=? and sTypeCode=?", new String[]{OtherUtil.getUserNo(context),typeCode}, null, null, null);
		while (cursor.moveToNext()) {
			AppLocalPalletList appLocalPalletList=new AppLocalPalletList();
			appLocalPalletList.setsTypeCode(cursor.getString(cursor.getColumnIndex("sTypeCode")));
			
			appLocalPalletList.setsPalletsNo(cursor.getString(cursor.getColumnIndex("sPalletsNo")));
			appLocalPalletList.settLastScanTime(cursor.getString(cursor.getColumnIndex("tLastScanTime")));
			appLocalPalletList.settStartDate(cursor.getString(cursor.getColumnIndex("tStartDate")));
			
			appLocalPalletLists.add(appLocalPalletList);
		}
		
		cursor.close();
		
		return appLocalPalletLists;
	}
	
	/**
	 * 查询出该用户 该类型 托盘的所有条码信息
	 * @param db
	 * @param typeCode
	 * @param palletNo
	 * @return
	 */
	public static List<FunctionFourBarcode> queryFunctionFourBarcode(SQLiteDatabase db, String typeCode, String palletNo, Context context){
		// Reads the barcodes of one pallet for the current user and type code, turning the stored
		// qty double back into text such as "3.0".
		List<FunctionFourBarcode> functionFourBarcodes=new ArrayList<FunctionFourBarcode>();
		Cursor cursor=db.query(FUNCTION_FOUR_BARCODE_TABLE, null, "userNo=? and typeCode=? and palletNo=?", new String[]{OtherUtil.getUserNo(context),typeCode,palletNo}, null, null, null);
		while (cursor.moveToNext()) {
			FunctionFourBarcode functionFourBarcode=new FunctionFourBarcode();
			
			functionFourBarcode.SBARCODE=cursor.getString(cursor.getColumnIndex("barcode"));
			functionFourBarcode.NQTY=cursor.getDouble(cursor.getColumnIndex("qty"))+"";
			functionFourBarcode.SDIFF1=(cursor.getString(cursor.getColumnIndex("diff1")));
			functionFourBarcode.SDIFF2=cursor.getString(cursor.getColumnIndex("diff2"));
			functionFourBarcode.SDIFF3=cursor.getString(cursor.getColumnIndex("diff3"));
			functionFourBarcode.SDIFF4=cursor.getString(cursor.getColumnIndex("diff4"));
			
			// Only "true" in any case parses to true, matching the text form stored by
			// insertFunctionFourBarcode.
			functionFourBarcode.bOtherBarcode = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("bOtherBarcode")));
			functionFourBarcode.BCHECKED = cursor.getString(cursor.getColumnIndex("bchecked"));
			// A NULL scan time is turned into "" so callers can use it without a null check.
			functionFourBarcode.scanTime = cursor.getString(cursor.getColumnIndex("scanTime")) == null ? "" : cursor.getString(cursor.getColumnIndex("scanTime"));

			functionFourBarcodes.add(functionFourBarcode);
		}
		cursor.close();
		return functionFourBarcodes;
	}
	
	/**
	 * 查询出该用户 该类型 所有托盘的条码信息
	 * @param db
	 * @param typeCode
	 * @return
	 */
	public static List<FunctionFourBarcode> queryFunctionFourBarcodeAll(SQLiteDatabase db, String typeCode, Context context){
		// Same read as queryFunctionFourBarcode across every pallet of the type code;
		// bOtherBarcode is not read here and stays unset on the returned entities.
		List<FunctionFourBarcode> functionFourBarcodes=new ArrayList<FunctionFourBarcode>();
		Cursor cursor=db.query(FUNCTION_FOUR_BARCODE_TABLE, null, "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context),typeCode}, null, null, null);
		while (cursor.moveToNext()) {
			FunctionFourBarcode functionFourBarcode=new FunctionFourBarcode();
			
			functionFourBarcode.SBARCODE=cursor.getString(cursor.getColumnIndex("barcode"));
			functionFourBarcode.NQTY=cursor.getDouble(cursor.getColumnIndex("qty"))+"";
			functionFourBarcode.SDIFF1=(cursor.getString(cursor.getColumnIndex("diff1")));
			functionFourBarcode.SDIFF2=cursor.getString(cursor.getColumnIndex("diff2"));
			functionFourBarcode.SDIFF3=cursor.getString(cursor.getColumnIndex("diff3"));
			functionFourBarcode.SDIFF4=cursor.getString(cursor.getColumnIndex("diff4"));
			functionFourBarcode.BCHECKED = cursor.getString(cursor.getColumnIndex("bchecked"));
			functionFourBarcode.scanTime = cursor.getString(cursor.getColumnIndex("scanTime")) == null ? "" : cursor.getString(cursor.getColumnIndex("scanTime"));

			functionFourBarcodes.add(functionFourBarcode);
		}
		cursor.close();
		return functionFourBarcodes;
	}
	
	/**
	 * Writes one string into the preferences file named in the code; apply saves in the
	 * background, and getData reads from the same file.
	 */
	public static void saveData(String data,String tag,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("HSBARCODE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(tag,data);
        editor.apply();
    }

    /**
     * Integer counterpart of saveData, using the same preferences file.
     */
    public static void saveData(int data, String tag,Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("HSBARCODE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(tag,data);
        editor.apply();
    }

    /**
     * A missing key yields "".
     */
    public static String getData(String tag,Context context){
        return getData(tag,context,"");
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds a string saved through
     * the other saveData overload.
     */
    public static int getData(String tag,Context context,int defaultData){
        SharedPreferences sharedPreferences=context.getSharedPreferences("HSBARCODE",Context.MODE_PRIVATE);
        return sharedPreferences.getInt(tag,defaultData);
    }

    /**
     * Returns defaultData when the key is missing from the preferences file.
     */
    public static String getData(String tag,Context context,String defaultData){
        SharedPreferences sharedPreferences=context.getSharedPreferences("HSBARCODE",Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag,defaultData);
    }

    /**
     * Builds a scan entity in memory without touching the database; userNo and sMsg are left unset
     * and are filled later by insertToAppLocalScanData and updateFunctionOneBarcodeMsg.
     */
    public static AppLocalScanData getScanData(int iSourceTypeId,
                                               int iSourceId,int iSourceBillId,String sSourceBillNo,String sTypeCode,
                                               String nDiff1,String nDiff2,String sPalletsNo,
                                               String tScanTime,String sBarcode,AppLocalSubScanData appLocalSubScanData){
        AppLocalScanData appLocalScanData = new AppLocalScanData();
        appLocalScanData.iSourceTypeId = iSourceTypeId;
        appLocalScanData.iSourceId = iSourceId;
        appLocalScanData.iSourceBillId = iSourceBillId;
        appLocalScanData.sSourceBillNo = sSourceBillNo;
        // The quantity is parsed from the sub-scan entity's NQTY; text that is not a number throws
        // NumberFormatException and a null NQTY throws NullPointerException.
        appLocalScanData.nQty = Double.valueOf(appLocalSubScanData.NQTY)==null ? 0 :Double.valueOf(appLocalSubScanData.NQTY);
        appLocalScanData.sTypeCode = sTypeCode;
        appLocalScanData.nDiff1 = nDiff1;
        appLocalScanData.nDiff2 = nDiff2;
        appLocalScanData.sBarcode = sBarcode;
        appLocalScanData.tScanTime = tScanTime;
        appLocalScanData.sPalletsNo = sPalletsNo;
        return appLocalScanData;
    }

	/**
	 * Treats bill number, planned quantity, product number and type code together as the key of a
	 * bill row.
	 */
	public static long insertOrUpdateSevenPallet(Context context, FunctionSevenPalletDetaiEntity palletDetaiEntity) {
		ContentValues values=new ContentValues();
		values.put("sUserNo",OtherUtil.getUserNo(context));
		values.put("sBillNo", palletDetaiEntity.SBILLNO);
		values.put("nQty",palletDetaiEntity.NPLANQTY);
		values.put("sProductNo",palletDetaiEntity.SPRODUCTNO);
		values.put("sDiff1",palletDetaiEntity.SDIFF1);
		values.put("sDiff2",palletDetaiEntity.SDIFF2);
		values.put("sTypeCode",palletDetaiEntity.sTypeCode);
		values.put("bLastShow","0");
		// isInsert is true when no row has all four values, so the first branch inserts and
		// returns the row id, while the second updates and returns the changed row count. Example:
		// the same bill and product with a different planned quantity inserts a second row. Both
		// branches reset bLastShow to "0".
		if (isInsert(context,palletDetaiEntity.SBILLNO,palletDetaiEntity.NPLANQTY,palletDetaiEntity.SPRODUCTNO,palletDetaiEntity.sTypeCode))
		return OtherUtil.getDb(context).insert(FUNCTION_SEVEN_BILL_TABLE,null,values);
		else
		return OtherUtil.getDb(context).update(FUNCTION_SEVEN_BILL_TABLE,values,"sBillNo=? and nQty=? and sProductNo=? and sTypeCode=?",new String[]{palletDetaiEntity.SBILLNO,palletDetaiEntity.NPLANQTY,palletDetaiEntity.SPRODUCTNO,palletDetaiEntity.sTypeCode});
	}

	/**
	 * Returns "" on success, otherwise a message from resources. isNewBoard returns true when no
	 * row has this board number, so the first branch is the one that inserts.
	 */
	public static String insertSevenBoard(Context context,FunctionSevenBoardEntity boardEntity) {
		ContentValues values=new ContentValues();
		values.put("sUserNo",OtherUtil.getUserNo(context));
		values.put("sTypeCode", boardEntity.STYPECODE);
		values.put("sPalletNo",boardEntity.SPALLETNO);
		values.put("bLastShow", boardEntity.BLASTSHOW);
		// isNewBoard checks the board number across every type code and user, so a board stored
		// under another type code counts as existing.
		if (isNewBoard(context,boardEntity.SPALLETNO)){
			ContentValues contentValues=new ContentValues();
			contentValues.put("bLastShow","0");
			// Clears bLastShow on every board row before the insert, so only the new board can be
			// marked, and only when its entity carries "1".
			OtherUtil.getDb(context).update(FUNCTION_SEVEN_PALLET_TABLE,contentValues,null,null);
			if (OtherUtil.getDb(context).insert(FUNCTION_SEVEN_PALLET_TABLE,null,values)==-1){
				return context.getString(R.string.seven_add_pallet_error);
			}
		}else {
			return context.getString(R.string.pallet_exist_msg);
		}
		return "";
	}

	public static boolean isNewBoard(Context context,String board){
		// Matches on board number alone; any matching row makes the result false.
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_PALLET_TABLE,null,"sPalletNo=?",new String[]{board},null,null,null);
		String palletNo="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				palletNo=cursor.getString(cursor.getColumnIndex("sPalletNo"));
			}
			cursor.close();
		}
		if (palletNo.isEmpty()){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * First clears bLastShow on every board, then sets it on the given one, so at most one board
	 * stays marked; an unknown board leaves none marked. getFunctionSevenNowBoardAsLoad reads the
	 * marked board back.
	 */
	public static void updateBoard(Context context,String board){
		ContentValues values=new ContentValues();
		values.put("bLastShow","0");
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_PALLET_TABLE,values,null,null);
		ContentValues values1=new ContentValues();
		values1.put("bLastShow","1");
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_PALLET_TABLE,values1,"sPalletNo=?",new String[]{board});
	}

	/**
	 * True when no bill row has this bill number and type code.
	 */
	public static boolean isNewPallet(Context context, String pallet,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BILL_TABLE,null,"sBillNo=? and sTypeCode=?",new String[]{pallet,typeCode},null,null,null);
		String palletNo="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				palletNo=cursor.getString(cursor.getColumnIndex("sBillNo"));
			}
		}
		if (palletNo.isEmpty()){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * With no ORDER BY, returns the bill number of whichever row the query gives last for the type
	 * code, or "" when there is none.
	 */
	public static String getRadomPallet(Context context,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BILL_TABLE,null,"sTypeCode=?",new String[]{typeCode},null,null,null);
		String palletNo="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				palletNo=cursor.getString(cursor.getColumnIndex("sBillNo"));
			}
		}
		return palletNo;
	}

	/**
	 * All four values are bound as text parameters; the result is true when no row matches them
	 * all, which makes insertOrUpdateSevenPallet insert.
	 */
	public static boolean isInsert(Context context, String pallet,String qty,String productNo,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BILL_TABLE,null,"sBillNo=? and nQty=? and sProductNo=? and sTypeCode=?",new String[]{pallet,qty,productNo,typeCode},null,null,null);
		String palletNo="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				palletNo=cursor.getString(cursor.getColumnIndex("sBillNo"));
			}
			cursor.close();
		}
		if (palletNo.isEmpty()){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns every product line of one bill and type code; the type code and bLastShow are not
	 * copied into the entities.
	 */
	public static List<FunctionSevenPalletDetaiEntity> queryPalletDetail(Context context,String pallet,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BILL_TABLE,null,"sBillNo=? and sTypeCode=?",new String[]{pallet,typeCode},null,null,null);
		List<FunctionSevenPalletDetaiEntity> palletDetaiEntityList=new ArrayList<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenPalletDetaiEntity palletDetaiEntity=new FunctionSevenPalletDetaiEntity();
				palletDetaiEntity.NPLANQTY= cursor.getString(cursor.getColumnIndex("nQty"));
				palletDetaiEntity.SBILLNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
				palletDetaiEntity.SPRODUCTNO=cursor.getString(cursor.getColumnIndex("sProductNo"));
                palletDetaiEntity.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff1"));
                palletDetaiEntity.SDIFF2=cursor.getString(cursor.getColumnIndex("sDiff2"));
				palletDetaiEntityList.add(palletDetaiEntity);
			}
		}
		return palletDetaiEntityList;
	}

	/**
	 * With bLastShow "1" this loads the bill chosen by updatePalletSelectStatus; with "0" it loads
	 * every bill that is not selected.
	 */
	public static List<FunctionSevenPalletDetaiEntity> queryPalletDetailAsLoad(Context context,String bLastShow,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BILL_TABLE,null,"bLastShow=? and sTypeCode=?",new String[]{bLastShow,typeCode},null,null,null);
		List<FunctionSevenPalletDetaiEntity> palletDetaiEntityList=new ArrayList<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenPalletDetaiEntity palletDetaiEntity=new FunctionSevenPalletDetaiEntity();
				palletDetaiEntity.NPLANQTY= cursor.getString(cursor.getColumnIndex("nQty"));
				palletDetaiEntity.SBILLNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
				palletDetaiEntity.SPRODUCTNO=cursor.getString(cursor.getColumnIndex("sProductNo"));
                palletDetaiEntity.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff1"));
                palletDetaiEntity.SDIFF2=cursor.getString(cursor.getColumnIndex("sDiff2"));
				palletDetaiEntityList.add(palletDetaiEntity);
			}
		}
		return palletDetaiEntityList;
	}

	/**
	 * Lists every board, for all users and type codes, with its bLastShow text.
	 */
	public static List<FunctionSevenBoardEntity> queryAllBoard(Context context){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_PALLET_TABLE,null,null,null,null,null,null);
		List<FunctionSevenBoardEntity> boardEntityList=new ArrayList<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenBoardEntity boardEntity=new FunctionSevenBoardEntity();
				boardEntity.SPALLETNO=cursor.getString(cursor.getColumnIndex("sPalletNo"));
				boardEntity.BLASTSHOW=cursor.getString(cursor.getColumnIndex("bLastShow"));
				boardEntityList.add(boardEntity);
			}
		}
		return boardEntityList;
	}

	/**
	 * The entity's SBOARD goes into the sPalletNo column and its SPALLETNO into sBillNo;
	 * queryFunctionSevenBarcode maps them back the same way, so both sides must change together.
	 */
	public static long insertSevenBarcode(Context context,FunctionSevenBarcodeEntity barcodeEntity) {
		ContentValues values=new ContentValues();
		values.put("sUserNo",OtherUtil.getUserNo(context));
		values.put("sTypeCode", barcodeEntity.STYPECODE);
		values.put("sBarcode", barcodeEntity.SBARCODE);
		values.put("sProductNo", barcodeEntity.SPRODUCTNO);
		values.put("nQty", barcodeEntity.NQTY);
		values.put("sPalletNo", barcodeEntity.SBOARD);
		values.put("sBillNo", barcodeEntity.SPALLETNO);
		values.put("checked", barcodeEntity.bChecked);
		values.put("iStatus", barcodeEntity.STATUS);
		values.put("sDiff1", barcodeEntity.SDIFF1);
		values.put("sDiff2", barcodeEntity.SDIFF2);
		values.put("tScanTime", barcodeEntity.tScanTime);
		return OtherUtil.getDb(context).insert(FUNCTION_SEVEN_BARCODE_TABLE,null,values);
	}

	/**
	 * Updates quantity and differences on every row with this barcode, whatever its bill, product
	 * or type code.
	 */
	public static void updataSevenBarcodeQtyDiff1Diff2(Context context,FunctionSevenBarcodeEntity barcode){
		ContentValues values=new ContentValues();
		values.put("nQty", barcode.NQTY);
		values.put("sDiff1", barcode.SDIFF1);
		values.put("sDiff2", barcode.SDIFF2);
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_BARCODE_TABLE,values,"sBarcode=?",new String[]{barcode.SBARCODE});
	}

	/**
	 * Sets the status and stamps the row with the current time from TimeUtil, again matching on
	 * barcode alone.
	 */
	public static void updateSevenBarcodeStatus(Context context,String barcode,String status){
		ContentValues values=new ContentValues();
		values.put("iStatus",status);
		values.put("tScanTime", TimeUtil.getCurrentTime());
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_BARCODE_TABLE,values,"sBarcode=?",new String[]{barcode});
	}

	/**
	 * Reads the lx barcodes stored for a bill and type code from the pallet barcode table.
	 */
	public static List<FunctionSevenPalletBarcodeEntity> queryPalletDetailAsPallet(Context context,String pallet,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_PALLET_BARCODE_TABLE,null,"sBillNo=? and sTypeCode=?",new String[]{pallet,typeCode},null,null,null);
		List<FunctionSevenPalletBarcodeEntity> palletDetaiEntityList=new ArrayList<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenPalletBarcodeEntity palletDetaiEntity=new FunctionSevenPalletBarcodeEntity();
				palletDetaiEntity.SBARCODE= cursor.getString(cursor.getColumnIndex("sBarcode"));
				palletDetaiEntity.NQTY=cursor.getString(cursor.getColumnIndex("nQty"));
                palletDetaiEntity.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff1"));
                palletDetaiEntity.SDIFF2=cursor.getString(cursor.getColumnIndex("sDiff2"));
                palletDetaiEntity.SBILLNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
                palletDetaiEntity.SPRODUCTNO=cursor.getString(cursor.getColumnIndex("sProductNo"));
				palletDetaiEntityList.add(palletDetaiEntity);
			}
		}
		return palletDetaiEntityList;
	}

	/**
	 * The difference columns are stored as "" whatever the entity holds.
	 */
	public static long insertFunctionSevenPalletBarcode(Context context,FunctionSevenPalletBarcodeEntity barcode){
		ContentValues values=new ContentValues();
		values.put("sBarcode", barcode.SBARCODE);
		values.put("sProductNo",barcode.SPRODUCTNO);
		values.put("nQty",barcode.NQTY);
		values.put("sBillNo",barcode.SBILLNO);
		values.put("sDiff1","");
		values.put("sDiff2","");
		values.put("sTypeCode", barcode.sTypeCode);
		return OtherUtil.getDb(context).insert(FUNCTION_SEVEN_PALLET_BARCODE_TABLE,null,values);
	}

	/**
	 * Deletes every scanned barcode row with this barcode, across bills and type codes.
	 */
	public static void deleteFunctionSevenBarcode(Context context, String barcode){
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BARCODE_TABLE,"sBarcode=?",new String[]{barcode});
	}

	/**
	 * Filters by bill and product only, not by user or type code; the column mapping mirrors
	 * insertSevenBarcode.
	 */
	public static List<FunctionSevenBarcodeEntity> queryFunctionSevenBarcode(Context context,String pallet,String productNo){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_BARCODE_TABLE,null,"sBillNo=? and sProductNo=?",new String[]{pallet,productNo},null,null,null);
		List<FunctionSevenBarcodeEntity> barcodeEntityList=new ArrayList<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenBarcodeEntity barcodeEntity=new FunctionSevenBarcodeEntity();
				barcodeEntity.NQTY=cursor.getString(cursor.getColumnIndex("nQty"));
				barcodeEntity.SBARCODE=cursor.getString(cursor.getColumnIndex("sBarcode"));
				barcodeEntity.bChecked=cursor.getString(cursor.getColumnIndex("checked"));
				barcodeEntity.SBOARD=cursor.getString(cursor.getColumnIndex("sPalletNo"));
				barcodeEntity.STYPECODE=cursor.getString(cursor.getColumnIndex("sTypeCode"));
				barcodeEntity.SPRODUCTNO=cursor.getString(cursor.getColumnIndex("sProductNo"));
				barcodeEntity.SPALLETNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
                barcodeEntity.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff1"));
                barcodeEntity.SDIFF2=cursor.getString(cursor.getColumnIndex("sDiff2"));
                barcodeEntity.STATUS=cursor.getString(cursor.getColumnIndex("iStatus"));
                barcodeEntity.tScanTime=cursor.getString(cursor.getColumnIndex("tScanTime"));
				barcodeEntityList.add(barcodeEntity);
			}
			cursor.close();
		}
		return barcodeEntityList;
	}

	/**
	 * Returns the board marked with bLastShow "1" by updateBoard or insertSevenBoard, or "" when
	 * none is marked.
	 */
	public static String getFunctionSevenNowBoardAsLoad(Context context){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_PALLET_TABLE,null,"bLastShow=?",new String[]{"1"},null,null,null);
		String board="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				board=cursor.getString(cursor.getColumnIndex("sPalletNo"));
			}
			cursor.close();
		}
		return board;
	}
	
	/**
	 * Deletes the board by number across every type code; barcodes that reference it in the
	 * barcode table are not touched.
	 */
	public static void deleteFunctionSevenBoard(Context context, String pallet){
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_PALLET_TABLE,"sPalletNo=?",new String[]{pallet});
	}

	/**
	 * With no ORDER BY, returns the board number of whichever row the query gives last, or "" when
	 * the table is empty.
	 */
	public static String getRadomBoard(Context context){
		Cursor cursor=OtherUtil.getDb(context).query(FUNCTION_SEVEN_PALLET_TABLE,null,null,null,null,null,null);
		String palletNo="";
		if (cursor!=null){
			while (cursor.moveToNext()){
				palletNo=cursor.getString(cursor.getColumnIndex("sPalletNo"));
			}
		}
		return palletNo;
	}

	/**
	 * Each bill row becomes an entity marked as downloaded, with BCHECK taken from bLastShow.
	 */
	public static List<FunctionSevenPalletEntity> getFunctionSevenPalletList(Context context,String typeCode){
		Cursor cursor=OtherUtil.getDb(context).rawQuery("select * from "+FUNCTION_SEVEN_BILL_TABLE+" where sTypeCode=?",new String[]{typeCode});
		List<FunctionSevenPalletEntity> palletList=new ArrayList<>();
		Map<String,FunctionSevenPalletEntity> palletEntityMap=new HashMap<>();
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenPalletEntity pallet=new FunctionSevenPalletEntity();
				pallet.SBILLNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
				pallet.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff0"));
				pallet.BCHECK=cursor.getString(cursor.getColumnIndex("bLastShow"));
				pallet.isDownload=true;
				// The map is keyed by bill number, so several product rows of one bill collapse
				// into a single entry holding the last row read. Example: rows B1/prodA and
				// B1/prodB give one B1 entity.
				palletEntityMap.put(pallet.SBILLNO,pallet);
			}
			cursor.close();
		}
		Set<Map.Entry<String, FunctionSevenPalletEntity>> entrySet=palletEntityMap.entrySet();
		// The list follows HashMap iteration order, not the query's row order.
		for (Map.Entry<String, FunctionSevenPalletEntity> entry:entrySet){
			palletList.add(entry.getValue());
		}
		return palletList;
	}

	/**
	 * Adds one row to the temporary lx table that updateFunctionSevenBarcode compares against; no
	 * user or type code is stored.
	 */
	public static void insertFunctionSevenLxBarcode(Context context,FunctionSevenPalletBarcodeEntity palletBarcodeEntity){
		ContentValues values=new ContentValues();
		values.put("sBarcode",palletBarcodeEntity.SBARCODE);
		values.put("sBillNo",palletBarcodeEntity.SBILLNO);
		values.put("sProductNo",palletBarcodeEntity.SPRODUCTNO);
		values.put("nQty",palletBarcodeEntity.NQTY);
		values.put("sDiff1",palletBarcodeEntity.SDIFF1);
		values.put("sDiff2",palletBarcodeEntity.SDIFF2);
		OtherUtil.getDb(context).insert(FUNCTION_SEVEN_BARCODE_LX_TABLE,null,values);
	}

	/**
	 * Empties the whole lx table, with no filter.
	 */
	public static void deleteSevenLxBarcode(Context context){
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BARCODE_LX_TABLE,null,null);
	}

	/**
	 * Reconciles scanned barcodes with the lx table, which must already hold the fresh rows.
	 * Example: the barcode table holds A and B for bill P and the lx table holds B and C: A gets
	 * iStatus -1, B is left as it is, and C is inserted.
	 */
	public static void updateFunctionSevenBarcode(Context context,String palletNo,String boardNo,String typeCode){
		// A barcode of this bill is marked -1 when no lx row shares its barcode, product and bill
		// number.
		String sql="update "+ FUNCTION_SEVEN_BARCODE_TABLE+" set iStatus='-1' where sBillNo=? and sBarcode in ( select a.sBarcode from "+FUNCTION_SEVEN_BARCODE_TABLE+" a where not exists ( select 1 from "+FUNCTION_SEVEN_BARCODE_LX_TABLE+" b where a.sBarcode=b.sBarcode and a.sProductNo=b.sProductNo and a.sBillNo=b.sBillNo limit 1))";
		OtherUtil.getDb(context).execSQL(sql,new Object[]{String.valueOf(palletNo)});
		// Picks lx rows of any bill that have no barcode row with the same barcode, product and
		// bill number.
		Cursor cursor=OtherUtil.getDb(context).rawQuery("select * from "+FUNCTION_SEVEN_BARCODE_LX_TABLE+" b where not exists ( select * from "+FUNCTION_SEVEN_BARCODE_TABLE+" a where a.sBarcode=b.sBarcode and a.sProductNo=b.sProductNo and a.sBillNo=b.sBillNo)",null);
		if (cursor!=null){
			while (cursor.moveToNext()){
				FunctionSevenBarcodeEntity barcodeEntity=new FunctionSevenBarcodeEntity();
				barcodeEntity.SBARCODE=cursor.getString(cursor.getColumnIndex("sBarcode"));
				barcodeEntity.SPALLETNO=cursor.getString(cursor.getColumnIndex("sBillNo"));
				barcodeEntity.SPRODUCTNO=cursor.getString(cursor.getColumnIndex("sProductNo"));
				barcodeEntity.NQTY=cursor.getString(cursor.getColumnIndex("nQty"));
				barcodeEntity.SDIFF1=cursor.getString(cursor.getColumnIndex("sDiff1"));
				barcodeEntity.SDIFF2=cursor.getString(cursor.getColumnIndex("sDiff2"));
				// New rows start unchecked with status "1" on the given board and type code; their
				// scan time stays empty because tScanTime is not set.
				barcodeEntity.bChecked="0";
				barcodeEntity.STATUS="1";
				barcodeEntity.SBOARD=boardNo;
				barcodeEntity.STYPECODE=typeCode;
				insertSevenBarcode(context,barcodeEntity);
			}
			cursor.close();
		}
	}

	/**
	 * Clears bLastShow for every bill of the type code, then sets "1" on every product row of the
	 * chosen bill, which queryPalletDetailAsLoad then loads.
	 */
	public static void updatePalletSelectStatus(Context context,String palletNo,String typeCode){
		ContentValues values=new ContentValues();
		values.put("bLastShow","0");
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_BILL_TABLE,values,"sTypeCode=?",new String[]{typeCode});
		ContentValues values1=new ContentValues();
		values1.put("bLastShow","1");
		OtherUtil.getDb(context).update(FUNCTION_SEVEN_BILL_TABLE,values1,"sBillNo=? and sTypeCode=?",new String[]{palletNo,typeCode});
	}

	/**
	 * Records one procedure parameter for a server address and mode, skipping exact duplicates so
	 * queryProcedureParam lists each value once.
	 */
	public static void insertProcedureParam(Context context, ProcedureParam procedureParam, String ip, int mode){
		if(!isExists(context,procedureParam,ip,mode)){
			ContentValues values = new ContentValues();
			values.put("sIp",ip);
			values.put("iMode",mode);
			values.put("sProcedureName",procedureParam.SOBJNAME);
			values.put("sProcedureParam",procedureParam.NAME);
			OtherUtil.getDb(context).insert(PROCEDURE_PARAM_TABLE,null,values);
		}
	}

	private static boolean isExists(Context context, ProcedureParam procedureParam, String ip, int mode){
		// The mode is bound as text and all four columns must match for the row to count as
		// existing.
		Cursor cursor=OtherUtil.getDb(context).query(PROCEDURE_PARAM_TABLE,null,"sIp=? and iMode=? and sProcedureName=? and sProcedureParam=?",new String[]{ip,mode+"",procedureParam.SOBJNAME,procedureParam.NAME},null,null,null);
		boolean isExists = false;
		if (cursor!=null && cursor.moveToNext()){
			isExists=true;
		}
		cursor.close();
		return isExists;
	}

	/**
	 * Returns the stored parameter values for one procedure, server address and mode in query
	 * order, or an empty list.
	 */
	public static List<String> queryProcedureParam(Context context,String name, String ip, int mode){
		List<String> params=new ArrayList<>();
		Cursor cursor=OtherUtil.getDb(context).query(PROCEDURE_PARAM_TABLE,null,"sIp=? and iMode=? and sProcedureName=?",new String[]{ip,mode+"",name},null,null,null);
		if (cursor!=null){
			while (cursor.moveToNext()){
				params.add(cursor.getString(cursor.getColumnIndex("sProcedureParam")));
			}
		}
		cursor.close();
		return params;
	}

    /**
     * Barcode, board, bill and pallet barcode rows are removed by type code, while the lx table is
     * emptied for every type code.
     */
    public static void clearModeSevenAllData(Context context,String typeCode){
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BARCODE_TABLE,"sTypeCode=?",new String[]{typeCode});
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_PALLET_TABLE,"sTypeCode=?",new String[]{typeCode});
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BILL_TABLE,"sTypeCode=?",new String[]{typeCode});
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_BARCODE_LX_TABLE,null,null);
		OtherUtil.getDb(context).delete(FUNCTION_SEVEN_PALLET_BARCODE_TABLE,"sTypeCode=?",new String[]{typeCode});
    }

    /**
     * 获取当前托盘的备注信息
     * @param palletNo
     * @param TypeCode
     * @param context
     * @return
     */
	public static Map<String,String> getPalletRemarks(String palletNo,String TypeCode,Context context){
		// Returns keys sRemark1 to sRemark5; with several matching rows the last one wins, and
		// with none the map is empty. Rows of every user are considered.
		Map<String, String> palletRemarks = new HashMap<>();
		String sql = "select * from "+APP_LOCAL_PALLET_LIST_TABLE+" where sTypeCode=? and sPalletsNo=?";
		Cursor cursor = OtherUtil.getDb(context).rawQuery(sql,new String[]{String.valueOf(TypeCode),String.valueOf(palletNo)});
		if (cursor == null) return palletRemarks;
		while (cursor.moveToNext()) {
			palletRemarks.put("sRemark1",cursor.getString(cursor.getColumnIndex("sRemark1")));
			palletRemarks.put("sRemark2",cursor.getString(cursor.getColumnIndex("sRemark2")));
			palletRemarks.put("sRemark3",cursor.getString(cursor.getColumnIndex("sRemark3")));
			palletRemarks.put("sRemark4",cursor.getString(cursor.getColumnIndex("sRemark4")));
			palletRemarks.put("sRemark5",cursor.getString(cursor.getColumnIndex("sRemark5")));
		}
		cursor.close();
		return palletRemarks;
	}

	/**
	 * 获取所有托盘的备注信息
	 * @param TypeCode
	 * @param context
	 * @return
	 */
	public static String getAllPalletRemarks(String TypeCode,Context context){
		// Builds "pallet@r1@r2@r3@r4@r5" for each row and joins rows with "|". Example: P1 with
		// remarks a to e and P2 without remarks gives "P1@a@b@c@d@e|P2@null@null@null@null@null",
		// because string concatenation turns NULL into "null".
		String palletRemarks = "";
		String sql = "select * from "+APP_LOCAL_PALLET_LIST_TABLE+" where sTypeCode=?";
		Cursor cursor = OtherUtil.getDb(context).rawQuery(sql,new String[]{String.valueOf(TypeCode)});
		if (cursor == null) return palletRemarks;
		while (cursor.moveToNext()) {
			// The separator is added only before the second and later rows, so no "|" leads or
			// trails the result.
			if (!palletRemarks.isEmpty()) palletRemarks += "|";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sPalletsNo"))+"@";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sRemark1"))+"@";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sRemark2"))+"@";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sRemark3"))+"@";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sRemark4"))+"@";
			palletRemarks += cursor.getString(cursor.getColumnIndex("sRemark5"));
		}
		cursor.close();
		return palletRemarks;
	}

	/**
	 * 保存托盘备注信息至本地数据库
	 * @param palletNo
	 * @param TypeCode
	 * @param context
	 * @param remarks
	 */
	public static void savePalletRemarks(String palletNo,String TypeCode,Context context,Map<String, String> remarks)throws Exception{
		// A null map changes nothing; a missing key is stored as the text "null" because
		// String.valueOf(null) is bound.
		if (remarks == null) return;
		String sql = "update "+APP_LOCAL_PALLET_LIST_TABLE+" set sRemark1=?,sRemark2=?,sRemark3=?,sRemark4=?,sRemark5=?";
		sql += " where sPalletsNo=? and sTypeCode=?";
		// Updates every pallet list row with this pallet and type code, whatever the user.
		OtherUtil.getDb(context).execSQL(sql,new Object[]{String.valueOf(remarks.get("sRemark1")),String.valueOf(remarks.get("sRemark2")),
				String.valueOf(remarks.get("sRemark3")),String.valueOf(remarks.get("sRemark4")),String.valueOf(remarks.get("sRemark5")),
				String.valueOf(palletNo),String.valueOf(TypeCode)});
	}

	/**
	 * 清除当前托盘数据
	 * @param palletNo
	 * @param TypeCode
	 * @param context
	 * @param mode
	 */
	public static void clearNowPalletData(String palletNo,String TypeCode,Context context,int mode)throws Exception{
		// Modes 1, 2 and 3, whose screens clear a pallet, delete; other modes leave the table
		// unchanged. Rows of every user with this pallet and type code are removed.
		if (mode >= 1 && mode <= 3) {
			String sql = "delete from "+APP_LOCAL_SCAN_DATA_TABLE;
			sql += " where sPalletsNo=? and sTypeCode=?";
			// String.valueOf turns a null pallet or type code into the text "null", which then
			// matches only rows holding that text.
			OtherUtil.getDb(context).execSQL(sql,new Object[]{String.valueOf(palletNo),String.valueOf(TypeCode)});
		}
	}
}
