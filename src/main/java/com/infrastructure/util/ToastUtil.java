/*
 * Both overloads end in the CharSequence one, so the debug log also covers text from string
 * resources.
 */
package com.infrastructure.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。调试模式下提示的文字也写进日志。
 */
public class ToastUtil {
    /**
     * Set by the application from AppConfig.isDebug.
     */
    public static boolean isDebug = false;

    public static void showToast(Context context, CharSequence text) {
        if (isDebug) {
            LogUtil.d("ToastUtil", String.valueOf(text));
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * getText keeps any styling from the string resource, which then goes through the CharSequence
     * overload.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getText(resId));
    }
}
