/*
 * Drives the SMS-code login screen against the StandIn rule's server. requestCode taps the code
 * button, waits for the server to record a code for the number and returns that code. type fills a
 * field, and logIn taps login after a one-second pause. The first test logs in with the real code
 * and checks the saved token and member, the toast, the started MainActivity and the member-change
 * broadcast. The second walks the refusals in the order the screen checks them.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * This is the same application context the activity writes preferences through, so SpUtil
     * reads here see its saves.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    @Test
    public void codeThenLoginSavesServerTokenAndMemberOpensMainAndBroadcasts() throws Exception {
        activity = Robolectric.setupActivity(LoginActivity.class);
        Button codeButton = activity.findViewById(R.id.verify_code_button);
        // With the first number the code button stays unclickable. Typing the second number makes
        // it clickable.
        type(R.id.username, "12012345678");
        assertFalse(codeButton.isClickable());
        type(R.id.username, "13800138000");
        assertTrue(codeButton.isClickable());
        assertNull(codeButton.getBackgroundTintList());
        // Once a code is requested, the button runs a countdown, so it turns unclickable and its
        // text ends with the countdown suffix.
        String code = requestCode();
        assertFalse(codeButton.isClickable());
        assertTrue(codeButton.getText().toString().endsWith("秒后可重新发送"));

        type(R.id.password, code);
        ((CheckBox) activity.findViewById(R.id.agreest_cb)).setChecked(true);
        activity.findViewById(R.id.login).performClick();
        // The login answer arrives off the main thread, so the test polls until the activity
        // finishes.
        StandIn.waitFor(activity::isFinishing);
        String token = SpUtil.getString(app, "KEY_MEMBER_TOKEN");
        // The saved token must be one that the server maps back to this phone number.
        assertEquals("13800138000", standIn.server.account.member(token).get("phonenumber").getAsString());
        assertEquals("用户8000", SpUtil.getObject(app, "KEY_MEMBER_INFO", AppMember.class).getNickName());
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The member-change action must be among all the broadcasts the application sent, not only
        // the latest one.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalnotor.ACTION_MEMBER_INFO_CHANGE".equals(i.getAction())));
    }

    @Test
    public void agreementNumberEmptyAndWrongCodeAreRefused() throws Exception {
        activity = Robolectric.setupActivity(LoginActivity.class);
        type(R.id.username, "13800138000");
        type(R.id.password, "000000");
        // The agreement is checked first, so its toast wins even though the number and code are
        // both filled.
        assertEquals("请阅读并同意用户协议和隐私政策", logIn());
        ((CheckBox) activity.findViewById(R.id.agreest_cb)).setChecked(true);
        type(R.id.username, "12012345678");
        assertEquals("请输入正确的手机号码！", logIn());
        type(R.id.username, "13800138000");
        type(R.id.password, "");
        assertEquals("验证码不能为空！", logIn());

        // Prefixing "x" keeps the code non-empty but different from the one the server issued.
        type(R.id.password, "x" + requestCode());
        logIn();
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused code must leave no token stored.
        assertNull(SpUtil.getString(app, "KEY_MEMBER_TOKEN"));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps login a second after the last tap: the app drops a repeated tap within a second.
     */
    private String logIn() throws InterruptedException {
        Thread.sleep(1000);
        activity.findViewById(R.id.login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private String requestCode() throws Exception {
        activity.findViewById(R.id.verify_code_button).performClick();
        // This is the server's live data object, so has() turns true as soon as the code request
        // reaches the server.
        JsonObject codes = standIn.server.data.getAsJsonObject("smsCodes");
        StandIn.waitFor(() -> codes.has("13800138000"));
        // the countdown's first tick is posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // The code for this number is hard-wired, so requestCode only works after the username
        // field holds it.
        return codes.get("13800138000").getAsString();
    }
}
