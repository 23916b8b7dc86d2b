/*
 * Unread message count parsed from its string form, 0 as the default.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class MessageUnreadCount {

    private String count;

    public int getCount() {
        return SafeParser.parseInt(count, 0);
    }

}
