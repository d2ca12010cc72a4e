/*
 * Tests the account actions of the settings screen. Logout from the button and deletion from the
 * first list row each ask for confirmation. Each then clears the stored token and member info,
 * broadcasts the member change, and has the server drop the token or the member. Without a user,
 * both actions only toast. When the server call fails, the user stays logged in both locally and
 * on the server. tapLogout waits a second before tapping so the app's repeat-tap guard does not
 * swallow the tap.
 */
package com.jalnotor.street3d.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;

import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySetActivityAccountTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutAfterConfirmClearsTheUserAndTheServerDropsTheToken() throws Exception {
        String token = standIn.logIn("13800138000");
        MySetActivity activity = Robolectric.setupActivity(MySetActivity.class);
        tapLogout(activity);
        assertEquals("确认要退出登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        StandIn.waitFor(activity::isFinishing);
        assertLoggedOut();
        assertNull(standIn.server.account.member(token));
    }

    @Test
    public void deleteAfterConfirmClearsTheUserAndTheServerDropsTheAccount() throws Exception {
        String token = standIn.logIn("13800138000");
        MySetActivity activity = Robolectric.setupActivity(MySetActivity.class);
        deleteRow(activity);
        assertEquals("确定要永久删除账号？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        StandIn.waitFor(activity::isFinishing);
        assertEquals("账号已永久删除", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
        assertNull(standIn.server.account.member(token));
        // Login created the only member, so the server's members array ends up empty.
        assertEquals(0, standIn.server.data.getAsJsonArray("members").size());
    }

    @Test
    public void failuresKeepTheUserLoggedInAndNoUserIsRefused() throws Exception {
        MySetActivity nobody = Robolectric.setupActivity(MySetActivity.class);
        tapLogout(nobody);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        // Reset so that the second, identical toast must come from the delete tap and not linger
        // from the logout tap.
        ShadowToast.reset();
        deleteRow(nobody);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String token = standIn.logIn("13800138000");
        MySetActivity activity = Robolectric.setupActivity(MySetActivity.class);
        // The logout path is made to fail just before its request. The delete path below is built
        // from the stored member id.
        standIn.server.failNext("/api/member/logout");
        tapLogout(activity);
        confirm();
        StandIn.waitFor(() -> "退出登录失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
        standIn.server.failNext("/api/member/" + SpUtil.getObject(app, "KEY_MEMBER_INFO", AppMember.class).getMemberId());
        deleteRow(activity);
        confirm();
        StandIn.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // After both failures, the token, the member info and the server session all survive, and
        // the screen stays open.
        assertEquals(token, SpUtil.getString(app, "KEY_MEMBER_TOKEN"));
        assertNotNull(SpUtil.getString(app, "KEY_MEMBER_INFO"));
        assertNotNull(standIn.server.account.member(token));
    }

    /**
     * Taps logout a second after any earlier tap: the app drops a repeated tap within a second.
     */
    private static void tapLogout(MySetActivity activity) throws InterruptedException {
        Thread.sleep(1000);
        activity.findViewById(R.id.logout_button).performClick();
    }

    private static void deleteRow(MySetActivity activity) {
        shadowOf((ListView) activity.findViewById(R.id.my_set_listview)).performItemClick(0);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertLoggedOut() {
        assertNull(SpUtil.getString(app, "KEY_MEMBER_TOKEN"));
        assertNull(SpUtil.getString(app, "KEY_MEMBER_INFO"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalnotor.ACTION_MEMBER_INFO_CHANGE".equals(i.getAction())));
    }
}
