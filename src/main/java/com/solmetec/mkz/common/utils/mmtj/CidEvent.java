/*
 * Sends tracking event code 3 with the cid from the held MmtjData and, when present, its user id;
 * CidViewEvent has the same shape and differs only in using code 6.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class CidEvent implements Runnable {
    private MmtjData mmtjData;

    public CidEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(3, new HashMap<String, String>() {{
                // TextUtils.isEmpty is true for both null and "", so either one leaves uid out of
                // the map.
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                put("cid", mmtjData.getCid());
        }});
    }
}
