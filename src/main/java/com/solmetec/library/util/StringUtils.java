package com.solmetec.library.util;

/**
 * 字符串工具: number check, masking and whitespace removal.
 */
public final class StringUtils {

    /**
     * @return true only for a non-empty string of digits, e.g. "12"
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the first keep characters and masks the rest: (1, "abc", "*") gives "a**".
     */
    public static String maskAfter(int keep, String text, String mask) {
        if (text == null || text.length() <= keep) {
            return text;
        }
        return text.substring(0, keep) + repeat(mask, text.length() - keep);
    }

    /**
     * Keeps head characters in front and tail at the end: (3, 4, "13812345678", "*") gives "138****5678".
     */
    public static String maskMiddle(int head, int tail, String text, String mask) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        return text.substring(0, head) + repeat(mask, text.length() - head - tail)
                + text.substring(text.length() - tail);
    }

    /**
     * "北 京" gives "北京".
     */
    public static String removeWhitespace(String text) {
        return text == null ? null : text.replaceAll("\\s+", "");
    }

    private static String repeat(String mask, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(mask);
        }
        return builder.toString();
    }
}
