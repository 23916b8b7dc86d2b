package com.solmetec.library.util;

import android.graphics.Canvas;

/**
 * 画布限制: the largest bitmap side a canvas draws (comic pages taller than that are scaled down).
 */
public final class CanvasUtils {

    public static int maxBitmapDimension() {
        Canvas canvas = new Canvas();
        return Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
    }
}
