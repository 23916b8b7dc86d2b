/*
 * Shows a blurred copy of a bitmap: downscales it to a quarter of each dimension, blurs that copy
 * with the shared Blurrer passing 5.0, and sets the result on the ImageView.
 */
package com.solmetec.library.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BlurUtils {

    static Blurrer blurrer = new Blurrer();

    public static void setBlurredBitmap(final Bitmap bitmap, ImageView iv) {
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
        Bitmap bitmap2 = blurrer.blur(bitmap1, 5.0F);
        iv.setImageBitmap(bitmap2);
    }

}
