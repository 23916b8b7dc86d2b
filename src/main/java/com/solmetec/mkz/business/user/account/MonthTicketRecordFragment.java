/*
 * Month-ticket record tab: it fetches the user's month-ticket log pages with the account manager's
 * uid and sign, and shows them in a MonthTicketRecordAdapter.
 */
package com.solmetec.mkz.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.record.MonthTicketRecord;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.library.base.adapter.BaseListAdapter;

import rx.Observable;

/**
 * 月票账户的 Fragment
 */
public class MonthTicketRecordFragment extends AccountRecordListFragment<
        MonthTicketRecord> {

    /**
     * The arguments are built by the shared buildArguments so the base class finds the spacer
     * height and tab index in onCreate.
     */
    public static MonthTicketRecordFragment newInstance(int spaceHeight, int tabIndex) {
        MonthTicketRecordFragment fragment = new MonthTicketRecordFragment();
        fragment.setArguments(buildArguments(spaceHeight, tabIndex));
        return fragment;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected Observable<PageDataList<MonthTicketRecord>> createRequest(boolean refresh, int nextPage, int pageSize) {
        // Same request shape as the gold tab, pointed at the month-ticket log endpoint; refresh
        // decides the time parameter through getTimeParam.
        return RetrofitApiClient.getInstance(getContext())
                .getMonthTicketLogs(userManager.getUid(), userManager.getSign(), nextPage, pageSize,
                        getTimeParam(refresh));
    }

    @Override
    protected BaseListAdapter<MonthTicketRecord> createAdapter() {
        return new MonthTicketRecordAdapter(getContext());
    }
}
