/*
 * Exposes one gold record through RecordItem, passing title, sun_title and amount straight through
 * as the shown type, content and amount, and parsing create_time to a long with 0 as the fallback.
 * The icon is the gold drawable for every record, whatever its type.
 */
package com.solmetec.mkz.bean.record;

import android.support.annotation.Keep;

import com.douluo.mkz.R;
import com.solmetec.library.util.SafeParser;

/**
 * Description：金币记录实体
 */
@Keep
public class GoldRecord implements RecordItem {

    private String id;
    private String amount;
    private String type;
    private String sun_title;
    private String title;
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
        return R.drawable.mkz_ic_gold;
    }

    @Override
    public long getCreateTime() {
        return SafeParser.parseLong(create_time, 0);
    }
}
