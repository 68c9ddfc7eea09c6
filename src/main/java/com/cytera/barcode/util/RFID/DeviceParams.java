/*
 * Constant tables for a byte-framed UHF reader protocol: ready-made command frames, the command
 * codes and reply prefixes used to recognise answers, and the error, lock, mode and sensitivity
 * codes. Most command frames share one layout: index 1 is 0x00, index 2 is the command code,
 * indexes 3–4 are a big-endian parameter count, and the parameters follow. RFIDManager4_4 sends
 * CMDS_QUERY_ONE_TIME and CMDS_QUERY_MULTI_TIME_STOP unchanged. It patches CMDS_SET_TX_POWER in
 * place before sending it, then matches the reply against CMD_SET_TX_POWER_TAG.
 */
package com.cytera.barcode.util.RFID;

/**
 * Every command is framed HEAD … END, and the byte just before END holds a checksum over the frame
 * (setOutputPower gets it from NorteVel.checkSum). These checksums are written in by hand, so
 * changing any other byte of a command means updating that byte too. The arrays are final but
 * their contents are not, so a write changes the frame for every user.
 */
public class DeviceParams {
    /** 每一串的固定头 */
    public static final byte HEAD = (byte) 0xBB;
    /** 结束标识 */
    public static final byte END = (byte) 0x7E;

    /** 读卡正确，返回错误代码0 */
    public static final byte RESPONSE_OK = 0x00;

    /** 以下为返回错误信息 */
    /** 无卡返回此错误 */
    public static final byte ERROR_CODE_NO_CARD = 0x09;

    /** 读SA或者长度错误 */
    public static final byte ERROR_CODE_READ_SA_OR_LEN_ERROR = (byte) 0xA3;

    /** 写SA或者长度错误 */
    public static final byte ERROR_CODE_WRITE_SA_OR_LEN_ERROR = (byte) 0xB3;

    public static final byte ERROR_CODE_ACCESS_FAIL = 0x16;

    /**
     * These are the first two bytes and the last byte of the command frames below.
     */
    public static final byte[] CMD_PREFFIX = new byte[] {HEAD, 0x00};
    public static final byte[] CMD_END_SUFFIX = new byte[] {END};

    /** 查询固件版本信息 */
    public static final byte[] CHECK_FIRMWARE_INFO = new byte[] {HEAD, 0x00, 0x03, 0x00,
            0x01, 0x00, 0x04, END};

    /** 查询硬件版本信息 */
    public static final byte[] CHECK_VERSION_INFO = new byte[] {HEAD, 0x00, 0x03, 0x00,
            0x01, 0x01, 0x05, END};

    /** 查询厂商信息 */
    public static final byte[] CHECK_MAKER_INFO = new byte[] {HEAD, 0x00, 0x03, 0x00,
            0x01, 0x02, 0x06, END};

    /** 多标签查询相关辅助参数  */
    public static final byte[] CMDS_QUERY_ONE_TIME = new byte[]{HEAD, 0x00, 0x22, 0x00,
            0x00, 0x22, END};

    /**
     * 开始多时间轮询盘存
     */
    public static final byte[] CMDS_QUERY_MULTI_TIME_START = new byte[]{HEAD, 0x00, 0x27,
            0x00, 0x03, 0x22, 0x27, 0x10, (byte) 0x83, END};

    /**
     * 停止多时间轮询盘存
     */
    public static final byte[] CMDS_QUERY_MULTI_TIME_STOP = new byte[]{HEAD, 0x00, 0x28,
            0x00, 0x00, 0x28, END};

    /**
     * Memory-bank and lock-action codes are plain ints; no frame in this class embeds them.
     */
    public static final int LOCK_MEM_KILL = 1;
    public static final int LOCK_MEM_ACCESS = 2;
    public static final int LOCK_MEM_EPC = 3;
    public static final int LOCK_MEM_TID = 4;
    public static final int LOCK_MEM_USER = 5;

    public static final int LOCK_TYPE_OPEN = 0;
    public static final int LOCK_TYPE_PERMA_OPEN = 1;
    public static final int LOCK_TYPE_LOCK = 2;
    public static final int LOCK_TYPE_PERMA_LOCK = 3;

