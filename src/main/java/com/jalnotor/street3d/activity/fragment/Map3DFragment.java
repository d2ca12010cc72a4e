/*
 * Shows a web map page in an AgentWeb WebView and overlays a center-point panel, a my-location
 * panel and a rotating luopan dial. Location fixes from LocationHelper and POI search results move
 * the map through MapScriptBridge, while the center panel reads the page center via getCenter()
 * and opens BaiduStreetActivity there. Smoothed accelerometer and magnetometer readings give an
 * azimuth that turns the dial and, throttled, the map heading. A broadcast receiver, registered in
 * initView and removed in onDestroy, feeds permission, membership, zoom-limit and page events into
 * these paths. Clearing the getHandler() queue stops the marker blink.
 */
package com.jalnotor.street3d.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.BaiduStreetActivity;
import com.jalnotor.street3d.activity.PoiSearchActivity;
import com.jalnotor.street3d.activity.PoiSearchGDActivity;
import com.jalnotor.street3d.activity.toolbox.CompassActivity;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.bridge.LocalJsWebViewClient;
import com.jalnotor.street3d.bridge.MapScriptBridge;
import com.jalnotor.street3d.bridge.WebViewJsBridge;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.helper.CoordTransform;
import com.jalnotor.street3d.helper.LocationHelper;
import com.jalnotor.street3d.ui.dialog.LoadingDialog;
import com.jalnotor.street3d.ui.dialog.PromptToVipDialog;
import com.jalnotor.street3d.ui.search.SearchLayout;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered with SensorManager for both sensors only from the show branch of toggleLuopan, and
 * unregistered when the dial hides or the screen is destroyed; onSensorChanged drives the dial.
 */
public class Map3DFragment extends DialogBaseActivity implements SensorEventListener {

    private static final String TAG = "Map3DFragment";



    /**
     * Request code for the POI search screen; onActivityResult only handles results carrying this
     * code.
     */
    public static final int REQUEST_CODE_POI_SEARCH = 0;

    /**
     * Parent that AgentWeb fills with its WebView in initWebView.
     */
    private LinearLayout mapWebLayout;
    private AgentWeb agentWeb;
    /**
     * Taken from AgentWeb once loading starts; every MapScriptBridge call and the getCenter()
     * evaluation go through it.
     */
    private WebView webView;
    private View centerPositionLayout;
    private View centerPositionContent;
    private View centerPositionReduce;
    private View myLocalLayout;
    /**
     * Its visibility is the switch for the compass path: onSensorChanged, rotateLuopan and
     * showCenterPosition all check whether it is VISIBLE.
     */
    private View luopanLayout;
    private ImageView centerPositionIv;
    private ImageView centerPositionCloseBtn;
    private ImageView myPositionCloseBtn;
    private ImageView centerPositionMarkIv;
    private ImageView luopanIv;
    private TextView myPositionText;
    private Button gotoMyPositionButton;
    private SearchLayout searchLayout;


    //指南针GPS相关
    private float lastHeading = 0f;
    /**
     * Heading last carried by a page broadcast; reset to 0 when the dial is hidden.
     */
    private float targetHeading = 0f;
    /**
     * Set in initData; the two sensors below can be null on a device that lacks them.
     */
    public SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Low-pass filtered readings that start at zero, so the heading settles only after many
     * events.
     */
    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private float azimuth = 0f;        // 传感器计算出的方位角
    private float displayedAzimuth = 0f; // 当前显示的角度

    /**
     * A single thread runs only the delayed post-load task. onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Pending delayed finishPageLoad task, kept so a later 100% progress report can cancel it.
     */
    private ScheduledFuture<?> refreshTask = null;

    /**
     * Held so onDestroy can unregister the same instance.
     */
    private LocationPermissionReceiver locationReceiver;


    /**
     * Read from SpUtil in initData and re-read on ACTION_MEMBER_INFO_CHANGE; the compass and zoom
     * restriction checks use it.
     */
    private AppMember memberInfo;

