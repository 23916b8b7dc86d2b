/*
 * Paged, pull-to-refresh list built on BaseStatusFragment. Subclasses supply the request, the
 * response-to-page conversion, the page size and the adapter, and this class drives loading. A
 * load goes loadData, then requestData, then createRequest. Its response lands in handleData,
 * which replaces or appends items, advances page, decides whether more pages remain, and sets both
 * the footer and the status view. Further pages load when the list is scrolled to its end and
 * pull-down refreshes from page 1, while errors appear as a toast, the error view or a footer
 * retry depending on how the load started.
 */
package com.solmetec.mkz.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkz.bean.PagedData;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * Base class of an fragment which containing a list based on list data page.
 *
 * @param <T>     element type of the list;
 * @param <D>     type of {@link PagedData}, container which hold list data paging
 * @param <U>     type of the response returned by the request
 */
public abstract class BaseListFragment<T, D extends PagedData<T>, U> extends BaseStatusFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    protected PullToRefreshListView refreshView;
    /**
     * 1-based index of the next page to request. handleData increments it after each page that is
     * not the last, and the refresh paths reset it to 1.
     */
    protected int page;
    protected int pageSize;
    /**
     * All items loaded so far, handed to the adapter through setData; null after clearData until
     * the next non-empty page.
     */
    protected List<T> items;
    private ListView listView;
    /**
     * True only during a pull-down refresh. It decides whether handleData ends the refresh spinner
     * and whether errors are shown as a toast.
     */
    private boolean refreshing;
    // True once all pages have been loaded.
    private boolean reachedEnd;
    /**
     * The in-flight request. requestData unsubscribes it before starting another, so only the
     * latest response is handled.
     */
    private Subscription subscription;

    private BaseListAdapter<T> adapter;
    /**
     * Set by the first visible load; once it is true, loadFirstPage does nothing.
     */
    private boolean loadRequested;
    private View footerView;
    /**
     * Set when a scroll-triggered load starts and cleared by either result callback, so repeated
     * onScroll calls at the bottom start a single request.
     */
    private boolean loadingMore;

    /**
     * Optional outside listener that the internal scroll listener calls before its own paging
     * check.
     */
    private AbsListView.OnScrollListener scrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        pageSize = getPageSize();
        loadRequested = false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // BaseStatusFragment.onCreateView calls this, so refreshView exists from then on, which
        // loadFirstPage checks.
        refreshView = (PullToRefreshListView) inflater.inflate(R.layout.mkz_fragment_pull_to_refresh_list, parent, false);
        return refreshView;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.mkz_layout_pagelist_error, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows loading and then retry, which requests page 1 as a refresh.
                showState(2);
                retry();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is already visible when the activity is created. This path also
        // sets loadRequested.
        if (getUserVisibleHint()) {
            loadRequested = true;
            loadData(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework can call this, for example from a pager, before the view exists;
        // loadFirstPage then does nothing and onActivityCreated does the load.
        if (getUserVisibleHint()) {
            userVisible = true;
            loadFirstPage();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    protected void loadFirstPage() {
        // refreshView is non-null only after createContentView has run, and loadRequested keeps a
        // later visible hint from loading again.
        if (refreshView != null && !loadRequested) {
            loadRequested = true;
            loadData(false);
        }
    }

    protected void onInvisible() {
    }

    @Override
    protected void retry() {
        requestData(true);
    }

    protected View createFooterView() {
        // Inflated without a parent because addFooterView takes the view as it is.
        View view = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        view.findViewById(R.id.loading_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the current page again without resetting it, since page was not
                // advanced when the load failed.
                setFooterState(1);
                requestData(false);
            }
        });

        return view;
    }

    // 1: loading, 2: no more data, 3: error, 4: hidden
    private void setFooterState(final int state) {
        switch (state) {
            case 1:
                footerView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 2:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 3:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.VISIBLE);
                break;
            case 4:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setOnRefreshListener(this);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.mkz_transparent));
        footerView = createFooterView();
        listView.addFooterView(footerView);
        // The footer is present and shows loading before the first response arrives.
        setFooterState(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                onScrollStateChanged2(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Load the next page once the last item is visible.
                if (view.getAdapter() != null && firstVisibleItem + visibleItemCount == totalItemCount
                        && canLoadMore() && !loadingMore) {
                    // totalItemCount includes the footer, so with 20 items and one footer the
                    // check fires when firstVisibleItem + visibleItemCount reaches 21, that is,
                    // when the footer comes into view.
                    loadingMore = true;
                    loadData(false);
                }

                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first and the footer after the items;
                // subtracting headers and checking the range ignores taps on either.
                position -= listView.getHeaderViewsCount();
                if (position >= 0 && items != null && position < items.size()) {
                    onItemClicked(parent, view, position);
                }
            }
        });
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
    }

    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
    }

    protected void onScrollStateChanged2(AbsListView view, int scrollState) {
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public boolean isFooterShown() {
        return refreshView.getFooterLayout().isShown();
    }

    /**
     * 判断是否已经获取到全部页面
     *
     * @param pageItemCount 一页获取的数据量
     * @param items         全部页面信息的list对象
     * @param data          一页的page数据
     */
    protected boolean isPageComplete(int pageItemCount, List<T> items, D data) {
        // With pageSize 20, a page of 15 items ends paging. A full page of 20 also ends it when
        // the accumulated items equal the total from getCount, for example 40 of 40.
        return pageItemCount < pageSize || items.size() == data.getCount();
    }

    /**
     * Whether can load more data.
     */
    protected boolean canLoadMore() {
        return !reachedEnd;
    }

    /**
     * Returns the items of the given page.
     */
    protected List<T> getPageData(D data, int pageIndex) {
        return data.getDataList(pageIndex);
    }

    /**
     * Whether the list is empty.
     */
    protected boolean isListEmpty() {
        return ListUtils.isNullOrEmpty(items);
    }

    protected void showEmptyState() {
        if (isListEmpty()) {
            showState(3);
        }
    }

    public void refresh() {
        // Drops the items and restarts from page 1 as a refresh. refreshing stays false, so a
        // failure here is handled as a first-page error, not a toast.
        clearData();
        page = 1;
        loadData(true);
    }

    /**
     * 获取数据
     *
     * @param isRefresh
     */
    protected void loadData(boolean isRefresh) {
        // An empty list shows the loading view; a non-empty one keeps showing content while the
        // request runs.
        if (isListEmpty()) {
            showState(2);
        } else {
            showState(1);
        }
        requestData(isRefresh);
    }

    /**
     * 管理加载数据的请求
     *
     * @param isRefresh
     */
    protected void requestData(final boolean isRefresh) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (isRefresh) {
            page = 1;
        }
        // Captured now because handleData later increments page; a response for page 1 replaces
        // items instead of appending.
        final boolean isFirst = page == 1;
        isFooterShown();
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // handleData and handleError update views on the UI thread.
        subscription = createRequest(isRefresh, page, pageSize)
                .compose(this.<U>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<U>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        // Passes the refreshing field, not isRefresh, so only pull-down loads
                        // report errors as a toast.
                        handleError(e, refreshing, isFirst);
                    }

                    @Override
                    public void onNext(U response) {
                        loadingMore = false;
                        handleResponse(response, isFirst);
                    }
                });
    }

    /**
     * Set to adapter for the list.
     *
     * @param adapter
     */
    protected void setAdapter(BaseListAdapter<T> adapter) {
        // Stored as well as set on the list, so handleData reuses it instead of calling
        // createAdapter.
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    protected void handleResponse(U response, boolean firstPage) {
        D data = convertResponse(response);
        handleData(data, firstPage);
    }

    protected void handleData(D data, boolean firstPage) {

        if (refreshing) {
            refreshView.onRefreshComplete();
            refreshing = false;
        }
        // Uses page as it stood when the response arrived, which is the page that was requested.
        List<T> pageData = getPageData(data, page);
        int pageItemCount = 0;
        // An empty or null page leaves items and the adapter untouched, and pageItemCount stays 0,
        // which isPageComplete treats as the end whenever pageSize is positive.
        if (!ListUtils.isNullOrEmpty(pageData)) {
            pageItemCount = pageData.size();
            if (adapter == null) {
                // The first non-empty page creates the adapter. Later pages reuse it, replacing
                // items for page 1 and appending otherwise.
                adapter = createAdapter();
                items = pageData;
                adapter.setData(items);
                listView.setAdapter(adapter);
            } else {
                if (firstPage) {
                    items = pageData;
                } else {
                    items.addAll(pageData);
                }
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        }

        // Only a page that is not the last advances page, so the next request asks for the
        // following page.
        if (isPageComplete(pageItemCount, items, data)) {
            reachedEnd = true;
        } else {
            reachedEnd = false;
            page++;
        }
        // The footer shows loading while more pages remain, "no more" once at least one full page
        // has been shown, and nothing for a single short list. With pageSize 20, 35 items end on
        // "no more" and 15 items hide the footer.
        if (canLoadMore()) {
            if (listView.getFooterViewsCount() == 0) {
                // Add it if needed.
                listView.addFooterView(footerView);
                setFooterState(1);
            }
        } else if (items != null && items.size() >= pageSize) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            setFooterState(2);
        } else {
            setFooterState(4);
        }
        if (ListUtils.isNullOrEmpty(items)) {
            showEmptyState();
        } else {
            showState(1);
        }
    }

    protected void handleError(Throwable e, boolean isRefresh, boolean firstPage) {
        // A refresh error keeps the current list and only shows a toast; a first-page error
        // switches to the error view; a later-page error shows the footer retry.
        if (isRefresh) {
            refreshing = false;
            refreshView.onRefreshComplete();
            DialogToastUtils.showToast(getContext(), R.string.mkz_load_data_error_toast, false);
        } else if (firstPage) {
            showState(4);
            setFooterState(4);
        } else {
            setFooterState(3);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //handle pull refresh
        refreshing = true;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //Do nothing
    }

    protected void reloadFromStart() {
        // Same as refresh but passes false, so createRequest is told this is not a refresh. page
        // is reset here because requestData resets it only for refreshes.
        clearData();
        page = 1;
        loadData(false);
    }

    public void clearData() {
        // The adapter is kept, and the next page-1 response replaces items and hands them to it.
        items = null;
    }

    /**
     * Call this when header or footer of this list has been changed.
     */
    public void clearAdapter() {
        // The next non-empty page then builds a new adapter with createAdapter and sets it on the
        // list.
        adapter = null;
    }

    protected ListView getListView() {
        return refreshView.getRefreshableView();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Convert the response to page {@link D}, which holds the data items.
     *
     * @param response
     */
    protected abstract D convertResponse(U response);

    /**
     * Create the request for a page of data.
     *
     * @param isRefresh whether the page is got by refreshing.
     * @param page
     * @param pageSize
     */
    protected abstract Observable<U> createRequest(boolean isRefresh, int page, int pageSize);

    /**
     * Get the size of the item in a page.
     */
    protected abstract int getPageSize();

    /**
     * Create the list adapter for the list.
     */
    protected abstract BaseListAdapter<T> createAdapter();
}
