/*
 * Sends tracking event code 15 whose map holds only the uid given at construction, and is empty
 * when that uid is null or empty; its body matches GuestUidEvent apart from the code.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;

import java.util.HashMap;

public class UserEvent implements Runnable {
    private String uid;

    public UserEvent(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(15, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(uid)) {
                    LogUtils.debug("uid = "+uid);
                    put("uid",uid);
                }
        }});
    }
}
