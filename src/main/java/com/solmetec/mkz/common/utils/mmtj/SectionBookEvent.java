/*
 * Sends tracking event code 12 with a book id, json id and section name passed straight into the
 * constructor, plus the uid when it is non-empty; unlike the MmtjData-based events, it logs
 * nothing.
 */
package com.solmetec.mkz.common.utils.mmtj;

import android.text.TextUtils;

import app.analytics.EventTracker;

import java.util.HashMap;

public class SectionBookEvent implements Runnable {
    private String bookId;
    private String uid;
    private String jsonId;
    private String sectionName;

    public SectionBookEvent(String bookId, String uid, String jsonId, String sectionName) {
        this.bookId = bookId;
        this.uid = uid;
        this.jsonId = jsonId;
        this.sectionName = sectionName;
    }

    @Override
    public void run() {
        EventTracker.trackEvent(12, new HashMap<String,String>(){{
                // Only uid is guarded; the other three values are put as given, null included.
                if (!TextUtils.isEmpty(uid)){
                    put("uid",uid);
                }
                put("jsonid",jsonId);
                put("sectionName",sectionName);
                put("bookID",bookId);
        }});
    }
}
