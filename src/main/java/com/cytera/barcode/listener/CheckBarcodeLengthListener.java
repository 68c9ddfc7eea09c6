package com.cytera.barcode.listener;

/**
 * 验证条码的接口
 */
public interface CheckBarcodeLengthListener {
    //条码长度验证成功返回条码
    void res(boolean realBarcode, String barcode);
}
