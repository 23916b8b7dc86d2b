/*
 * Sets equal left and right margins on each tab of a TabLayout. It reads the TabLayout's tab
 * strip, a LinearLayout field, through reflection and gives every tab new weighted layout params.
 */
package com.solmetec.library.util;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * <p>
 * 用于对TabLayout控件的一些相关操作
 * </p>
 */

public class TabLayoutUtils {

    /**
     * 水平方向的TabLayout的tab之间的margin
     * @param tabLayout 目标TabLayout
     * @param start 左边距(dp)
     * @param end 右边距(dp)
     */
    public static void setTabMargins(TabLayout tabLayout, int start, int end) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStripField = null;
        try {
            // the tab strip field of the design library in use (28.0.0)
            tabStripField = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // setAccessible lets the field be read even when it is not public.
        tabStripField.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStripField.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The dp margins are turned into pixels with the system display metrics. At density 2.0, 8
        // dp gives 16 px, and the int cast drops any fraction.
        start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, start, Resources.getSystem().getDisplayMetrics());
        end = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, end, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Each tab's padding is cleared and its params are replaced by width 0 with weight 1,
            // so the tabs share the strip width equally after the margins.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = start;
            params.rightMargin = end;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
