/*
 * Static helpers that change the status bar through the activity's Window. They set its colour and
 * window flags, and getController supplies the insets controller that picks the icon shade. Each
 * helper works on its own, so a page picks the mix it needs. setImmersiveStatusBar and
 * setNormalStatusBar set and clear the same translucent flag.
 */
package com.jalnotor.street3d.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 状态栏：颜色、图标深浅、透明/半透明（沉浸式）和全屏。
 */
public class StatusBarUtils {

    /**
     * 状态栏设为给定颜色；颜色较浅时图标改用深色，以便看清。
     */
    public static void setColor(Activity activity, @ColorRes int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        activity.getWindow().setStatusBarColor(color);
        // Relative luminance runs from 0 to 1: white (1.0) gets dark icons, while black (0) and
        // mid grey #808080 (about 0.22) keep light ones.
        getController(activity).setAppearanceLightStatusBars(ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * 全屏，不显示状态栏（启动页）。
     */
    public static void setStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 状态栏全透明，页面内容从屏幕顶端画起。
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // Stops the decor from fitting system windows, so the content extends under the now
        // transparent bar.
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    /**
     * 状态栏图标和文字用深色，配浅色的页面顶部。
     */
    public static void applyStatusBarStyle(Activity activity) {
        getController(activity).setAppearanceLightStatusBars(true);
    }

    /**
     * 沉浸式：半透明状态栏盖在页面上。setNormalStatusBar 撤销，状态栏恢复原来的颜色。
     */
    public static void setImmersiveStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Same as setImmersiveStatusBar.
     */
    public static void applyTranslucentStatus(Activity activity) {
        setImmersiveStatusBar(activity);
    }

    public static void setNormalStatusBar(Activity activity) {
        // Clears only the translucent flag and leaves any colour set by setColor as it is.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 根布局让出状态栏的高度（其背景仍画到状态栏下面）。须在 setContentView 之后调用。
     */
    public static void setRootViewFitsSystemWindows(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the layout passed to setContentView.
        View root = content.getChildAt(0);
        root.setFitsSystemWindows(true);
        // Asks for insets to be dispatched again, so the new setting takes effect without waiting
        // for another layout change.
        ViewCompat.requestApplyInsets(root);
    }

    private static WindowInsetsControllerCompat getController(Activity activity) {
        Window window = activity.getWindow();
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }
}