    /**
     * Tag-notification frames carry 0x22 at index 2 (see the RETURN_QUERY_*_MSG_PREFIX arrays),
     * the same code that CMDS_QUERY_ONE_TIME sends; 0x28 is the stop command code and 0xFF marks
     * an error answer.
     */
    public static final byte CMD_QUERY_MULTI_TIME_START_RESPONSE_TAG = 0x22;
    public static final byte CMD_QUERY_MULTI_TIME_STOP_TAG = 0x28;
    public static final byte CMD_ERROR_TAG = (byte) 0xFF;
    /**
     * 设置智能天线端口
     */
    public static final byte[] CMDS_SET_SELECT_PARAMS_PREFFIX = new byte[]{HEAD, 0x00, 0x0C};
    /**
     * These mode values appear as the single parameter at index 5 of CMDS_SET_SELECT_MODELS_0 to
     * _2, and each of those frames' checksum is 0x13 plus the mode, e.g. mode 2 gives 0x15.
     */
    public static final byte SET_SELECT_MODELS_0 = 0;
    public static final byte SET_SELECT_MODELS_1 = 1;
    public static final byte SET_SELECT_MODELS_2 = 2;
    /**
     * Identical byte for byte to CMDS_SET_SELECT_MODELS_0.
     */
    public static final byte[] CMDS_SET_SELECT_MODELS = new byte[]{HEAD, 0x00, 0x12,
            0x00, 0x01, 0x00, 0x13, END};
    public static final byte[] CMDS_SET_SELECT_MODELS_0 = new byte[]{HEAD, 0x00, 0x12,
            0x00, 0x01, 0x00, 0x13, END};
    public static final byte[] CMDS_SET_SELECT_MODELS_1 = new byte[]{HEAD, 0x00, 0x12,
            0x00, 0x01, 0x01, 0x14, END};
    public static final byte[] CMDS_SET_SELECT_MODELS_2 = new byte[]{HEAD, 0x00, 0x12,
            0x00, 0x01, 0x02, 0x15, END};
    /**
     * 选中天线一，取消其它天线
     */
    public static final byte[] CMDS_SET_UNSELECT_MODELS = new byte[]{HEAD, 0x00, 0x12,
            0x00, 0x01, 0x01, 0x14, END};
    /**
     * 读取TID所在位置内容
     */
    public static final byte[] CMDS_READ_TAG_DATA = new byte[]{HEAD, 0x00, 0x39, 0x00,
            0x09, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x02,
            0x45, END};
    /**
     * 读取数据
     */
    public static final byte[] CMDS_READ_6C_DATA = new byte[]{HEAD, 0x00, 0x39, 0x00,
            0x09, 0x00, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00,
            0x00, 0x08, 0x4D, END};
    /**
     * 写入6C数据
     */
    public static final byte[] CMDS_WRITE_TAG_DATA = new byte[]{HEAD, 0x00, 0x49, 0x00,
            0x0D, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x03, 0x00, 0x00, 0x00, 0x02,
            0x12, 0x34, 0x56, 0x78, 0x6D, END};
    /**
     * Seven parameter bytes follow the length field, and the checksum 0x09 is the low byte of the
     * running sum from index 1 onward (0x309).
     */
    public static final byte[] CMDS_LOCK_TAG_DATA = new byte[]{HEAD, 0x00, (byte) 0x82,
            0x00, 0x07, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x02, 0x00, (byte) 0x80,
            0x09, END};
    public static final byte[] CMDS_LOCK_TAG_DATA2 = new byte[]{HEAD, 0x00, (byte) 0x82,
            0x00, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, END};

    /**
     * The checksum at index 7 is the low byte of the sum of indexes 1–6:
     * 0x00+0xB6+0x00+0x02+0x07+0xD0 = 0x18F, keeping 0x8F. setOutputPower overwrites indexes 5–6
     * with the requested power, high byte first, and recomputes index 7, so after any call this
     * array no longer holds 0x07D0.
     */
    public static final byte[] CMDS_SET_TX_POWER = new byte[]{HEAD, 0x00, (byte) 0xB6,
            0x00, 0x02, 0x07, (byte) 0xD0, (byte) 0x8F, END};
    /**
     * A frame with no parameters has a length of 0x0000, and its checksum equals the command code.
     */
    public static final byte[] CMDS_GET_TX_POWER = new byte[]{HEAD, 0x00, (byte) 0xB7,
            0x00, 0x00, (byte) 0xB7, END};

