/*
 * Collects the string keys under which the app stores and reads back its settings and state; the
 * class holds only constants. WebServices reads WS_TYPE to choose how it reaches the server, and
 * WebUtils uses SHARED_CURRENT_PALLET_NO as a database table name for the current pallet of each
 * user and type code. Saved values live under the exact key text, so changing a string orphans
 * whatever was stored under the old text, even where the constant name stays the same.
 */
package com.cytera.barcode.util;

/**
 * 保存sp的所有key
 */
public final class SpKey {

    /**
     * 保存sharedPreferences的key
     */
    public static final String SHARED_PARAM = "HSBARCODE";

    /**
     * Besides serving as a key, WebUtils passes this text to DMLDBHelper as a table name with
     * userNo, typeCode and palletNo columns, holding the current pallet number per user and type
     * code.
     */
    public static final String SHARED_CURRENT_PALLET_NO = "currentPalletNo";

    /**
     * The stored text is "derviceNo", which is a separate key from DEVICE_NO's "deviceNo", so the
     * two never share a value.
     */
    public static final String SHARED_DERVICE_NO = "derviceNo";

    public static final String SHARED_IP_KEY = "ip";

    /**
     * 选择的设备no
     */
    public static final String DEVICE_NO = "deviceNo";

    /**
     * 选择的公司ID
     */
    public static final String COMPANY_ID = "company_id";

    /**
     * 选择的公司名称
     */
    public static final String COMPANY_NAME = "company_name";

    /**
     * 前缀类型
     */
    public static final String SCAN_TYPE_PREFIX = "scan_type_prefix";

    public static final String UPDATE_DOWN_APK_ID = "update_down_apk_id";

    public static final String IS_LOGIN_OUT = "is_login_out";

    /**
     * 当前用户名和用户编号
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_NO = "user_no";

    public static final String RFID_SHOW_MODE = "RFIDShowMode";
    public static final String SINGLE_RFID_FREQUENCY_PREFIX = "single_rfid_frequency_prefix";

    public static final String MODE_ONE_DEFAULT_SDIFF1 = "modeOneDefaultSDiff1";

    public static final String MODE_ONE_DEFAULT_SDIFF2 = "modeOneDefaultSDiff2";

    public static final String ADD_MODEONE_SIDFF = "add_modeone_sdiff";

    /**
     * 是否显示确定上传数据框
     */
    public static final String SHOW_SURE_UPLOAD_DATA = "showSureUploadData";

    /**
     * 拆分数量
     */
    public static final String DIFF1_DIALOG_MODEL1_COUNT = "diff1DialogModel1Count";
    /**
     * Read together with DIFF1_DIALOG_MODEL1_COUNT above; the two are separate keys, one per
     * stored value.
     */
    public static final String DIFF1_DIALOG_MODEL1_SPLIT = "diff1DialogModel1Split";

    public static final String BARCODE_QTY_SPLIT = "barcodeQtySplit";

    /**
     * 是否将条码上传到web
     */
    public static final String IS_SCAN_BARCODE_TO_WEB = "is_scan_barcode_to_web";

    /**
     * 当前设备是否是隐藏键盘的设备
     */
    public static final String B_HIDE_INPUT = "bHideInput";

    /**
     * 扫描条码前自动弹窗
     */
    public static final String BEFORE_SCAN_BARCODE_AUTO_ALERT_DIALOT = "beforeScanBarcodeAutoAlertDialog";

    /**
     * 将checkBox的状态和功能名称保存
     */
    public static final String MODE_ONE_ONLINE_SCAN_BARCODE = "modeOneOnlineScanBarcode";
    public static final String MODE_ONE_CLICK_SHOW_MSG = "modeOneClickShowMsg";
    public static final String MODE_FOUR_ADD_OTHER_BARCODE = "modeFourAddOtherBarcode";
    public static final String MODE_FOUR_NOT_COMPLETE_CAN_UPLOAD = "modeFourNotCompleteScanCanUpload";
    public static final String MODE_FOUR_BE_COUNT_OTHER_BARCODE = "modeFourBeCountOtherBarcode";
    public static final String MODE_SEVEN_AFTER_UPLOAD_DATA_AUTO_CLEAR = "modeSevenAfterUploadDataAutoClear";
    /**
     * The stored text ends in "ToWen" while the constant name ends in "TO_WEB"; saved values are
     * found only under that exact stored spelling.
     */
    public static final String MODE_SEVEN_SCAN_BARCODE_TO_WEB = "modeSevenScanBarcodeToWen";
    public static final String MODE_SEVEN_SCAN_BARCODE_OVER_TOP = "modeSevenScanBarcodeOverTop";
    public static final String TABLE_MODE = "tableMode";
    public static final String MODE_ONE_TO_THREE_DECIMAL_QTY = "modeOneToThreeDecimalQty";

    /**
     * 是否读完模式四的条码，之后再继续读其他条码
     */
    public static final String IS_AGAIN_AFTER_UPDATE_BARCODE = "is_again_after_update_barcode";

    /**
     * 是否取消读取外箱数，外箱数自加一
     */
    public static final String IS_CANCEL_SCAN_BOMB_BOX = "is_scan_bomb_box";

    /**
     * 当前IIS的类别
     */
    public static final String WS_TYPE = "wsType";

    /**
     * 当前选择的语言
     */
    public static final String LANGUAGE = "language";

    /**
     * 当前IIS的连接超时时长，单位是分钟
     */
    public static final String WS_OVER_TIME = "ws_over_time";

    /**
     * 当扫描紊乱条码时是否允许添加的开关
     */
    public static final String IS_ALLOW_ADD_IF_GARBLED = "is_allow_add_if_garbled";

    /**
     * 在不是模式四下扫描一条码后是否自动新增板
     */
    public static final String IS_ADD_PALLET_AFTER_SCAN_DIRECTLY = "is_add_pallet_after_scan_directly";

    /**
     * 当模式四是回显显示该条码已扫数量的提示信息显示和之前点击功能四时显示提示信息时回显显示提示信息的开关
     */
    public static final String IS_FUNCTION_FOUR_MSG_SHOW = "is_function_four_msg_show";

}
