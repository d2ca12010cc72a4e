/*
 * Builds the settings screen: a two-row list for permanent account deletion and version update
 * (the second row shows the current version name) above a logout button. The logged-in member is
 * read once from SpUtil when the screen is built, and a null member stops both logout and deletion
 * with a toast. Logout goes through LogoutApi, while deletion goes through
 * AppPackagePresenter.deleteItem. Each clears the stored member info and token, broadcasts a
 * member change and finishes the activity. The update check asks AppPackagePresenter for a newer
 * package, and EasyPermissions drives the storage and install-permission path that leads into
 * AppUpdater.
 */
package com.jalnotor.street3d.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.infrastructure.util.ToastUtil;
import com.infrastructure.util.VersionUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.adapter.my.SetTextAdapter;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.entity.AppPackage;
import com.jalnotor.street3d.helper.BroadcastHelper;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.network.presenter.AppPackagePresenter;
import com.jalnotor.street3d.util.AppConstants;
import com.jalnotor.street3d.util.AppUpdater;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.TitleBarHelper;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.LogoutApi;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MySetActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Null means no one is logged in. It is read only in initData, so it is not refreshed while
     * the screen stays open.
     */
    AppMember member;
    Button logoutButton;
    ListView listView;
    /**
     * Created in the constructor so the list exists before initData fills it and the adapter wraps
     * it. Row order here must match the positions handled in onItemClick.
     */
    List<Map<String,String>> items;
    SetTextAdapter adapter;
    /**
     * Set only when an update check returns a non-null package. The permission path reuses
     * whatever value was stored last.
     */
    AppPackage latestPackage;

    private static final int STORAGE_REQUEST_CODE = 1;

    public MySetActivity(){
        items = new ArrayList<>();
    }

    private void initData() {
        member = SpUtil.getObject(this, "KEY_MEMBER_INFO", AppMember.class);

        // item1 becomes position 0 (deletion) and item2 becomes position 1 (update). Only item2
        // carries the extra "ItemTextOther" text, which holds the version label.
        Map<String,String> item1 = new HashMap();
        Map<String,String> item2 = new HashMap<>();
        item1.put("ItemText","永久注销");
        item2.put("ItemText","版本更新");
        item2.put("ItemTextOther", "版本号  " + VersionUtil.getVersionName(MyBaseApplication.getInstance()));
        items.add(item1);
        items.add(item2);
    }

    private void checkForUpdate() {
        // Sends this app's package name and version code. A non-null package passed to onSuccess
        // is treated as an available update, and null means the app is already current.
        AppPackagePresenter.fetchAppPackage(VersionUtil.getPackageName(this), VersionUtil.getVersionCode(this), new AppPackagePresenter.AppPackageCallback() {
            @Override
            public void onSuccess(AppPackage appPackage) {
                if (appPackage != null) {
                    latestPackage = appPackage;
                    AppUpdater.startCheck(MySetActivity.this, appPackage);
                } else {
                    ToastUtil.showToast(MySetActivity.this, "当前为最新版本");
                }
            }

            @Override
            public void onFailure(String err) {
                // If the lookup fails, the Beta upgrade check runs as a fallback and no toast is
                // shown here.
                Beta.checkUpgrade(true, false);
            }
        });
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.my_set_layout);
        TitleBarHelper titleBarHelper = new TitleBarHelper();
        titleBarHelper.bindTitle(this, "设置");

        // Must run before the adapter is built so the adapter receives a list that is already
        // filled. If it ran afterwards, the list would need notifyDataSetChanged.
        initData();

        logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        adapter = new SetTextAdapter(this, items);
        listView = findViewById(R.id.my_set_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions other than 0 and 1 do nothing.
        switch (position) {
            case 0 :
                showDeleteAccountDialog();
                break;
            case 1 :
                checkForUpdate();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that AppUtils.isDoubleClickView reports as repeated are dropped, so a quick double
        // tap cannot open two dialogs.
        if (AppUtils.isDoubleClickView(view)) {
            return;
        }
        if (view.getId() == R.id.logout_button) {
            showLogoutDialog();
        }
    }

    private void showLogoutDialog() {
        if (member == null) {
            ToastUtil.showToast(this,"用户未登录");
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("确认要退出登录！")
                .setNegativeButton("取消", (dialogInterface, which) -> closeDialog(dialogInterface, which))
                .setPositiveButton("确认退出", (dialogInterface, which) -> logoutRemote(dialogInterface, which))
                .show();
    }

    /**
     * The confirm dialog is dismissed before the progress dialog appears. Every callback below
     * dismisses the progress dialog first, whatever the outcome.
     */
    private void logoutRemote(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        showProgressDialog("退出登录中...");
        LogoutApi api = RetrofitManager.getInstance().create(LogoutApi.class);
        // The request runs on an IO thread, and results come back on the main thread so toasts and
        // finish() can touch the UI.
        api.logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RequestObserver<String>() {
            @Override
            public void onFailure(BaseReponse reponse) {
                // On either failure path the stored member and token stay as they are, so the user
                // remains logged in locally.
                dismissProgressDialog();
                ToastUtil.showToast(MySetActivity.this,"退出登录失败,请重试!");
            }

            @Override
            public void handleError(Throwable e, boolean isServiceError) {
                dismissProgressDialog();
                ToastUtil.showToast(MySetActivity.this,"退出登录失败,请检测网络!");
            }

            @Override
            public void onSuccess(BaseReponse<String> reponse) {
                dismissProgressDialog();

                // Both keys are cleared, then the broadcast lets other screens react to the
                // logged-out state before this screen closes.
                SpUtil.put(MySetActivity.this,"KEY_MEMBER_INFO",null);
                SpUtil.put(MySetActivity.this,"KEY_MEMBER_TOKEN",null);
                BroadcastHelper.getInstance().sendMemberInfoChange();
                finish();
            }
        });
    }

    private static void closeDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Does only local cleanup, the same steps as a successful logout. It runs from the deleteItem
     * callback, after the remote call.
     */
    private void deleteAccount() {
        ToastUtil.showToast(this,"账号已永久删除");
        SpUtil.put(this,"KEY_MEMBER_INFO",null);
        SpUtil.put(this,"KEY_MEMBER_TOKEN",null);
        BroadcastHelper.getInstance().sendMemberInfoChange();
        finish();
    }

    private void deleteAccountRemote(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // member is non-null here because the dialog is shown only after showDeleteAccountDialog
        // checks it.
        AppPackagePresenter.deleteItem(member.getMemberId(), () -> deleteAccount());
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void showDeleteAccountDialog() {
        if (member == null) {
            ToastUtil.showToast(this,"用户未登录");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("确定要永久删除账号？")
                .setMessage("删除账号之后该账号位置、好友等信息将清空！")
                .setNegativeButton("取消", (dialogInterface, which) -> dismissDialog(dialogInterface, which))
                .setPositiveButton("确认", (dialogInterface, which) -> deleteAccountRemote(dialogInterface, which))
                .show();
    }

    @Override
    @Deprecated
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted/Denied and re-run
        // the @AfterPermissionGranted method with the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void openUnknownAppSourceSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 100);
    }

    @AfterPermissionGranted(STORAGE_REQUEST_CODE)
    @Deprecated
    private void methodRequiresWriteExternalPermission() {
        String[] perms = AppConstants.STORAGE_PERMISSIONS;
        // With storage granted: on Android O and above, installs from this app must also be
        // allowed, or the user is sent to that settings page. Below O the update starts at once.
        // Without the permission, a request with a rationale is made, and a later grant re-invokes
        // this method through the annotation.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 判断版本号，进行权限处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager packageManager = getPackageManager();
                boolean canInstall= packageManager.canRequestPackageInstalls();
                if(!canInstall){
                    ToastUtil.showToast(this, R.string.string_install_unknow_apk_note);
                    openUnknownAppSourceSettings();
                }else{
                    AppUpdater.startCheck(this, latestPackage);
                }
            }else{
                AppUpdater.startCheck(this, latestPackage);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "程序需要升级，请您开启下载存储权限？"
                    , STORAGE_REQUEST_CODE, perms);
        }
    }

    @Override
    @Deprecated
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been granted
        Log.e(tag, "授权成功！");
    }

    @Override
    @Deprecated
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (requestCode == STORAGE_REQUEST_CODE) {
            // Only a permanent denial opens the app-settings dialog, because the system will no
            // longer show the prompt. A plain denial is left as it is.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle("提醒").setRationale("更新程序需要存储权限？").build().show();
            }
        }
    }
}
