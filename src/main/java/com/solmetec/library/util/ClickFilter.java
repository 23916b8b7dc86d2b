/*
 * Debounces clicks with one static timestamp shared by every caller: a call within 1000 ms of the
 * last accepted click counts as a repeat.
 */
package com.solmetec.library.util;

/**
 * 按钮点击过滤器(防止按钮连续点击触发的影响)
 * 其内部设定了一个间隔参数，小于设定的间隔参数，点击事件不起作用
 */
public final class ClickFilter {

    private static long lastClickTime;

    /**
     * 判断间隔参数
     *
     * @return 间隔为1秒之内返回true
     */
    public static boolean isFastDoubleClick() {
        long time = TimeUtils.now();
        // Rejected calls leave lastClickTime unchanged. With a click accepted at 0 ms, calls at
        // 900 ms and 1001 ms return true and then false.
        if (Math.abs(time - lastClickTime) <= 1000L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
