/*
 * Drives the My tab of MainActivity: the member card's four texts and avatar when logged out,
 * after login, and after a member-info broadcast, and which screen each tap on the card and on
 * each menu row starts. Every test begins in openMyTab, which pauses frame callbacks, grants
 * location permissions, sets up MainActivity and taps llE. The tap helper spaces clicks a second
 * apart and then idles the main looper, so the work a click posts runs before the test asserts.
 */
package com.jalnotor.street3d.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.activity.MainActivity;
import com.jalnotor.street3d.activity.my.ContactUsActivity;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.jalnotor.street3d.activity.my.MyObjectionActivity;
import com.jalnotor.street3d.activity.my.MySetActivity;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.ProblemActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openMyTab() throws InterruptedException {
        // 地图页的加载框无限旋转：帧回调不暂停时 setupActivity 不返回；位置权限已给，不弹权限请求
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(AppConstants.LOCATION_PERMISSIONS);
        main = Robolectric.setupActivity(MainActivity.class);
        tap(R.id.llE);
    }

    @Test
    public void memberCardForLoggedOutNonMemberAndMemberRedrawnOnLoginReturnAndBroadcast() throws Exception {
        assertCard("点击登录", "普通用户", "开通会员，畅享全部街景", "开通会员");
        assertEquals(R.mipmap.my_default_nan, shadowOf(((ImageView) main.findViewById(R.id.member_head_iv)).getDrawable()).getCreatedFromResId());
        // While logged out, the login area starts LoginWXActivity, and the test keeps that intent
        // so it can answer it below.
        tap(R.id.login_layout);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginWXActivity.class.getName(), login.getComponent().getClassName());

        // Logs in through the rule, then delivers the login screen's result. The card redraws as a
        // non-member named 用户 plus the number's last four digits, here 8000.
        standIn.logIn("13800138000");
        shadowOf(main).receiveResult(login, 0, new Intent());
        assertCard("用户8000", "普通用户", "开通会员，畅享全部街景", "开通会员");
        tap(R.id.login_layout);
        // Once logged in, the same tap starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Member info is saved under KEY_MEMBER_INFO and the change broadcast is sent. After
        // idling, the card shows nickName, memberTypeName, the date part of expirationTime and the
        // renew label.
        SpUtil.putString(app, "KEY_MEMBER_INFO", "{\"memberId\":1,\"nickName\":\"会员甲\",\"isMember\":\"Y\","
                + "\"memberTypeName\":\"年度会员\",\"expirationTime\":\"2099-12-31 00:00:00\"}");
        BroadcastHelper.getInstance().sendMemberInfoChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertCard("会员甲", "年度会员", "到期日期 2099-12-31", "续费会员");
    }

    @Test
    public void cardOpensRechargeAndEachMenuRowItsScreen() throws Exception {
        tap(R.id.my_member_ctl);
        assertEquals(MemberRchargeActivity.class.getName(), nextStarted());
        ListView menu = main.findViewById(R.id.my_listview);
        shadowOf(menu).performItemClick(0);
        // Row 0 is share, which starts a chooser rather than a screen of its own.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        Class<?>[] screens = {ProblemActivity.class, UserAgreementActivity.class, PrivacyActivity.class,
                MyObjectionActivity.class, ContactUsActivity.class, MySetActivity.class};
        // Rows 1 to 6 map to screens[row - 1]; for example, row 3 must start PrivacyActivity.
        for (int row = 1; row <= screens.length; row++) {
            shadowOf(menu).performItemClick(row);
            assertEquals(screens[row - 1].getName(), nextStarted());
        }
    }

    /**
     * Taps a second after any earlier tap: the app drops a repeated tap within a second.
     */
    private void tap(int id) throws InterruptedException {
        // The sleep is in real time, so each call costs a second, including the first call in
        // openMyTab.
        Thread.sleep(1000);
        main.findViewById(id).performClick();
        // Runs 100 ms of main-looper time, so a fragment switch or activity start posted by the
        // click is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String nextStarted() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Compares the four card TextViews in order with the given texts; the first mismatch fails and
     * shows that view's expected and actual text.
     */
    private void assertCard(String nickname, String type, String expiry, String button) {
        int[] ids = {R.id.nickname, R.id.member_type_text, R.id.expiration_time_text, R.id.upgrade_to_member_button};
        String[] texts = {nickname, type, expiry, button};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) main.findViewById(ids[i])).getText().toString());
        }
    }
}
