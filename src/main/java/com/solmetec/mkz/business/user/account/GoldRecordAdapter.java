/*
 * Renders gold-coin record rows entirely with behaviour inherited from RecordListAdapter, adding
 * nothing of its own.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;

import com.solmetec.mkz.bean.record.GoldRecord;

/**
 * 漫币账户列表的Adapter
 */
public class GoldRecordAdapter extends RecordListAdapter<GoldRecord> {

    public GoldRecordAdapter(Context context) {
        super(context);
    }
}
