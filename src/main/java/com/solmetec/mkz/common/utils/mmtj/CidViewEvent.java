/*
 * Sends tracking event code 6 with the held MmtjData's cid and, if non-empty, its user id,
 * building the map inside run() so the current getter values are used.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class CidViewEvent implements Runnable {
    private MmtjData mmtjData;

    public CidViewEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(6, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                // cid is put unconditionally; a null cid becomes a null map value, which HashMap
                // accepts.
                put("cid", mmtjData.getCid());
        }});
    }
}
