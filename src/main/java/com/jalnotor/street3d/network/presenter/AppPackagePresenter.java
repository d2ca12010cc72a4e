/*
 * Static helpers that each fire one request through the RechargeSettingApi service and report back
 * through a small callback interface. Every call runs the request on the io scheduler and delivers
 * results on the Android main thread, so callbacks may touch views directly. The methods differ in
 * what reaches the caller: fetchAppPackage reports failures too, while deleteItem and
 * verifyOneKeyLogin report only success and show toasts otherwise.
 */
package com.jalnotor.street3d.network.presenter;

import api.RechargeSettingApi;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppPackage;
import com.jalnotor.street3d.entity.JGVerifyTokenResult;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppPackagePresenter {

    public interface AppPackageCallback {
        void onSuccess(AppPackage data);
        void onFailure(String msg);
    }

    /**
     * Server failures pass the response message to onFailure, and that message can be null or
     * empty. Transport errors pass the fixed text 请求错误！, so the caller hears about every kind of
     * failure.
     */
    public static void fetchAppPackage(String bundleCode, Long versionNum, AppPackageCallback callback) {
        RetrofitManager.getInstance()
                .create(RechargeSettingApi.class)
                .getAppPackage(bundleCode, versionNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<AppPackage>() {
                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        callback.onFailure(tBaseReponse.getMsg());
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        callback.onFailure("请求错误！");
                    }

                    @Override
                    public void onSuccess(BaseReponse<AppPackage> rsp) {
                        callback.onSuccess(rsp.getData());
                    }
                });
    }

    public interface DeleteCallback {
        void onDeleted();
    }

    /**
     * onDeleted fires for any successful envelope without reading the Boolean in data. On failure
     * only a toast appears and the callback is not called.
     */
    public static void deleteItem(Long memId, DeleteCallback callback) {
        RetrofitManager.getInstance()
                .create(RechargeSettingApi.class)
                .deleteItem(memId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<Boolean>() {
                    // For code 2000 RequestObserver has already toasted the server message, so
                    // this toast follows a second one.
                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        ToastUtil.showToast(MyBaseApplication.getInstance(), "删除失败");
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        ToastUtil.showToast(MyBaseApplication.getInstance(), "请求错误");
                    }

                    @Override
                    public void onSuccess(BaseReponse<Boolean> rsp) {
                        callback.onDeleted();
                    }
                });
    }

    public interface VerifyCallback {
        void onVerified(JGVerifyTokenResult result);
    }

    /**
     * The token is sent for checking and onVerified receives the response data; failures end in a
     * toast only.
     */
    public static void verifyOneKeyLogin(String token, VerifyCallback callback) {
        RetrofitManager.getInstance()
                .create(RechargeSettingApi.class)
                .verifyOneKeyLogin(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<JGVerifyTokenResult>() {
                    @Override
                    public void onFailure(BaseReponse tBaseReponse) {
                        ToastUtil.showToast(MyBaseApplication.getInstance(), "一键登录验证失败");
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        ToastUtil.showToast(MyBaseApplication.getInstance(), "请求错误");
                    }

                    @Override
                    public void onSuccess(BaseReponse<JGVerifyTokenResult> rsp) {
                        callback.onVerified(rsp.getData());
                    }
                });
    }
}
