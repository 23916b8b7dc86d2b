/*
 * Sends tracking event code 0 with the user id when it is non-empty, and the section name, device
 * id, json id, cid and cids-in-section value from the held MmtjData.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class SectionInfoEvent implements Runnable {
    private MmtjData mmtjData;

    public SectionInfoEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(0, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                put("sectionName", mmtjData.getSectionName());
                put("device_id", mmtjData.getDeviceID());
                // The key here is "jsonID", while SectionCidsEvent and SectionBookEvent use
                // "jsonid"; map keys are case-sensitive, so these are distinct keys.
                put("jsonID", mmtjData.getJsonID());
                put("cid", mmtjData.getCid());
                put("cidsInSection", mmtjData.getCidSinsection());
                // These debug lines run after the puts and only log; they do not change the map.
                LogUtils.debug("sectionName = "+mmtjData.getSectionName());
                LogUtils.debug("jsonid = "+mmtjData.getJsonID());
                LogUtils.debug("cidsInSection = "+mmtjData.getCidSinsection());
        }});
    }
}
