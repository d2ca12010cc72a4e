/*
 * Checks that tapping the first row of the My tab's menu starts a chooser around a plain-text
 * ACTION_SEND whose text ends with AppConfig.shareHost. The test sets shareHost, builds
 * MainActivity, and switches to the My tab through llE. It then runs the pending fragment
 * transaction itself and clears the intents started so far, so the chooser is the next one
 * recorded.
 */
package com.jalnotor.street3d.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentShareTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void shareRowOpensTheChooserWithTheShareHost() {
        // Set before anything reads it; the expected text below is built from the same field, so
        // any host value passes.
        AppConfig.shareHost = AppConfig.serverUrl + "share/app";
        // 地图页的加载框无限旋转：帧回调不暂停时 setupActivity 不返回
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.llE).performClick();
        // 这里空转主线程也不执行切到“我的”的片段事务：立即执行它
        main.getSupportFragmentManager().executePendingTransactions();
        // Drops the intents started during setup, so getNextStartedActivity returns the one that
        // the row click starts.
        shadowOf(main).clearNextStartedActivities();

        shadowOf((ListView) main.findViewById(R.id.my_listview)).performItemClick(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("我在用街景3D地图看全球街景，快来一起看看吧！下载地址：" + AppConfig.shareHost, send.getStringExtra(Intent.EXTRA_TEXT));
        controller.destroy();
    }
}
