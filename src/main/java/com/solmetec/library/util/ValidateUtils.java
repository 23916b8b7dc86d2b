package com.solmetec.library.util;

import java.util.regex.Pattern;

/**
 * 输入校验: phone numbers and passwords on the account screens.
 */
public final class ValidateUtils {

    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    public static boolean isPhoneInvalid(String phone) {
        return phone == null || !PHONE.matcher(phone).matches();
    }

    /**
     * A password has 6 to 16 characters.
     */
    public static boolean isPasswordInvalid(String password) {
        return password == null || password.length() < 6 || password.length() > 16;
    }
}
