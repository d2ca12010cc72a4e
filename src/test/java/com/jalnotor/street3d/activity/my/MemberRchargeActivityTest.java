/*
 * Tests the membership recharge screen under Robolectric against the StandIn rule's server and
 * SpUtil storage. The plan list is loaded from the server and cached. The start button needs a
 * logged-in user before it opens the payment popup, and the popup's Alipay and WeChat rows create
 * orders on the server. For Alipay, the test queues a result status on PayTask before each
 * payment. For WeChat, it launches WXPayEntryActivity with a PayResp. The pay and openPopup
 * helpers use the click helper from MyObjectionActivityTest, and assertPaid checks both the stored
 * member and the last broadcast.
 */
package com.jalnotor.street3d.activity.my;

import static com.jalnotor.street3d.activity.my.MyObjectionActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.wxapi.WXPayEntryActivity;
import com.jalnotor.street3d.wxapi.WxPayHelper;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberRchargeActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plansComeFromTheServerWhenNoneAreCachedElseFromTheCacheAndATapMovesTheSelection() throws Exception {
        ListView plans = Robolectric.setupActivity(MemberRchargeActivity.class).findViewById(R.id.recharge_listview);
        // The first screen has nothing cached, so its three rows have to come from the server, and
        // the test waits until the adapter holds all three.
        StandIn.waitFor(() -> plans.getAdapter().getCount() == 3);
        List<RechargeSetting> cached = SpUtil.getList(app, "KEY_RECHARGE_SETTING", RechargeSetting.class);
        assertEquals(3, cached.size());
        assertTrue(plan(plans, 0).isSelected());
        // Tapping row 2 moves the selection: row 0 loses it, not just row 2 gaining it.
        shadowOf(plans).performItemClick(2);
        assertFalse(plan(plans, 0).isSelected());
        assertTrue(plan(plans, 2).isSelected());

        // Only the third plan is cached here. A new screen then shows that single row without any
        // wait and selects it as the first row.
        SpUtil.putObject(app, "KEY_RECHARGE_SETTING", Collections.singletonList(cached.get(2)));
        ListView fromCache = Robolectric.setupActivity(MemberRchargeActivity.class).findViewById(R.id.recharge_listview);
        assertEquals(1, fromCache.getAdapter().getCount());
        assertEquals("年度会员", plan(fromCache, 0).getNameApp());
        assertTrue(plan(fromCache, 0).isSelected());
    }

    @Test
    public void startNeedsLoginThenOffersTheMethodsTheConfigEnables() throws Exception {
        MemberRchargeActivity activity = Robolectric.setupActivity(MemberRchargeActivity.class);
        // A tap while logged out starts LoginWXActivity and opens no payment popup.
        click(activity.findViewById(R.id.start_recharge_button));
        assertEquals(LoginWXActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getLatestPopupWindow());

        standIn.logIn("13800138000");
        View popup = openPopup(Robolectric.setupActivity(MemberRchargeActivity.class));
        assertEquals("￥19.9", popup.<TextView>findViewById(R.id.rcharge_amount).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.alipay_cl).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.wechat_pay_cl).getVisibility());
        assertEquals("支付宝支付", ((TextView) ((ViewGroup) popup.findViewById(R.id.alipay_cl)).getChildAt(0)).getText().toString());
        assertEquals("微信支付", ((TextView) ((ViewGroup) popup.findViewById(R.id.wechat_pay_cl)).getChildAt(0)).getText().toString());
        // Turning aliPayOpen off hides only the Alipay row, and only on a popup from a newly
        // created screen. The WeChat row stays visible.
        AppConfig.aliPayOpen = false;
        popup = openPopup(Robolectric.setupActivity(MemberRchargeActivity.class));
        assertEquals(View.GONE, popup.findViewById(R.id.alipay_cl).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.wechat_pay_cl).getVisibility());
    }

    @Test
    public void alipayOrderFromTheServerUnpaidFailsPendingSaysSoPaidRefreshesTheMember() throws Exception {
        standIn.logIn("13800138000");
        MemberRchargeActivity activity = Robolectric.setupActivity(MemberRchargeActivity.class);
        ListView plans = activity.findViewById(R.id.recharge_listview);
        StandIn.waitFor(() -> plans.getAdapter().getCount() == 3);
        // Row 1 is chosen, so the order below carries settingId 2 and the eventual success gives
        // the quarterly membership.
        shadowOf(plans).performItemClick(1);

        // No status is queued on PayTask for this first attempt, and the screen reports failure.
        // The order is still recorded on the server.
        pay(activity, R.id.alipay_cl, "支付失败，请重试");
        JsonObject order = standIn.server.data.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("alipay", order.get("payType").getAsString());
        assertEquals(2, order.get("settingId").getAsInt());
        // Status 8000 gives the pending message and leaves the stored member without membership.
        // Status 9000 counts as paid and closes the screen.
        PayTask.setNextResultStatus("8000");
        pay(activity, R.id.alipay_cl, "支付结果确认中");
        assertFalse(member().verifyIsMember());

        PayTask.setNextResultStatus("9000");
        pay(activity, R.id.alipay_cl, "支付成功");
        StandIn.waitFor(activity::isFinishing);
        assertPaid("季度会员");
    }

    @Test
    public void weChatOrderGoesToTheSdkAndItsAnswerRefreshesTheMemberOrSaysWhy() throws Exception {
        standIn.logIn("13800138000");
        // Cleared first, so the wait below passes only once this payment sets it.
        WxPayHelper.paySetting = null;
        pay(Robolectric.setupActivity(MemberRchargeActivity.class), R.id.wechat_pay_cl, null);
        StandIn.waitFor(() -> WxPayHelper.paySetting != null);
        // No row was tapped, so the default first plan, the monthly one, is handed to WxPayHelper
        // and the server order is typed wx.
        assertEquals("月度会员", WxPayHelper.paySetting.getName());
        assertEquals("wx", standIn.server.data.getAsJsonArray("orders").get(0).getAsJsonObject().get("payType").getAsString());

        // Cancel and communication error each give their own message and leave membership
        // untouched. Only ERR_OK makes the member paid.
        assertEquals("已取消支付", weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付失败，请重试", weChatAnswers(BaseResp.ErrCode.ERR_COMM));
        assertFalse(member().verifyIsMember());
        assertEquals("支付成功", weChatAnswers(BaseResp.ErrCode.ERR_OK));
        assertPaid("月度会员");
    }

    private View openPopup(MemberRchargeActivity activity) throws Exception {
        StandIn.waitFor(() -> activity.<ListView>findViewById(R.id.recharge_listview).getAdapter().getCount() == 3);
        click(activity.findViewById(R.id.start_recharge_button));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Opens the popup, picks the method row and presses pay. If a toast text is given, it waits
     * for exactly that text and then resets the toast record, so a later call cannot match an old
     * toast.
     */
    private void pay(MemberRchargeActivity activity, int method, String toast) throws Exception {
        View popup = openPopup(activity);
        click(popup.findViewById(method));
        click(popup.findViewById(R.id.pay_start_button));
        if (toast != null) {
            StandIn.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
    }

    /**
     * 扮演微信：把支付结果连同 SDK 核对的来源字段送到 WXPayEntryActivity，等它关闭
     */
    private String weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://pay";
        // a.a is given the same content, version number and package as the extras beside it, so a
        // change to any of those must also be passed to a.a.
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 638058496, "com.tencent.mm"));
        // The entry activity finishes itself after handling the answer, so the latest toast read
        // after that is its verdict.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        StandIn.waitFor(entry::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    private AppMember member() {
        return SpUtil.getObject(app, "KEY_MEMBER_INFO", AppMember.class);
    }

    /**
     * 服务器未记下付款：会员由客户端按所付充值项延长，并广播会员变化
     */
    private void assertPaid(String name) {
        // The last broadcast must be the member change action, so any broadcast sent after it
        // would fail this check.
        assertTrue(member().verifyIsMember());
        assertEquals(name, member().getMemberTypeName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.jalnotor.ACTION_MEMBER_INFO_CHANGE", sent.get(sent.size() - 1).getAction());
    }

    private static RechargeSetting plan(ListView plans, int position) {
        return (RechargeSetting) plans.getAdapter().getItem(position);
    }
}
