package com.cytera.barcode.util;

import android.content.Context;

import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;
import com.cytera.barcode.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWsUtil {
    /**
     * When offline, the net_no_active text is returned in place of JSON, and getErrorFromWs
     * recognises it by comparing text. Both arguments go to GetJsonData under the keys "str" and
     * "sParaStr".
     */
    public static String getJsonDataAsync(Context context, String str, String sParaStr, String errorJson) {
        if (!WsUtil.isNetworkAvailable(context)) {
            return context.getResources().getString(R.string.net_no_active);
        }
        WebServices web = new WebServices(context);
        Map<String, String> paraArr = new HashMap<>();
        paraArr.put("str", str);
        paraArr.put("sParaStr", sParaStr);
        return web.getData("GetJsonData", paraArr, context, errorJson);
    }

    /**
     * 通过 WebService 的返回 JSON 数据判断是否发生错误
     *
     * @param json   string, WebService 返回的 JSON 数据
     * @param errorJson string, 没有获取到数据时使用的错误数据
     * @param mContext Context, 接收一个 Activity Context 参数
     * @return string 返回错误信息
     */
    public static String getErrorFromWs(Context mContext, String json, String errorJson) {
        // A reply equal to the fallback errorJson, or to the offline text ignoring case, is itself
        // the error message.
        if (json.equals(errorJson)) {
            return json;
        } else if (json.equalsIgnoreCase(mContext.getResources().getString(R.string.net_no_active))) {
            return json;
        }
        return "";
    }

    /**
     * 通过 WebService 的返回 JavaBean WsData 数据判断是否发生错误
     *
     * @param wsData    WsData, WebService 返回的 JavaBean WsData 数据
     * @param context   Context, 接收一个 Activity Context 参数
     * @param isNeedList boolean, 是否要求 LISTWSDATA 不为空
     * @param errorJson string, LISTWSDATA 为空时返回的错误信息
     * @return String, 返回错误信息
     */
    public static String getErrorFromWs(WsData wsData, Context context, boolean isNeedList, String errorJson) {
        // Any SSTATUS other than exactly "0", null included, fails with SMESSAGE as the message.
        if (wsData.SSTATUS == null || !wsData.SSTATUS.equals("0")) {
            return wsData.SMESSAGE;
        } else if ((wsData.LISTWSDATA == null || wsData.LISTWSDATA.isEmpty()) && isNeedList) {
            if (errorJson == null || errorJson.isEmpty()) {
                errorJson = context.getString(R.string.not_get_data);
            }
            return errorJson;
        }
        return "";
    }
}
