package com.solmetec.mkz.business.read;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Scales a page bitmap down, keeping its aspect ratio, when its width or height is larger than
 * the canvas can draw (maxDimension).
 */
public class BigBitmapTransformation extends BitmapTransformation {

    private static final String ID = "com.solmetec.mkz.business.read.BigBitmapTransformation";
    private final int maxDimension;

    public BigBitmapTransformation(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        if (width <= maxDimension && height <= maxDimension) {
            return toTransform;
        }
        float scale = (float) maxDimension / Math.max(width, height);
        return Bitmap.createScaledBitmap(toTransform, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BigBitmapTransformation && ((BigBitmapTransformation) o).maxDimension == maxDimension;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + maxDimension;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + maxDimension).getBytes());
    }
}
