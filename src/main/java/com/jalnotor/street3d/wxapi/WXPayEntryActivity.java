/*
 * Overrides only onResp. A successful WeChat payment passes this page to refreshMemberInfo along
 * with the recharge item WxPayHelper stored, and every other outcome closes the page.
 */
package com.jalnotor.street3d.wxapi;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果由微信 SDK 送到这里。支付成功时按 WxPayHelper.paySetting 刷新会员（与支付宝成功后相同），
 * 刷新成功后关闭本页；取消或失败时提示后关闭。收取结果的方式与 WXEntryActivity 相同。
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Non-payment responses skip the toasts and just close the page.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.showToast(this, "支付成功");
                // 刷新成功后由它关闭本页
                MemberRchargeActivity.refreshMemberInfo(this, WxPayHelper.paySetting);
                // Skips the finish() below.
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