    /**
     * Last address from a location fix; once set, refreshMyLocation no longer overwrites the text
     * with the waiting message.
     */
    private String localName;

    /**
     * 当前定位获取到的GPS
     */
    private GPS currentGps;


    /**
     * One slot shared by the compass and zoom-limit prompts, so while either is showing,
     * showVipZoomLimit does nothing.
     */
    PromptToVipDialog vipDialog;


    boolean markerVisible = true;
    /**
     * Swaps the marker image every 2 s by reposting itself, and runs until getHandler() callbacks
     * are cleared, which hideCenterPanel, showCenterPosition, onStop and onDestroy do.
     */
    Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            markerVisible = !markerVisible;
            centerPositionIv.setImageResource(markerVisible ? R.mipmap.jiejing1 :R.mipmap.jiejing2);
            getHandler().postDelayed(this, 2000);
        }
    };


    // 防抖定时器
    long lastRotateTime = 0; // 记录上次旋转的时间
    float lastRotateHeading = -1; // 初始角度设为 -1（表示没有转动）

    /**
     * Animates the dial from the last shown angle to the current azimuth, both negated so the
     * image turns the opposite way to the heading. Example: shown 359, azimuth 1 gives 358 > 180,
     * so the start becomes -1 and the animation runs from 1 to -1, a 2 degree turn instead of 358.
     * Only after the dial moves does shouldRotate decide whether the page also gets the heading.
     */
    private void rotateLuopan() {
        if (!isLuopanVisible()) {
            return;
        }
        // 使用传感器角度作为目标角度
        float currentHeading = azimuth;
        // 跨过正北时（如 359° 到 1°）起点移一整圈，表盘走近路
        if (currentHeading - displayedAzimuth > 180) displayedAzimuth += 360;
        else if (displayedAzimuth - currentHeading > 180) displayedAzimuth -= 360;
        // 旋转动画：从上次角度到当前角度
        RotateAnimation rotate = new RotateAnimation(
                -displayedAzimuth, -currentHeading,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // 更新显示角度
        displayedAzimuth = currentHeading;
        rotate.setDuration(200); // 动画时间
        rotate.setRepeatCount(0); // 不重复
        rotate.setFillAfter(true); // 动画结束后保持最终状态
        luopanIv.startAnimation(rotate);

        // 判断是否需要发送角度，只有当角度变化达到0.5度且距上次发送已过3秒时才会发送
        if (!shouldRotate(0.5f, displayedAzimuth)) {
            return;
        }

        // The page heading changes at most once per 3 s window after the first send, while the
        // dial animates on every sensor event.
        MapScriptBridge.flyToHeading(webView, displayedAzimuth);
    }

    /**
     * Clears every pending getHandler() message, which also stops the blink, then collapses the
     * panels to the small reduce view; showCenterPosition does the reverse.
     */
    private void hideCenterPanel() {
        getHandler().removeCallbacksAndMessages(null);
        centerPositionLayout.setVisibility(View.GONE);
        myLocalLayout.setVisibility(View.GONE);
        centerPositionMarkIv.setVisibility(View.GONE);
        centerPositionReduce.setVisibility(View.VISIBLE);
    }


    /**
     * Returns false and restarts the window once interval ms have passed since lastRotateTime,
     * otherwise true; lastRotateTime starts at 0, so the first check passes.
     */
    private boolean isRefreshThrottled(Long interval) {
        long currentTime = System.currentTimeMillis();

        // 判断时间差是否大于设定的间隔，如果大于，更新时间并允许执行刷新
        if (currentTime - lastRotateTime >= interval) {
            lastRotateTime = currentTime; // 更新计时器
            return false; // 允许执行刷新
        }

        // 否则拒绝刷新
        return true;
    }

    private boolean isLuopanVisible() {
        if (luopanLayout == null) return false;
        return luopanLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The window restarts whenever 3 s have passed, even when the angle test then fails. Example:
     * last sent 100.0, new 100.3 after 4 s returns false and restarts the window; 101 at 5 s is
     * still inside it and is refused.
     */
    private boolean shouldRotate(float threshold, float newHeading) {
        // 尚未记录过角度时，直接记录并允许旋转
        if (lastRotateHeading == -1) {
            lastRotateHeading = newHeading;
            return true; // 如果没有初始化，直接允许旋转
        }

        // 进行防抖时间判断
        if (isRefreshThrottled(3000L)) {
            return false; // 如果不达到防抖条件，直接返回 false
        }

        // 比较角度变化
        if (Math.abs(newHeading - lastRotateHeading) >= threshold) {
            lastRotateHeading = newHeading; // 只有角度变化超过阈值才更新并旋转
            return true; // 可以旋转
        }

        return false; // 角度没有变化超过阈值，不旋转
    }


    /**
     * Parses the JSON that getCenter() returns through evaluateJavascript. Example:
     * {"_lng":120.0,"_lat":30.0} becomes GPS(30.0, 120.0), latitude first, before street view
     * opens; an empty result or a null parse result does nothing.
     */
    private void handleCenterResult(String result) {
        if (!StringUtils.isNotEmpty(result)) {
            return;
        }

        Map map = com.jalnotor.street3d.util.JsonUtils.fromJson(result, Map.class);
        if (map == null) return;

        double lng = Double.valueOf(map.get("_lng").toString());
      double lat = Double.valueOf(map.get("_lat").toString());

        openStreetView(new GPS(lat, lng));
    }

    /**
     * Hides the dial through the same path as a page request with isShow false.
     */
    private void closeLuopan() {
        toggleLuopan(0f, false);
    }

    /**
     * Runs once, 5 s after initView, through scheduleLocationRefresh; any exception is only
     * logged.
     */
    private void refreshMyLocation() {
        try {
            Log.i(TAG, "开始刷新显示我的位置");
            // Without location permission the text becomes a prompt to open it. With permission
            // the text is replaced only while no address (localName) is known yet.
            if (!EasyPermissions.hasPermissions(mContext, AppConstants.LOCATION_PERMISSIONS)) {
                myPositionText.setText("获取位置信息需要开启【位置权限】，点击这里进行开启！");
                myPositionText.setTextColor(mContext.getColor(R.color.map_marker_end));
            } else {
                if (StringUtils.isEmpty(localName)) {
                    myPositionText.setText("正在努力获取位置中...");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.getMessage());
        }
    }

    /**
     * 取消中心点打开街景功能
     *
     * @param view
     */
    private void onCenterCloseClick(View view) {
        hideCenterPanel();
    }

    private void onMyPosCloseClick(View view) {
        hideCenterPanel();
    }

    private void onCenterMarkClick(View view) {
        showCenterPosition();
    }


    private void onCenterReduceClick(View view) {
        showCenterPosition();
    }


    /**
     * Tapping the panel body asks the page for its center and opens street view there.
     */
    private void onCenterContentClick(View view) {
        evaluateCenterPosition(view);
    }

    /**
     * Only acts when permission is missing; with permission the tap does nothing.
     */
    private void onMyLocalClick(View view) {
        if (!EasyPermissions.hasPermissions(mContext, AppConstants.LOCATION_PERMISSIONS)) {
            requestLocationPermission();
        }
    }

    /**
     * Permission is checked first, then a fix must exist, since currentGps stays null until
     * onLocationResult runs.
     */
    private void onGotoMyPositionClick(View view) {
        if (!EasyPermissions.hasPermissions(mContext, AppConstants.LOCATION_PERMISSIONS)) {
            requestLocationPermission();
            return;
        }
        if (currentGps == null) {
            ToastUtil.showToast(mContext, "位置未获取到，请确认是否开启位置权限");
            return;
        }
        openStreetView(currentGps);
    }

    private void onSearchClick(View view) {
        openPoiSearch();
    }




    /**
     * 确认开始获取到定位信息👌
     *
     * @param lat
     * @param lng
     * @param addr
     * @param location
     */
    private void onLocationResult(double lat, double lng, String addr, BDLocation location) {
        //保存记录
        SpUtil.putString(MyBaseApplication.getInstance(), "KEY_STREE3D_LAST_LOCAL", addr);

        // The fix goes through CoordTransform.gcj02ToWgs84, so currentGps and the map point hold
        // the converted values; openStreetView later converts them again with wgs84ToBd09.
        currentGps = CoordTransform.gcj02ToWgs84(lat, lng);
        //飞到该点
        MapScriptBridge.flyToPoint(webView, currentGps);
        // Setting localName stops refreshMyLocation from replacing the address.
        localName = addr;
        myPositionText.setText(addr);
        myPositionText.setTextColor(getResources().getColor(R.color.app_text_color2));
    }


    /**
     * 初始化Web配置信息👌
     */
    private void initWebView() {
        // 在Activity或Fragment中
        this.agentWeb = AgentWeb.with(this).setAgentWebParent(mapWebLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator().addJavascriptInterface("injectedObject", new WebViewJsBridge()).setWebViewClient(new LocalJsWebViewClient()).setWebChromeClient(new WebChromeClient() {

                    // Runs on the main thread: dismisses the loading dialog and opens the center
                    // panel.
                    private void finishPageLoad() {
                        LoadingDialog.getInstance(mContext).dismiss();
                        // 显示中心坐标
                        showCenterPosition();
                    }

                    // The scheduler thread must not touch views, so the work is posted to the main
                    // thread.
                    private void postFinishPageLoad() {
                        MyBaseApplication.postToMain(this::finishPageLoad);
                    }


                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress == 100) {
                            // Progress can report 100 more than once. The previous pending task is
                            // cancelled so that only one delayed finishPageLoad runs, 1 s after the last
                            // report.
                            if (refreshTask != null) {
                                refreshTask.cancel(true);  // 取消之前的任务
                                refreshTask = null;
                            }
                            // 延迟一秒后再执行任务
                            refreshTask = scheduler.schedule(this::postFinishPageLoad, 1, TimeUnit.SECONDS);
                        }
                    }
                }).setAgentWebWebSettings(new com.just.agentweb.AbsAgentWebSettings() {
                    @Override
                    protected void bindAgentWebSupport(AgentWeb agentWeb) {
                        // Applies AppUtils.configureWebSettings to the WebView that AgentWeb
                        // creates.
                        AppUtils.configureWebSettings(toSetting(agentWeb.getWebCreator().getWebView()).getWebSettings());
                    }
                }).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).createAgentWeb().ready().go(AppConfig.webViewMapUrl);
        // Until this line the webView field is null, so MapScriptBridge calls need it set first.
        webView = agentWeb.getWebCreator().getWebView();
        // Shown as loading starts; finishPageLoad dismisses it once progress reaches 100 and the 1
        // s delay passes.
        LoadingDialog.getInstance(mContext).showAutoDismiss(6000L);
    }


    /**
     * 监听到角度的变化
     *
     * @param heading
     */
    @Deprecated
    private void onHeadingChanged(float heading) {

        // Driven by ACTION_JS_BRIDGE_HEADING_CHANGE; keeps its own lastHeading, separate from
        // displayedAzimuth, and rotates by the heading itself rather than its negative.
        if (!isAdded()) {
            return;
        }

        if (luopanLayout.getVisibility() == View.GONE) {
            return;
        }
        RotateAnimation rotateAnimation;
        // 跨过正北时起点移一整圈，走近路（同 rotateLuopan）
        if (heading - lastHeading > 180) lastHeading += 360;
        else if (lastHeading - heading > 180) lastHeading -= 360;
        rotateAnimation = new RotateAnimation(lastHeading, heading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        lastHeading = heading;
        Log.i(TAG, "heading:" + heading);
        rotateAnimation.setDuration(200);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        luopanIv.startAnimation(rotateAnimation);
    }


    /**
     * With isShow true the dial opens even for a restricted member; the prompt only overlays it,
     * and closing the prompt hides the dial through closeLuopan. A new prompt is built only if
     * none is showing.
     */
    private void toggleLuopan(float heading, boolean isShow) {
        if (!isAdded()) {
            return;
        }
        if (isShow) {
            // 没有开通会员，限制使用罗盘
            if (AppUtils.isCompassVipRestricted(memberInfo)) {
                if (vipDialog == null || !vipDialog.isShowing()) {
                    vipDialog = new PromptToVipDialog(mContext);
                    vipDialog.setInfo(getString(R.string.prompt_vip_dlg_des_str_1));
                    vipDialog.setCloseListener(() -> Map3DFragment.this.closeLuopan());
                    vipDialog.show();
                }
            }
            // Sensors are registered just before the layout becomes visible; onSensorChanged
            // ignores events until it is.
            registerSensorListeners();
            showLuopanLayout();
        } else {
            // Sensors stop first, so no event can rotate the dial or send a heading after the map
            // heading is reset to 0.
            unregisterSensorListeners();
            hideLuopanLayout(heading);
        }
    }

    /**
     * SENSOR_DELAY_GAME on both sensors; skipped when sensorManager is null.
     */
    private void registerSensorListeners() {
        if (sensorManager != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterSensorListeners() {
        if (sensorManager != null) {

            // Removes this listener from every sensor at once.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Opening the dial hides the center panel, and showCenterPosition refuses while the dial is
     * visible, so the two never show together.
     */
    private void showLuopanLayout() {
        luopanLayout.setVisibility(View.VISIBLE);
        hideCenterPanel();
    }

    private void hideLuopanLayout(float heading) {
        luopanLayout.setVisibility(View.GONE);
        // Cleared together with the heading sent to the page below.
        targetHeading = 0;

        //重置地图的角度
        // 发送数据
        MapScriptBridge.flyToHeading(webView, 0f);

    }

    /**
     * 刷新我的位置信息⚠️
     */
    private void scheduleLocationRefresh() {
        // Uses its own Handler, so clearing getHandler() does not cancel it; refreshMyLocation
        // runs 5 s later regardless.
        new Handler().postDelayed(this::refreshMyLocation, 5000);
    }

    /**
     * 注册默认地位权限监听
     */
    private void registerLocationReceiver() {
        // One receiver covers permission results, location start, zoom limit, member changes and
        // three page bridge requests; LocationPermissionReceiver dispatches by action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnotor.LOCATION_PERMISSION_ERROR");
        filter.addAction("com.jalnotor.LOCATION_PERMISSION_SUCCESS");
        filter.addAction("com.jalnotor.ACTION_LOCATION_START");
        filter.addAction("com.jalnotor.ACTION_VIP_ZOOM_LIMIT");
        filter.addAction("com.jalnotor.ACTION_MEMBER_INFO_CHANGE");
        filter.addAction("com.jalnotor.ACTION_JS_BRIDGE_OPEN_LUOPAN");
        filter.addAction("com.jalnotor.ACTION_JS_BRIDGE_HEADING_CHANGE");
        filter.addAction("com.jalnotor.ACTION_JS_BRIDGE_OPEN_COMPASS");
        locationReceiver = new LocationPermissionReceiver();
        // Registered on mContext, so onDestroy unregisters it from the same context.
        mContext.registerReceiver(locationReceiver, filter);
    }

    /**
     * 获取定位权限👌
     */
    private void requestLocationPermission() {
        // 1003 is the request code passed to EasyPermissions.
        EasyPermissions.requestPermissions(mContext, getString(R.string.no_location_per_dialog_des), 1003, AppConstants.LOCATION_PERMISSIONS);
    }

    /**
     * 提示会员缩放受限🌐
     */
    private void showVipZoomLimit() {

        // 判断是否受到缩放限制，如果未受到限制，直接退出
        if (!AppUtils.isVipRestricted(memberInfo)) {
            return;
        }

        // 如果Dialog已经存在并且正在显示，直接退出
        if (vipDialog != null && vipDialog.isShowing()) {
            return;
        }

        //重置地图缩放级别
        MapScriptBridge.zoomMap(webView, AppConfig.defaultZoom);

        // 显示限制受限制的提示
        vipDialog = new PromptToVipDialog(mContext);
        // The zoom was already reset to AppConfig.defaultZoom, so the limit holds even if the
        // prompt is closed at once.
        vipDialog.setInfo(getString(R.string.prompt_vip_dlg_des_str_2));
        vipDialog.show();
    }


    /**
     * Does nothing while the dial is open. Clearing getHandler() first keeps a single blink loop
     * when called repeatedly, as by both finishPageLoad and startLocation.
     */
    private void showCenterPosition() {
        if (isLuopanVisible()) {
            return;
        }
        // 显示布局，显示中间点的坐标
        getHandler().removeCallbacksAndMessages(null);
        centerPositionLayout.setVisibility(View.VISIBLE);
        myLocalLayout.setVisibility(View.VISIBLE);
        centerPositionMarkIv.setVisibility(View.VISIBLE);
        centerPositionReduce.setVisibility(View.GONE);
        getHandler().postDelayed(blinkRunnable, 2000);
    }


    /**
     * 开了定位权限后，默认开启定位功能
     */
    private void startLocation() {
        // Both initView and the receiver call this; before the host is added the call is dropped
        // and nothing here retries it.
        if (!isAdded()) {
            AppHelper.log(TAG + " 》》startLocation() 》》 fragment未加载完成，就开始定位当前位置， 这个问题已解决。");
            return;
        }
        if (EasyPermissions.hasPermissions(mContext, AppConstants.LOCATION_PERMISSIONS)) {
            // Each fix goes to onLocationResult, which saves the address, converts the point and
            // flies the map there.
            LocationHelper.getInstance().startLocation((lat, lng, addr, location) -> onLocationResult(lat, lng, addr, location));
        } else {
            //渠道不强制要求定位权限时
            if (!AppConfig.channel.isCompulsoryDemandLocalPermissions()) {
                // Only on channels where location permission is optional; otherwise the text stays
                // and the center panel waits for page load.
                myPositionText.setText("开启【位置权限】查看我的位置，点击这里进行开启！");
                myPositionText.setTextColor(mContext.getColor(R.color.map_marker_end));
                showCenterPosition();
            }
        }
    }

    public void openPoiSearch() {
        Intent intent = new Intent();
        // "baidu" picks PoiSearchActivity and any other value PoiSearchGDActivity; both answer
        // through onActivityResult.
        if (AppConfig.poiPlatform.equals("baidu")) {
            intent.setClass(mContext, PoiSearchActivity.class);
        } else {
            intent.setClass(mContext, PoiSearchGDActivity.class);
        }
        startActivityForResult(intent, REQUEST_CODE_POI_SEARCH);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        memberInfo = SpUtil.getObject(mContext, "KEY_MEMBER_INFO", AppMember.class);
        // registerSensorListeners and unregisterSensorListeners skip their work while this is
        // null.
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mapWebLayout = (LinearLayout) findView(R.id.map_web_layout);
        centerPositionLayout = findView(R.id.center_position_ll);
        centerPositionIv = (ImageView) findView(R.id.center_position_iv);
        centerPositionContent = findView(R.id.center_position_content);
        centerPositionReduce = findView(R.id.center_position_reduce);
        centerPositionCloseBtn = (ImageView) findView(R.id.center_position_close_btn);
        myPositionCloseBtn = (ImageView) findView(R.id.my_position_close_btn);
        centerPositionMarkIv = (ImageView) findView(R.id.center_position_mark_iv);
        myLocalLayout = findView(R.id.my_local_ctl);
        myPositionText = (TextView) findView(R.id.my_position_text);
        searchLayout = (SearchLayout) findView(R.id.search_layout);
        gotoMyPositionButton = (Button) findView(R.id.btn_goto_my_position_street);
        luopanIv = (ImageView) findView(R.id.luopan_iv);
        luopanLayout = findView(R.id.luopan_rl);
        // Every overlay starts hidden; the center panel appears after page load or from
        // startLocation.
        centerPositionLayout.setVisibility(View.GONE);
        centerPositionMarkIv.setVisibility(View.GONE);
        luopanLayout.setVisibility(View.GONE);
        centerPositionReduce.setVisibility(View.GONE);
        // The WebView must exist before location starts, because onLocationResult sends the fix to
        // the page through webView.
        initWebView();
        // Registered before startLocation so permission and location broadcasts from now on reach
        // this screen.
        registerLocationReceiver();
        startLocation();
        LogUtil.d(TAG,"开始刷新显示我的位置111");

        scheduleLocationRefresh();
    }


    /**
     * The getCenter() result comes back later to handleCenterResult on the main thread; below API
     * 19 nothing happens.
     */
    public void evaluateCenterPosition(android.view.View v) {
        //evaluateJavascript
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            //4.4版本执行
            webView.evaluateJavascript("javascript:getCenter()", this::handleCenterResult);

        }
    }

    @Override
    protected void bindListeners() {
        centerPositionCloseBtn.setOnClickListener(this::onCenterCloseClick);
        myPositionCloseBtn.setOnClickListener(this::onMyPosCloseClick);
        centerPositionMarkIv.setOnClickListener(this::onCenterMarkClick);
        centerPositionReduce.setOnClickListener(this::onCenterReduceClick);
        centerPositionContent.setOnClickListener(this::onCenterContentClick);
        // Tapping the my-location row asks for permission only when it is missing.
        myLocalLayout.setOnClickListener(this::onMyLocalClick);
        gotoMyPositionButton.setOnClickListener(this::onGotoMyPositionClick);
        searchLayout.setOnClickListener(this::onSearchClick);
    }

    /**
     * 打开街景页面
     *
     * @param gps
     */
    public void openStreetView(com.jalnotor.street3d.entity.GPS gps) {
        // Stays empty when gps is null, outOfChina reports true or the conversion throws; street
        // view opens either way.
        GPS bdGPS = new GPS();
        try {
            if (gps != null && !CoordTransform.outOfChina(gps.getLat(), gps.getLng())) {
                bdGPS = CoordTransform.wgs84ToBd09(gps.getLat(), gps.getLng());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaiduStreetActivity.startByGps(mContext, "国内街景", bdGPS);
    }


    //接收POI搜索返回的坐标👌
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the search screen closes without handing back a result.
        if (requestCode == REQUEST_CODE_POI_SEARCH && data != null) {
            // The extra holds a GPS as JSON; only a non-empty string moves the map.
            String gpsString = "";
            if (AppConfig.poiPlatform.equals("baidu")) {
                gpsString = data.getStringExtra("gps");
            } else {
                gpsString = data.getStringExtra("gps");
            }

            if (StringUtils.isNotEmpty(gpsString)) {
                GPS gps = com.jalnotor.street3d.util.JsonUtils.fromJson(gpsString, GPS.class);
                MapScriptBridge.flyToPoint(webView, gps);
            }
        }
    }

    @Override
    public void onDestroy() {
        //销毁AgentWeb，清除定时任务，避免内存泄露
        if (agentWeb != null) {
            // AgentWeb is destroyed before the base teardown runs.
            agentWeb.destroy();
        }

        super.onDestroy();
        // Stops the blink and any other pending handler work.
        getHandler().removeCallbacksAndMessages(null);
        // Clears the shared LoadingDialog instance, which was built from mContext.
        LoadingDialog.setInstance(null);
        unregisterSensorListeners();
        if (locationReceiver != null) {
            mContext.unregisterReceiver(locationReceiver);
        }
        // shutdownNow drops a page-load task still waiting in the scheduler, so it never runs.
        scheduler.shutdownNow();
    }

    /**
     * 指南针角度刷新
     *
     * @param sensorEvent
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events arriving after the dial is hidden are ignored before any filtering.
        if (!isLuopanVisible()) {
            return;
        }
        synchronized (this) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each component keeps 97% of its old value and takes 3% of the new one. Example:
                // a zero component and a reading of 9.8 give 0.294.
                gravityValues[0] = gravityValues[0] * 0.97f + sensorEvent.values[0] * (1 - 0.97f);
                gravityValues[1] = gravityValues[1] * 0.97f + sensorEvent.values[1] * (1 - 0.97f);
                gravityValues[2] = gravityValues[2] * 0.97f + sensorEvent.values[2] * (1 - 0.97f);
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues[0] = geomagneticValues[0] * 0.97f + sensorEvent.values[0] * (1 - 0.97f);
                geomagneticValues[1] = geomagneticValues[1] * 0.97f + sensorEvent.values[1] * (1 - 0.97f);
                geomagneticValues[2] = geomagneticValues[2] * 0.97f + sensorEvent.values[2] * (1 - 0.97f);
            }

            // Fresh rotation and inclination matrices per event; when getRotationMatrix returns
            // false no azimuth is derived and the dial stays put.
            float[] rotate = new float[9];
            float[] incline = new float[9];

            // 计算方位角
            if (SensorManager.getRotationMatrix(rotate, incline, gravityValues, geomagneticValues)) {
                // values[0] is the azimuth in radians from getOrientation.
                float[] values = new float[3];
                SensorManager.getOrientation(rotate, values);

                // 计算方位角，并转换为度
                azimuth = (float) Math.toDegrees(values[0]);
                // Example: -90 becomes 270, while 45 stays 45.
                azimuth = (azimuth + 360) % 360; // 将方位角转换为 0° 到 360° 范围内

                //刷新角度
                rotateLuopan();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the blink while the screen is stopped; the next showCenterPosition starts it
        // again.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map3d;
    }

    class LocationPermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts before the host is added, or after it is removed, are dropped.
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.jalnotor.LOCATION_PERMISSION_SUCCESS")) {
                //获取定位权限👌
                LogUtil.d("LocationPermissionChangeBroadcastReceiver", "获取定位权限成功！开始刷新");

                // LOCATION_PERMISSION_SUCCESS and ACTION_LOCATION_START both start location;
                // LOCATION_PERMISSION_ERROR only logs.
                startLocation();
            } else if (action.equals("com.jalnotor.LOCATION_PERMISSION_ERROR")) {
                //权限获取失败
                LogUtil.d("LocationPermissionChangeBroadcastReceiver", "获取定位权限失败！开始刷新");
            } else if (action.equals("com.jalnotor.ACTION_LOCATION_START")) {
                //获取定位权限
                LogUtil.d("LocationPermissionChangeBroadcastReceiver", "获取定位权限成功！开始刷新");
                startLocation();
            } else if (action.equals("com.jalnotor.ACTION_VIP_ZOOM_LIMIT")) {
                //弹出受限缩放提醒
                showVipZoomLimit();
            } else if (action.equals("com.jalnotor.ACTION_MEMBER_INFO_CHANGE")) {
                //会员信息发生变化
                memberInfo = SpUtil.getObject(mContext, "KEY_MEMBER_INFO", AppMember.class);
            } else if (action.equals("com.jalnotor.ACTION_JS_BRIDGE_OPEN_LUOPAN")) {
                //打开罗盘👌
                targetHeading = intent.getFloatExtra("heading", 0);
                // isShow defaults to true, so a request without it opens the dial.
                boolean isShow = intent.getBooleanExtra("isShow", true);
                toggleLuopan(targetHeading, isShow);
            } else if (action.equals("com.jalnotor.ACTION_JS_BRIDGE_HEADING_CHANGE")) {
                targetHeading = intent.getFloatExtra("heading", 0);
                // Page heading changes rotate the dial directly, apart from the sensor path.
                onHeadingChanged(targetHeading);
            } else if (action.equals("com.jalnotor.ACTION_JS_BRIDGE_OPEN_COMPASS")) {
                // Opens the separate CompassActivity from the host activity.
                CompassActivity.start(getActivity());
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
