package com.cytera.barcode.util;

/**
 * 定义事件的索引情况
 */
public final class EventIndex {

    /**
     * 订阅登录的索引
     */
    public static final int LOGIN_INDEX = 1;
    /**
     * 订阅主菜单的索引
     */
    public static final int MENU_INDEX = 2;
    /**
     * 订阅更新数据库的索引
     */
    public static final int UPDATE_SQLITE = 3;

    /**
     * 插入数据库的事件的标识
     */
    public static final int INSERT_SQLITE = 6;

    /**
     * 扫描板架号更新扫码数据到 SQLIte
     */
    public static final int UPDATE_OR_INSERT_PALLET_NO = 7;

    /**
     * 入库单单位列表的订阅
     */
    public static final int COMPANY_INDEX = 8;

    /**
     * 验证码确认入库的索引标识
     */
    public static final int CONFIRM_INDEX = 9;

    /**
     * 保存事件的索引标识
     */
    public static final int SAVE_INDEX = 10;

    /**
     * 保存SQLite 数据库标识
     */
    public static final int SUB_INDEX = 11;

    /**
     * 校验是否合格入库的索引标识
     */
    public static final int CHECK_AFTER_SAVE = 12;

    /**
     * 业务逻辑校验
     */
    public static final int BUSINESS_AFTER_CHECK = 13;

    /**
     * 查询的索引标识
     */
    public static final int SEARCH_INDEX = 14;

    /**
     * 选择板架号事件的标识
     */
    public static final int SELECT_PALLET_NO = 5;

    /**
     * 功能四中的查询数据
     */
    public static final int FUNCTION_FOUR_SEARCH_INDEX = 15;

    /**
     * 功能四中的查询广播事件
     */
    public static final int SELECT_BARCODE_BY_FUNCTION_FOUR = 16;

    /**
     * 上传数据的索引
     */
    public static final int UPLOAD_DATA_INDEX = 17;

    /**
     * 选择业务员
     */
    public static final int CHOOSE_PERSON_BEFORE_UPLOAD_DATA = 18;

    /**
     * 清空本地数据库
     */
    public static final int CLEAR_LOCAL_DATA = 19;

    /**
     * 更新本地数据的Diff1
     */
    public static final int UPDATE_SDIFF1 = 20;

    /**
     * 更新本地数据的Diff2
     */
    public static final int UPDATE_SDIFF2 = 21;

    /**
     * 更新 QTY 的值
     */
    public static final int UPDATE_QTY = 22;

    /**
     * webservice 显示当前界面未检验情况
     */
    public static final int SHOW_MSG = 23;


    /**
     * 订阅校验板架号是否合法的索引标识
     */
    public static final int VERITIFICATION_PALLETNO_WEBSERVICE = 24;

    /**
     * 存储当前板的所有数据
     */
    public static final int SAVE_PALLET_TO_SQLITE = 25;
    /**
     * 当前板下条码的数量
     */
    public static final int GET_PALLET_QTY = 26;

    /**
     * 将扫码数据存入数据库
     */
    public static final int GET_PALLET_ITEM = 27;

    /**
     * 从数据库中删除对应的板架号
     */
    public static final int DELETE_PALLETNO = 28;

    /**
     * 删除板架号的时候从数据库中获得最新的板架号列表
     */
    public static final int GET_BEFORE_DELETE_PALLET_LIST = 29;
}
