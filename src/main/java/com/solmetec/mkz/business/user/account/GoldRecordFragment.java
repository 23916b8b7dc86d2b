/*
 * Gold-coin record tab: it fetches the user's gold log pages with the uid and sign from the
 * account manager, and shows them in a GoldRecordAdapter.
 */
package com.solmetec.mkz.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.record.GoldRecord;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.library.base.adapter.BaseListAdapter;

import rx.Observable;

/**
 * 漫币账户的 Fragment
 */
public class GoldRecordFragment extends AccountRecordListFragment<GoldRecord> {

    /**
     * The spacer height and tab index go through buildArguments, so the base class reads them back
     * in onCreate.
     */
    public static GoldRecordFragment newInstance(int spaceHeight, int tabIndex) {
        GoldRecordFragment fragment = new GoldRecordFragment();
        fragment.setArguments(buildArguments(spaceHeight, tabIndex));
        return fragment;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected Observable<PageDataList<GoldRecord>> createRequest(boolean refresh, int nextPage, int pageSize) {
        // Page number and size come from the base list loader; the time parameter depends on
        // refresh, as chosen by getTimeParam.
        return RetrofitApiClient.getInstance(getContext())
                .getGoldLogs(userManager.getUid(), userManager.getSign(), nextPage, pageSize,
                        getTimeParam(refresh));
    }

    @Override
    protected BaseListAdapter<GoldRecord> createAdapter() {
        return new GoldRecordAdapter(getContext());
    }
}
