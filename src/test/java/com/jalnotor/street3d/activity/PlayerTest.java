/*
 * Tests the two video screens on Robolectric's ShadowMediaPlayer. stream registers media info for
 * a URL so that preparation can succeed, and player reads the private mediaPlayer field. The live
 * test fires the surface callbacks by hand, then checks play and pause, the three-second auto-hide
 * of the controls, full screen and its exits, and that destroy releases the player. The other
 * tests cover a live entry without a URL and MediaPlayerActivity, whose fixed stream finishes
 * preparing only after onCreate.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.entity.ScreenLive;
import com.jalnotor.street3d.util.DensityUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveViewPlaysPausesGoesFullScreenAndHidesItsControls() throws Exception {
        // The live screen shows the VIP prompt to non-members, so a valid member is stored before
        // it opens.
        StreetViewTest.member(app);
        ScreenLive live = new ScreenLive();
        live.setTitle("直播1");
        live.setUrl(AppConfig.serverUrl + "live/1.m3u8");
        stream(live.getUrl());
        ShadowChoreographer.setPaused(true);
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class,
                new Intent(app, LiveViewActivity.class).putExtra("screenLive", live)).setup();
        LiveViewActivity activity = controller.get();
        View play = activity.findViewById(R.id.btn_play_video);
        View full = activity.findViewById(R.id.btn_full_video);
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The system creates the surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The progress bar goes away once the player is prepared and started. Preparation is
        // asynchronous, so the test polls for it.
        StandIn.waitFor(() -> activity.findViewById(R.id.pb_progressbar).getVisibility() == View.GONE);
        MediaPlayer player = player(activity);
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());
        // Pausing swaps the button background to the play icon, checked by the resource id the
        // drawable was created from.
        assertEquals(R.drawable.icon_play, shadowOf(play.getBackground()).getCreatedFromResId());
        assertNull(play.getBackgroundTintList());
        // Only the text on the button's first laid-out line is compared.
        assertEquals("播放/暂停", ((Button) play).getText().subSequence(0, ((Button) play).getLayout().getLineEnd(0)));
        play.performClick();
        assertTrue(player.isPlaying());

        // With no touch for 3 s the controls hide. A touch down shows them again, and another 3 s
        // of idle hides them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, play.getVisibility());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, full.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, full.getVisibility());

        // Full screen means landscape, the video frame's height set to -1 (MATCH_PARENT) and the
        // window's fullscreen flag set.
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(-1, activity.findViewById(R.id.fl_group).getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The back key undoes each part of full screen: portrait again, the frame's 40dp top
        // margin restored and the flag cleared.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(DensityUtil.dp2px(activity, 40), ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.fl_group).getLayoutParams()).topMargin);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // While in full screen, the title back button only leaves full screen. Only a second tap
        // finishes the activity.
        full.performClick();
        activity.findViewById(R.id.title_back_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.title_back_button).performClick();
        assertTrue(activity.isFinishing());
        // leaving the screen releases the player, which stops the stream
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void liveViewWithoutStreamSaysSoAndItsPlayButtonDoesNotStart() throws Exception {
        StreetViewTest.member(app);
        ShadowChoreographer.setPaused(true);
        LiveViewActivity activity = Robolectric.buildActivity(LiveViewActivity.class,
                new Intent(app, LiveViewActivity.class).putExtra("screenLive", new ScreenLive())).setup().get();
        // An empty ScreenLive has no URL, so the screen toasts during setup.
        assertEquals("直播不可播放，请看其他的直播！", ShadowToast.getTextOfLatestToast());
        View play = activity.findViewById(R.id.btn_play_video);
        play.performClick();
        assertEquals(R.drawable.icon_play, shadowOf(play.getBackground()).getCreatedFromResId());
        // Without a data source, the player never leaves IDLE, even after play is tapped.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(activity)).getState());
    }

    @Test
    public void mediaPlayerPlaysItsFixedStreamLoopingWithoutWaitingInOnCreate() throws Exception {
        // The media info gives a 60000 ms duration and a 2000 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://gcksc.v.kcdnvip.com/gc/xwh01_1/index.m3u8"),
                new ShadowMediaPlayer.MediaInfo(60000, 2000));
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class).create();
        MediaPlayer player = player(controller.get());
        // the stream takes 2 s to get ready; onCreate has returned before that
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        controller.start().resume();
        // Idling 2 s lets the delayed preparation complete, after which the screen is playing and
        // looping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Running the full teardown must leave the player released, in state END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * The network's part: the stream answers with its media info.
     */
    private static void stream(String url) {
        // A preparation delay of 0 lets preparation complete as soon as the main looper runs its
        // queued work.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * The player the screen plays into (a private field; no view shows the player's state).
     */
    private static MediaPlayer player(Object activity) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = activity.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }
}
