/*
 * Abstract base for paged account-record lists. Subclasses supply the request and the adapter.
 * buildArguments stores a spacer height and a tab index; onCreate reads them back. The spacer
 * becomes a blank list header and the top padding of the loading, error and empty views. Data
 * loads ten items per page, and only when signed in. While scrolling, the fragment caches row
 * heights by position and reports the computed scroll distance, with its tab index, to a parent
 * fragment that implements PositionListener.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.record.RecordItem;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.CacheConfig;

/**
 * 账户记录列表的Fragment
 */
public abstract class AccountRecordListFragment<T extends RecordItem>
        extends BaseListFragment<T, PageDataList<T>, PageDataList<T>> implements ScrollCallback {

    /**
     * 顶部留白高度
     */
    private int spaceScroll;

    /**
     * 当前分页
     */
    private int tabIndex;

    /**
     * 列表滚动的监听 二
     */
    private PositionListener scrollListener2;

    protected UserAccountManager userManager;

    /**
     * Row heights keyed by list position. They are filled lazily in onListScrolled and keep the
     * first height measured; positions never scrolled into view stay absent.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    /**
     * These keys must match the ones onCreate reads; subclasses' newInstance methods pass their
     * arguments through here.
     */
    protected static Bundle buildArguments(int spaceHeight, int tabIndex) {
        Bundle args = new Bundle();
        args.putInt("args_space_scroll", spaceHeight);
        args.putInt("args_tab_index", tabIndex);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent implementing PositionListener receives scroll reports; the reference is
        // dropped in onDetach.
        if (getParentFragment() instanceof PositionListener) {
            scrollListener2 = (PositionListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserAccountManager.getInstance();
        if (getArguments() != null) {
            spaceScroll = getArguments().getInt("args_space_scroll");
            tabIndex = getArguments().getInt("args_tab_index");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headView = new View(getContext());
        // A 1-pixel-wide blank header of the spacer height. As a header it occupies position 0 in
        // the list's positions and height cache.
        headView.setLayoutParams(new AbsListView.LayoutParams(1, spaceScroll));
        getListView().addHeaderView(headView);
        getListView().setSelector(R.color.mkz_transparent);
    }

    @Override
    protected void loadData(boolean refresh) {
        if (userManager.isLoggedIn()) {
            super.loadData(refresh);
        } else {
            showState(3);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scrollListener2 = null;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    protected String getTimeParam(boolean refresh) {
        // A refresh passes CacheConfig.buildNetCacheKey(0, 60); a plain load passes MAX_AGE_1_MIN.
        // Subclasses send this as the time parameter of their requests.
        return refresh ? CacheConfig.buildNetCacheKey(0, 60) : CacheConfig.MAX_AGE_1_MIN;
    }

    @Override
    protected PageDataList<T> convertResponse(PageDataList<T> response) {
        return response;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        View loadingView = super.createLoadingView(parent);
        loadingView.setPadding(0, spaceScroll, 0, 0);
        return loadingView;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View errorView = super.createErrorView(parent);
        errorView.setPadding(0, spaceScroll, 0, 0);
        return errorView;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        emptyView.setPadding(0, spaceScroll, 0, 0);
        //为tab的空缺图
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_user_home_activity_empty);
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        textView.setText(R.string.mkz_empty_account_record);
        return emptyView;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View item = view.getChildAt(0);
        if (item != null) {
            // -1 means this position has not been measured yet, so only the first height recorded
            // for it is stored.
            int height = itemHeights.get(firstVisibleItem, -1);
            if (height == -1) {
                itemHeights.put(firstVisibleItem, item.getHeight());
            }
        }
        if (scrollListener2 != null) {
            scrollListener2.onPositionChanged(computeScrollOffset(firstVisibleItem), tabIndex);
        }
    }

    /**
     * 计算当前位置 到 顶部的距离
     */
    private int computeScrollOffset(int position) {
        // The distance is minus the first visible child's top, plus the cached heights of all
        // earlier positions, skipping unmeasured ones. For example, at position 3 with cached
        // heights 100, 80 and 80 and a top of -20, the distance is 20 + 260 = 280. With no child
        // it stays 0.
        int distance = 0;
        View item = getListView().getChildAt(0);
        if(item != null){
            //listview第一个可见项的top值
            distance -=item.getTop();
            for(int i = 0; i < position; i++){
                //获取item的高度
                int height = itemHeights.get(i, -1);
                if(height != -1){
                    //累加计算到第position项的距离
                    distance += height;
                }
            }
        }
        return distance;
    }

    @Override
    public void onScrolled2(int height, int total, int minSpace) {
        if (refreshView != null) {
            // When less than minSpace remains (total minus height), position 2 is always pinned
            // height pixels from the top. Otherwise it is pinned only while the first visible
            // position is 0.
            if (total - height < minSpace) {
                getListView().setSelectionFromTop(2, height);
            } else {
                if (getListView().getFirstVisiblePosition() < 1) {
                    getListView().setSelectionFromTop(2, height);
                }
            }
        }
    }
}
