/*
 * Wraps the barcode service's stored procedures and the matching local database cleanup. Every
 * method that returns a map builds a comma-separated name=value parameter string and calls
 * WsUtil.getJsonData. It checks the raw reply for an error and, if there is none, parses it into a
 * WsData subclass. The error text goes under ERROR_KEY and the parsed data under WSDATA_KEY; the
 * data is null when the raw reply already held an error. uploadMain handles an upload result on
 * the screen, and on success clearAllLocalData starts the DELETE_PALLETNO task, at once or after a
 * confirmation dialog, depending on the type code. The remaining methods read or change the local
 * pallet, barcode and current-pallet tables, filtered by user number and type code.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.cytera.barcode.Entity.AddPallet;
import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.AppLocalPalletList;
import com.cytera.barcode.Entity.ClearAllData;
import com.cytera.barcode.Entity.DeleteBarcode;
import com.cytera.barcode.Entity.DeletePallet;
import com.cytera.barcode.Entity.ProcedureParam;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.R;
import com.cytera.barcode.view.LoadProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个访问web的方法
 */
public class WebUtils {

    /**
     * 访问WS后返回结果中错误信息的键值
     */
    public static final String ERROR_KEY = "error_key";
    /**
     * 访问WS后返回结果中数据的键值
     */
    public static final String WSDATA_KEY = "wsdata_key";

