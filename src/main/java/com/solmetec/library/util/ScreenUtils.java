package com.solmetec.library.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
