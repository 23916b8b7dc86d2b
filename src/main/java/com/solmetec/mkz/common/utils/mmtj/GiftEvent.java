/*
 * Sends tracking event code 5 with the user id when it is non-empty, the cid and gift id from the
 * held MmtjData, and a fixed "gift" entry of "1".
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.mmtj.MmtjData;

import java.util.HashMap;

public class GiftEvent implements Runnable {
    private MmtjData mmtjData;

    public GiftEvent(MmtjData mmtjData) {
        this.mmtjData = mmtjData;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(5, new HashMap<String, String>() {{
                if (!TextUtils.isEmpty(mmtjData.getUid())) {
                    LogUtils.debug("uid = "+mmtjData.getUid());
                    put("uid", mmtjData.getUid());
                }
                put("cid", mmtjData.getCid());
                put("giftID", mmtjData.getGiftID());
                // "gift" is a constant and is not read from MmtjData, so every GiftEvent reports
                // the same value.
                put("gift", "1");
        }});
    }
}
