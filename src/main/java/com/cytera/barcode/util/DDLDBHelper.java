/*
 * Creates and resets the app's local SQLite schema through SQLiteOpenHelper. onCreate builds
 * thirteen tables: five directly and the rest through three helper methods. onUpgrade drops all of
 * them, rebuilds them with onCreate, then blanks every entry in the HSBARCODE SharedPreferences
 * file except the keys derviceNo and ip. Every version increase therefore loses all local scan,
 * download and pallet data. The CREATE statements carry no IF NOT EXISTS, so the drop list and the
 * create methods must name the same tables.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * SQLite 数据库初始化数据库表
 */
public class DDLDBHelper extends SQLiteOpenHelper {

    /**
     * Kept only so resetSQLite can open the HSBARCODE preferences.
     */
    private Context context;

    /**
     * name, factory and version go straight to SQLiteOpenHelper. A version higher than the stored
     * one triggers onUpgrade and therefore a full reset.
     */
    public DDLDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created, inside a
     * transaction. A failing statement therefore leaves no partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths or the (18,4) on real, so the declared sizes
        // here and below limit nothing. Only not null and the one autoincrement primary key, in
        // appLocalScanData, are checked.
        db.execSQL("CREATE TABLE appLocalMenu(userNo varchar(20) not null," +
                "sTypeCode varchar(20)  not null,sTypeName varchar(20) not null,iImageIndex integer not null," +
                "bShowBarcodeWarning integer not null,bCheckBarcode integer not null," +
                "bQueryQtyByBarcode integer not null,bCountBarcodeMode integer not null," +
                "bCompareCheckMode integer ,sRemark varchar(50)," +
                "sPalletCaption varchar(20)," +
                "bNeedOperatorBeforeUpload integer," +
                "sBarcodeValidLength varchar(50)," +
                "bShowClearDialogAfterUploadOK integer," +
                "imode varchar(20)," +
                "bScanBarcodeUseCamera varchar(20)," +
                "sFolderName varchar(20) ) ;");

        // 条码扫描数据表
        db.execSQL("CREATE TABLE appLocalScanData(id integer primary key autoincrement," +
                "userNo varchar(20) not null," +
                "iSourceTypeId integer not null," +
                "iSourceId integer not null," +
                "iSourceBillId integer not null," +
                "sSourceBillNo varchar(20) not null," +
                "sTypeCode varchar(20)  not null," +
                "sBarcode varchar(20) not null," +
                "nQty real(18,4) not null," +
                "nDiff1 varchar(40) not null," +
                "nDiff2 varchar(40) not null," +
                "sPalletsNo varchar(20) not null," +
                "sMsg varchar(500)," +
                "tScanTime varchar(20) not null " +
                ");");

        // 单据明细数据表
        db.execSQL("CREATE TABLE appLocalDownData(userNo varchar(20) not null," +
                "iSourceTypeId integer not null," +
                "iSourceId integer not null," +
                "iSourceBillId integer not null," +
                "sSourceBillNo varchar(20) not null," +
                "sTypeCode varchar(20) not null," +
                "sBillNo varchar(20) not null," +
                "sBarcode varchar(20) not null," +
                "sPalletsNo varchar(20) not null," +
                "nQty real(18,4) not null," +
                "bChecked integer not null," +
                "iCheckedCount integer not null" +
                ");");

        // 板架号数据表
        db.execSQL("CREATE TABLE appLocalPalletList(userNo varchar(20) not null," +
                "sTypeCode varchar(20)  not null," +
                "sPalletsNo varchar(20) not null," +
                "tStartDate varchar(50) not null," +
                "tLastScanTime varchar(50) not null," +
                "sCanScanBarcodeQty varchar(50) ," +
                "sRemark1 varchar(500)," +
                "sRemark2 varchar(500)," +
                "sRemark3 varchar(500)," +
                "sRemark4 varchar(500)," +
                "sRemark5 varchar(500) " +
                ");");
        // 当前存储的板的数量
        db.execSQL("CREATE TABLE currentPalletNo(userNo varchar(20) not null," +
                "palletNo varchar(100)," +
                "typeCode varchar(20) not null," +
                "sCanScanBarcodeQty varchar(50) " +
                ");");

