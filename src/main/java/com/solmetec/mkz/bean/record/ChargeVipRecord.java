/*
 * Exposes one VIP-charge record through RecordItem: title as the shown type, sun_title as the
 * content and amount as the shown amount, with create_time parsed to a long using 0 as the
 * fallback.
 */
package com.solmetec.mkz.bean.record;

import android.support.annotation.Keep;

import com.douluo.mkz.R;
import com.solmetec.library.util.SafeParser;

/**
 * Description：充值成为VIP记录实体
 */
@Keep
public class ChargeVipRecord implements RecordItem {

    private String id;
    private String order_fee;
    private String title;
    private String sun_title;
    private String pay_type;
    private String pay_type_title;
    private String amount;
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

    /**
     * Only a pay_type that parses to 401 gets the gold icon; any other value, including the
     * fallback 0, returns 0.
     */
    public int getShowResId() {
        int type = SafeParser.parseInt(pay_type, 0);
        return type == 401 ? R.drawable.mkz_ic_gold : 0;
    }

    @Override
    public long getCreateTime() {
        return SafeParser.parseLong(create_time, 0);
    }
}
