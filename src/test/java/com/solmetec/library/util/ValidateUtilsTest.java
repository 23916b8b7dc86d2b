package com.solmetec.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilsTest {

    @Test
    public void phoneNeedsElevenDigitsFromOne() {
        assertFalse(ValidateUtils.isPhoneInvalid("13812345678"));
        assertTrue(ValidateUtils.isPhoneInvalid("1381234567"));
        assertTrue(ValidateUtils.isPhoneInvalid("23812345678"));
        assertTrue(ValidateUtils.isPhoneInvalid("138-1234-5678"));
        assertTrue(ValidateUtils.isPhoneInvalid(""));
    }

    @Test
    public void passwordNeedsSixToSixteenCharacters() {
        assertFalse(ValidateUtils.isPasswordInvalid("abc123"));
        assertFalse(ValidateUtils.isPasswordInvalid("abcdefgh12345678"));
        assertTrue(ValidateUtils.isPasswordInvalid("abc12"));
        assertTrue(ValidateUtils.isPasswordInvalid("abcdefgh123456789"));
    }
}
