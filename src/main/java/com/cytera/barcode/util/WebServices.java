/*
 * Calls remote stored procedures and returns their reply as text. getData picks the transport from
 * the stored WS_TYPE setting: "Python" posts JSON over HTTP through getPGSqlData, and any other
 * value sends a SOAP 1.1 request through getSubData to the endpoint chosen by the constructor.
 * Both transports put a sCheckCode parameter before the caller's parameters and take their timeout
 * from the stored minutes value. Exceptions from either transport cause another attempt, three in
 * all, before getData falls back to defString or the not_get_data text.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.util.Log;

import com.cytera.barcode.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 访问IIS或者PostgreSql的类
 */
public class WebServices {
    /**
     * Copied from HsApplication.sHsServerIP when the object is created, before the constructor
     * body runs; a later change to that field does not reach this instance.
     */
    public String FServerAddr = HsApplication.sHsServerIP;//地址
    public String FEndPoint = "";//地址
    /**
     * Besides naming the request element, this is put directly in front of the procedure name to
     * form the SOAP action, with no separator added.
     */
    public String FNameSpace = "http://tempuri.org/";
    /**
     * Sent as the sCheckCode property of every SOAP request; each constructor sets it.
     */
    public String FCheckCode = "";

    /**
     * IIS地址的类别
     */
    public enum IISType {
        HS_WEB,//内置IIS
        CUSTOM_WEB;//其他IIS
    }

    /**
     * 默认采用用户设置的IIS地址
     */
    public WebServices(Context context) {
        FEndPoint = OtherUtil.getIP(context);
        // The service path is appended to the address returned by OtherUtil.getIP.
        FEndPoint += "/AppWS.asmx";
        FCheckCode = "YOUR_CHECK_CODE";
    }

    /**
     * 按类别选择IIS地址
     *
     * @param iisType 输入服务器地址的类别，内置/客户自己设置
     */
    public WebServices(Context context, IISType iisType) {

        // HS_WEB uses FServerAddr (HsApplication.sHsServerIP) and its own check code. CUSTOM_WEB behaves like the
        // one-argument constructor.
        switch (iisType) {
            case CUSTOM_WEB:
                FEndPoint = OtherUtil.getIP(context);
                FEndPoint += "/AppWS.asmx";
                FCheckCode = "YOUR_CHECK_CODE";
                break;
            case HS_WEB:
                // Uses the address captured in FServerAddr rather than the user's stored address.
                FEndPoint = FServerAddr;
                FCheckCode = "YOUR_SERVER_CHECK_CODE";
                break;
        }

    }

    /**
     * @param funcName  存储过程名
     * @param paramsMap 存储过程参数map
     * @param defString 访问失败时默认的值
     */
    public String getData(String funcName, Map<String, String> paramsMap, Context context, String defString) {
        // Falls back to "IIS" when nothing is stored. Only the exact text "Python" selects the
        // JSON route; "IIS" and every other value go to SOAP.
        String wsType = DMLDBHelper.getData(SpKey.WS_TYPE, context, "IIS");
        // 访问失败时最多重试3次
        int promtCount = 1;
        while (true) {
            try {
                String result;
                switch (wsType) {
                    case "Python":
                        result = getPGSqlData(funcName, paramsMap, context, defString);
                        break;
                    case "IIS":
                    default:
                        result = getSubData(funcName, paramsMap, context, defString);
                        break;
                }
                // Only a thrown exception leads to another attempt. A non-200 HTTP reply or an
                // empty SOAP result comes back as an ordinary return value and is not retried.
                return result;
            } catch (Exception e) {

                // promtCount counts attempts: a failure on attempt 1 or 2 loops again, and a
                // failure on attempt 3 returns the fallback, so at most three requests are made.
                if (promtCount == 3) {
                    if (defString == null || defString.isEmpty()) {
                        defString = context.getString(R.string.not_get_data);
                    }
                    return defString;
                }

                //重试次数未到3次，继续重试
                promtCount++;
            }
        }


    }


