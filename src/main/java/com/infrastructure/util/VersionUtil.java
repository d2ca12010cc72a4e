/*
 * Reads this app's own package data from PackageManager on every call; nothing is cached.
 */
package com.infrastructure.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * 本应用的包名、版本名和版本号。
 */
public class VersionUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * PackageInfoCompat returns the full long version code on newer Android and the int
     * versionCode on older releases, boxed here as a Long.
     */
    public static Long getVersionCode(Context context) {
        return PackageInfoCompat.getLongVersionCode(getPackageInfo(context));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic package info, which is enough for versionName and
            // the version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
