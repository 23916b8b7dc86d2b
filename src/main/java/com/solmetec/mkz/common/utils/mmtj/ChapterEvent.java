/*
 * Sends one tracking event, code 7, whose map holds the user id, cid and chapter id read from the
 * MmtjData given at construction; the work happens whenever the Runnable is executed.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class ChapterEvent implements Runnable {
    private MmtjData mmtjData;

    public ChapterEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(7, new HashMap<String, String>() {{
                // uid is left out when it is null or empty, while cid and chapter are put
                // unconditionally, even when they are null.
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                put("cid", mmtjData.getCid());
                put("chapter", mmtjData.getCCid());
        }});
    }
}
