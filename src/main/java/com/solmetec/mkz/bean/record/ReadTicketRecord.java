/*
 * Exposes one read-ticket record through RecordItem, passing title, sun_title and amount straight
 * through and parsing create_time with 0 as the fallback. getShowResId returns 0 for every record,
 * unlike the gold and month-ticket records.
 */
package com.solmetec.mkz.bean.record;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

/**
 * Description：阅读卷记录实体
 */
@Keep
public class ReadTicketRecord implements RecordItem {

    private String id;
    private String amount;
    private String title;
    private String sun_title;
    private String create_time;

    @Override
    public String getShowType() {
        return title;
    }

    @Override
    public String getContent() {
        return sun_title;
    }

    @Override
    public String getShowAmount() {
        return amount;
    }

    public int getShowResId() {
        return 0;
    }

    @Override
    public long getCreateTime() {
        return SafeParser.parseLong(create_time, 0);
    }
}
