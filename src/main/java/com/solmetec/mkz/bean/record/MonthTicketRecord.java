/*
 * Exposes one month-ticket record through RecordItem, passing title, sun_title and amount straight
 * through as the shown type, content and amount, and parsing create_time to a long with 0 as the
 * fallback. Every record shows the month-ticket drawable.
 */
package com.solmetec.mkz.bean.record;

import android.support.annotation.Keep;

import com.douluo.mkz.R;
import com.solmetec.library.util.SafeParser;

/**
 * Description：月票记录实体
 */
@Keep
public class MonthTicketRecord implements RecordItem {

    private String id;
    private String amount;
    private String amount_type;
    private String title;
    private String sun_title;
    private String comic_title;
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
        return R.drawable.mkz_ic_month_ticket;
    }

    @Override
    public long getCreateTime() {
        return SafeParser.parseLong(create_time, 0);
    }
}
