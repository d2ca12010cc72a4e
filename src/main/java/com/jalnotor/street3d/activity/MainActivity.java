/*
 * Hosts three tab fragments in one container and starts an app update check when created. It
 * requests location permission when the channel config asks for it. The grant, denial and
 * settings-screen outcomes are announced as location success or error broadcasts. Back needs two
 * presses within 2 s to exit. currentTab is shared between the tab selection and its highlight,
 * and request code 1003 links the location request to each result path.
 */
package com.jalnotor.street3d.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.infrastructure.activity.BaseFragment;
import com.infrastructure.util.LogUtil;
import com.infrastructure.util.VersionUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.fragment.Map3DFragment;
import com.jalnotor.street3d.activity.fragment.MyFragment;
import com.jalnotor.street3d.activity.fragment.VrFragment;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.base.MyBaseFragmentActivity;
import com.jalnotor.street3d.entity.AppPackage;
import com.jalnotor.street3d.network.presenter.AppPackagePresenter;
import com.jalnotor.street3d.ui.dialog.PermissionsTipDialog;
import com.jalnotor.street3d.util.AppUpdater;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.StatusBarUtils;
import com.jalnotor.street3d.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends MyBaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    private final String tag = MainActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. It is true during the 2 s window after the first
     * Back press.
     */
    private static Boolean exitConfirmed = false;
    private LinearLayout[] tabLayouts;
    private ImageView[] tabIcons;
    private TextView[] tabTexts;
    private BaseFragment[] fragments;

    AppPackage appPackage;

    /**
     * Tip dialog shown while the system prompt for 1003 is up; it is dismissed when that result
     * arrives.
     */
    PermissionsTipDialog permissionDialog;

    /**
     * Index into the parallel tab arrays. selectTab reads it as the tab being left before
     * overwriting it.
     */
    private int currentTab = 0;

    /**
     * Sends the current version name and code. A null package and a failure are both ignored; a
     * package is stored and passed to AppUpdater.
     */
    private void loadAppPackage() {
        AppPackagePresenter.fetchAppPackage(
                VersionUtil.getVersionName(this),
                VersionUtil.getVersionCode(this),
                new AppPackagePresenter.AppPackageCallback() {
            @Override
            public void onSuccess(AppPackage pkg) {
                if (pkg == null) return;

                appPackage = pkg;
                AppUpdater.startCheck(MainActivity.this, pkg);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * Only request 1003 sends the error broadcast and shows the settings dialog; for any other
     * code nothing is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppSettingsDialog.Builder b = new AppSettingsDialog.Builder(this)
                .setTitle("请开启权限");
        boolean isTip = false;

        switch (requestCode) {
            case 1003:
                b.setTitle(R.string.no_location_per_dialog_title)
                        .setRationale(R.string.no_location_per_dialog_des);
                sendBroadcast(new Intent("com.jalnotor.LOCATION_PERMISSION_ERROR"));
                isTip = true;
                break;
        }
        if (isTip) {
            // The button opens the app settings; returning from them arrives in onActivityResult
            // with DEFAULT_SETTINGS_REQ_CODE.
            b.setPositiveButton("前往开启").build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 1003:
                sendBroadcast(new Intent("com.jalnotor.LOCATION_PERMISSION_SUCCESS"));
                break;
        }
    }

    /**
     * The first press shows a toast and arms exit; a Timer clears the flag 2000 ms later on its
     * own thread. Pressing at 0 s and again at 1.5 s exits. Pressing again at 2.5 s only shows the
     * toast again.
     */
    private void handleBackPress() {
        if (!exitConfirmed) {
            exitConfirmed = true;

            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    exitConfirmed = false;
                }
            };
            timer.schedule(task, 2000);
        } else {
            // Analytics is told the process is ending before the task moves back and the app
            // exits.
            MobclickAgent.onKillProcess(this);
            moveTaskToBack(true);
            MyBaseApplication.getInstance().exitApp();
        }
    }

    private void onTabClick(int tab, View v) {
        if (AppUtils.isDoubleClickView(v)) {
            return;
        }
        selectTab(tab);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        loadAppPackage();

        // gps定位权限
        methodRequiresLocationPermission();

        // Array positions are the tab indexes: map, VR, then my, in the same order as the layouts,
        // icons and texts.
        fragments = new BaseFragment[] {new Map3DFragment(), new VrFragment(), new MyFragment()};

        tabLayouts = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.llA),
                (LinearLayout) findViewById(R.id.llC),
                (LinearLayout) findViewById(R.id.llE)
        };
        tabIcons = new ImageView[]{
                (ImageView) findViewById(R.id.ivA),
                (ImageView) findViewById(R.id.ivC),
                (ImageView) findViewById(R.id.ivE)
        };
        tabTexts = new TextView[]{
                (TextView) findViewById(R.id.tvA),
                (TextView) findViewById(R.id.tvC),
                (TextView) findViewById(R.id.tvE)
        };

        for (int i = 0; i < tabLayouts.length; i++) {
            final int tab = i;
            tabLayouts[i].setOnClickListener(v -> onTabClick(tab, v));
        }

        // Goes through onTabClick to selectTab(0). currentTab is still 0, so the first fragment is
        // shown with nothing to hide.
        tabLayouts[0].callOnClick();
        currentTab = 0;
    }

    /**
     * The old tab is unhighlighted before the new one is highlighted. Reselecting a tab shows it
     * again without hiding anything. Switching hides the current fragment, shows the next and
     * refreshes it when needRefresh is set. Tabs 0 and 1 get an immersive status bar, tab 2 a
     * normal one. currentTab is written last because every earlier line needs its old value.
     */
    @SuppressLint("ResourceAsColor")
    public void selectTab(int tab) {
        tabIcons[currentTab].setSelected(false);
        tabTexts[currentTab].setTextColor(getColor(R.color.app_text_color2));

        tabIcons[tab].setSelected(true);
        tabTexts[tab].setTextColor(getColor(R.color.main_tab_text_color));

        BaseFragment next = fragments[tab];
        BaseFragment cur = fragments[currentTab];
        if (tab == currentTab) {
            showFragment(next, null);
        } else {
            showFragment(next, cur);
            if (next.needRefresh) {
                fragments[tab].refresh();
            }
        }

        StatusBarUtils.setRootViewFitsSystemWindows(this);
        if (tab == 0 || tab == 1) {
            StatusBarUtils.setImmersiveStatusBar(this);
        } else {
            StatusBarUtils.setNormalStatusBar(this);
        }

        currentTab = tab;
    }

    /**
     * The view into which showFragment places the tab fragments.
     */
    @Override
    protected int getContainerId() {
        return R.id.content;
    }

    /**
     * EasyPermissions calls this method again once request 1003 has been granted in full.
     */
    @AfterPermissionGranted(1003)
    public void methodRequiresLocationPermission() {
        String[] perms = AppConstants.LOCATION_PERMISSIONS;
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            Log.i(tag, "定位权限开启，开始后台定位服务！");
        } else {
            LogUtil.d("是否首页提示索取定位权限：" + AppConfig.channel.isCompulsoryDemandLocalPermissions());
            // When the channel does not require it, no prompt is shown at startup.
            if (AppConfig.channel.isCompulsoryDemandLocalPermissions()) {
                // Do not have permissions, request them now
                permissionDialog = new PermissionsTipDialog.Builder(this).create();
                permissionDialog.show();
                EasyPermissions.requestPermissions(this, getString(R.string.no_location_per_dialog_des),
                        1003, perms);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取到设置是否成功结果
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from the settings screen, the permissions are checked again and
        // success or error is broadcast.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, AppConstants.LOCATION_PERMISSIONS)) {
                Log.i(tag, "设置成功，开始开启定位！");
                sendBroadcast(new Intent("com.jalnotor.LOCATION_PERMISSION_SUCCESS"));
            } else {
                sendBroadcast(new Intent("com.jalnotor.LOCATION_PERMISSION_ERROR"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes only to handleBackPress. The method never calls super and returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tip dialog is closed before EasyPermissions dispatches the result to
        // onPermissionsGranted or onPermissionsDenied.
        if (requestCode == 1003) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
