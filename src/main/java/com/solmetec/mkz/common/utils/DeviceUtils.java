package com.solmetec.mkz.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息与尺寸换算
 */
public final class DeviceUtils {

    /**
     * Screen resolution as "widthxheight" in pixels, e.g. "1080x1920"; set by initDeviceInfo.
     */
    public static String screenSize;

    public static void initDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Size of one item in a row of columns items across the screen, with marginDp in all beside
     * the row, spacingDp between items, and the ratio widthRatio:heightRatio.
     *
     * @return {width, height} in pixels
     */
    public static int[] calcItemSize(Context context, int marginDp, int spacingDp, int columns,
                                     int widthRatio, int heightRatio) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = (screenWidth - dp2px(context, marginDp) - dp2px(context, spacingDp) * (columns - 1)) / columns;
        return new int[]{width, width * heightRatio / widthRatio};
    }
}