    /**
     * One parameter byte adds its value to the checksum: 0xAB + 0x01 (length) + 0x01 (parameter) =
     * 0xAD.
     */
    public static final byte[] CMDS_SET_CHANNEL = new byte[]{HEAD, 0x00, (byte) 0xAB, 0x00,
            0x01, 0x01, (byte) 0xAD, END};

    public static final byte[] CMDS_GET_CHANNEL = new byte[]{HEAD, 0x00, (byte) 0xAA, 0x00,
            0x00, (byte) 0xAA, END};

    public static final byte[] CMDS_SET_WORK_AREA = new byte[]{HEAD, 0x00, 0x07, 0x00,
            0x01, 0x01, 0x09, END};

    /**
     * These two frames build index 2 from the tag constants, so the command code and its tag stay
     * equal; their checksums are still literal, e.g. 0xF0+0x04+0x03+0x06+0x01+0xB0 = 0x1AE,
     * keeping 0xAE.
     */
    public static final byte CMD_SET_MODEM_PARAMS_TAG = (byte) 0xF0;
    public static final byte CMD_GET_MODEM_PARAMS_TAG = (byte) 0xF1;
    public static final byte[] CMDS_SET_MODEM_PARAMS = new byte[]{HEAD, 0x00,
            CMD_SET_MODEM_PARAMS_TAG, 0x00, 0x04, 0x03, 0x06, 0x01, (byte) 0xB0, (byte) 0xAE, END};
    public static final byte[] CMDS_GET_MODEM_PARAMS = new byte[]{HEAD, 0x00,
            CMD_GET_MODEM_PARAMS_TAG, 0x00, 0x00, (byte) 0xF1, END};

    public static final byte CMD_SET_FREQUENCY_AUTO_HOP = (byte) 0xAD;
    /**
     * With parameter 0xFF the sum wraps, 0xAD+0x01+0xFF = 0x1AD, so the checksum equals the
     * command code again; the continuous-carrier frame below wraps the same way to 0xB0.
     */
    public static final byte[] CMDS_SET_FREQUENCY_AUTO_HOP = new byte[]{HEAD, 0x00, CMD_SET_FREQUENCY_AUTO_HOP, 0x00,
            0x01, (byte) 0xFF, (byte) 0xAD, END};

    public static final byte CMD_SET_CONTINUOUS_CARRIER_TAG = (byte) 0xB0;
    public static final byte[] CMDS_SET_CONTINUOUS_CARRIER = new byte[]{HEAD, 0x00, CMD_SET_CONTINUOUS_CARRIER_TAG, 0x00,
            0x01, (byte) 0xFF, (byte) 0xB0, END};

    /**
     * 读卡模式
     */
    public static final int SENSITIVE_VERY_LOW = 0;
    /**
     * Sensitivity levels continue SENSITIVE_VERY_LOW in steps of one, up to 3.
     */
    public static final int SENSITIVE_LOW = 1;
    public static final int SENSITIVE_MIDDLE = 2;
    public static final int SENSITIVE_HIHG = 3;

    public static final byte CMD_SET_QUERY_PARAMS_TAG = 0x0E;
    public static final byte CMD_GET_QUERY_PARAMS_TAG = 0x0D;
    /**
     * Two parameter bytes follow; the checksum is 0x0E+0x02+0x10+0x20 = 0x40.
     */
    public static final byte[] CMDS_SET_QUERY_PARAMS = new byte[]{HEAD, 0x00,
            CMD_SET_QUERY_PARAMS_TAG, 0x00, 0x02, 0x10, 0x20, 0x40, END};
    public static final byte[] CMDS_GET_QUERY_PARAMS = new byte[]{HEAD, 0x00,
            CMD_GET_QUERY_PARAMS_TAG, 0x00, 0x00, 0x0D, END};
    //bb 01 1a 00 03 00 04 01 22 7e
    public static final byte[] CMDS_SET_IO_PART_PARAMS = new byte[]{HEAD, (byte) 0x01, (byte) 0x1a, 0x00, 0x03, 0x00, 0x04, (byte) 0x01, (byte) 0x22, END};

