/*
 * Shows one recommendation category as a banner header over a paged comic list inside a
 * pull-to-refresh scroll view. createDataObservable fills comics with page 1 and emits an empty
 * HomeData, which onDataLoaded hands to onLoadSuccess; that method clears the paging flags, shows
 * the list and moves pageIndex to 2. Scroll callbacks switch the transparent title and status bar
 * at offset 115, and at the exact bottom they call loadMore, gated by canLoadMore and hasNoMore.
 * One footer view shows loading, end-of-data or error, and its error view retries loadMore.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.douluo.mkz.R;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;
import com.solmetec.mkz.base.BaseRefreshFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.HomeData;
import com.solmetec.mkz.bean.RecommendComicBeans;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.views.NestedListView;
import com.solmetec.mkz.common.views.autopager.AutoBanner;
import com.solmetec.mkz.common.views.autopager.BannerItem;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for one recommendation type. The first page comes from createDataObservable, and later pages
 * come from loadMore when the scroll view reaches its exact bottom. All pages go into the single
 * comics list shown by RecommendAdapter2.
 */
public class RecommendFragment extends BaseRefreshFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ScrollViewListener, AutoBanner.OnBannerClickListener {

    /**
     * Cache-control value with max age 0; types 2–4 send it for the first page and every later
     * page, while type 1 uses other values.
     */
    private final String requestSign = CacheConfig.buildMaxAge(0);
    // 1 fine, 2 exclusive, 3 latest, 4 vip
    private int recommendType;

    private LinearLayout topTitleLayout;
    private FrameLayout bannerContainer;
    private ImageView topBanner;
    private ImageView backButton;
    private LinearLayout listContainer;
    private NestedListView listView;
    private View footerView;
    private ObservableScrollView scrollView;

    private RecommendAdapter2 adapter;
    /**
     * The same list object is handed to RecommendAdapter2, so it is filled in place (cleared and
     * refilled on page 1, appended on later pages) and never replaced.
     */
    private List<ComicBean> comics = new ArrayList<>();
    /**
     * False while a loadMore request is in flight, so repeated bottom callbacks don't start
     * another; set true again only by onLoadMoreSuccess and resetLoadState.
     */
    private boolean canLoadMore = true;
    /**
     * Set once a page comes back shorter than pageSize; cleared only by resetLoadState after page
     * 1 loads.
     */
    private boolean hasNoMore = false;
    private int pageSize = 15;
    /**
     * Next page loadMore asks for. Page 1 callbacks set it to 1 and onLoadSuccess makes it 2; each
     * onLoadMoreSuccess adds one, even for an empty page, while a failure leaves it as is, so a
     * retry asks for the same page.
     */
    private int pageIndex = 1;

    private int sex;
    private TopBarListener listener;
    /**
     * Last vertical scroll offset, read by onLoadSuccess to decide whether the host bar should
     * stay hidden.
     */
    private int currentScrollY;
    private int statusBarHeight = 0;
    private int scrollHeight;

    @Override
    protected void onDataLoaded(Object o) {
        // This HomeData carries no comics. createDataObservable fills comics before handing it on.
        onLoadSuccess((HomeData) o);
    }

