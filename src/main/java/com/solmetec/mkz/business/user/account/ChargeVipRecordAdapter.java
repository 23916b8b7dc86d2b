/*
 * VIP charge record list adapter that uses RecordListAdapter's row layout and binding unchanged.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;

import com.solmetec.mkz.bean.record.ChargeVipRecord;

/**
 * vip充值记录adapter
 */
public class ChargeVipRecordAdapter extends RecordListAdapter<ChargeVipRecord> {

    public ChargeVipRecordAdapter(Context context) {
        super(context);
    }
}
