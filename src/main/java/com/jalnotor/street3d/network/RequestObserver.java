/*
 * Base RxJava observer for the Retrofit calls. It splits each BaseReponse into onSuccess or
 * onFailure, and turns any thrown error into one handleError call marked as a network or service
 * error. Presenters subclass it anonymously, once per request.
 */
package com.jalnotor.street3d.network;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.StringUtils;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import rx.Observer;

public abstract class RequestObserver<T> implements Observer<BaseReponse<T>> {

    protected Context context;

    public RequestObserver(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null; every presenter subscription uses this form.
     */
    public RequestObserver() {
    }

    @Override
    public void onNext(BaseReponse<T> tBaseReponse) {
        if (tBaseReponse.isSuccess()) {
            onSuccess(tBaseReponse);
        } else {
            AppHelper.logError("请求接口，接口异常" + JsonUtils.toJson(tBaseReponse));
            // For code 2000 a toast with the server message, or 非法请求 when that is empty, appears
            // before onFailure. A subclass that also toasts in onFailure therefore shows two
            // messages.
            if (tBaseReponse.getCode() == 2000) {
                String msg;
                if (StringUtils.isEmpty(tBaseReponse.getMsg())) {
                    msg = "非法请求";
                } else {
                    msg = tBaseReponse.getMsg();
                }
                ToastUtil.showToast(MyBaseApplication.getInstance(), msg);
                onFailure(tBaseReponse);
            } else {
                onFailure(tBaseReponse);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        AppHelper.logException("请求接口，网络错误", e);
        // handleError may throw; such an exception is logged here instead of leaving onError.
        try {
            // Connection, timeout, network and unknown-host failures pass false. Anything else
            // passes true, including the IOException raised when the header interceptor cancels a
            // duplicate in-flight URL.
            if (e instanceof ConnectException
                    || e instanceof TimeoutException
                    || e instanceof NetworkErrorException
                    || e instanceof UnknownHostException) {
                handleError(e, false);
            } else {
                handleError(e, true);
            }
        } catch (Exception ex) {
            AppHelper.logException("请求接口，位置错误", ex);
        }
    }

    @Override
    public void onCompleted() {

    }

    public abstract void onFailure(BaseReponse tBaseReponse);

    public abstract void onSuccess(BaseReponse<T> tBaseReponse);

    public abstract void handleError(Throwable e, boolean isServiceError) throws Exception;
}
