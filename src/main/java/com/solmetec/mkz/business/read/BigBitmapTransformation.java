/*
 * Glide transformation that caps a comic page's height at maxHeight and scales it down with its
 * aspect ratio kept. The outWidth and outHeight that Glide passes in are ignored.
 */
package com.solmetec.mkz.business.read;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 漫画页图片切图转换
 */

public class BigBitmapTransformation extends BitmapTransformation {
    private static final byte[] ID_BYTES = "BigBitmapTransformation".getBytes(CHARSET);
    private int maxHeight;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public BigBitmapTransformation(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override protected Bitmap transform(@NonNull BitmapPool pool,
                                         @NonNull Bitmap toTransform,
                                         int outWidth,
                                         int outHeight) {
        if (toTransform.getHeight() > maxHeight) {
            // Integer math keeps the aspect ratio. For example, 800x4000 with maxHeight 2000 gives
            // 800*2000/4000 = 400, so centerCrop to 400x2000 scales the image rather than cutting
            // it.
            int width = toTransform.getWidth() * maxHeight / toTransform.getHeight();
            return TransformationUtils.centerCrop(pool, toTransform, width, maxHeight);
        }
        // An image exactly maxHeight tall, or shorter, is returned as the same bitmap.
        return toTransform;
    }

    /**
     * 判断两个Transform是否相等.
     * @return 当且仅当两个类都是{@link BigBitmapTransformation}类型的时候，返回true
     */
    @Override public boolean equals(Object o) {
        return o instanceof BigBitmapTransformation;
    }

    @Override public int hashCode() {
        return "BigBitmapTransformation".hashCode();
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every instance writes the same fixed bytes whatever its maxHeight, which matches equals
        // and hashCode.
        messageDigest.update(ID_BYTES);
    }
}
