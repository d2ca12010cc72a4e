/*
 * getInstance creates one shared loader on its first call, and load hands each request to Glide.
 * The same local drawable is shown while loading and on error.
 */
package com.infrastructure.net;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载网络图片，加载中和失败时显示给定的本地图片。
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // The application context, so the shared loader never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot both create an instance. Only the first caller's
     * context is used; contexts passed later are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(String url, ImageView imageView, int placeholderResId) {
        // Because Glide is tied to the application context, the request is not paused or cancelled
        // when the screen holding imageView stops.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(imageView);
    }
}
