package com.solmetec.mkz.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Status fragment whose content scrolls in a pull-to-refresh view. It loads its data when it
 * becomes visible and on a pull from the top.
 *
 * @param <T> type of the loaded data
 */
public abstract class BaseRefreshFragment<T> extends BaseStatusFragment
        implements PullToRefreshBase.OnRefreshListener<ObservableScrollView> {

    protected MkzPullToRefreshScrollView pullToRefreshView;
    // True once a load has succeeded, so a later failure keeps the content shown.
    protected boolean dataLoaded;

    @Override
    protected View createContentView(ViewGroup parent) {
        pullToRefreshView = new MkzPullToRefreshScrollView(getContext());
        pullToRefreshView.setOnRefreshListener(this);
        pullToRefreshView.getRefreshableView().addView(onCreateContentView());
        return pullToRefreshView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onVisibilityChanged(getUserVisibleHint() && !isHidden());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /**
     * Loads the data each time the fragment becomes visible.
     */
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            loadData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        loadData(true);
    }

    @Override
    protected void retry() {
        loadData(false);
    }

    /**
     * Requests the data: the content shows it, or the error state shows when nothing was loaded yet.
     */
    protected void loadData(boolean refresh) {
        createDataObservable(refresh)
                .compose(this.<T>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullToRefreshView.onRefreshComplete();
                        if (!dataLoaded) {
                            showState(4);
                        }
                        onLoadError(e);
                    }

                    @Override
                    public void onNext(T data) {
                        dataLoaded = true;
                        pullToRefreshView.onRefreshComplete();
                        showState(1);
                        onDataLoaded(data);
                    }
                });
    }

    /**
     * The view put into the scroll view.
     */
    protected abstract View onCreateContentView();

    protected abstract Observable<T> createDataObservable(boolean refresh);

    protected abstract void onDataLoaded(T data);

    protected abstract void onLoadError(Throwable e);
}
