package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

/**
 * 阅读券
 */
@Keep
public class ReadTicket {
    private String coupon_id;

    public String getCoupon_id() {
        return coupon_id;
    }
}