    /**
     * The host's bar should show (true) when this fragment's transparent title is hidden or the
     * first load failed, and hide (false) while the title shows.
     */
    public interface TopBarListener {
        void onTopBarStateChanged(boolean visible);
    }

    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the type under the key onCreate reads; no arg_scroll_height is put, so scrollHeight
     * stays 0 for fragments made here.
     */
    public static RecommendFragment newInstance(int recommendType) {
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle b = new Bundle();
        b.putInt("args_recommend_type", recommendType);
        recommendFragment.setArguments(b);
        return recommendFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both scrollHeight and recommendType stay 0.
        if (getArguments() != null) {
            scrollHeight = getArguments().getInt("arg_scroll_height");
            // Defaults to 2 when absent. Any value outside 1–4 starts no request in loadMore or
            // createDataObservable and sets no banner image.
            recommendType = getArguments().getInt("args_recommend_type", 2);

            Log.d("mkz_log", "recommendType : " + recommendType);
        }

        // Read again in onLoadError, so a retry uses the choice stored at that time.
        sex = PrefsUtils.getDefaultPrefs(getContext()).getInt("mkz_choice_sex", 1);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before any scroll callback, since onScrollChanged and the load
        // handlers use topTitleLayout, listView and footerView.
        initViews(view);
        initTitleBar();

        // pullToRefreshView comes from the base class; its refreshable view must be an
        // ObservableScrollView for this cast and the scroll callbacks to work.
        scrollView = (ObservableScrollView) pullToRefreshView.getRefreshableView();
        // Registered after initViews so the first scroll callback finds the views ready.
        scrollView.setScrollViewListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView,
                  int x, int y, int oldx, int oldy) {

        currentScrollY = y;

        // The switch point is offset 115: y = 114 keeps the transparent title and, on API 21 and
        // up, the full-screen status bar; y = 115 hides the title, tells the host to show its bar
        // and paints the status bar a solid color.
        if (currentScrollY < 115) {
            topTitleLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onTopBarStateChanged(false);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                StatusBarUtils.setFullScreenStatusBar(getActivity());
            } else {
                StatusBarUtils.setStatusBarColor(getActivity().getResources().getColor(R.color.mkz_choice_bg), getActivity());
            }
        } else {
            topTitleLayout.setVisibility(View.GONE);
            if (listener != null) {
                listener.onTopBarStateChanged(true);
            }
            StatusBarUtils.setStatusBarColor(getActivity().getResources().getColor(R.color.mkz_choice_bg), getActivity());
        }
        Log.d("mkz_log", String.format("onScrollChanged : x = %d, y = %d , oldx = %d , oldy = %d ", x, y, oldx, oldy));
        // The first child's bottom edge marks the end of the scrollable content.
        View view = scrollView.getChildAt(0);
        if (view != null) {
            // diff is how far the content's bottom lies below the visible bottom. Example: content
            // bottom 3000, view height 1800, scrollY 1200 gives 0 and may trigger loadMore;
            // scrollY 1199 gives 1 and does nothing, since only exact 0 counts.
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            Log.d("mkz_log", "diff= " + diff + ",view.getBottom()=" + view.getBottom() + ",this.getHeight()=" + scrollView.getHeight() + ",this.getScrollY()=" + scrollView.getScrollY());
            if (diff == 0) {
                //滑到底部了
                Log.d("mkz_log", "滑到底部了");
                // canLoadMore blocks repeats while a request runs, and hasNoMore stops paging
                // after a short page.
                if (!hasNoMore && canLoadMore) {
                    loadMore();
                }
            } else if (scrollView.getScrollY() == 0) {
                //滑到顶部了
                Log.d("mkz_log", "滑到顶部了");
            }
        }
    }

    private void loadMore() {
        Log.d("mkz_log", "loadMore");
        // Cleared first so bottom callbacks arriving during the request are ignored.
        canLoadMore = false;
        // The footer is attached lazily on first use; in both branches it shows the loading state.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            setFooterState(1);
            Log.d("mkz_log", "listView.smoothScrollBy");
        } else {
            setFooterState(1);
        }
        switch (recommendType) {
            case 1:
                // Each request runs on the computation scheduler, delivers on the main thread and
                // is composed with bindToLifecycle, so the handlers that touch views run on the UI
                // thread.
                RetrofitApiClient.getInstance(getContext())
                        .getRecomFineComics(pageIndex, pageSize, "no-control", sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ComicBeanNoCountResult>() {
                            @Override
                            public void call(ComicBeanNoCountResult homeData) {
                                onLoadMoreSuccess(homeData);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadMoreFailed(throwable);
                            }
                        });
                break;
            case 2:
                // Types 2–4 return RecommendComicBeans, converted to ComicBeanNoCountResult so one
                // success handler serves every type.
                RetrofitApiClient.getInstance(getContext())
                        .getTopExclusiveComics(3, pageIndex, pageSize, requestSign, sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                onLoadMoreSuccess(beans.ConverToComicBeanNoCountResult());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadMoreFailed(throwable);
                            }
                        });
                break;

            case 3:
                RetrofitApiClient.getInstance(getContext())
                        .getTopLatestComics(requestSign, 1, pageIndex, pageSize, sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                onLoadMoreSuccess(beans.ConverToComicBeanNoCountResult());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadMoreFailed(throwable);
                            }
                        });
                break;

            case 4:
                RetrofitApiClient.getInstance(getContext())
                        .getTopPopularFinishVipComics(requestSign, sex, 1, pageIndex, pageSize)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                onLoadMoreSuccess(beans.ConverToComicBeanNoCountResult());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadMoreFailed(throwable);
                            }
                        });
                break;
        }
    }

    private void initTitleBar() {
        statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        // The title starts visible, matching the below-115 state at scroll offset 0.
        topTitleLayout.setVisibility(View.VISIBLE);
    }

    private void initViews(View view) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setFullScreenStatusBar(getActivity());
        } else {
            StatusBarUtils.setStatusBarColor(getContext().getResources().getColor(R.color.mkz_choice_bg), getActivity());
        }
        topTitleLayout = (LinearLayout) view.findViewById(R.id.ll_top_transparent_title);
        bannerContainer = (FrameLayout) view.findViewById(R.id.fl_top_banner);
        topBanner = (ImageView) view.findViewById(R.id.iv_top_banner);
        // The banner image depends on recommendType, so onCreate must have read the arguments
        // before onViewCreated runs.
        switch (recommendType) {
            case 1:
                topBanner.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_fine_banner));
                break;

            case 2:
                topBanner.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_exclusive_banner));
                break;

            case 3:
                topBanner.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_latest_banner));
                break;

            case 4:
                topBanner.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_vip_banner));
                break;
        }


        backButton = (ImageView) view.findViewById(R.id.iv_white_back);
        backButton.setOnClickListener(this);

        listContainer = (LinearLayout) view.findViewById(R.id.ll_listview);
        listView = (NestedListView) view.findViewById(R.id.listview);
        // A transparent divider leaves no visible line between rows.
        listView.setDivider(getResources().getDrawable(R.color.mkz_transparent));
        // One footer instance is created here and reused for every state; it is added to the list
        // only when first needed.
        footerView = createFooterView();
        int[] size = DeviceUtils.calcItemSize(getContext(), 30, 0, 1, 16, 9);
        // size[0] and size[1] become the adapter's cover width and height; the adapter shares the
        // comics list, so later changes show after notifyDataSetChanged.
        adapter = new RecommendAdapter2(getActivity(), comics, size[0], size[1]);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void onLoadMoreSuccess(ComicBeanNoCountResult result) {
        Log.d("mkz_log", "load more successed, 但是不一定有数据");
        // Only a non-empty page is appended, shown and given a footer.
        if (ListUtils.isNotEmpty(result.getDataList())) {
            comics.addAll(result.getDataList());
            adapter.notifyDataSetChanged();
            listContainer.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                setFooterState(1);
            }
        }
        // A short or empty page ends paging. With pageSize 15, a page of 15 items keeps the
        // loading footer; 14 or 0 items set hasNoMore and show the no-more footer.
        if (ListUtils.isNullOrEmpty(result.getDataList())
                || result.getDataList().size() < pageSize) {
            Log.d("mkz_log", "load more successed, 确定没有更多数据了");
            hasNoMore = true;
            // An empty final page skips the block above, so the footer may still need attaching
            // here.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            setFooterState(2);

        }
        // Reset and advance run for every success, including an empty last page; hasNoMore then
        // keeps scrolling from calling loadMore.
        canLoadMore = true;
        pageIndex++;
    }


    private void onLoadMoreFailed(Throwable throwable) {
        // Shows the error footer; canLoadMore stays false and pageIndex is unchanged, so scrolling
        // no longer loads and only the footer's retry asks for the same page again.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        setFooterState(3);
        Log.d("mkz_log", "load more  failed : " + throwable.getMessage());
    }

    //生成ListView的footer
    protected View createFooterView() {
        // Inflated without a parent because addFooterView attaches it to the list later.
        View footerView = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        // The retry calls loadMore directly, bypassing canLoadMore, and requests the current
        // pageIndex again.
        footerView.findViewById(R.id.loading_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterState(1);
                loadMore();
            }
        });
        return footerView;
    }


    // 1 loading, 2 no more data, 3 load error, 4 everything hidden
    private void setFooterState(int state) {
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
        }
    }

    @Override
    protected View onCreateContentView() {
        View contentView = inflater.inflate(R.layout.mkz_fragment_recommend_system, null);
        return contentView;
    }

    @Override
    protected Observable<HomeData> createDataObservable(boolean isRefresh) {
        Log.d("mkz_log", "getObservable");
        final AtomicInteger atomicInt = new AtomicInteger(1);
        final PublishSubject subject = PublishSubject.create();// 创建被观察者
        final HomeData data = new HomeData();

        // Only case 1 uses this value; types 2–4 send requestSign whatever isRefresh is.
        String cacheControl = isRefresh ? CacheConfig.CACHE_0_300 : "no-control";

        // Every case asks for page 1, replaces comics instead of appending, resets pageIndex to 1
        // and then emits; a request error goes to the subject's onError.
        switch (recommendType) {
            case 1:
                RetrofitApiClient.getInstance(getContext())
                        .getRecomFineComics(1, pageSize, cacheControl, sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ComicBeanNoCountResult>() {
                            @Override
                            public void call(ComicBeanNoCountResult result) {
                                pageIndex = 1;
                                List<ComicBean> comicList = result.getDataList();
                                comics.clear();
                                comics.addAll(comicList);
                                subject.onNext(data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subject.onError(throwable);
                            }
                        });
                break;

            case 2:
                RetrofitApiClient.getInstance(getContext())
                        .getTopExclusiveComics(3, 1, pageSize, requestSign, sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                ComicBeanNoCountResult result = beans.ConverToComicBeanNoCountResult();
                                pageIndex = 1;
                                List<ComicBean> comicList = result.getDataList();
                                comics.clear();
                                comics.addAll(comicList);
                                subject.onNext(data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subject.onError(throwable);
                            }
                        });
                break;

            case 3:
                RetrofitApiClient.getInstance(getContext())
                        .getTopLatestComics(requestSign, 1, 1, pageSize, sex)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                ComicBeanNoCountResult result = beans.ConverToComicBeanNoCountResult();
                                pageIndex = 1;
                                List<ComicBean> comicList = result.getDataList();
                                comics.clear();
                                comics.addAll(comicList);
                                subject.onNext(data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subject.onError(throwable);
                            }
                        });
                break;

            case 4:
                RetrofitApiClient.getInstance(getContext())
                        .getTopPopularFinishVipComics(requestSign, sex, 1, 1, pageSize)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<RecommendComicBeans>() {
                            @Override
                            public void call(RecommendComicBeans beans) {
                                ComicBeanNoCountResult result = beans.ConverToComicBeanNoCountResult();
                                pageIndex = 1;
                                List<ComicBean> comicList = result.getDataList();
                                comics.clear();
                                comics.addAll(comicList);
                                subject.onNext(data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subject.onError(throwable);
                            }
                        });
                break;

        }

        // Returned at once, before any response; the subject emits later, on the main thread, when
        // the request finishes.
        return subject.asObservable();
    }


    @Override
    protected void onLoadError(Throwable throwable) {
        Log.d("mkz_log", "onLoadFailed : " + throwable.getMessage());
        sex = PrefsUtils.getDefaultPrefs(getContext()).getInt("mkz_choice_sex", 1);
        // After a failed first load the host shows its bar whatever the scroll position.
        if (listener != null) {
            listener.onTopBarStateChanged(true);
        }

    }

    protected void onLoadSuccess(HomeData data) {
        Log.d("mkz_log", "onLoadSuccess");
        // The host bar is hidden only while the offset is below 115, the same rule onScrollChanged
        // uses.
        if (listener != null && currentScrollY < 115) {
            listener.onTopBarStateChanged(false);
        }
        // Clearing both flags lets paging start again after a refresh, even after an earlier run
        // reached a short page or left canLoadMore false after a failure.
        resetLoadState();
        listContainer.setVisibility(View.VISIBLE);
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            setFooterState(1);
        }
        adapter.notifyDataSetChanged();
        // The page 1 callback set pageIndex to 1, so this makes the next loadMore request page 2.
        pageIndex++;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it closes the host activity.
        switch (v.getId()) {
            case R.id.iv_white_back:
                getActivity().finish();
                break;
        }
    }


    private void resetLoadState() {
        canLoadMore = true;
        hasNoMore = false;
    }

    @Override
    public void onBannerClick(int position, BannerItem banner) {
        RouterUtils.openUri(getActivity(), banner.getLink());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is asked rather than adapter, because positions include the footer;
        // for a footer added with addFooterView the item is null, so the check below ignores
        // footer taps.
        ComicBean comic = (ComicBean) parent.getAdapter().getItem(position);
        if (comic == null) {
            return;
        }
        // The detail screen is opened by comic id alone.
        Intent i = ComicDetailActivity.buildIntent(comic.getComicId());
        startActivity(i);
        Log.d("mkz_log", String.format("recommend fragment click item : postion = %d ," +
                "comicId = %s, comicName = %s", position, comic.getComicId(), comic.getComicName()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When the fragment is shown again, its root view is scrolled back to the top.
            getView().scrollTo(0, 0);
        }
    }
}
