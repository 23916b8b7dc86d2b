/*
 * Paged list of recommended comics whose data source is picked by a recommend type passed in the
 * fragment arguments. The base list fragment calls createRequest for each page, and the result is
 * passed through convertResponse unchanged into the ComicListAdapter rows. Types 2, 3 and 4 have
 * their own endpoints; any other type uses the fine-comics endpoint. Item clicks open the comic's
 * detail screen.
 */
package com.solmetec.mkz.business.main.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推荐列表
 */
public class ComicListFragment extends BaseListFragment<ComicBean, ComicBeanNoCountResult, ComicBeanNoCountResult> {

    /**
     * Set once in onCreate from the arguments and read on every page request.
     */
    private int recommendType;

    public static ComicListFragment newInstance(int recommendType) {
        ComicListFragment fragment = new ComicListFragment();
        Bundle args = new Bundle();
        args.putInt("args_recommend_type", recommendType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives 1. Without any arguments the field stays 0, and both values end
            // up in the default branch of createRequest.
            recommendType = getArguments().getInt("args_recommend_type", 1);
        }
    }

    @Override
    protected int getPageSize() {
        // Each page asks for 15 comics.
        return 15;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean beRefresh, int page, int pageSize) {
        // Refreshes use CacheConfig.CACHE_0_300 as the cache source; loads of further pages pass
        // "no-control".
        String cacheSource = beRefresh ? CacheConfig.CACHE_0_300 : "no-control";
        // The stored "mkz_choice_sex" preference, default 1, is sent only to the ascension and
        // fine-comics requests.
        int sexSelected = PrefsUtils.getDefaultPrefs(getContext()).getInt("mkz_choice_sex", 1);
        Observable<ComicBeanNoCountResult> observable;
        // For example type 3 calls getTopAscensionComics with 1, the page, the page size, the
        // cache source and the preference; type 1 or an unknown type reaches the default branch.
        switch (recommendType) {
            case 2:
                observable = RetrofitApiClient.getInstance(getContext()).getCategoryExclusiveComics(3, page, pageSize, cacheSource);
                break;
            case 3:
                observable = RetrofitApiClient.getInstance(getContext()).getTopAscensionComics(1, page, pageSize, cacheSource, sexSelected);
                break;
            case 4:
                observable = RetrofitApiClient.getInstance(getContext()).getTopCooperationComics(page, pageSize, 1, cacheSource);
                break;
            default:
                observable = RetrofitApiClient.getInstance(getContext()).getRecomFineComics(page, pageSize, cacheSource, sexSelected);
                break;
        }
        // Binding to the lifecycle keeps responses from reaching a fragment whose lifecycle has
        // ended.
        observable = observable.compose(this.<ComicBeanNoCountResult>bindToLifecycle());
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the adapter is updated.
        observable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return observable;
    }

    @Override
    protected BaseListAdapter<ComicBean> createAdapter() {
        ComicListAdapter adapter = new ComicListAdapter(getContext());
        return adapter;
    }

    @Override
    protected ComicBeanNoCountResult convertResponse(ComicBeanNoCountResult result) {
        // The response already has the shape the base class expects, so it is returned as is.
        return result;
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position) {
        // The clicked comic is taken from the adapter by position, and its id builds the detail
        // intent.
        Intent intent = ComicDetailActivity.buildIntent(((ComicBean) getAdapter().getItem(position)).getComicId());
        startActivity(intent);
    }
}
