/*
 * Page of VIP charge records inside the account pager. newInstance stores the header offset and
 * tab index as arguments. createRequest fetches one page of VIP logs for the current user, and
 * createAdapter supplies the adapter that draws the rows.
 */
package com.solmetec.mkz.business.user.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.record.ChargeVipRecord;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;

/**
 * vip充值记录
 */
public class ChargeVipRecordFragment extends AccountRecordListFragment<ChargeVipRecord> {

    public static ChargeVipRecordFragment newInstance(int offset,int tabIndex) {
        ChargeVipRecordFragment fragment = new ChargeVipRecordFragment();
        Bundle args = buildArguments(offset,tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected Observable<PageDataList<ChargeVipRecord>> createRequest(boolean refresh, int page, int pageSize) {
        // Signed with the current uid and sign. The time argument comes from getTimeParam, so it
        // depends on whether this call is a refresh or a next-page load.
        return RetrofitApiClient.getInstance(getContext()).getVipLogs(userManager.getUid(), userManager.getSign(), page, pageSize, getTimeParam(refresh));
    }

    @Override
    protected BaseListAdapter<ChargeVipRecord> createAdapter() {
        return new ChargeVipRecordAdapter(getContext());
    }
}