    private String getSubData(String funcName, Map<String, String> paramsMap, Context context, String defString) throws Exception {
        String SOAP_ACTION = FNameSpace + funcName;
        SoapObject rpc = new SoapObject(FNameSpace, funcName);
        // The check code is added before the caller's map entries, so it is always the request's
        // first property.
        rpc.addProperty("sCheckCode", FCheckCode);
        if (paramsMap != null) {
            Set<Map.Entry<String, String>> entrySet = paramsMap.entrySet();
            for (Map.Entry<String, String> mapEntry : entrySet) {
                rpc.addProperty(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.bodyOut = rpc;
        // dotNet makes ksoap2 encode the parameters in the form ASP.NET web services expect.
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.setOutputSoapObject(rpc);
        // Converts minutes to milliseconds, casting after the multiply so fractions count: a
        // stored 0.5 gives 30000 ms.
        int transTimeout = (int) (OtherUtil.getWsOverTime(context) * 60000.0);
        Log.i("transport", transTimeout + "");
        HttpTransportSE soapTransportSE = new HttpTransportSE(FEndPoint, transTimeout);
        soapTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);
        SoapObject result = (SoapObject) soapSerializationEnvelope.bodyIn;
        String rse = "";
        if (result != null) {
            // Only the first property of the response body is read.
            rse = result.getProperty(0).toString();
        }
        rse = rse.trim();
        // "anyType{}" is how ksoap2 renders an empty value, so it and blank text, in any letter
        // case, both give the fallback text.
        if (rse.toLowerCase().equals("anytype{}") || rse.isEmpty()) {
            if (defString == null || defString.isEmpty()) {
                defString = context.getString(R.string.not_get_data);
            }
            return defString;
        }
        return rse;
    }


    /**
     * Static, so it uses neither FEndPoint nor FCheckCode. The host comes from
     * OtherUtil.getInputIP and the procedure name becomes the URL path: host h and procedure p are
     * posted to http, host h, path /p.
     */
    public static String getPGSqlData(String funcName, Map<String, String> paramsMap, Context context, String defString) throws Exception {

        // 基本的访问地址
        String basePath = "http://" + OtherUtil.getInputIP(context) + "/";
        // 存储过程的名称，最终拼接为地址:主机地址+存储过程名称
        String polePath = basePath + funcName;

        URL mURL = new URL(polePath);
        // 打开连接
        HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
        urlConnection.setDoOutput(true);

        //设置输入流  
        urlConnection.setDoInput(true);

        // 是否允许缓存
        urlConnection.setUseCaches(false);

        //设置请求方式（GET、POST）  
        urlConnection.setRequestMethod("POST");
        // 设置连接超时
        try {
            // Minutes are multiplied before the cast, so fractions count: 1.5 gives 90000 ms.
            // The same timeout bounds the wait for the reply, so a stalled reply fails and is
            // retried.
            int connectTimeout = (int) (OtherUtil.getWsOverTime(context) * 60 * 1000);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(connectTimeout);
        } catch (NumberFormatException e) {
            //如果解析失败，不作为
        }

        // 存储过程的参数, 使用json
        JSONObject jsonObject = new JSONObject();
        // Uses this literal check code; being static, the method cannot read the instance's
        // FCheckCode.
        jsonObject.put("sCheckCode", "YOUR_CHECK_CODE");
        if (paramsMap != null) {
            Set<Map.Entry<String, String>> entrySet = paramsMap.entrySet();
            for (Map.Entry<String, String> mapEntry : entrySet) {
                jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        // Encoded as UTF-8 to match the Charset header set below.
        byte[] data = jsonObject.toString().getBytes("UTF-8");

        // 设置请求消息类型
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Charset", "UTF-8");

        // Opening the output stream sends the headers, so every request property has to be set
        // before this line.
        OutputStream outputStream = urlConnection.getOutputStream();
        outputStream.write(data);

        //流用完记得关  
        outputStream.close();
        //获取响应码  
        int responseCode = urlConnection.getResponseCode();
        // Only 200 counts as success; any other code returns defString, or empty text when
        // defString is null, without throwing.
        if (HttpURLConnection.HTTP_OK == responseCode) {
            StringBuffer stringBuffer = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            while ((readLine = responseReader.readLine()) != null) {
                stringBuffer.append(readLine);
                // Every line, including the last, gets a trailing newline: a one-line reply "ok"
                // comes back as "ok\n".
                stringBuffer.append("\n");
            }
            responseReader.close();
            Log.i("devlog===>", stringBuffer.toString());
            return stringBuffer.toString();
        } else {
            Log.i("devlog1017", "连接失败");
            return defString == null ? "" : defString;
        }

    }

}
