package com.jalnotor.street3d.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果由微信 SDK 送到这里。支付成功时按 WxPayHelper.paySetting 刷新会员（与支付宝成功后相同），
 * 刷新成功后关闭本页；取消或失败时提示后关闭。
 */
public class WXPayEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppid, false);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showToast(this, "支付成功");
                // 刷新成功后由它关闭本页
                MemberRchargeActivity.refreshMemberInfo(this, WxPayHelper.paySetting);
                return;
            }
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToast(this, "已取消支付");
            } else {
                ToastUtil.showToast(this, "支付失败，请重试");
            }
        }
        finish();
    }
}
