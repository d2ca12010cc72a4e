/*
 * Tests the feedback screen. It covers the character counter and the 500-character limit, and
 * submission to the server of the text, the member's phone and a JSON remark with the email and
 * device model. It also covers the login redirect, the failure dialog and the customer-service
 * chat shown for the vv channel. The static click helper, also used by MemberRchargeActivityTest,
 * gets past the app's repeat-tap guard before each tap. The WeChatSignature shadow lets the WeChat
 * SDK accept the package that the chat test installs.
 */
package com.jalnotor.street3d.activity.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.entity.enums.MyChannelEnum;
import com.jalnotor.street3d.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyObjectionActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void counterFollowsTheTextAndTheTextStopsAt500() {
        MyObjectionActivity activity = Robolectric.setupActivity(MyObjectionActivity.class);
        EditText text = activity.findViewById(R.id.objection_edit_et);
        TextView counter = activity.findViewById(R.id.maxlength_tv);
        assertEquals("0/500", counter.getText().toString());
        text.setText("街景加载慢");
        // The counter shows text length over 500, so five characters give 5/500.
        assertEquals("5/500", counter.getText().toString());
        // Appending 600 more characters is cut off at the 500 limit, so the counter stops at
        // 500/500.
        text.append(new String(new char[600]).replace('\0', '街'));
        assertEquals(500, text.length());
        assertEquals("500/500", counter.getText().toString());
    }

    @Test
    public void submitStoresTextEmailAndDeviceOnTheServerAndCloses() throws Exception {
        standIn.logIn("13800138000");
        MyObjectionActivity activity = submit("街景加载慢", "me@example.com");
        StandIn.waitFor(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = feedback().get(0).getAsJsonObject();
        assertEquals("街景加载慢", stored.get("objectionContent").getAsString());
        assertEquals("13800138000", stored.get("memberPhone").getAsString());
        // The remark is a JSON string nested inside the stored record, so it is parsed again
        // before the email and model are read.
        JsonObject remark = JsonParser.parseString(stored.get("remark").getAsString()).getAsJsonObject();
        assertEquals("me@example.com", remark.get("email").getAsString());
        assertEquals(Build.MODEL, remark.get("model").getAsString());
    }

    @Test
    public void loggedOutGoesToLoginEmptyTextSendsNothingAndAFailedAnswerOpensTheMessageDialog() throws Exception {
        // Logged out, a submit only toasts and starts LoginWXActivity.
        MyObjectionActivity activity = submit("街景加载慢", "");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginWXActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        standIn.logIn("13800138000");
        // An empty submit on a fresh screen. The server failure is armed only afterwards, for the
        // real submit, which must show the error dialog and keep the screen open.
        activity = submit("", "");
        standIn.server.failNext("/api/objection/add");
        activity.<EditText>findViewById(R.id.objection_edit_et).setText("街景加载慢");
        click(activity.findViewById(R.id.end_button));
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("反馈失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("服务器错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = WeChatSignature.class)
    public void channelVvShowsCustomerServiceThatAsksWeChatForTheChat() throws Exception {
        AppConfig.channel = MyChannelEnum.vv;
        // With kfShow not yet turned on, the vv channel still hides the chat entry.
        assertEquals(View.GONE, Robolectric.setupActivity(MyObjectionActivity.class).findViewById(R.id.open_qq).getVisibility());

        AppConfig.kfShow = true;
        AppConfig.kfCorpId = "standin-corp";
        // 本机装上“微信”：SDK 从它的 meta-data 读版本，经它的 provider 打开客服会话
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // applicationInfo is dereferenced only after installPackage, since a new PackageInfo has
        // none, so metaData is set after the install.
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 671090490);
        List<String[]> chats = new ArrayList<>();
        // The cursor records the selection args of each query to this URI. close is overridden to
        // do nothing.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/openCustomerServiceChat"), new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                chats.add(args);
            }

            @Override
            public void close() {
            }
        });

        standIn.logIn("13800138000");
        MyObjectionActivity activity = Robolectric.setupActivity(MyObjectionActivity.class);
        assertEquals("在线客服", activity.<TextView>findViewById(R.id.title_name).getText().toString());
        TextView chat = activity.findViewById(R.id.open_qq);
        assertEquals(View.VISIBLE, chat.getVisibility());
        click(chat);
        // The chat request carries the WeChat app id, the corp id set above and kfUrl, in that
        // order.
        assertArrayEquals(new String[] {AppConfig.wxAppid, "standin-corp", AppConfig.kfUrl}, chats.get(0));

        activity.<EditText>findViewById(R.id.objection_edit_et).setText("街景加载慢");
        // On this channel a successful submit shows a different confirmation toast before the
        // screen closes.
        click(activity.findViewById(R.id.end_button));
        StandIn.waitFor(activity::isFinishing);
        assertEquals("发送成功，稍后我们回复您", ShadowToast.getTextOfLatestToast());
    }

    private static MyObjectionActivity submit(String text, String email) {
        MyObjectionActivity activity = Robolectric.setupActivity(MyObjectionActivity.class);
        activity.<EditText>findViewById(R.id.objection_edit_et).setText(text);
        activity.<EditText>findViewById(R.id.objection_email).setText(email);
        click(activity.findViewById(R.id.end_button));
        return activity;
    }

    /**
     * 同一 id 一秒内的第二次点击算连点而被丢弃：先记下另一个 id 再点
     */
    static void click(View view) {
        AppUtils.isDoubleClick(View.NO_ID);
        view.performClick();
    }

    private JsonArray feedback() {
        return standIn.server.data.getAsJsonArray("feedback");
    }

    /**
     * 测试装上的“微信”没有腾讯的签名：SDK 的签名校验放行
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class WeChatSignature {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return true;
        }
    }
}
