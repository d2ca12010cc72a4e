/*
 * Application subclass that keeps a static reference to the running instance. It copies the debug
 * flag into ToastUtil and pre-initializes the Umeng SDK with the app key and the channel from
 * AppUtils. It also offers a static Handler for posting work.
 */
package com.jalnotor.street3d.base;

import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.infrastructure.activity.BaseApplication;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.util.AppUtils;
import com.umeng.commonsdk.UMConfigure;

public class MyBaseApplication extends BaseApplication {
    /**
     * Created during class initialization, so it is bound to the looper of the thread that first
     * loads this class. postToMain runs work on that thread.
     */
    private static final Handler handler = new Handler();
    private static MyBaseApplication instance = null;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    private void initialize() {
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    /**
     * Set as soon as the base context is attached, so components started before onCreate (content
     * providers) already get the running application from getInstance.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public void onCreate() {
        super.onCreate();
        // Reassigns the instance from the application context after attachBaseContext has already
        // set it.
        instance = (MyBaseApplication) getApplicationContext();
        initialize();
        ToastUtil.isDebug = AppConfig.isDebug;
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppUtils.getChannel(this));
    }

    public static MyBaseApplication getInstance() {
        if (instance == null) {
            instance = new MyBaseApplication();
        }
        return instance;
    }

    public static void postToMain(Runnable runnable) {
        handler.post(runnable);
    }
}
