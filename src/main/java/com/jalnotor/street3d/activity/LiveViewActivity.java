/*
 * Plays a live stream, whose URL, title and description come from the ScreenLive intent extra, on
 * a SurfaceView through one MediaPlayer. Creating the surface starts a worker thread that prepares
 * the player; onPrepared then starts playback on the main thread. The play and full-screen overlay
 * buttons reappear on touch and hide again through a delayed handler message. Full screen changes
 * orientation, the video box layout and the window flags together, and Back leaves full screen
 * before it leaves the screen. The fields fullScreen, playing and prepared are shared by the
 * click, key, touch and player callbacks.
 */
package com.jalnotor.street3d.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.ScreenLive;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.jalnotor.street3d.util.StringUtils;
import com.jalnotor.street3d.util.DensityUtil;

import java.io.IOException;

public class LiveViewActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = LiveViewActivity.class.getSimpleName();

    private TextView titleView;
    private ImageView backButton;
    private TextView descriptionView;
    private ProgressBar progressBar;
    private FrameLayout videoGroup;
    private Button playButton;
    private Button fullScreenButton;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * Set by initData from the extra; they stay null when the extra is missing.
     */
    private String title,videoUrl,description;
    /**
     * Records whether the last action started or paused playback, which decides what the next play
     * tap does.
     */
    private boolean playing=false;
    // Set once the player is prepared; start is valid only then.
    private boolean prepared=false;
    /**
     * Read from shared preferences under KEY_MEMBER_INFO; here it decides only whether the VIP
     * prompt is shown.
     */
    private AppMember member;

    /**
     * True while the activity is landscape and the video box fills its parent.
     */
    private boolean fullScreen=false;




    /**
     * Created on the main thread with the activity, so its messages run there. A message with what
     * 100 hides both overlay buttons. It is posted 3 s after the views are set up, 3 s after
     * playback starts and 3 s after each touch.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==100){
                fullScreenButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Must run before initViews, which writes title and description into views. A missing extra
     * returns early with all three fields null. An empty URL only shows a toast, and
     * surfaceCreated then starts no playback.
     */
    private void initData(){
        member= SpUtil.getObject(this, "KEY_MEMBER_INFO", AppMember.class);
        Intent intent = getIntent();
        ScreenLive screenLive= (ScreenLive) intent.getSerializableExtra("screenLive");
        if (screenLive==null){
            ToastUtil.showToast(this, "直播不可播放，请看其他的直播！");
            return;
        }
        title = screenLive.getTitle();
        videoUrl = screenLive.getUrl();
        description = screenLive.getDescription();
        if (StringUtils.isEmpty(videoUrl)){
            ToastUtil.showToast(this, "直播不可播放，请看其他的直播！");
        }
    }

    private void initViews(){
        titleView = findViewById(R.id.title_name);
        backButton = findViewById(R.id.title_back_button);

        descriptionView = findViewById(R.id.tv_description);

        fullScreenButton = findViewById(R.id.btn_full_video);
        playButton = findViewById(R.id.btn_play_video);
        progressBar = findViewById(R.id.pb_progressbar);
        videoGroup = findViewById(R.id.fl_group);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // The single player for this activity; startPlayback resets and reuses it each time the
        // surface is created.
        mediaPlayer = new MediaPlayer();
        surfaceView.setKeepScreenOn(true);
        // Playback is not started here; it begins only when the surface exists and surfaceCreated
        // runs.
        surfaceView.getHolder().addCallback(surfaceCallback);
        handler.sendMessageDelayed(handler.obtainMessage(100), 3000);

        titleView.setText(title);
        // Two full-width spaces indent the first line of the description.
        descriptionView.setText("　　" + description);

        fullScreenButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Goes through onKeyDown, so in full screen it only restores portrait; otherwise default Back
     * handling applies.
     */
    private void simulateBackPress() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, 0);
        onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    /**
     * Must be called after fullScreen changes. Full screen adds FLAG_FULLSCREEN to hide the status
     * bar and FLAG_LAYOUT_NO_LIMITS to let the window extend past the screen decorations; portrait
     * removes both.
     */
    private void updateWindowFlags() {
        if (!fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_view_layout);
        initData();
        initViews();
        setStatusBarColor(R.color.black);
        StatusBarUtils.setNormalStatusBar(this);

        // Runs after the screen is built, so the dialog appears over the finished layout.
        if (AppUtils.isVipRestricted(member)) {
            new PromptToVipDialog(this)
                    .setInfo("开通会员即可解锁全部功能")
                    .setCloseListener(this::simulateBackPress)
                    .setRechargeListener(LiveViewActivity::doNothing)
                    .show();
        }
    }
    private static void doNothing() {
    }
    /**
     * prepare() blocks until the stream is ready, so this runs on a worker thread, one at a time.
     * reset() lets the same player be reused each time the surface is recreated. On a failure,
     * including a player released by onDestroy meanwhile, the error is logged, the progress bar
     * hidden and the user told.
     */
    protected synchronized void startPlayback() {
        try {
            // Cleared first, so play taps while the player is preparing again are ignored until
            // onPrepared sets it.
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // The display is attached before prepare so decoded frames go to the surface.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PreparedListener());
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e("aaaaaaaaaa", e.toString());
            AppHelper.logError("直播播放时错误！！！", e);
            // Views and toasts must be touched on the UI thread. The isDestroyed check skips them
            // when the activity has already gone.
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(this, "直播不可播放，请看其他的直播！");
                }
            });
        }
    }
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Rebinds the player when the surface changes size, for example after a rotation.
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // With no URL, no thread is started and the progress bar stays up.
            if (videoUrl != null && !"".equals(videoUrl)) {
                // A new thread runs for each surface creation; the synchronized startPlayback
                // makes overlapping runs wait for one another.
                new Thread() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                }.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A stopped player needs reset and prepare again, which the next surfaceCreated does.
            // The progress bar shows loading until then.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The player was created on the main thread, so onPrepared is delivered there and can update
     * the views directly.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {

        int position;

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.e("onPrepared", "----onPrepared");
            progressBar.setVisibility(View.GONE);
            playButton.setBackgroundResource(R.drawable.icon_topause);
            // The player is null once onDestroy has released it, so playback is not started then.
            if (mediaPlayer != null) {
                prepared = true;
                playing = true;
                mediaPlayer.start();
                handler.sendMessageDelayed(handler.obtainMessage(100), 3000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.btn_full_video){
            if(fullScreen){
                fullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(-1, DensityUtil.dp2px(LiveViewActivity.this,200));
                layoutParams.topMargin= DensityUtil.dp2px(LiveViewActivity.this, 40);
                // -1 is MATCH_PARENT. Portrait uses a full-width box 200 dp tall with a 40 dp top
                // margin; landscape fills the parent.
                videoGroup.setLayoutParams(layoutParams);
            }else{
                fullScreen=true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(-1, -1);
                videoGroup.setLayoutParams(layoutParams);
            }
            updateWindowFlags();
        }else if(id== R.id.btn_play_video){
            // Pauses while playing. Otherwise it starts, which also resumes after a pause. A player
            // that was never prepared cannot start, so the tap is ignored.
            if(!prepared){
                return;
            }
            // A pause returns early. Otherwise, or if the player is gone, control falls through to
            // start.
            if(playing){
                if(mediaPlayer!=null){
                    mediaPlayer.pause();
                    playing=false;
                    playButton.setBackground(getResources().getDrawable(R.drawable.icon_play));
                    return;
                }
            }
            playButton.setBackground(getResources().getDrawable(R.drawable.icon_topause));
            mediaPlayer.start();
            playing=true;
        }else if(id== R.id.title_back_button){
            if(fullScreen){
                fullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(-1, DensityUtil.dp2px(LiveViewActivity.this,200));
                layoutParams.topMargin= DensityUtil.dp2px(LiveViewActivity.this, 40);
                videoGroup.setLayoutParams(layoutParams);
            }else{
                // With fullScreen false, onKeyDown passes Back on to default handling.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
            }
            // Also runs on the path that leaves the screen; with fullScreen false it clears both
            // flags.
            updateWindowFlags();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing stops playback and frees the decoder and the stream's connection.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so that surfaceDestroyed and onPrepared, which check for null, skip a
            // released player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * While in full screen, Back is consumed and restores the portrait box and window flags, as the
     * title back button does. Otherwise it falls through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                fullScreen = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(-1, DensityUtil.dp2px(LiveViewActivity.this,200));
                layoutParams.topMargin= DensityUtil.dp2px(LiveViewActivity.this, 40);
                videoGroup.setLayoutParams(layoutParams);
                updateWindowFlags();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. In full screen only the play button
        // comes back.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            playButton.setVisibility(View.VISIBLE);
            if (!fullScreen) {
                fullScreenButton.setVisibility(View.VISIBLE);
            }

            // An earlier pending hide is dropped, so the controls stay 3 s after the latest touch.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 3000);
        }
        // Returning true consumes every event, so the rest of each gesture is also delivered here.
        return true;
    }



}
