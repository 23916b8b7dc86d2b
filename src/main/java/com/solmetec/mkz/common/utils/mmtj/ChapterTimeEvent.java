/*
 * Sends tracking event code 14 carrying the user id, cid, chapter id and the begin and end time
 * values from the held MmtjData.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class ChapterTimeEvent implements Runnable {
    private MmtjData mmtjData;

    public ChapterTimeEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        // The double-brace map is filled when run() executes, so the getters are read at that
        // moment, not when the event was constructed.
        EventTracker.trackEvent(14, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                put("cid", mmtjData.getCid());
                put("chapter", mmtjData.getCCid());
                put("beginTime", mmtjData.getBeginTime());
                put("endTime", mmtjData.getEndTime());
        }});
    }
}