        // 创建第四个模块的本地数据库
        createFunctionFour(db);
        // 创建第七个模块的本地数据库
        createFunctionSeven(db);

        // 创建扩展的本地数据库表
        createProcedureParamTable(db);

    }

    /**
     * Ignores oldVersion and newVersion: any upgrade wipes and recreates everything. onDowngrade
     * is not overridden, so a lower version hits SQLiteOpenHelper's default, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        resetSQLite(db);
    }

    /**
     * 重置SQLite数据库
     *
     * @param db 数据库
     */
    private void resetSQLite(SQLiteDatabase db) {
        // 数据表清空
        db.execSQL("DROP TABLE IF EXISTS appLocalMenu");
        // Each drop must match a CREATE in onCreate or its helpers, otherwise the rebuild fails
        // with "table already exists". IF EXISTS lets the drops pass for tables an older schema
        // never had.
        db.execSQL("DROP TABLE IF EXISTS appLocalScanData");
        db.execSQL("DROP TABLE IF EXISTS appLocalPalletList");
        db.execSQL("DROP TABLE IF EXISTS appLocalDownData");
        db.execSQL("DROP TABLE IF EXISTS currentPalletNo");
        db.execSQL("DROP TABLE IF EXISTS functionFourTable");
        db.execSQL("DROP TABLE IF EXISTS functionSevenPalletTable");
        db.execSQL("DROP TABLE IF EXISTS functionSevenBoardTable");
        db.execSQL("DROP TABLE IF EXISTS functionSevenBarcodeTable");
        db.execSQL("DROP TABLE IF EXISTS functionSevenPalletBarcodeTable");
        db.execSQL("DROP TABLE IF EXISTS procedureParamTable");
        db.execSQL("DROP TABLE IF EXISTS functionSevenBarcodeLxTable");
        db.execSQL("DROP TABLE IF EXISTS captionNameTable");
        // 数据表建立
        onCreate(db);

        // SharedPreferences清空（保留设备号和服务器地址）
        SharedPreferences sp = context.getSharedPreferences("HSBARCODE", Context.MODE_PRIVATE);
        // Runs after the tables are rebuilt. The two keys tested below are skipped, and every
        // other key is passed to DMLDBHelper.saveData with an empty value.
        Map<String, ?> all = sp.getAll();
        Iterator<?> it = all.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // The test is exact and case-sensitive, so the kept key names must match what the rest
            // of the app stores, spelling included.
            if (!key.equals("derviceNo") && !key.equals("ip"))
                DMLDBHelper.saveData("", key, context);
        }
    }

    /**
     * 创建第四个模块的数据库支持
     * <p>
     * userNo varchar(20) 账号
     * typeCode 类型代码
     * barcode 条码
     * qty 数量
     * palletNo 所在板架号
     * diff1 备注一
     * diff2 备注二
     * diff3 备注三
     * diff4 备注四
     * scanTime 扫码时间
     *
     * @param sqLiteDatabase 数据库
     */
    private void createFunctionFour(SQLiteDatabase sqLiteDatabase) {
        // bchecked is not null with no default, so every insert must supply it. qty is real, so
        // quantities come back as floating point.
        sqLiteDatabase.execSQL("CREATE TABLE functionFourTable(" +
                "userNo varchar(20) not null," +
                "typeCode varchar(20)  not null," +
                "barcode varchar(100) not null," +
                "qty real not null," +
                "palletNo varchar(20) not null," +
                "diff1 varchar(50)," +
                "diff2 varchar(50)," +
                "diff3 varchar(50)," +
                "diff4 varchar(50)," +
                "scanTime varchar(50)," +
                "bOtherBarcode varchar(50) default false," +
                "bchecked varchar(50) not null" +
                ");");
    }

    /**
     * 创建第七个模块的数据库支持
     *
     * @param sqLiteDatabase 数据库
     */
    private void createFunctionSeven(SQLiteDatabase sqLiteDatabase) {
        // bLastShow is varchar and not null, so inserts must supply it and it is stored with text
        // affinity, like the other flag columns in this module.
        sqLiteDatabase.execSQL("create table functionSevenPalletTable" +
                "(sBillNo varchar(20) not null," +
                "sUserNo varchar(20) not null," +
                "sProductNo varchar(20) not null," +
                "sDiff0 varchar(50)," +
                "sDiff1 varchar(50)," +
                "bLastShow varchar(20) not null," +
                "sDiff2 varchar(50)," +
                "sTypeCode varchar(50)," +
                "nQty real not null" +
                ");");
        // dScanTime and tScanTime are both nullable text. iStatus and checked are required on
        // every insert.
        sqLiteDatabase.execSQL("create table functionSevenBarcodeTable" +
                "(sUserNo varchar(20) not null," +
                "sTypeCode varchar(20) not null," +
                "sBarcode varchar(20) not null," +
                "sProductNo varchar(20) not null," +
                "sPalletNo varchar(20) not null," +
                "nQty real not null," +
                "sBillNo varchar(20) not null," +
                "sDiff1 varchar(50)," +
                "sDiff2 varchar(50)," +
                "dScanTime varchar(50)," +
                "iStatus varchar(10) not null," +
                "checked varchar(50) not null," +
                "tScanTime varchar(100)" +
                ");");
        // None of the module tables has a primary key or unique constraint, so inserting the same
        // values twice keeps two rows.
        sqLiteDatabase.execSQL("create table functionSevenBoardTable" +
                "(sUserNo varchar(20) not null," +
                "sTypeCode varchar(20)  not null," +
                "sPalletNo varchar(20) not null," +
                "bLastShow varchar(50) not null" +
                ");");

        // Unlike functionSevenBarcodeTable, this table and the next carry no user column, so their
        // rows are not tied to an account.
        sqLiteDatabase.execSQL("create table functionSevenPalletBarcodeTable" +
                "(sBarcode varchar(20) not null," +
                "sProductNo varchar(20) not null," +
                "nQty real not null," +
                "sBillNo varchar(20) not null," +
                "sDiff1 varchar(50)," +
                "sTypeCode varchar(50)," +
                "sDiff2 varchar(50)" +
                ");");
        sqLiteDatabase.execSQL("create table functionSevenBarcodeLxTable" +
                "(sBarcode varchar(20) not null," +
                "sBillNo varchar(20) not null," +
                "sProductNo varchar(20) not null," +
                "nQty real not null," +
                "sDiff1 varchar(50)," +
                "sDiff2 varchar(50)" +
                ");");

    }


    /**
     * 拓展本地的模块数据库表
     *
     * @param sqLiteDatabase 数据库
     */
    private void createProcedureParamTable(SQLiteDatabase sqLiteDatabase) {
        // Both tables have sIp as a required column with no unique constraint. A caller wanting
        // one row per value must delete before inserting.
        sqLiteDatabase.execSQL("create table captionNameTable(" +
                " sIp varchar(50) not null," +
                " sCaptionCode varchar(50) not null," +
                " sCaptionName varchar(50) not null," +
                " sTypeCode varchar(50) not null" +
                " )");

        // iMode is declared int and gets integer affinity. The procedure name and parameter are
        // text, limited only by not null.
        sqLiteDatabase.execSQL("create table procedureParamTable(" +
                " sIp varchar(50) not null," +
                " iMode int not null," +
                " sProcedureName varchar(100) not null," +
                " sProcedureParam varchar(50) not null" +
                " )");
    }
}
