/*
 * Page of read-ticket records inside the account pager. newInstance stores the header offset and
 * tab index as arguments. createRequest fetches one page of coupon logs for the current user, and
 * createAdapter supplies the adapter that draws the rows.
 */
package com.solmetec.mkz.business.user.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.record.ReadTicketRecord;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;

public class ReadTicketRecordFragment extends AccountRecordListFragment<ReadTicketRecord> {

    public static ReadTicketRecordFragment newInstance(int offset, int tabIndex) {
        ReadTicketRecordFragment fragment = new ReadTicketRecordFragment();
        Bundle args = buildArguments(offset, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected Observable<PageDataList<ReadTicketRecord>> createRequest(boolean refresh, int page, int pageSize) {
        // Read-ticket history comes from the coupon-log endpoint, signed with the current uid and
        // sign. The time argument depends on whether this call is a refresh.
        return RetrofitApiClient.getInstance(getContext()).getCouponLogs(userManager.getUid(), userManager.getSign(), page, pageSize, getTimeParam(refresh));
    }

    @Override
    protected BaseListAdapter<ReadTicketRecord> createAdapter() {
        return new ReadTicketRecordAdapter(getContext());
    }
}
