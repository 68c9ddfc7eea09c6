/*
 * Helpers for calling a web service and checking its answers. getJsonData and getOriginalJsonData
 * check connectivity, then call the service method GetJsonData through WebServices with the
 * function name and parameter string. toAsync wraps its values in an AsyncEvent and posts it on
 * the default EventBus. With no network, the fetch methods return the localized net_not_error text
 * instead of JSON, and getErrorFromWs and isWsException tell such strings and service errors apart
 * from real data.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;
import com.cytera.barcode.event.AsyncEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WsUtil {

    public static void toAsync(int index, Class aClass, String strJson) {
        AsyncEvent asyncEvent = new AsyncEvent();
        asyncEvent.index = index;
        asyncEvent.str = strJson;
        asyncEvent.aClass = aClass;
        EventBus.getDefault().post(asyncEvent);
    }

    /**
     * The overloads differ only in which AsyncEvent fields they fill; fields they do not set keep
     * their defaults.
     */
    public static void toAsync(int index, Class aClass, String str, String str2, String str3) {
        AsyncEvent asyncEvent = new AsyncEvent();
        asyncEvent.index = index;
        asyncEvent.str = str;
        asyncEvent.str2 = str2;
        asyncEvent.str3 = str3;
        asyncEvent.aClass = aClass;
        EventBus.getDefault().post(asyncEvent);
    }

    public static void toAsync(int index, Class aClass, String str, Object obj) {
        AsyncEvent asyncEvent = new AsyncEvent();
        asyncEvent.index = index;
        asyncEvent.str = str;
        asyncEvent.aClass = aClass;
        asyncEvent.object = obj;
        EventBus.getDefault().post(asyncEvent);
    }

    public static String getJsonData(String FunctionName, String sParaStr, Context context, String packageName) {
        // Defaults to the CUSTOM_WEB server type.
        return getJsonData(FunctionName, sParaStr, context, packageName, WebServices.IISType.CUSTOM_WEB);
    }

    public static String getJsonData(String FunctionName, String sParaStr, Context context, String packageName, WebServices.IISType iisType) {
        if (!isNetworkAvailable(context)) {
            // The no-network case returns a message, not JSON, so callers must check the result
            // with getErrorFromWs before parsing it.
            return context.getString(R.string.net_not_error);
        }

        WebServices webServices = new WebServices(context, iisType);
        Map<String, String> params = new HashMap<String, String>();
        params.put("str", FunctionName);
        params.put("sParaStr", sParaStr);
        return webServices.getData("GetJsonData", params, context, packageName);
    }

    public static String getOriginalJsonData(String FunctionName, String sParaStr, Context context, String packageName) {
        if (!isNetworkAvailable(context)) {
            return context.getString(R.string.net_not_error);
        }

        // Uses the one-argument WebServices constructor instead of passing CUSTOM_WEB, so the
        // server type is whatever that constructor picks.
        WebServices webServices = new WebServices(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("str", FunctionName);
        params.put("sParaStr", sParaStr);
        return webServices.getData("GetJsonData", params, context, packageName);
    }

    public static void clearSb(StringBuffer... arr) {
        for (int i = 0; i < arr.length; i++) {
            // A null array element throws NullPointerException; a call with no arguments does
            // nothing.
            arr[i].delete(0, arr[i].length());
        }
    }

    public static String getErrorFromWs(String json, Context context) {
        String error = "";
        // Returns json itself when it matches the not_get_data or net_not_error text (ignoring
        // case) or counts as a service exception, and an empty string otherwise, so an empty
        // result means usable data. A null json throws.
        if (json.equalsIgnoreCase(context.getString(R.string.not_get_data))) {
            error = json;
        } else if (WsUtil.isWsException(json, context)) {
            error = json;
        } else if (json.equalsIgnoreCase(context.getString(R.string.net_not_error))) {
            error = json;
        }
        return error;
    }

    public static String getErrorFromWs(WsData wsData, boolean isCheckList, boolean isClientPass, Context context) {
        String error = "";
        if (wsData == null) {
            error = "服务器连接异常...";
            return error;
        }

        //---逻辑异常---
        if (!wsData.SSTATUS.equalsIgnoreCase("0")) {
            error = wsData.SMESSAGE;
            return error;
        }

        //---获取数据异常---
        if (isCheckList) {
            List<WsEntity> listWsData = wsData.LISTWSDATA;
            if (listWsData == null || listWsData.size() == 0) {
                if (isClientPass) {
                    error = context.getString(R.string.not_get_data);
                } else {
                    error = context.getString(R.string.connect_error);
                }
            }
        }

        return error;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network reports CONNECTED; a null ConnectivityManager or
            // an empty network list gives false.
            NetworkInfo[] networkinfo = cm.getAllNetworkInfo();
            if (networkinfo != null && networkinfo.length > 0) {
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    public static boolean isWsException(String json, Context context) {
        // The stored wsType setting, default "IIS", selects the check; for "Python", any non-empty
        // error from NewWsUtil counts as an exception.
        String wsType = DMLDBHelper.getData("wsType", context, "IIS");
        if (wsType.equals("Python")) {
            return !NewWsUtil.getErrorFromWs(context, json, null).isEmpty();
        }

        int size = json.length();
        // An empty json throws StringIndexOutOfBoundsException. Text wrapped in braces is treated
        // as data, so "{...}" gives false, while "[...]" or a plain message gives true unless it
        // is the not_get_data text.
        if (json.charAt(0) == '{' && json.charAt(size - 1) == '}') {
            return false;
        }

        if (json.equalsIgnoreCase(context.getString(R.string.not_get_data))) {
            return false;
        }

        return true;
    }


}
