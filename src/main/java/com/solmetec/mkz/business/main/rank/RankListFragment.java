/*
 * One page of the rank screen: a paged comic list whose request and count line depend on the rank
 * type held in a RankTabBean argument. The base list fragment calls createRequest per page and
 * binds results through RankComicAdapter, which gets the same rank type. Pull-to-refresh is turned
 * off, and loading, empty and error views are pushed down by 100dp. Each first-page result scrolls
 * the list back to the top.
 */
package com.solmetec.mkz.business.main.rank;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.RankTabBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 排行榜列表
 */
public class RankListFragment extends BaseListFragment<ComicBean, ComicBeanNoCountResult, ComicBeanNoCountResult> {

    /**
     * Read from the arguments in onCreate and used by both createRequest and createAdapter.
     */
    private RankTabBean rankTab;

    public static RankListFragment newInstance(RankTabBean rankTab) {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        // A null tab leaves the fragment without arguments.
        if (rankTab != null) {
            args.putSerializable("args_rank", rankTab);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankTab = (RankTabBean) getArguments().getSerializable("args_rank");
        // A bundle with no tab falls back to the popular tab with type 0.
        if (rankTab == null) {
            rankTab = new RankTabBean(getResources().getString(R.string.mkz_rank_popular_tab), 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is disabled, rows get no dividers and the row selector is transparent.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        ((ListView) refreshView.getRefreshableView()).setDividerHeight(0);
        ((ListView) refreshView.getRefreshableView()).setHeaderDividersEnabled(false);
        ((ListView) refreshView.getRefreshableView()).setSelector(R.color.mkz_transparent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean beRefresh, int page, int pageSize) {
        Observable<ComicBeanNoCountResult> observable;
        // Each rank type has its own endpoint. For example type 5 calls getAscensionRankComics(1,
        // page, pageSize), and 0 or any unknown type uses the popular list. No cache source or sex
        // preference is sent, unlike ComicListFragment.
        switch (rankTab.getRankType()) {
            case 2:
                observable = RetrofitApiClient.getInstance(getContext()).getTopTicketComics(2, page, pageSize);
                break;
            case 4:
                observable = RetrofitApiClient.getInstance(getContext()).getTopCollectionComics(3, page, pageSize);
                break;
            case 3:
                observable = RetrofitApiClient.getInstance(getContext()).getLatestComics(1, page, pageSize);
                break;
            case 1:
                observable = RetrofitApiClient.getInstance(getContext()).getTopExclusiveComicsSimple(3, page, pageSize);
                break;
            case 5:
                observable = RetrofitApiClient.getInstance(getContext()).getAscensionRankComics(1, page, pageSize);
                break;
            default:
                observable = RetrofitApiClient.getInstance(getContext()).getTopPopularComics(1, page, pageSize);
                break;
        }
        // Lifecycle binding drops responses once the fragment's lifecycle has ended, and results
        // are delivered on the main thread.
        observable = observable.compose(this.<ComicBeanNoCountResult>bindToLifecycle());
        observable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    @Override
    protected BaseListAdapter<ComicBean> createAdapter() {
        RankComicAdapter adapter = new RankComicAdapter(getContext());
        // The adapter gets the same type as the request, so the count line matches the data;
        // without a tab it uses 0.
        if (rankTab != null) {
            adapter.setRankType(rankTab.getRankType());
        } else {
            adapter.setRankType(0);
        }
        return adapter;
    }

    @Override
    protected ComicBeanNoCountResult convertResponse(ComicBeanNoCountResult result) {
        return result;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        View view = super.createLoadingView(parent);
        // Loading, empty and error views all get the same 100dp top padding.
        view.setPadding(0, DeviceUtils.dp2px(getContext(), 100), 0, 0);
        return view;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        // Same 100dp top padding as the loading view.
        view.setPadding(0, DeviceUtils.dp2px(getContext(), 100), 0, 0);
        return view;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View view = super.createErrorView(parent);
        view.setPadding(0, DeviceUtils.dp2px(getContext(), 100), 0, 0);
        return view;
    }

    @Override
    protected void handleData(ComicBeanNoCountResult result, boolean beginning) {
        super.handleData(result, beginning);
        // When the first page arrives, the list jumps back to the top so rank 1 is visible.
        if (beginning) {
            getListView().setSelection(0);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position) {
        // Missing details are skipped: if no activity can handle the intent, the exception is
        // caught and the click does nothing.
        try {
            Intent intent = ComicDetailActivity.buildIntent(((ComicBean) getAdapter().getItem(position)).getComicId());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }
}
