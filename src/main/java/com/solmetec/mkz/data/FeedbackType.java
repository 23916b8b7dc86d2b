/*
 * Lists feedback categories, each pairing the string code sent as value with a string resource for
 * its label. fromValue maps a code back to its constant.
 */
package com.solmetec.mkz.data;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.douluo.mkz.R;

public enum FeedbackType {


    TYPE_PIC("1", R.string.mkz_feedback_pic),
    TYPE_VIP("2", R.string.mkz_feedback_vip),
    TYPE_CONTENT("3", R.string.mkz_feedback_content),
    TYPE_FUNCTION("4", R.string.mkz_feedback_function),
    TYPE_CRASH("5", R.string.mkz_feedback_crash),
    TYPE_OTHER("6", R.string.mkz_feedback_other),
    ;

    public final String value;
    @StringRes
    public final int labelRes;

    FeedbackType(String value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    /**
     * Linear scan over values(). TextUtils.equals accepts null, so a null or unknown code such as
     * "9" falls back to TYPE_OTHER instead of throwing.
     */
    public static FeedbackType fromValue(String value) {
        for (FeedbackType t : FeedbackType.values()) {
            if (TextUtils.equals(value, t.value))
                return t;
        }
        return FeedbackType.TYPE_OTHER;
    }
}
