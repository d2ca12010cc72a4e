/*
 * Compares a server-supplied version with the installed one, asks the user to update, downloads
 * the new APK on a background thread and hands it to the system installer. The flow runs from
 * checkAndPrompt to promptIfNewer, the confirm dialog, showProgressDialog and the download thread,
 * and ends with MSG_FINISH on the handler, which installs the file. The download thread and the
 * main thread share progress and cancelled, and the thread reports back only through handler
 * messages and posts. The UpdateCallback gets onAccept or onCancel, and after onCancel fires the
 * callback is dropped. Before installing, the APK must carry the installed app's package name and
 * signers.
 */
package com.jalnotor.street3d.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.infrastructure.activity.BaseActivity;
import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.infrastructure.util.VersionUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.AppHelper;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.AppPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdater {
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    /**
     * Resolved once, when the class loads, from the application singleton, and shared by every
     * instance.
     */
    private static final String cacheDir = MyBaseApplication.getInstance().getExternalCacheDir().getPath();
    AppPackage appPackage;
    private String downloadUrl;
    private int progress;

    /**
     * The file name is fixed, so each download overwrites the previous one.
     */
    private String apkPath = cacheDir + "/updater.apk";
    private String defaultMessage = MyBaseApplication.getInstance().getString(R.string.new_apk_download);
    private Dialog confirmDialog;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Built with no looper argument, so it runs on the thread that created the AppUpdater; that
     * has to be the main thread, because the messages touch dialogs and the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // progress is written by the download thread and read here. It is -1 while the
                    // length is unknown, and the bar then runs without a percentage.
                    progressBar.setIndeterminate(progress < 0);
                    progressBar.setProgress(progress);
                    break;
                // Sent only when the stream ends; a cancelled or failed download never gets here,
                // so nothing is installed in those cases.
                case MSG_FINISH:
                    installDownloadedApk();
                    try {
                        // confirmDialog was already dismissed on the download click; any failure
                        // while dismissing is logged, not rethrown.
                        confirmDialog.dismiss();
                        progressDialog.dismiss();
                    } catch (Throwable e) {
                        AppHelper.logFailure();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    UpdateCallback callback;
    /**
     * Set on the main thread by the progress dialog's cancel button and checked by the download
     * thread after each chunk.
     */
    private boolean cancelled = false;
    private Thread downloadThread;
    /**
     * Streams the response body to apkPath in 1 KB chunks, posting progress after every read and
     * MSG_FINISH at end of stream.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            OutputStream os = null;
            int total = 0;

            try {
                // Redirects are followed, including between http and https, so a redirecting link
                // still yields the file.
                OkHttpClient client = new OkHttpClient.Builder().followRedirects(true)
                        .followSslRedirects(true).build();
                Request req = new Request.Builder().url(downloadUrl).build();
                Response response = client.newCall(req).execute();
                // contentLength is -1 when the server sends no length, and that later makes
                // progress -1.
                long lengthLong = response.body().contentLength();
                is = response.body().byteStream();

                // 写出到文件
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                os = new FileOutputStream(new File(apkPath));
                byte[] buff = new byte[1024];
                do {
                    int n = is.read(buff);
                    total += n;
                    // Example: 512000 of 1024000 bytes gives 50; the float division keeps the
                    // ratio from truncating to 0 before the multiply.
                    progress = lengthLong > 0 ? (int) (((float) total / lengthLong * 100)) : -1;
                    // The handler reads the field when it handles the message, so it shows the
                    // latest value rather than the value at send time.
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    // read returns -1 at end of stream, and that is the signal to install.
                    if (n <= 0) {
                        handler.sendEmptyMessage(MSG_FINISH);
                        break;
                    }
                    os.write(buff, 0, n);
                } while (!cancelled);
                os.close();
                is.close();
            } catch (Exception e) {
                AppHelper.logException(e);
                postCancelled();
            } finally {
                // Closing the body's stream also releases the response.
                try {
                    if (os != null) os.close();
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
            }
        }
    };
    private Context context;

    /**
     * The context is used for dialogs, package lookups and starting activities, and
     * openUnknownSourcesSettings casts it to Activity, so pass an activity.
     */
    public AppUpdater(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Dismisses the confirm dialog, then shows the progress dialog, which starts the download, or
     * opens the market listing for this package; failures report onCancel.
     */
    private void onDownloadClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            String packageName = context.getPackageName();

            if (hasInstallPermission(context)) {
                showProgressDialog();
            } else {
                openMarket(context, packageName, null);
            }
        } catch (Throwable e) {
            AppHelper.logException(e);
            postCancelled();
        }
    }


    private static boolean hasInstallPermission(Context context) {
        return true;
    }

    /**
     * The negative button reports onAccept, not onCancel; with the callback from checkAndPrompt,
     * declining a forced update exits the app.
     */
    private void onLaterClicked(DialogInterface dialog, int which) {
        notifyAccepted();
        dialog.dismiss();
    }

    private static void onDialogDismissed(DialogInterface dialog) {
    }

    /**
     * The dialog ignores outside touches and the back key, so the user must pick one of the two
     * buttons.
     */
    private void showUpdateDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }
        builder.setMessage(message);
        builder.setPositiveButton(MyBaseApplication.getInstance().getString(R.string.download), (dialog, which) -> onDownloadClicked(dialog, which));
        builder.setNegativeButton(MyBaseApplication.getInstance().getString(R.string.cancel), (dialog, which) -> onLaterClicked(dialog, which));
        builder.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private String getText(int stringId) {
        return MyBaseApplication.getInstance().getString(stringId);
    }

    /**
     * Each call starts a new thread; downloadThread keeps a reference to the latest one only.
     */
    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private void notifyAccepted() {
        if (callback != null) {
            callback.onAccept();
        }
    }

    /**
     * Clears the callback after the first call, so onCancel fires at most once and later notify
     * calls do nothing.
     */
    private void notifyCancelled() {
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    /**
     * A null package is ignored and no callback is made.
     */
    public static void startCheck(BaseActivity activity, AppPackage appPackage) {
        if (appPackage == null) return;

        checkAndPrompt(activity, appPackage);
    }

    /**
     * Posts to the handler's thread so onCancel runs there even when called from the download
     * thread; nothing is posted once the callback has been cleared.
     */
    private void postCancelled() {
        if (callback != null) {
            handler.post(() -> notifyCancelled());
        }
    }

    /**
     * onAccept runs at once while onCancel is only posted, so onAccept comes first and the posted
     * call then clears the callback; the download loop stops after its current chunk.
     */
    private void onProgressCancelled(DialogInterface dialog, int which) {
        cancelled = true;
        postCancelled();
        notifyAccepted();
        dialog.dismiss();
    }

    /**
     * Does nothing for a null path; a missing file is logged, and a file that fails the signer
     * check is logged and deleted, before the installer is launched.
     */
    public void installApk(Context context, String apkPath) {
        if (apkPath == null)
            return;

        try {
            File file = new File(apkPath);
            if (!file.exists()) {
                AppHelper.logFailure();
                return;
            }

            if (!hasSameSignerAsInstalledApp(context, file)) {
                AppHelper.logFailure();
                file.delete();
                return;
            }

            try {
                // set permission
                file.setReadable(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From N onward the file is passed as a FileProvider content URI with read access
            // granted, and the authority packageName + ".fileProvider" must match the provider
            // declared for this app; earlier versions take the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri contentUri = null;
                contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Throwable e) {
            AppHelper.logException(e);
        }
    }

    /**
     * True only when the archive names this app's package and its signer set equals the installed
     * one. Example: {A} against {A} is true, {A, B} against {A} is false, and a different package
     * name or a lookup failure is false.
     */
    private static boolean hasSameSignerAsInstalledApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            Set<Signature> archiveSigners = new HashSet<>(Arrays.asList(archive.signatures));
            Set<Signature> installedSigners = new HashSet<>(Arrays.asList(installed.signatures));
            return !archiveSigners.isEmpty() && archiveSigners.equals(installedSigners);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the per-app unknown-sources setting; the result comes back to the activity with
     * request code 100.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void openUnknownSourcesSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity)context).startActivityForResult(intent,100);
    }

    /**
     * progressBar is assigned before the download starts because MSG_PROGRESS writes to it. With
     * no URL only a toast is shown, and the dialog stays open with no download running.
     */
    protected void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.application_update);
        View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onProgressCancelled(dialog, which));
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.showToast(context, getText(R.string.tip_not_set_download));
        } else {
            startDownload();
        }
    }

    /**
     * Example: local 12 and remote 13 shows the dialog, while 13 and 13, or a newer local build,
     * report onCancel instead. A blank description falls back to the stock update text.
     */
    public void promptIfNewer(Long remoteVersion, String describle) {
        Long localVersion = VersionUtil.getVersionCode(context);
        if (localVersion.compareTo(remoteVersion) < 0) {
            // update
            String message;
            String downloadTitle = getText(R.string.application_update);
            if (TextUtils.isEmpty(describle)) {
                message = getText(R.string.application_version_update_down);
            } else {
                message = describle;
            }
            showUpdateDialog(message, downloadTitle);
        } else {
            // up to date
            postCancelled();
        }
    }

    /**
     * Returns silently when the package has no version or URL. The fields are set before
     * promptIfNewer because the download reads downloadUrl, and onAccept exits the app when the
     * package's force-update value is "Y".
     */
    public static void checkAndPrompt(final Activity activity, final AppPackage appPackage) {

        Long version = appPackage.getVersionNum();
        String downloadUrl = appPackage.getUpdateUrl();
        if (version == null || TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        try {
            AppUpdater updater = new AppUpdater(activity, new UpdateCallback() {
                @Override
                public void onAccept() {
                    if (appPackage.getIsForceUpdate().equals("Y")) {
                        MyBaseApplication.getInstance().exitApp();
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.d("取消了更新，");
                }
            });
            updater.appPackage = appPackage;
            updater.downloadUrl = downloadUrl;
            updater.promptIfNewer(version, appPackage.getUpdateDescribe());
        } catch (Throwable e) {
            AppHelper.logError("检查更新失败，", e);
        }
    }

    protected void installDownloadedApk() {
        installApk(context, apkPath);
    }

    /**
     * Opens the store page through a market URI, optionally limited to one store app; an empty
     * package name does nothing, and a failure to start it is only printed.
     */
    public static void openMarket(Context context, String packageName, String marketPackageName) {
        try {
            if (TextUtils.isEmpty(packageName))
                return;

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackageName)) {
                it.setPackage(marketPackageName);
            }
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UpdateCallback {
        void onAccept();

        void onCancel();
    }


}
