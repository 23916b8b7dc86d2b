/*
 * Sends tracking event code 1 with the uid given at construction, when it is non-empty, and an
 * isGuest flag fixed at "0".
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;

import java.util.HashMap;

public class LoginEvent implements Runnable {
    private String uid;

    public LoginEvent(String uid) {
        this.uid = uid;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(1, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(uid)) {
                    LogUtils.debug("uid = "+uid);
                    put("uid", uid);
                }
                // isGuest is put even when uid was left out.
                put("isGuest", "0");
        }});
    }
}
