package com.solmetec.library.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 缓存清理: the image caches (memory now, disk on a background thread, as Glide requires).
 */
public final class CacheUtils {

    public static void clearCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }
}