    /**
     * The pallet number is sent as sOperator. iCompanyId is added only when a company is selected
     * and getProcedureBySql lists a parameter of that name for the procedure, so a procedure
     * without it is not given the extra value.
     */
    public static Map<String, Object> uploadAsync(String barcode, String palletNo, Context context, String typeCode) {
        Map<String, Object> map = new HashMap<>();
        String companyId = OtherUtil.getCompanyId(context);
        // For example, type "0", barcode "B1", pallet "P1" and user "U1" give
        // "sTypeCode=0,sSubmitData=B1,sOperator=P1,sUserNo=U1".
        String paramString = "sTypeCode=" + typeCode + ",sSubmitData=" + barcode + ",sOperator=" + palletNo +
                ",sUserNo=" + OtherUtil.getUserNo(context);
        //如果用户选择了公司,那么将公司ID传入
        if (!(companyId == null || companyId.isEmpty())) {
            //将api中和传递参数相同的参数set进去
            for (ProcedureParam procedureParam : OtherUtil.getProcedureBySql("spappSubmitScanBarCodeData", context)) {
                // Lower-casing makes the match ignore the case of the reported parameter name.
                String name = procedureParam.NAME.toLowerCase();
                switch (name) {
                    case "icompanyid":
                        paramString += ",iCompanyId=" + companyId;
                        break;
                }
            }
        }
        String jsonData = WsUtil.getJsonData("spappSubmitScanBarCodeData",
                paramString, context, context.getString(R.string.submit_failure));
        String error = WsUtil.getErrorFromWs(jsonData, context);
        WsData wsData = null;
        // Unlike the other map-returning methods, this one does not check the parsed data for an
        // error; uploadMain does that check on the result.
        if (error.isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonData, WsData.class.getName());
        }
        //将信息保存至map中返回前台
        map.put(ERROR_KEY, error);
        map.put(WSDATA_KEY, wsData);
        return map;
    }

    /**
     * Appends to errorSb and returns the same buffer. Each step runs only while the buffer is
     * still empty, so an earlier error skips the message, the dialog dismissal and the clearing.
     * wsData must be non-null whenever errorSb arrives empty.
     */
    public static StringBuffer uploadMain(String typeCode, WsData wsData,
                                          StringBuffer errorSb, FragmentActivity activity,
                                          LoadProgressDialog loadDialog) {
        if (errorSb.toString().isEmpty()) {
            //检测是否含有消息
            errorSb.append(WsUtil.getErrorFromWs(wsData, false, false, activity));
            if (errorSb.toString().isEmpty()) {
                //再次检测是否含有消息
                errorSb.append(WsUtil.getErrorFromWs(wsData, false, false, activity));
                if (errorSb.toString().isEmpty()) {
                    WsData wsData2 = null;
                    //有消息的话将其显示
                    if (wsData.LISTWSDATA.size() > 0) {
                        wsData2 = (WsData) wsData.LISTWSDATA.get(0);
                    }
                    String message = null;
                    if (wsData2 == null || wsData2.SMESSAGE == null || wsData2.SMESSAGE.isEmpty()) {
                        message = activity.getString(R.string.submit_success);
                    } else {
                        message = wsData2.SMESSAGE;
                    }
                    //弹窗显示消息
                    OtherUtil.showWarningMsg(null, message, activity, true);
                    //上传成功也来个Toast提示一下,避免出现等待弹窗消失但没有后续弹窗的情况
                    OtherUtil.toast(message, activity);
                    //上传成功,关闭dialog
                    OtherUtil.dismissLoadDialog(loadDialog);
                    //上传成功后在访问WS删除数据
                    clearAllLocalData(typeCode, activity, loadDialog);
                }
            }
        }
        return errorSb;
    }

    /**
     * The reply is checked twice: first as raw text, then after parsing into DeletePallet, and the
     * second result replaces the first in the map.
     */
    public static Map<String, Object> deletePalletNoAsync(String typeCode, String palletNo, Context context) {
        Map<String, Object> map = new HashMap<>();
        String jsonData = WsUtil.getJsonData("spappBarCodeDeletePalletNo",
                "sTypeCode=" + typeCode +
                        ",sPalletNo=" + palletNo +
                        ",sUserNo=" + OtherUtil.getUserNo(context), context
                , context.getString(R.string.delete_pallet_failure));
        String error = WsUtil.getErrorFromWs(jsonData, context);
        WsData wsData = null;
        if (error.isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonData, DeletePallet.class.getName());
            error = WsUtil.getErrorFromWs(wsData, false, false, context);
        }
        //将信息保存至map中返回前台
        map.put(ERROR_KEY, error);
        map.put(WSDATA_KEY, wsData);
        return map;
    }

    /**
     * Same flow as deletePalletNoAsync, with the new-pallet procedure and AddPallet parsing; no
     * local pallet row is inserted here.
     */
    public static Map<String, Object> addNewPalletNo(String typeCode, String palletNo, Context context) {
        Map<String, Object> map = new HashMap<>();
        String jsonData = WsUtil.getJsonData("spappBarCodeNewPalletNo",
                "sTypeCode=" + typeCode +
                        ",sPalletNo=" + palletNo +
                        ",sUserNo=" + OtherUtil.getUserNo(context), context
                , context.getString(R.string.add_pallet_failure));
        String error = WsUtil.getErrorFromWs(jsonData, context);
        WsData wsData = null;
        if (error.isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonData, AddPallet.class.getName());
            error = WsUtil.getErrorFromWs(wsData, false, false, context);
        }
        //将信息保存至map中返回前台
        map.put(ERROR_KEY, error);
        map.put(WSDATA_KEY, wsData);
        return map;
    }

    /**
     * Same flow, with sBarCode placed between the type code and the pallet number in the parameter
     * string.
     */
    public static Map<String, Object> deleteBarCodeAsync(String typeCode, String palletNo, String barcode,
                                                         Context context, AppLocalMenu appLocalMenu) {
        Map<String, Object> map = new HashMap<>();
        String jsonData = WsUtil.getJsonData("spappBarCodeDeleteAction",
                "sTypeCode=" + typeCode +
                        ",sBarCode=" + barcode +
                        ",sPalletNo=" + palletNo +
                        ",sUserNo=" + OtherUtil.getUserNo(context), context
                , context.getString(R.string.delete_barcode_failure));
        String error = WsUtil.getErrorFromWs(jsonData, context);
        WsData wsData = null;
        if (error.isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonData, DeleteBarcode.class.getName());
            error = WsUtil.getErrorFromWs(wsData, false, false, context);
        }
        //将信息保存至map中返回前台
        map.put(ERROR_KEY, error);
        map.put(WSDATA_KEY, wsData);
        return map;
    }

    /**
     * Plays the normal sound for every type code. "0" starts clearing without asking, "1" asks in
     * a dialog first, and "2" or any other code does nothing more.
     */
    public static void clearAllLocalData(String typeCode, FragmentActivity activity, LoadProgressDialog loadDialog) {
        OtherUtil.broadNormalVoice(activity);
        switch (typeCode) {
            case "0":
                //创建清除本地全部数据的载度条
                OtherUtil.showLoadDialog(loadDialog);
                // Both clearing branches post the same task DELETE_PALLETNO for the current
                // activity's class.
                WsUtil.toAsync(EventIndex.DELETE_PALLETNO, activity.getClass(), null);
                break;
            case "1":
                // The OK handler uses activity and loadDialog from this call, so both must still
                // be usable when the user confirms.
                OtherUtil.showNormalDailog(activity,
                        activity.getString(R.string.confirm_delete_pallet), activity.getString(R.string.delete_pallet))
                        .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        //创建清除本地全部数据的载度条
                        OtherUtil.showLoadDialog(loadDialog);
                        //访问WS删除数据
                        WsUtil.toAsync(EventIndex.DELETE_PALLETNO, activity.getClass(), null);

                    }
                }).show();
                break;
            case "2":
                break;
        }
    }

    /**
     * Local only; nothing is sent to the service. For the current user and type code, it removes
     * the pallet list rows, the stored barcodes and the current-pallet record. The type column is
     * sTypeCode in the pallet list table and typeCode in the other two.
     */
    public static void clearAllAsync(Context context, String typeCode) {
        //删除该类别的所有栈
        DMLDBHelper.deleteAppLocalPalletList(OtherUtil.getDb(context), "userNo=? and sTypeCode=?",
                new String[]{OtherUtil.getUserNo(context), typeCode});
        //删除该类别的所有条码
        DMLDBHelper.deleteFunctionFourBarcode(OtherUtil.getDb(context),
                "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context), typeCode});
        //删除该类别的当前栈号记录
        DMLDBHelper.delete(OtherUtil.getDb(context),
                SpKey.SHARED_CURRENT_PALLET_NO,
                "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context), typeCode});
    }

    /**
     * Asks the service to clear everything of this type for the user; it does not touch the local
     * tables, which clearAllAsync handles.
     */
    public static Map<String, Object> clearAllToWebAsync(String typeCode, Context context) {
        Map<String, Object> map = new HashMap<>();
        String jsonData = WsUtil.getJsonData("spappBarCodeClearAllAction",
                "sTypeCode=" + typeCode + ",sUserNo=" + OtherUtil.getUserNo(context), context
                , context.getString(R.string.clear_local_data_failure));
        String error = WsUtil.getErrorFromWs(jsonData, context);
        WsData wsData = null;
        if (error.isEmpty()) {
            wsData = JSONEntity.GetWsData(jsonData, ClearAllData.class.getName());
            error = WsUtil.getErrorFromWs(wsData, false, false, context);
        }
        //将信息保存至map中返回前台
        map.put(ERROR_KEY, error);
        map.put(WSDATA_KEY, wsData);
        return map;
    }

    /**
     * Removes one pallet's list row and its barcodes locally. Unlike clearAllAsync, it leaves the
     * current-pallet record, which may still hold this pallet's number.
     */
    public static void deletePalletNo(Context context, String typeCode, String pallet) {
        //将对应栈和类别的信息都清除
        DMLDBHelper.deleteAppLocalPalletList(OtherUtil.getDb(context),
                "userNo=? and sTypeCode=? and sPalletsNo=?",
                new String[]{OtherUtil.getUserNo(context), typeCode, pallet});
        //删除对应栈号的条码
        DMLDBHelper.deleteFunctionFourBarcode(OtherUtil.getDb(context),
                "userNo=? and typeCode=? and palletNo=?",
                new String[]{OtherUtil.getUserNo(context), typeCode, pallet});
    }

    /**
     * 获取数据库中的栈数据
     */
    public static Object getBeforeDeletePallet(Context context) {
        return DMLDBHelper.queryAppLocalPalletList(OtherUtil.getDb(context), context);
    }

    /**
     * 查询该模式下对应该栈中的所有条码
     *
     * @param pallet  当前的栈号
     */
    public static Object searchAllBarCode(Context context, String mode, String pallet) {
        return DMLDBHelper.queryFunctionFourBarcode(OtherUtil.getDb(context), mode, pallet, context);
    }

    /**
     * 向数据库中插入新的栈,不会检验重复问题,所以调用前要谨慎判断
     */
    public static void insertPalletNo(String palletNo, String sTypeCode, Context context) {
        AppLocalPalletList appLocalPalletList = new AppLocalPalletList();
        appLocalPalletList.setsPalletsNo(palletNo);
        appLocalPalletList.setsTypeCode(sTypeCode);
        // One timestamp serves both fields, so a new pallet starts with equal start and last-scan
        // times.
        String currentTime = TimeUtil.getCurrentTime();
        appLocalPalletList.settStartDate(currentTime);
        appLocalPalletList.settLastScanTime(currentTime);
        DMLDBHelper.insertToAppLocalPalletList(OtherUtil.getDb(context), null, appLocalPalletList, context);
    }

    /**
     * 向数据库中的currentPallet表插入或更新新增的模块的当前栈号数据
     * 换句话说,在这里就实现了如果当前没有该模块对应的数据则在表中添加,如果有这更新数据的功能
     */
    public static void insertOrUpdate(Context context, String mode, String pallet) {
        // The row is selected by user number and type code. The column array and the value array
        // are matched by position, so both must keep the order userNo, typeCode, palletNo.
        DMLDBHelper.insertOrUpdate(OtherUtil.getDb(context),
                SpKey.SHARED_CURRENT_PALLET_NO,
                "userNo=? and typeCode=?", new String[]{OtherUtil.getUserNo(context), mode},
                new String[]{"userNo", "typeCode", "palletNo"},
                new String[]{OtherUtil.getUserNo(context), mode, pallet});
    }
}
