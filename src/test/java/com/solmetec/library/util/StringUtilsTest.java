package com.solmetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void masksBoundAccountsAndPhone() {
        assertEquals("138****5678", StringUtils.maskMiddle(3, 4, "13812345678", "*"));
        assertEquals("小***", StringUtils.maskAfter(1, "小明同学", "*"));
        assertEquals("北京", StringUtils.removeWhitespace("北 京"));
    }

    @Test
    public void onlyDigitsAreNumeric() {
        assertTrue(StringUtils.isNumeric("12"));
        assertFalse(StringUtils.isNumeric("第12话"));
        assertFalse(StringUtils.isNumeric(""));
        assertFalse(StringUtils.isNumeric(null));
    }
}
