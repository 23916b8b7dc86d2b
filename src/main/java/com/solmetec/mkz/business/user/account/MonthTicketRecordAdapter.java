/*
 * Renders month-ticket record rows using only what RecordListAdapter provides, with no overrides
 * of its own.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;

import com.solmetec.mkz.bean.record.MonthTicketRecord;

/**
 * 月票账户列表的Adapter
 */
public class MonthTicketRecordAdapter extends RecordListAdapter<MonthTicketRecord> {

    public MonthTicketRecordAdapter(Context context) {
        super(context);
    }
}
