/*
 * Sends app-wide broadcasts through the application context, one method per AppConstants action,
 * with heading and the show flag carried as extras. Every send needs
 * MyBaseApplication.getInstance() to be set, so these methods work only after the application has
 * been created.
 */
package com.jalnotor.street3d.helper;

import android.content.Intent;

import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.util.AppConstants;

/**
 * 应用内广播：会员信息变化、地图缩放受限、罗盘与指南针（接收方见 Map3DFragment、MyFragment）
 */
public class BroadcastHelper {

    private static BroadcastHelper instance;

    /**
     * Lazy singleton: the instance is created once inside the class lock, and later calls return
     * it without locking.
     */
    public static BroadcastHelper getInstance() {
        if (instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper();
                }
            }
        }
        return instance;
    }

    private void send(Intent intent) {
        MyBaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 会员信息已改变（登录、退出、充值后）
     */
    public void sendMemberInfoChange() {
        send(new Intent(AppConstants.ACTION_MEMBER_INFO_CHANGE));
    }

    /**
     * 地图缩放低于会员限制级别
     */
    public void sendZoomLimitBroadcast() {
        send(new Intent(AppConstants.ACTION_VIP_ZOOM_LIMIT));
    }

    /**
     * 地图朝向变化
     */
    public void updateHeading(float heading) {
        Intent intent = new Intent(AppConstants.ACTION_JS_BRIDGE_HEADING_CHANGE);
        // Stored as a float extra under "heading", so receivers read it with getFloatExtra.
        intent.putExtra("heading", heading);
        send(intent);
    }

    /**
     * 打开指南针页面
     */
    public void openCompass() {
        send(new Intent(AppConstants.ACTION_JS_BRIDGE_OPEN_COMPASS));
    }

    /**
     * 打开（isShow 为 true）或关闭罗盘，heading 为当前地图朝向
     */
    public void openLuopan(float heading, boolean isShow) {
        Intent intent = new Intent(AppConstants.ACTION_JS_BRIDGE_OPEN_LUOPAN);
        intent.putExtra("heading", heading);
        // Both extras ride on one Intent, so a single receiver gets the heading together with
        // whether to show or hide.
        intent.putExtra("isShow", isShow);
        send(intent);
    }
}
