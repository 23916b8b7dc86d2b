/*
 * Sets the status bar's color and transparency across Android versions. From API 21 the window
 * draws the bar background itself, and setStatusBarColor applies the color. On API 19 and 20 the
 * bar is made translucent instead, and a colored view the height of the status bar is inserted at
 * the front of the decor view, with the content's top margin pushed down by that height. A Boolean
 * tag on the decor view records that this tint view was added, so repeated calls recolor it
 * instead of adding another, and setStatusBarMode can take the margin back.
 */
package com.solmetec.library.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solmetec.library.R;

public final class StatusBarUtils {

    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");

    /**
     * 为状态栏着色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColorCompat(Activity activity, int color) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        // Below API 19 nothing is changed.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            setStatusBarColorLollipop(color, window, contentView);
        } else {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // A true tag means an earlier call already inserted the tint view at index 0, so it is
            // only recolored.
            if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                View statusBarTintView = decorView.getChildAt(0);
                if (null != statusBarTintView) {
                    statusBarTintView.setBackgroundColor(color);
                }
            } else {
                int statusBarHeight = getStatusBarHeight(activity);
                // The first content child is moved down by the bar height with fitsSystemWindows
                // off, so it is not hidden under the tint view drawn over the translucent bar.
                View contentView2 = contentView.getChildAt(0);
                if (null != contentView2) {
                    ViewCompat.setFitsSystemWindows(contentView2, false);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView2.getLayoutParams();
                    layoutParams.topMargin += statusBarHeight;
                    contentView2.setLayoutParams(layoutParams);
                }
                View statusBarTintView = new View(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
                params.gravity = Gravity.TOP;
                statusBarTintView.setLayoutParams(params);
                statusBarTintView.setBackgroundColor(color);
                decorView.addView(statusBarTintView, 0);
                decorView.setTag(true);
            }
        }
    }

    @TargetApi(21)
    private static void setStatusBarColorLollipop(int color, Window window, ViewGroup contentView) {
        // The translucent flag added by the caller is cleared here, because a translucent bar does
        // not show the solid color set by setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View contentView2 = contentView.getChildAt(0);
        if (null != contentView2) {
            // fitsSystemWindows on the content child pads it below the now-opaque bar.
            ViewCompat.setFitsSystemWindows(contentView2, true);
        }
    }

    @TargetApi(21)
    public static void setStatusBarColor(int statusBarColor, Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
      /* not supported */
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }


    @TargetApi(21)
    private static void applyStatusBarStyle(boolean translucentBar, Window window, View contentView) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With translucentBar true the bar becomes fully transparent. Otherwise the caller's
        // translucent flag stays, and the color is blendColor(TRANSPARENT_COLOR, 0), which is
        // opaque black 0xFF000000 because all its RGB channels are zero.
        if (translucentBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(TRANSPARENT_COLOR);
        } else {
            window.setStatusBarColor(blendColor(TRANSPARENT_COLOR, 0));
        }

        if (null != contentView) {
            // Requesting insets again makes the view tree pick up the changed bar flags.
            ViewCompat.requestApplyInsets(contentView);
        }
    }

    public static void setFullScreenStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
      /* not supported */
            return;
        }
        Window window = activity.getWindow();
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content lay out under the status bar,
        // which is then drawn transparent.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 完全透明沉浸式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarMode(Activity activity, boolean translucentBar) {
        Window window = activity.getWindow();
        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View contentView2 = contentView.getChildAt(0);
        // fitsSystemWindows is switched off before the version check, so content may draw beneath
        // the bar on every API level.
        if (null != contentView2) {
            ViewCompat.setFitsSystemWindows(contentView2, false);
        }
        if (Build.VERSION.SDK_INT <= 19) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarStyle(translucentBar, window, contentView2);
        } else {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // A true tag means setStatusBarColorCompat added a tint view on the KitKat path. This
            // branch takes back its top margin, subtracting the bar height only when the margin is
            // at least that large, and resets the tag.
            if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                contentView.removeView(decorView.getChildAt(0));
                View contentView3 = contentView.getChildAt(0);
                if (null != contentView3) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView3.getLayoutParams();
                    int statusBarHeight = getStatusBarHeight(activity);
                    if (layoutParams != null && layoutParams.topMargin >= statusBarHeight) {
                        layoutParams.topMargin -= statusBarHeight;
                        contentView3.setLayoutParams(layoutParams);
                    }
                }
                decorView.setTag(false);
            }
        }
    }

    public static int getStatusBarColor2(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            return activity.getWindow().getStatusBarColor();
        }
        // The window's color can only be read back from API 21, so earlier versions return a fixed
        // color resource.
        return activity
                .getResources()
                .getColor(R.color.mkz_choice_bg);
    }


    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        Resources resources = context.getResources();
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height resource, because getIdentifier
        // gives 0 for a missing name.
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelOffset(statusBarHeightId);
        }

        return statusBarHeight;
    }

    /**
     * 按alpha压暗颜色的RGB分量，返回不透明的颜色
     */
    private static int blendColor(int color, int alpha) {
        // ratio darkens each RGB channel by alpha/255, with rounding. Color 0x336699 at alpha 51
        // gives ratio 0.8 and channels 41, 82 and 122, so 0xFF29527A; the input's own alpha is
        // dropped.
        float ratio = 1.0F - alpha / 255.0F;
        int red = (int) ((color >> 16 & 0xff) * ratio + 0.5F);
        int green = (int) ((color >> 8 & 0xff) * ratio + 0.5F);
        int blue = (int) (ratio * (color & 0xff) + 0.5F);
        return 0xff000000 | red << 16 | green << 8 | blue;
    }


}
