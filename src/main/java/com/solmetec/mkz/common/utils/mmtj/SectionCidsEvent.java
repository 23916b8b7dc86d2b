/*
 * Sends tracking event code 17 with the user id when it is non-empty, plus the device id, json id
 * and cids-in-section value, all read from the held MmtjData when run() executes.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class SectionCidsEvent implements Runnable {
    private MmtjData mmtjData;

    public SectionCidsEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(17, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                // device_id is the same key that DeviceInfoEvent sets in the global data; here its
                // value comes from MmtjData instead.
                put("device_id", mmtjData.getDeviceID());
                put("jsonid", mmtjData.getJsonID());
                put("cidsInSection", mmtjData.getCidSinsection());
        }});
    }
}
