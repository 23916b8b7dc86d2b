package com.solmetec.library.util;

/**
 * 对String操作的工具类.
 */
public class StringUtils2 {


    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * 检查字符串是否为空或null
     *
     * @param cs 目标串
     * @return 当目标串为空或null, 返回true, 否则返回false.
     */
    public static boolean isEmpty(final String cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(String cs) {
        return !isEmpty(cs);
    }
}
