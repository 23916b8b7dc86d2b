/*
 * Sends tracking event code 16 carrying only the uid given at construction; if that uid is null or
 * empty, the event goes out with an empty map.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;

import java.util.HashMap;

public class GuestUidEvent implements Runnable {
    private String uid;

    public GuestUidEvent(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(16, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(uid)) {
                    LogUtils.debug("uid = "+uid);
                    put("uid",uid);
                }
        }});
    }
}
