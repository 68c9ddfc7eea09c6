package com.cytera.barcode.Entity;

import java.io.Serializable;

/**
 * 自定义字段美化小类
 */
public class FunctionSixTable implements Serializable {
}
