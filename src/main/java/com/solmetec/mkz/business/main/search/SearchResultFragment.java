/*
 * Shows paged comic search results for a keyword, built on BaseListFragment's load cycle. search()
 * sets the keyword and restarts at page 1. createRequest builds the network chain and falls back
 * to a page of popular comics when the search finds nothing. handleData then shows or hides a
 * recommendation header and reports the keyword to the server. The keyword, the reusable header
 * view and the inherited page counter are shared by these steps, and without a keyword a load
 * returns an empty result. Scrolling the list hides the soft keyboard.
 */
package com.solmetec.mkz.business.main.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.SearchResult;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class SearchResultFragment extends BaseListFragment<ComicBean, SearchResult, SearchResult> {
    /**
     * Current search text; when it is null or empty, createRequest emits an empty result without
     * any network call.
     */
    private String keyword;
    private View headerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((ListView) refreshView.getRefreshableView())
                .setDivider(getResources().getDrawable(R.drawable.mkz_bg_search_list_divider));
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Inflated once with no parent and reused. handleData adds it to the list or removes it
        // after each load.
        headerView = inflater.inflate(R.layout.mkz_layout_search_list_header, null);
    }

    /**
     * Resets the inherited paging state and clears the adapter before loading. This keeps results
     * for the previous keyword from mixing with the new ones, and it makes handleData's page == 1
     * checks apply to this first page.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        items = null;
        page = 1;
        clearAdapter();
        loadData(false);
    }


    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected Observable<SearchResult> createRequest(boolean refresh, final int pageIndex, final int pageSize) {
        // An empty keyword emits a fresh SearchResult straight away, and no request is made.
        if (TextUtils.isEmpty(keyword)) {
            return Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return new SearchResult();
                }
            });
        } else {
            // bindToLifecycle is composed onto the search call, so the chain is tied to the
            // fragment's lifecycle. The work runs on the io scheduler and results are delivered on
            // the main thread.
            return RetrofitApiClient.getInstance(getContext())
                    .searchByKeyword(keyword, pageIndex, pageSize)
                    .compose(bindToLifecycle())
                    .flatMap(new Func1<SearchResult, Observable<SearchResult>>() {
                        @Override
                        public Observable<SearchResult> call(final SearchResult result) {
                            // 搜索无结果时，改用漫画列表填充结果
                            if (result.getList().isEmpty()) {
                                // The fallback asks for popular comics with the same pageIndex and
                                // pageSize, so paging continues through that list. The first
                                // argument is fixed at 1.
                                return RetrofitApiClient.getInstance(getContext())
                                        .getTopPopularComics(1, pageIndex, pageSize)
                                        .flatMap(new Func1<ComicBeanNoCountResult, Observable<SearchResult>>() {
                                            @Override
                                            public Observable<SearchResult> call(final ComicBeanNoCountResult result1) {
                                                return Observable.fromCallable(new Callable<SearchResult>() {
                                                    @Override
                                                    public SearchResult call() throws Exception {
                                                        // Only the list is swapped in. The original search
                                                        // result keeps its other fields, such as the
                                                        // recommend list that handleData reads.
                                                        result.setList(result1.getDataList(pageIndex));
                                                        return result;
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                return Observable.fromCallable(new Callable<SearchResult>() {
                                    @Override
                                    public SearchResult call() throws Exception {
                                        return result;
                                    }
                                });
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected BaseListAdapter<ComicBean> createAdapter() {
        return new SearchResultAdapter(getContext());
    }

    @Override
    protected SearchResult convertResponse(SearchResult result) {
        return result;
    }

    @Override
    protected void handleData(SearchResult result, boolean refresh) {
        super.handleData(result, refresh);
        // The header appears only for page 1 with a non-empty recommend list. Removing it before
        // adding it stops a second copy when two searches in a row both have recommendations; in
        // every other case it is removed.
        if (page == 1 && !ListUtils.isNullOrEmpty(result.getRecommendList())) {
            ((ListView) refreshView.getRefreshableView()).removeHeaderView(headerView);
            ((ListView) refreshView.getRefreshableView()).addHeaderView(headerView);
        } else {
            ((ListView) refreshView.getRefreshableView()).removeHeaderView(headerView);
        }
        // Runs after every loaded page that has a keyword, so later pages of the same search
        // report the keyword again.
        if (!TextUtils.isEmpty(keyword)) {
            recordSearchKeyword(keyword, ListUtils.isNullOrEmpty(result.getRecommendList()));
        }
    }

    private void recordSearchKeyword(String keyword, boolean recommendEmpty) {
        // Flag "1" means the recommend list was null or empty, and "0" means it had entries.
        String flag = recommendEmpty ? "1" : "0";
        // Fire-and-forget on the io scheduler and not bound to the lifecycle. The server reply is
        // only logged in debug builds, and errors are dropped.
        RetrofitApiClient.getInstance(getContext())
                .addSearchKeyword(keyword, flag)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(String.format("recordSearchKeywordResponse.code=%s", result.getCode()));
                            LogUtils.debug(String.format("recordSearchKeywordResponse.msg=%s", result.getMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 记录失败时忽略
                    }
                });
    }

    @Override
    protected boolean isPageComplete(int pageSize, List<ComicBean> items, SearchResult result) {
        // On page 1 with recommendations, the page counts as complete however many items came
        // back. Otherwise the base class decides from pageSize and the items.
        if (page == 1 && !ListUtils.isNullOrEmpty(result.getRecommendList())) {
            return true;
        } else {
            return super.isPageComplete(pageSize, items, result);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        startActivity(ComicDetailActivity.buildIntent(((ComicBean) getAdapter().getItem(position)).getComicId()));
    }

    /**
     * True while the list is moving (touch scroll or fling), and false once it settles to idle.
     */
    private boolean isScrolling;

    @Override
    protected void onScrollStateChanged2(AbsListView view, int scrollState) {
        super.onScrollStateChanged2(view, scrollState);
        isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // onScroll can also fire while the list is idle, for example after new data is laid out,
        // so this flag limits keyboard hiding to real scrolling.
        if (isScrolling) {
            hideKeyboard();
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. The broad catch
     * also covers a detached fragment, where getActivity() returns null.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // 没有获得焦点的视图时忽略
        }
    }
}
