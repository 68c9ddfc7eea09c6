/*
 * Fixed values shared across screens: permission names to request, the two webservice type
 * strings, intent and parameter keys, and per-screen request codes and task identifiers in nested
 * classes. Every member is a compile-time constant, so its value is copied into the code that uses
 * it, and a changed value needs that code rebuilt. The int codes across the nested classes never
 * collide: 14, 100 to 109, 151, 201, 301, 400 to 429, 501 to 503 and 1000 to 1001. The string task
 * identifiers are also all distinct, so any two can share one switch or result handler.
 */
package com.cytera.barcode.util;

/**
 * 应用中常量的设置
 */
public final class Constant {

    /**
     * 手机需要获取的权限
     */
    public static final String PERMISSIONS[] = {
            "android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * iIS webService
     */
    public static final String IIS_WEBSERVICE = "IIS";

    /**
     * python webSeervice
     */
    public static final String PYTHON_WEBSERVICE = "Python";

    /**
     * 主界面请求的参数名称
     */
    public static final String APPLOCAL_MENU_PARAM_NAME = "appLocalMenu";


    /**
     * 功能一、二界面的常量信息
     */
    public final class FunctionFirstSecondActivityConstant {
        /**
         * 单据列表请求的 RequestCode
         */
        public static final int PALLET_LIST_REQUEST_CODE = 503;
    }

    /**
     * 扫码界面的常量
     */
    public final class ScanActivityConstant {
        /**
         * 相册扫码结果
         */
        public static final int ALBUM_PICTURE_REQUEST_CODE = 501;
        /**
         * 从本地获取条码
         */
        public static final int SCAN_BAR_CODE_FROM_LOCAL = 502;

    }

    /**
     * 第七个模块界面的常量
     */
    public final class FunctionSevenConstant {
        /**
         * The thirty codes here are declared alphabetically, not numerically, and use each value
         * from 400 to 429 exactly once. A new code should take 430 or above to stay distinct,
         * since two equal case labels in one switch fail to compile.
         */
        public static final int ADD_BOARD = 407;
        /**
         * The add and delete change confirmations are 414 and 413, the reverse of their
         * declaration order, so callers should match on the names and not assume any order.
         */
        public static final int BE_BARCODE_CHANGE_OK_ADD = 414;
        public static final int BE_BARCODE_CHANGE_OK_DELETE = 413;
        /**
         * BE_SURE_TO_CHANGE takes 412, just below the two change-result codes 413 and 414.
         */
        public static final int BE_SURE_TO_CHANGE = 412;
        /**
         * The three delete confirmations run barcode 421, pallet 422 and bill 423, even though
         * declaration puts bill before pallet.
         */
        public static final int BE_SURE_TO_DELETE_BARCODE = 421;
        public static final int BE_SURE_TO_DELETE_BILL = 423;
        public static final int BE_SURE_TO_DELETE_PALLET = 422;
        /**
         * TB_DATA 424 and UPLOAD_DATA 425 continue the run of confirmation codes directly after
         * the deletes, from 421 to 425.
         */
        public static final int BE_SURE_TO_TB_DATA = 424;
        public static final int BE_SURE_TO_UPLOAD_DATA = 425;
        /**
         * BOARD_REQUEST_CODE 417 and PALLET_REQUEST_CODE 418 are neighbours, with GET_PALLET_LIST
         * 416 just below them.
         */
        public static final int BOARD_REQUEST_CODE = 417;
        /**
         * CHANGE_QTY holds 429, the top of the 400 to 429 block, with CLEAR_ALL_DATA 428 just
         * below.
         */
        public static final int CHANGE_QTY = 429;
        public static final int CHOOSE_SCAN_PERSON = 426;
        public static final int CLEAR_ALL_DATA = 428;
        public static final int COMMIT_DATA = 415;
        public static final int DELETE_BARCODE = 402;
        public static final int DELETE_BOARD = 411;
        public static final int DELETE_PALLET = 403;
        public static final int DOWNLOAD_PALLET = 405;
        public static final int GET_BOARD_LIST = 408;
        /**
         * GET_DOWNLOAD_PALLET_LIST holds 400, the lowest value here, and TONGBU_DATA follows at
         * 401.
         */
        public static final int GET_DOWNLOAD_PALLET_LIST = 400;
        public static final int GET_PALLET_LIST = 416;
        public static final int ON_ACTIVITY_LOAD = 419;
        public static final int PALLET_REQUEST_CODE = 418;
        public static final int QUERY_BILLNO_BY_BARCODE = 427;
        public static final int SCAN_BARCODE = 404;
        public static final int SELECT_BARCODE = 420;
        /**
         * The board codes form the contiguous range 407 to 411: ADD_BOARD, GET_BOARD_LIST,
         * SELECT_BOARD, UPDATE_BOARD and DELETE_BOARD in that numeric order.
         */
        public static final int SELECT_BOARD = 409;
        /**
         * The pallet codes are scattered: 403, 405, 406, 416, 418 and 422. A range check cannot
         * pick them out; each must be matched by name.
         */
        public static final int SELECT_PALLET = 406;
        public static final int TONGBU_DATA = 401;
        public static final int UPDATE_BOARD = 410;
    }

    /**
     * 查看本地 log 界面的常量信息
     */
    public final class LogActivityConstant {
        /**
         * 根据文件查看
         */
        public static final int READ_LOG_BY_FILE = 301;
    }

    /**
     * 第六个模块界面的常量信息
     */
    public final class FunctionSixActivityConstant {

        /**
         * 上一界面跳转传递的数据
         */
        public static final String LAST_ACTIVITY_INTENT_PARAM_NAME = "last_activity_intent";
        /**
         * 查询索引
         */
        public static final int SEARCH_INDEX = 201;
    }

    /**
     * 第四个模块界面的常量
     */
    public final class FunctionFourActivityConstants {
        /**
         * 请求参数
         */
        public static final String DTL_DATA_PARAM = "dtl_barcode";
        /**
         * 查询所对应的厂内条码
         */
        public static final int SEARCH_ALL_BARCODE = 151;

    }

    /**
     * 第一个模块中非卡非板中的一些常量
     */
    public final class FunctionFragmentConstant {
        /**
         * 删除厂内条码任务
         */
        public static final String DELETE_BARCODE_TASK = "-1";

        /**
         * 保存板架号
         */
        public static final String SAVE_PALLET_NO_TASK = "-2";
        /**
         * 第一次进入任务
         */
        public static final String FIRST_INTO_ACTIVITY_TASK = "-3";
        /**
         * 上传数据任务
         */
        public static final String UPLOADE_DATA_TASK = "-4";
        /**
         * 显示 msg 任务
         */
        public static final String SHOW_MSG_TASK = "-5";

        /**
         * 延时显示msg
         */
        public static final String SHOW_MSG_BY_STAR_TASK = "-6";

        /**
         * 更新条码数量
         */
        public static final String UPDATE_BARCODE_QYT = "-7";
        /**
         * 更新第一个 DIFF 的值
         */
        public static final String UPDATE_DIFF1_TASK = "-8";
        /**
         * 扫描条码界面
         */
        public static final String BARCODE_SACN = "-9";

        /**
         * 清空本地数据（不含下载数据）
         */
        public static final String CLEAR_LOCAL_DATA_NO_DOWN = "-10";
        /**
         * 清空本地所有数据
         */
        public static final String CLEAR_LOCAL_DATA_ALL = "-11";

        /**
         * 删除厂内条码 webservice 任务
         */
        public static final String DELETE_BARCODE_WS_TASK = "-12";

        /**
         * 创建板架号 webservice 任务
         */
        public static final String ADD_PALLET_WS_TASK = "-13";
        /**
         * 删除板架号 webservice 任务
         */
        public static final String DELETE_PALLET_WS_TASK = "-14";
        /**
         * 清空所有数据 webservice 任务
         */
        public static final String CLEAR_ALL_DATA_WS_TASK = "-15";

        /**
         * 添加板架号请求的索引
         */
        public static final int ADD_PALLET_BY_QUICK = 102;

        /**
         * 直接添加板架号请求的索引
         */
        public static final int ADD_PALLET_DIRECTLY = 105;

        /**
         * 删除板架号请求的索引
         */
        public static final int DELETE_PALLET_BY_QUICK = 100;
        /**
         * 订阅进行下一项扫描的事件标识
         */
        public static final String DISMISS_DIALOG_BY_UYPLOAD = "13";

        /**
         * 扫描界面F1 F2的修改
         */
        public static final int F1OrF2 = 104;

        /**
         * 退出用户当前界面重新登录的索引
         */
        public static final int LOG_OUT_INDEX = 106;

        /**
         * 快速入库标识
         */
        public static final int SCAN_BARCODE_USE_ALUM = 107;

        /**
         * 备注信息
         */
        public static final int REMARK_USER_ALUM = 109;

        /**
         * 查询当前板下是否为第一次扫码并设置默认diff1
         */
        public static final int UPDATE_DEFAULT_DIFF1 = 108;

        /**
         * 初始化基础数据库的事件的标识
         */
        public static final int INIT_BASE_DATA = 14;

        /**
         * diff2
         */
        public static final String UPDATE_DIFF2_TASK = "-20";

        /**
         * 显示板架号列表请求的索引
         */
        public static final int SHOW_PALLET_LIST_BY_QUICK = 101;

        /**
         * 上传数据请求的索引
         */
        public static final int UPLOAD_DATA_BY_QUICK = 103;


        /**
         * 热键1设置数量
         */
        public static final int HOT_CHECK_QTY_INDEX = 1000;

        /**
         * 热键1修改备注1
         */
        public static final int HOT_CHECK_DIFF1_INDEX = 1001;


        /**
         * 从SQLite传递数据的事件
         */
        public static final String UPLOAD_DATA_FROM_SQLITE = "16";

        /**
         * 查询的事件标识
         */
        public static final String UPLOAD_LIST_GET = "12";

    }
}
