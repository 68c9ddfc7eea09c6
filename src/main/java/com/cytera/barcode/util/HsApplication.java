/*
 * Application subclass whose public static fields hold server addresses, check codes and caption
 * names read across the app. The fields last for the life of the process and return to these
 * initial values when it restarts.
 */
package com.cytera.barcode.util;

import android.app.Application;

/**
 * 应用程序，用来保存一些基础变量数据。
 */
public class HsApplication extends Application {


    /**
     * 客户项目服务器地址
     */
    public static String sCustomerProjectServerIP = "";
    /**
     * Any class can reassign this field and the other non-final ones at runtime.
     */
    public static String sHsServerIP = "http://barcode-service.example/appws.asmx";
    /**
     * 后台注册号
     */
    public static String sHsCheckCode = "YOUR_CHECK_CODE";
    /**
     * 客户验证码
     */
    public static final String sCustomerCheckCode = "YOUR_CUSTOMER_CHECK_CODE";

    /**
     * 扫描数量的名称
     */
    public static String QTY_NAME = "";

    /**
     * 条码的名称
     */
    public static String BARCODE_NAME = "";

    /**
     * 备注1的名称
     */
    public static String DIFF1_NAME = "";

    /**
     * 备注2的名称
     */
    public static String DIFF2_NAME = "";

    /**
     * Adds nothing beyond the framework's own start-up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
