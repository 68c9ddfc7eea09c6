package com.cytera.barcode.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.Entity.WsEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把服务器返回的 json 转为 WsData
 * The reply is {"STATUS":"0","SMESSAGE":"...","DATA":[{...},...]}: STATUS goes to SSTATUS,
 * SMESSAGE to SMESSAGE, and every DATA row becomes an instance of className in LISTWSDATA, its
 * public upper-case String fields set from the row's keys compared without case.
 */
public class JSONEntity {

    /**
     * Returns null when the text is not such a reply, which the callers report as a server error.
     */
    public static WsData GetWsData(String json, String className) {
        try {
            JSONObject reply = JSON.parseObject(json);
            WsData wsData = new WsData();
            wsData.SSTATUS = reply.getString("STATUS");
            wsData.SMESSAGE = reply.getString("SMESSAGE");
            JSONArray rows = reply.getJSONArray("DATA");
            if (rows == null) return wsData;
            Class<?> aClass = Class.forName(className);
            Map<String, Field> fields = new HashMap<>();
            // A field redeclared in a subclass (e.g. SubmitData.SMESSAGE) wins over the inherited one.
            for (Class<?> c = aClass; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && field.getType() == String.class
                            && field.getName().equals(field.getName().toUpperCase()) && !fields.containsKey(field.getName())) {
                        fields.put(field.getName(), field);
                    }
                }
            }
            for (int i = 0; i < rows.size(); i++) {
                WsEntity entity = (WsEntity) aClass.newInstance();
                for (Map.Entry<String, Object> cell : rows.getJSONObject(i).entrySet()) {
                    Field field = fields.get(cell.getKey().toUpperCase());
                    if (field != null) field.set(entity, cell.getValue() == null ? null : String.valueOf(cell.getValue()));
                }
                wsData.LISTWSDATA.add(entity);
            }
            return wsData;
        } catch (Exception e) {
            return null;
        }
    }
}
