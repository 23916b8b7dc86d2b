/*
 * Pairs a page id with its talk count, both kept as the raw strings read from JSON and returned
 * unparsed.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

@Keep
public class PageTalkInfo {

    String page_id;
    String talk_count;


    public String getPageId() {
        return page_id;
    }

    public String getTalkCount() {
        return talk_count;
    }
}
