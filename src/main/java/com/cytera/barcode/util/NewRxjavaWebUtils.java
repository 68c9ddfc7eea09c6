package com.cytera.barcode.util;

import android.content.Context;
import android.os.Vibrator;

import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.WsData;
import com.cytera.barcode.R;
import com.cytera.barcode.listener.BarcodeWsInfo;
import com.cytera.barcode.listener.WebListener;
import com.cytera.barcode.listener.WsQuestListener;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.RxActivity;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewRxjavaWebUtils {
    /**
     * Chooses how showError presents a failure message: through the listener's dialog or as a
     * toast.
     */
    public enum ErrorType {
        DIALOG,
        TOAST
    }

    /**
     * 通过 RxActivity 获取 subscribeOn(Schedulers.io()) 的可观察序列.
     *
     * @param activity {@link RxActivity}
     * @param map      任意类型 T 的数据包
     * @return <T> 任意类型 T 的数据包
     */
    public static <T> Observable<T> getObservable(RxActivity activity, T map) {
        // bindToLifecycle ends the stream at the matching lifecycle event, so work chained after
        // this is dropped once the screen goes away. The two overloads below do the same for the
        // other host types.
        return Observable.just(map).compose(activity.<T>bindToLifecycle()).subscribeOn(Schedulers.io());
    }

    /**
     * 通过 RxFragmentActivity 获取 subscribeOn(Schedulers.io()) 的可观察序列.
     *
     * @param activity {@link RxFragmentActivity}
     * @param map      任意类型 T 的数据包
     * @return <T> 任意类型 T 的数据包
     */
    public static <T> Observable<T> getObservable(RxFragmentActivity activity, T map) {
        return Observable.just(map).compose(activity.<T>bindToLifecycle()).subscribeOn(Schedulers.io());
    }

    /**
     * 通过 RxFragment 获取 subscribeOn(Schedulers.io()) 的可观察序列.
     *
     * @param fragment {@link RxFragment}
     * @param map      任意类型 T 的数据包
     * @return <T> 任意类型 T 的数据包
     */
    public static <T> Observable<T> getObservable(RxFragment fragment, T map) {
        return Observable.just(map).compose(fragment.<T>bindToLifecycle()).subscribeOn(Schedulers.io());
    }

    /**
     * 当 Observable<T> observable 绑定了 Context 的生命周期时, 需接收一个 Context 的值用于 Dialog Toast 相关的 Context
     *
     * @param observable 可观察序列, 用于接收一个可观察序列 Observable
     * @param context    Context, 接收一个 Activity Context 参数
     * @param dialog     LoadProgressDialog, 接收一个加载动画 Dialog
     * @param web        WebListener, 接收一个解析 WebService Json 返回的数据回调
     * @return 观察者回调接口实现类的 Subscription
     */
    public static Subscription getUIThread(Observable<HsWebInfo> observable, final Context context, final LoadProgressDialog dialog,
                                           final Vibrator vibrator, final WebListener web) {
        // Both paths dismiss the loading dialog first and then call the listener on the main
        // thread. onCompleted does nothing because streams from getObservable emit a single value.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HsWebInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                OtherUtil.dismissLoadDialog(dialog);
                // A thrown exception becomes a failed HsWebInfo, so web.error is the one failure
                // path. The message is other_error, a full-width colon, then the exception's
                // toString(). vibrator is passed through and may be null.
                HsWebInfo hsWebInfo = new HsWebInfo();
                hsWebInfo.success = false;
                hsWebInfo.error.error = context.getString(R.string.other_error) + "：" + throwable.toString();
                web.error(hsWebInfo, context, vibrator);
            }

            @Override
            public void onNext(HsWebInfo result) {
                OtherUtil.dismissLoadDialog(dialog);
                if (!result.success) {
                    web.error(result, context, vibrator);
                } else {
                    web.success(result);
                }
            }
        });
    }

    /**
     * 获取服务器 json 数据并返回错误信息
     *
     * @param context   Context, 接收一个 Activity Context 参数
     * @param str       string, 传递给服务器 sql xml id 值
     * @param sParaStr  string, 传递给服务器 sql xml 参数值
     * @param className string, 将 xml 解析出来的数据回传给对应的 javaBean
     * @param isNeedList boolean, 是否要求返回的数据列表不为空
     * @param isDialog  boolean, 是否返回错误信息
     * @param errorArr  string, 请求失败时使用的错误数据
     * @return HsWebInfo 基础基类单参, Web 回传的数据 Json 和解析的 Json 实体类
     */
    public static HsWebInfo getJsonData(Context context, String str, String sParaStr, String className, boolean isNeedList,
                                        boolean isDialog, String errorArr) {
        HsWebInfo temp = new HsWebInfo();
        // A null errorArr is treated as empty, so the string checks below never meet null.
        if (errorArr == null) errorArr = "";
        String json = NewWsUtil.getJsonDataAsync(context, str, sParaStr, errorArr);
        // json keeps the raw reply. The substitution below changes only the local copy, so a
        // failed temp may still carry an empty json.
        temp.json = json;
        // Empty reply: with no fallback it fails with not_get_data. With a fallback, that text
        // replaces the reply and getErrorFromWs matches it and returns it as the error, so this
        // path always fails.
        if (temp.json.isEmpty()) {
            if (errorArr.isEmpty()) {
                // With isDialog false the failure keeps an empty message, but success is still
                // false.
                temp.error.error = isDialog
                        ? context.getString(R.string.not_get_data)
                        : "";
                temp.success = false;
                return temp;
            }
            json = errorArr;
        }
        // The first check is on the raw text (fallback string or offline message). The second,
        // after parsing, is on SSTATUS and the list.
        String error = NewWsUtil.getErrorFromWs(context, json, errorArr);
        if (!error.isEmpty()) {
            temp.error.error = isDialog
                    ? error
                    : "";
            temp.success = false;
            return temp;
        }
        temp.wsData = JSONEntity.GetWsData(json, className);
        error = NewWsUtil.getErrorFromWs(temp.wsData, context, isNeedList, errorArr);
        if (!error.isEmpty()) {
            temp.error.error = isDialog
                    ? error
                    : "";
            temp.success = false;
            return temp;
        }
        return temp;
    }

    /**
     * 获取服务器 json 数据并返回错误信息
     *
     * @param str       string, 传递给服务器 sql xml id 值
     * @param sParaStr  string, 传递给服务器 sql xml 参数值
     * @param error     string, 请求失败时使用的错误数据
     * @param className string, 将 xml 解析出来的数据回传给对应的 javaBean
     * @param activity  RxFragmentActivity, 绑定 activity 生命周期
     * @param isNeedList boolean, 是否要求返回的数据列表不为空
     * @param isDialog  boolean, 传递给错误判断的标志
     * @param type      enum,   用于错误信息以对话框或 toast 形式显示
     * @param dialog    LoadProgressDialog, 加载动画对话框
     * @param listenner ErrorDialogListener, 对话框或 toast 设置错误信息
     * @param listener  WsQuestListener, 对成功和失败回调信息的监听
     */
    public static void getJsonData(final String str, final String sParaStr, final String error, final String className,
                                   final RxFragmentActivity activity, final boolean isNeedList, final boolean isDialog, final ErrorType type,
                                   final LoadProgressDialog dialog, final WsQuestListener.ErrorDialogListener listenner,
                                   final WsQuestListener listener) {
        // Defaults the server type to CUSTOM_WEB.
        getJsonData(str, sParaStr, error, className, activity, isNeedList, isDialog, type, dialog, listenner, listener, WebServices.IISType.CUSTOM_WEB);
    }

    public static void getJsonData(final String str, final String sParaStr, final String error, final String className,
                                   final RxFragmentActivity activity, final boolean isNeedList, final boolean isDialog, final ErrorType type,
                                   final LoadProgressDialog dialog, final WsQuestListener.ErrorDialogListener listenner,
                                   final WsQuestListener listener, final WebServices.IISType iisType) {
        // The "" value is only a trigger. subscribeOn puts the map, and so the blocking request,
        // on an IO thread, and results come back on the main thread.
        Observable.just("")
                .compose(activity.<String>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BarcodeWsInfo>() {
                    @Override
                    public BarcodeWsInfo call(String s) {
                        return getSubJsonData(str, sParaStr, activity, error, className, isNeedList, isDialog, iisType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BarcodeWsInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception anywhere upstream, including in getSubJsonData, ends here.
                        // listener.error is not called; only listenner sees connect_error.
                        OtherUtil.dismissLoadDialog(dialog);
                        if (listenner == null) return;
                        showError(type, activity, activity.getString(R.string.connect_error), listenner);
                    }

                    @Override
                    public void onNext(BarcodeWsInfo t) {
                        // listener and listenner are both optional. On failure, listener.error
                        // runs before the message is shown.
                        if (!t.success) {
                            OtherUtil.dismissLoadDialog(dialog);
                            if (listener != null) listener.error(t);
                            if (listenner == null) return;
                            showError(type, activity, t.barcodeError.error, listenner);
                        } else {
                            OtherUtil.dismissLoadDialog(dialog);
                            if (listener == null) return;
                            listener.success(t);
                        }
                    }
                });
    }

    /**
     * 获取服务器 json 数据并判断是否正确
     *
     * @param str       string, 传递给服务器 sql xml id 值
     * @param sParaStr  string, 传递给服务器 sql xml 参数值
     * @param context   Context, 接收一个 Activity Context 参数
     * @param error     string, 请求失败时使用的错误数据
     * @param className string, 将 xml 解析出来的数据回传给对应的 javaBean
     * @param isNeedList boolean, 是否要求返回的数据列表不为空
     * @param isDialog  boolean, 传递给错误判断的标志
     * @param type      WebServices.IISType, web 请求类型
     * @return BarcodeWsInfo
     */
    private static BarcodeWsInfo getSubJsonData(String str, String sParaStr, Context context, String error,
                                                String className, boolean isNeedList, boolean isDialog, WebServices.IISType type) {
        // Text-level errors are checked before parsing. json and wsData are filled in only when
        // both checks pass.
        String json = WsUtil.getJsonData(str, sParaStr, context, error, type);
        BarcodeWsInfo temp = new BarcodeWsInfo();
        String message = WsUtil.getErrorFromWs(json, context);
        if (!message.isEmpty()) {
            temp.success = false;
            temp.barcodeError.error = message;
            return temp;
        }
        WsData wsOrmData = JSONEntity.GetWsData(json, className);
        message = WsUtil.getErrorFromWs(wsOrmData, isNeedList, isDialog, context);
        if (!message.isEmpty()) {
            temp.success = false;
            temp.barcodeError.error = message;
            return temp;
        }
        temp.wsData = wsOrmData;
        temp.json = json;
        return temp;
    }

    /**
     * 设置显示错误信息的方式
     *
     * @param type     Enum, 对话框和 Toast 选项
     * @param activity Context, 接收一个 Activity Context 参数
     * @param message  string, 显示到对话框或 Toast 的提示信息
     * @param listener ErrorDialogListener, 对话框或 Toast 设置错误信息
     */
    private static void showError(ErrorType type, Context activity, String message, WsQuestListener.ErrorDialogListener listener) {
        // A null type throws from the switch. listener is used only for DIALOG, so it may be null
        // with TOAST.
        switch (type) {
            case TOAST:
                OtherUtil.toast(message, activity);
                break;
            case DIALOG:
                listener.showDialogByError(message);
                break;
            default:
                break;
        }
    }
}
