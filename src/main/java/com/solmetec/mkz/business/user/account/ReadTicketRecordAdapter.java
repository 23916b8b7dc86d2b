/*
 * Read-ticket record list adapter that reuses RecordListAdapter's row layout and binding as they
 * are.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;

import com.solmetec.mkz.bean.record.ReadTicketRecord;

public class ReadTicketRecordAdapter extends RecordListAdapter<ReadTicketRecord> {

    public ReadTicketRecordAdapter(Context context) {
        super(context);
    }
}
