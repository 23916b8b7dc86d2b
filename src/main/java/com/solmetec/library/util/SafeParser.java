package com.solmetec.library.util;

/**
 * 数字解析: the server sends numbers as strings, which may be null, empty or not numeric.
 */
public final class SafeParser {

    /**
     * @return the number, or defaultValue when text is null or not an int
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the number, or defaultValue when text is null or not a long
     */
    public static long parseLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
