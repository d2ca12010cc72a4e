/*
 * Static helpers for reading manifest metadata, setting up a WebView, checking login and VIP
 * state, filtering repeated clicks and showing or hiding the keyboard. Login and membership checks
 * read the stored member and token from preferences through SpUtil under the keys in AppConstants.
 * When a check fails, the checks redirect to the login or recharge screen. The click filters share
 * one static id and time across every caller.
 */
package com.jalnotor.street3d.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;

import com.infrastructure.activity.BaseActivity;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.enums.MyChannelEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * A new formatter per call keeps SimpleDateFormat state from being shared between threads;
     * text that does not begin with a yyyy-MM-dd date throws ParseException.
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(DATE_PATTERN).parse(text);
    }


    /**
     * A null context gives null. A value found under the key is turned into a string by
     * concatenation. A missing or empty value falls back to the unknown channel code.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) return null;
        String tag = null;
        try {
            ApplicationInfo appInfo = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    Bundle metaData = appInfo.metaData;
                    if (metaData != null) {
                        Object channelCode = metaData.get(key);
                        if (channelCode != null) tag = channelCode + "";
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package lookup fails before tag is set, so this returns null and skips the
            // unknown-code fallback below.
            return tag;
        }
        if (TextUtils.isEmpty(tag))
            tag = MyChannelEnum.unknown.getCode();
        return tag;
    }

    /**
     * Covers the null results of getMetaData (null context or failed lookup), so the caller always
     * gets a non-empty code.
     */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, "MY_CHANNEL");
        if (StringUtils.isEmpty(channel))
            channel = MyChannelEnum.unknown.getCode();
        return channel;
    }


    /**
     * 配置webview
     *
     * @param settings
     */
    @SuppressLint("WrongConstant")
    public static void configureWebSettings(WebSettings settings) {

        settings.setJavaScriptEnabled(true);//允许JS执行
        settings.setDomStorageEnabled(true); //设置使用够着HTML5的DomStorage
        settings.setLoadsImagesAutomatically(true);  //设置是否自动加载图片
        settings.setBlockNetworkImage(false);
        // Wide viewport together with overview mode makes pages use their own viewport width and
        // zoom out to fit the screen.
        settings.setUseWideViewPort(true);


        settings.setLoadWithOverviewMode(true); // 自适应屏幕
        // 设置 缓存模式：优先使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Pages receive a fixed iPhone Safari identity instead of the WebView default, so sites
        // serve their mobile layout for that browser.
        settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1 Edg/96.0.4664.110");
        //允许 JS 自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setGeolocationEnabled(false);                //关闭地理定位
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);

        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true);
        // 设置 Application Caches 缓存目录
        settings.setAppCachePath(MyBaseApplication.getInstance().getCacheDir().getAbsolutePath());

    }

    /**
     * Restricted only when all three hold: the server config requires VIP for the compass, VIP is
     * enabled, and the member is null or fails verifyIsMember.
     */
    public static boolean isCompassVipRestricted(AppMember member) {
        if (!AppConfig.serverConfig.isCompassNeedVip()) {
            return false;
        }
        if (!AppConfig.enabledVip) {
            return false;
        }
        return !(member != null && member.verifyIsMember());
    }


    /**
     * One slot shared by all ids and callers, with no locking; it is meant to be used from the UI
     * thread.
     */
    private static long lastClickTime;
    private static int lastClickId;
    private final static int CLICK_INTERVAL_MS = 1000;

    /**
     * All ids share one last-click slot. A new id records the id and the time, so the next click
     * on it is measured against its own first click. Within 1000 ms counts as a double click, and
     * every same-id call moves the time forward, so steady fast taps keep returning true.
     */
    public static boolean isDoubleClick(int id) {
        if (lastClickId != id) {
            lastClickId = id;
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long currentTime = System.currentTimeMillis();
        boolean doubleClicked = currentTime - lastClickTime < CLICK_INTERVAL_MS;
        lastClickTime = currentTime;
        return doubleClicked;
    }

    /**
     * Same logic as isDoubleClick with a caller-chosen window, and it shares the same slot. The
     * window is unboxed, so it must not be null. Example: id 5 tapped at t=0 returns false; tapped
     * again at t=300 with a 500 ms window returns true.
     */
    public static boolean isDoubleClickWithin(int id, Long intervalMs) {
        if (lastClickId != id) {
            lastClickId = id;
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long currentTime = System.currentTimeMillis();
        boolean doubleClicked = currentTime - lastClickTime < intervalMs;
        lastClickTime = currentTime;
        return doubleClicked;
    }

    /**
     * A null view returns false without touching the shared slot.
     */
    public static boolean isDoubleClickView(View view) {
        if (view == null) {
            return false;
        }
        return isDoubleClick(view.getId());
    }

    /**
     * Logged in means a stored member object and a non-empty token both exist. Any exception while
     * reading preferences counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        try {
            AppMember member = SpUtil.getObject(context, AppConstants.PreferenceKeys.MEMBER_INFO_KEY, AppMember.class);
            String token = SpUtil.getString(context, AppConstants.PreferenceKeys.MEMBER_TOKEN_KEY);
            return member != null && StringUtils.isNotEmpty(token);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the login state so the caller can stop. The current activity is not finished, so the
     * user returns to it after logging in.
     */
    public static boolean checkLoginOrRedirect(Activity context) {
        boolean isLoggedIn = AppUtils.isLoggedIn(context);
        if (!isLoggedIn) {
            ToastUtil.showToast(context, "请先登录");
            Intent intent = new Intent();
            intent.setClass(context, LoginWXActivity.class);
            context.startActivity(intent);
        }
        return isLoggedIn;

    }

    /**
     * Same behaviour as checkLoginOrRedirect, for callers that hold a BaseActivity.
     */
    public static boolean checkLoginAndRedirect(BaseActivity context) {
        boolean isLoggedIn = AppUtils.isLoggedIn(context);
        if (!isLoggedIn) {
            ToastUtil.showToast(context, "请先登录");
            Intent intent = new Intent();
            intent.setClass(context, LoginWXActivity.class);
            context.startActivity(intent);
        }
        return isLoggedIn;

    }

    /**
     * A user who is not logged in is sent to the recharge screen, not the login screen. The member
     * is read again here, and isLoggedIn has already proved that it is not null.
     */
    public static boolean checkMemberOrRecharge(BaseActivity context) {
        boolean isMember = false;
        if (AppUtils.isLoggedIn(context)) {
            AppMember member = SpUtil.getObject(context, AppConstants.PreferenceKeys.MEMBER_INFO_KEY, AppMember.class);
            isMember = member.verifyIsMember();
        }
        if (!isMember) {
            context.startActivity(MemberRchargeActivity.class);
        }
        return isMember;

    }

    /**
     * The host activity must be a BaseActivity for the cast to succeed.
     */
    public static boolean checkMemberOrRechargeFragment(DialogBaseActivity fg) {
        return checkMemberOrRecharge((BaseActivity) fg.getActivity());

    }


    /**
     * Same rule as isCompassVipRestricted but without the server compass setting: restricted
     * whenever VIP is enabled and the member is not verified.
     */
    public static boolean isVipRestricted(AppMember member) {

        if (!AppConfig.enabledVip) {
            return false;
        }
        return !(member != null && member.verifyIsMember());
    }


    /**
     * Showing makes the field focusable and focuses it before forcing the keyboard. Hiding leaves
     * the field non-focusable until the next show, and only asks the IME to hide when it is
     * active.
     */
    public static void toggleSoftInput(boolean show, EditText editText,InputMethodManager inputMethodManager) {
        if (show) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.findFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            editText.setFocusable(false);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
}
