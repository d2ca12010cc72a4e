/*
 * Runs WeChat login from end to end. It installs a package named com.tencent.mm that carries the
 * certificate the SDK checks, opens LoginWXActivity and checks three things: the app registers its
 * appid by broadcast, the login button refuses until the agreement box is checked, and a later tap
 * starts WeChat with a SendAuth request for the userinfo scope. It then builds WXEntryActivity
 * from an auth answer made by the SDK's own sender. It waits until member info is saved and checks
 * the server account, the stored nickname, the toast and the member-change broadcast.
 */
package com.jalnotor.street3d.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.CheckBox;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.util.SpUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void authRequestToWeChatAndItsAnswerLogInThroughTheServer() throws Exception {
        installWeChat();
        // The appid comes from the server data's config, so the registration, the request and the
        // answer all carry the id the server knows.
        AppConfig.wxAppid = standIn.server.data.getAsJsonObject("config").get("wxAppid").getAsString();
        LoginWXActivity activity = Robolectric.setupActivity(LoginWXActivity.class);
        // Registration is a broadcast whose action ends in ACTION_HANDLE_APP_REGISTER and whose
        // content names this appid.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("ACTION_HANDLE_APP_REGISTER")
                && ("weixin://registerapp?appid=" + AppConfig.wxAppid).equals(i.getStringExtra("_mmessage_content"))));

        assertNull(activity.findViewById(R.id.bt_wx_login).getBackgroundTintList());
        activity.findViewById(R.id.bt_wx_login).performClick();
        // With the box unchecked, the tap only shows the agreement toast and the activity stays
        // open.
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((CheckBox) activity.findViewById(R.id.agreest_cb)).setChecked(true);
        Thread.sleep(1000); // the app drops a repeated tap within a second
        activity.findViewById(R.id.bt_wx_login).performClick();
        // After the request is sent, the login activity finishes.
        assertTrue(activity.isFinishing());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=" + AppConfig.wxAppid, request.getStringExtra("_mmessage_content"));
        // SendAuth.Req reads the request back out of the started intent's extras, so the scope is
        // checked as WeChat would receive it.
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);

        // setup() runs the entry activity through create, start and resume with the answer intent,
        // and the activity is expected to finish at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer("wx-auth-code")).setup().get();
        assertTrue(entry.isFinishing());
        StandIn.waitFor(() -> SpUtil.getString(app, "KEY_MEMBER_INFO") != null);
        String token = SpUtil.getString(app, "KEY_MEMBER_TOKEN");
        // AccountRoutes.loginByWx logs in with the auth code as the openid, so the member behind
        // the saved token has openid "wx-auth-code". Being new, that member gets the nickname
        // 微信用户.
        assertEquals("wx-auth-code", standIn.server.account.member(token).get("openid").getAsString());
        assertEquals("微信用户", SpUtil.getObject(app, "KEY_MEMBER_INFO", AppMember.class).getNickName());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalnotor.ACTION_MEMBER_INFO_CHANGE".equals(i.getAction())));
    }

    /**
     * A package named as the WeChat app, signed with the certificate the SDK checks (the SDK's
     * class holds it as a text constant).
     */
    private void installWeChat() {
        // ISO-8859-1 maps each byte to one char, so the class file can be searched as text. The \A
        // delimiter makes next() return the whole stream.
        String sdk = new Scanner(IWXAPI.class.getResourceAsStream("WXApiImplComm.class"), "ISO-8859-1").useDelimiter("\\A").next();
        // Takes the first run of lowercase hex digits that starts with this prefix.
        Matcher certificate = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        // Fails here if the SDK class holds no such text, before a package without the certificate
        // could be installed.
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Signature(String) takes the certificate as hex text.
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * The auth answer as the WeChat app sends it to this app's WXEntryActivity.
     */
    private Intent answer(String code) {
        // The answer is built as a SendAuth.Resp carrying the code, then sent with
        // MMessageActV2.send to WXEntryActivity. Robolectric records the started intent instead of
        // launching anything, and getNextStartedActivity hands that intent back to the test.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The content names the same appid that the registration and the request used.
        args.content = "weixin://sendresp?appid=" + AppConfig.wxAppid;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