    /**
     * The parameter count 0x0013 covers the 19 bytes from index 5 up to the checksum.
     * CMDS_SET_SELECT_PARAMS_BASE has the same header and layout, annotated field by field.
     */
    public static final byte[] CMDS_SET_SELECT_PARAMS = new byte[]{HEAD, 0x00, 0x0C, 0x00, 0x13, 0x01, 0x00
            , 0x00, 0x00, 0x20, 0x60, (byte) 0x00, 0x01, 0x61, 0x05, (byte) 0xb8, 0x03, 0x48, 0x0c, (byte) 0xd0, 0x00, 0x03, (byte) 0xd1, (byte) 0x9e, 0x58, END};
    public static final byte[] CMDS_SET_SELECT_PARAMS_BASE = new byte[]{HEAD, 0x00, 0x0C, 0x00, 0x13, 0x01//匹配模式
            , 0x00//存储区
            , 0x00, 0x00, 0x20, 0x60//select指令起始地址20， 60个位
            , 0x00//匹配开始
            , 0x30, 0x75, 0x1f, (byte) 0xeb, 0x70, 0x5c, 0x59, 0x04, (byte) 0xe3, (byte) 0xd5, 0x0d, 0x70//参数
            , (byte) 0xAD//CRC
            , END};

    /**
     * These test frames take no parameters, so, as with the other no-argument commands, each
     * checksum repeats the command code.
     */
    public static final byte CMD_TEST_SCANER_JAMMER_TAG = (byte) 0xF2;
    public static final byte[] CMDS_TEST_SCANER_JAMMER = new byte[]{HEAD, 0x00,
            CMD_TEST_SCANER_JAMMER_TAG, 0x00, 0x00, (byte) 0xF2, END};

    public static final byte CMD_TEST_SCANER_RSSI_TAG = (byte) 0xF3;
    public static final byte[] CMDS_TEST_SCANER_RSSI = new byte[]{HEAD, 0x00,
            CMD_TEST_SCANER_RSSI_TAG, 0x00, 0x00, (byte) 0xF3, END};

    /**
     * Each *_TAG equals index 2 of its command array. setOutputPower compares the reply against
     * CMD_SET_TX_POWER_TAG.
     */
    public static final byte CMD_SELECT_MODE_TAG = 0x12;
    public static final byte CMD_SET_WORK_AREA_TAG = 0x07;
    public static final byte CMD_SELECT_PARAMS_TAG = 0x0C;

    public static final byte CMD_SET_TX_POWER_TAG = (byte) 0xB6;
    public static final byte CMD_GET_TX_POWER_TAG = (byte) 0xB7;

    public static final byte CMD_SET_CHANEL_TAG = (byte) 0xAB;
    public static final byte CMD_GET_CHANEL_TAG = (byte) 0xAA;

    public static final byte CMD_SET_IO_PART_TAG = 0x1A;

    public static final byte CMD_READ_TAG = 0x39;
    public static final byte CMD_WRITE_TAG = 0x49;
    public static final byte CMD_LOCK_TAG = (byte) 0x82;
    public static final byte CMD_KILL_TAG = 0x65;

    public static final byte RETRUN_ERROR_KILL_D0_TAG = (byte) 0xD0;
    public static final byte RETRUN_ERROR_KILL_12_TAG = 0x12;

    /**
     * In these reply prefixes, answers carry 0x01 at index 1 where commands carry 0x00, and the
     * MSG prefixes carry 0x02; the third byte is the command code the reply belongs to.
     */
    public static final byte[] RETURN_CHECK_INFO_ANSWER_PREFIX = new byte[]{HEAD, 0x01, 0x03};
    public static final byte[] RETURN_QUERY_ONE_TIME_MSG_PREFIX = new byte[]{HEAD, 0x02, 0x22};
    /**
     * A full 8-byte answer with command code CMD_ERROR_TAG and one parameter byte;
     * RETURN_QUERY_MULTI_TIME_ANSWER below holds the same bytes.
     */
    public static final byte[] RETURN_QUERY_ONE_TIME_ANSWER_PREFIX = new byte[]{HEAD, 0x01, (byte) 0xFF, 0x00,
            0x01, 0x15, 0x16, END};
    public static final byte[] RETURN_QUERY_MULTI_TIME_MSG_PREFIX = new byte[]{HEAD, 0x02, 0x22};
    /**
     * Equals the first three bytes of RETURN_QUERY_MULTI_TIME_ANSWER.
     */
    public static final byte[] RETURN_QUERY_MULTI_TIME_ANSWER_PREFIX = new byte[]{HEAD, 0x01, (byte) 0xFF};
    public static final byte[] RETURN_QUERY_MULTI_TIME_ANSWER = new byte[]{HEAD, 0x01, (byte) 0xFF, 0x00,
            0x01, 0x15, 0x16, END};
}
