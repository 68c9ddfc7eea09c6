/*
 * Pairs a barcode quantity with a measured quantity as floats; both are 0 until they are set.
 */
package com.cytera.barcode.Entity;

import java.io.Serializable;

/**
 * 编辑文本事件实体
 */
public class BatchMatchQtyItem implements Serializable {
    public float codeQty;//条码数量
    public float mQty;//计量数量
}
