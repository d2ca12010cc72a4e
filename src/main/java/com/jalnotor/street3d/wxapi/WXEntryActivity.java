/*
 * Receives WeChat SDK callbacks. Each incoming intent, first or new, goes to api.handleIntent,
 * which calls onReq or onResp, and every path ends in finish(). On an authorization success, a new
 * AccountService on the application context logs in with the code, and its callback toasts and
 * broadcasts a member info change after this page has closed. WXPayEntryActivity reuses this
 * intent handling with its own onResp.
 */
package com.jalnotor.street3d.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.service.AccountService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权（WxLoginHelper.login）的结果由微信 SDK 送到这里。授权成功时把 code 交给服务端登录，
 * 登录和会员信息的保存在页面关闭后继续完成，结果用 toast 提示。
 */
public class WXEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppid, false);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so that it returns the latest intent.
        setIntent(intent);
        handleWxIntent(intent);
    }

    /**
     * 不是微信送来的结果时没有可处理的内容，直接关闭。
     */
    private void handleWxIntent(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * 微信发给本应用的请求，本应用不处理。
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not authorization results only close the page.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 用应用的 Context：本页关闭后登录仍在进行
                new AccountService(getApplicationContext()).loginWithWx(((SendAuth.Resp) resp).code, () -> {
                    ToastUtil.showToast(getApplicationContext(), "登录成功！");
                    BroadcastHelper.getInstance().sendMemberInfoChange();
                });
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToast(this, "已取消微信登录");
            } else {
                ToastUtil.showToast(this, "微信授权失败");
            }
        }
        // Reached for every response type and result, so the page always closes here.
        finish();
    }
}
