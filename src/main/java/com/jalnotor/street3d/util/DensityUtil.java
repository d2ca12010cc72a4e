package com.jalnotor.street3d.util;

import android.content.Context;

/**
 * dp 转像素。
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 28px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
