/*
 * Drives the recommendation tab. It fires up to eight section requests in parallel, merges their
 * results into one HomeData, and binds that into banners, grids, poster top views and a paged
 * favourite list. createDataObservable supplies the data, and onDataLoaded passes the merged
 * result to bindRecommendData. That stored result then backs every later click and exposure report
 * sent through MmtjManager. A one-second timer compares scroll positions and sends an exposure
 * report once the page rests, while onScrollChanged pages in more favourites at the bottom. Two
 * static subjects let other screens refresh or re-sync the continue-reading tip on whichever
 * instances are alive.
 */
package com.solmetec.mkz.business.main.recommend;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.library.util.StringUtils2;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.base.BaseRefreshFragment;
import com.solmetec.mkz.bean.Advert;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.bean.CooperationAdvert;
import com.solmetec.mkz.bean.GuessYouLikeComicBeans;
import com.solmetec.mkz.bean.HistoryComicBean;
import com.solmetec.mkz.bean.HomeData;
import com.solmetec.mkz.bean.RecommendComicBeans;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.rank.RankActivity;
import com.solmetec.mkz.business.main.vip.VipPrefectureActivity;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.MmtjManager;
import com.solmetec.mkz.common.views.autopager.AutoBanner;
import com.solmetec.mkz.common.views.autopager.BannerItem;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendTabFragment extends BaseRefreshFragment<HomeData> implements View.OnClickListener,
        AdapterView.OnItemClickListener, ScrollViewListener, AutoBanner.OnBannerClickListener {

    /**
     * Static, so every live instance subscribes to this same stream in initContinueRead. A
     * PublishSubject keeps no past values, so a signal sent while no fragment is subscribed is
     * dropped.
     */
    public static final PublishSubject<Boolean> continueReadSubject = PublishSubject.create();

    /**
     * Each event carries a flag: true makes a subscribed fragment upload local history before
     * refreshing the tip, false only refreshes the tip. Either value first makes the tip eligible
     * to show again.
     */
    public static final PublishSubject<Boolean> historySyncSubject = PublishSubject.create();

    private AutoBanner autoBanner;
    private ImageView cooperationBannerImage;
    private View fineLayout, exclusiveLayout, latestLayout, vipRecommendLayout;
    private View vipLayout;
    private ObservableScrollView scrollView;
    private GridView fineGrid;
    private GridView exclusiveGrid;
    private GridView latestGrid;
    private GridView vipGrid;
    private RecommendTopView exclusiveTopView;
    private RecommendTopView latestTopView;
    private RecommendTopView vipTopView;
    /**
     * Last merged result handed to bindRecommendData. It is null until the first load finishes,
     * and the click and report handlers read its lists and section ids.
     */
    private HomeData recommendData;
    /**
     * Gender filter sent with every request. It is read from preferences in onCreate, replaced by
     * setChoiceSex, and reset from preferences again by onLoadError.
     */
    private int choiceSex;
    /**
     * Must be set before the page scrolls or binds data, since onScrollChanged and
     * bindRecommendData both call it without a null check.
     */
    private ScrollCallback scrollCallback;
    private MmtjReporter mmtjReporter;
    /**
     * Screen size in pixels, used only as the starting rectangle in isViewVisible.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Backing list shared with favoriteAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so it must stay the same list object.
     */
    private List<ComicBeanNoCountResult> favoriteComics = new ArrayList<>();
    private FavoriteAdapter favoriteAdapter;
    private ListView favoriteListView;
    private TextView changeWaveText;
    /**
     * Section id of the favourite list, taken from the first personal-recommend response and sent
     * with favourite exposure and click reports.
     */
    private String favoriteJsonId;
    private LinearLayout favoriteLayout;

    //for mmtj
    private int scrollY;
    /**
     * scrollY is written on the main thread by onScrollChanged; lastScrollY holds the position the
     * timer saw on its previous tick.
     */
    private int lastScrollY;
    /**
     * The one-second exposure timer. It is unsubscribed in onDestroy and restarted by onResume if
     * it has been unsubscribed.
     */
    private Subscription timerSubscription;
    /**
     * Atomics because the timer ticks on a computation thread. pendingCount counts consecutive
     * ticks without movement, and pendingFlag marks that the current resting position has not been
     * reported yet.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);


    /**
     * canLoadMore blocks a second bottom-of-page load while one is running. noMoreData stops
     * paging after a short page until resetLoadState clears it.
     */
    private boolean canLoadMore = true;
    private boolean noMoreData = false;
    /**
     * Number of items asked for per personal-recommend request; a response shorter than this ends
     * paging.
     */
    private final int favoriteCount = 4;
    /**
     * Page size sent to the section requests; each section then keeps only its first few items.
     */
    private final int pageSize = 15;

    private View footerView;

    private LinearLayout continueReadTip;
    private TextView continueReadName;
    private ImageView hideContinueReadButton;
    private ComicBean continueReadComic;
    private Dialog loadingDialog;
    /**
     * Static, so the value is shared by all instances and can be set before any instance exists.
     */
    private static boolean reloadFlag = false;

    public static void setNeedRefresh(boolean needRefresh) {
        reloadFlag = needRefresh;
    }


    /**
     * Max age 0, used by the requests in createDataObservable that don't follow cacheToken and by
     * all favourite requests.
     */
    private final String requestToken = CacheConfig.buildMaxAge(0);

    public RecommendTabFragment() {
    }

    /**
     * Forwards each loaded result straight to bindRecommendData.
     */
    @Override
    protected void onDataLoaded(HomeData data) {
        bindRecommendData(data);
    }

    /**
     * Static entry point for other screens: every fragment subscribed through initContinueRead
     * reloads its tip from local history.
     */
    public static void refreshContinueRead() {
        if (continueReadSubject != null) {
            continueReadSubject.onNext(true);
        }
    }

    /**
     * Static entry point. shouldRefresh true asks subscribed fragments to upload local history
     * first through syncHistory; false just reloads the tip.
     */
    public static void notifyHistorySync(boolean shouldRefresh) {
        if (historySyncSubject != null) {
            historySyncSubject.onNext(shouldRefresh);
        }
    }

    /**
     * Stores pagePaddingTop in the arguments under arg_scroll_height, so the value survives
     * recreation of the fragment.
     */
    public static RecommendTabFragment newInstance(int pagePaddingTop) {
        RecommendTabFragment fragment = new RecommendTabFragment();
        Bundle args = new Bundle();
        args.putInt("arg_scroll_height", pagePaddingTop);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before the view exists, so the screen size, the reporter and the stored gender are
     * ready when onViewCreated and the first load need them. Gender defaults to 1 when nothing is
     * stored.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        mmtjReporter = new MmtjReporter(getContext());

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(getContext());
        choiceSex = prefs.getInt("mkz_choice_sex", 1);
    }

    // 滚动位置停留 3 秒后上报当前可见的内容
    private void startScrollTimer() {
        // Example: the user stops at y=900. The next tick sees a new position, resets the count to
        // 0 and sets the flag. The following three ticks see 900 again and raise the count to 3,
        // which sends one report and clears the flag. Later still ticks push the count past 3, so
        // nothing more is sent until the position changes. At start both positions are 0 and the
        // flag is false, so an untouched page sends nothing.
        timerSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (lastScrollY == scrollY) {

                            pendingCount.incrementAndGet();
                        } else {
                            lastScrollY = scrollY;
                            pendingCount.set(0);
                            pendingFlag.set(true);
                        }
                        // Needs both conditions: the flag allows one report per resting position,
                        // and the exact comparison with 3 fires only on the third still tick.
                        if (pendingCount.get() == 3 && pendingFlag.get()) {
                            pendingFlag.set(false);
                            reportMmtj();
                        }
                    }
                });

    }

    /**
     * Last offset stored by onScrollChanged, 0 until the page has scrolled.
     */
    public int getScrollY() {
        return scrollY;
    }

    /**
     * The init helpers must run before the scroll listener is attached and the timer starts,
     * because the scroll handler and reportMmtj use the views they look up. pullToRefreshView
     * comes from the base class.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBanner(view);
        initTabs(view);
        initGrids(view);
        initFavorite(view);
        initContinueRead(view);
        vipLayout = view.findViewById(R.id.vip_layout);
        view.findViewById(R.id.rank_layout).setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        scrollView = (ObservableScrollView) pullToRefreshView.getRefreshableView();
        scrollView.setScrollViewListener(this);

        // The timer keeps running until onDestroy; onPause does not stop it.
        startScrollTimer();
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * t is the new vertical offset. It is stored for the exposure timer and getScrollY, and
     * forwarded to the host.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        scrollY = t;
        scrollCallback.onScrolled(t);
        Log.d("mkz_log", String.format("onScrollChanged : x = %d, y = %d , oldx = %d , oldy = %d ", l, t, oldl, oldt));

        if (scrollView.getChildAt(0) != null) {
            //获取最底部View，在ScrollView中是最后一个子View
            View view = scrollView.getChildAt(0);
            //在y轴上，最底部View的底边位置减去最外层ScrollView的高度，再减去最外层ScrollView所滑动过的距离，即当差值为0时，表明ScrollView已经拖动到最底部
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            Log.d("mkz_log", "diff= " + diff + ",view.getBottom()=" + view.getBottom() + ",this.getHeight()=" + scrollView.getHeight() + ",this.getScrollY()=" + scrollView.getScrollY());
            // Only an exact zero counts as the bottom. For example, a child bottom of 3000, a view
            // height of 1200 and a scroll of 1800 give 0 and start a page load, while a scroll of
            // 1799 gives 1 and does nothing.
            if (diff == 0) {
                Log.d("mkz_log", "滑到底部了");
                // noMoreData and canLoadMore together stop repeated bottom events from starting
                // parallel or pointless requests.
                if (!noMoreData) {
                    if (canLoadMore)
                        loadMoreFavorite();
                }

            } else if (scrollView.getScrollY() == 0) {
                Log.d("mkz_log", "滑到顶部了");
            }
        }
    }

    /**
     * Appends the next page of favourites with order 0. The list footer shows as loading, then as
     * no-more or error depending on the result.
     */
    private void loadMoreFavorite() {
        String token = CacheConfig.buildMaxAge(30);
        // Cleared before the request, so bottom events that arrive while it runs are ignored.
        canLoadMore = false;
        // The footer is added only once; scrolling by its measured height brings the loading
        // indicator into view.
        if (favoriteListView.getFooterViewsCount() == 0) {
            favoriteListView.addFooterView(footerView);
            setFooterState(1);
            favoriteListView.scrollBy(0, footerView.getMeasuredHeight());
            Log.d("mkz_log", "favoriteListView.smoothScrollBy");
        } else {
            setFooterState(1);
        }

        // Uses requestToken, so this page is always requested with max age 0.
        RetrofitApiClient.getInstance(getContext()).getPersonalRecommend(requestToken, choiceSex, favoriteCount, 0)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GuessYouLikeComicBeans>() {
                    @Override
                    public void call(GuessYouLikeComicBeans guessYouLikeComicBeans) {
                        Log.d("mkz_log", "changeFavorite load more successed, 但是不一定有数据");
                        // Non-empty pages are appended. The ListView height is recomputed because
                        // the list is sized to its full content instead of scrolling on its own.
                        if (ListUtils.isNotEmpty(guessYouLikeComicBeans.getDataList())) {
                            favoriteComics.addAll(guessYouLikeComicBeans.getDataList());
                            adjustListViewHeight(favoriteListView);
                            favoriteLayout.setVisibility(View.VISIBLE);
                            if (favoriteListView.getFooterViewsCount() == 0) {
                                favoriteListView.addFooterView(footerView);
                            }
                            favoriteAdapter.notifyDataSetChanged();
                        }
                        // A short page ends paging. With favoriteCount 4, a response of 3 items is
                        // appended and the footer then switches to no-more; an empty or null list
                        // goes straight to no-more.
                        if (ListUtils.isNullOrEmpty(guessYouLikeComicBeans.getDataList()) || guessYouLikeComicBeans.getDataList().size() < favoriteCount) {
                            Log.d("mkz_log", "changeFavorite load more successed, 确定没有更多数据了");
                            noMoreData = true;
                            if (favoriteListView.getFooterViewsCount() == 0) {
                                favoriteListView.addFooterView(footerView);
                            }
                            setFooterState(2);
                        }
                        // Re-enabled after any successful response, with or without data; after a
                        // short page, noMoreData still blocks further loads.
                        canLoadMore = true;
                    }
                }, new Action1<Throwable>() {
                    // canLoadMore stays false after a failure, so bottom scrolling no longer
                    // loads. The footer's error view, through the click handler set in
                    // createFooterView, is the retry path.
                    @Override
                    public void call(Throwable throwable) {
                        if (favoriteListView.getFooterViewsCount() == 0) {
                            favoriteListView.addFooterView(footerView);
                        }
                        setFooterState(3);
                        Log.d("mkz_log", "changeFavorite load more  failed : " + throwable.getMessage());
                    }
                });
    }

    /**
     * Builds one exposure record from what is on screen now. Comic ids from the fine grid and the
     * slide banner go into one pipe-joined string. Section ids of the visible exclusive, latest,
     * VIP and favourite areas go into another. Does nothing before the first data bind.
     */
    private void reportMmtj() {
        if (recommendData == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(128);
        StringBuilder jsonSB = new StringBuilder(32);
        if (isViewVisible(fineGrid) && !ListUtils.isNullOrEmpty(recommendData.getRecommendComics())) {
            for (ComicBean comicBean : recommendData.getRecommendComics()) {
                sb.append(comicBean.getComicId()).append("|");
            }
        }
        // The exclusive area counts as visible when its grid has items and shows, or when the
        // cooperation banner or its top view shows. HomeData's footerTitle holds this section's
        // id, as set in createDataObservable.
        if ((isViewVisible(exclusiveGrid) && !ListUtils.isNullOrEmpty(recommendData.getRankComics())) || isViewVisible(cooperationBannerImage) || isViewVisible(exclusiveTopView)) {
            jsonSB.append(recommendData.getFooterTitle()).append("|");
        }
        // footerLink holds the latest section's id and headerTitle the VIP section's id; both are
        // filled in createDataObservable.
        if ((isViewVisible(latestGrid) && !ListUtils.isNullOrEmpty(recommendData.getHotComics())) || isViewVisible(latestTopView)) {
            jsonSB.append(recommendData.getFooterLink()).append("|");
        }
        if ((isViewVisible(vipGrid) && !ListUtils.isNullOrEmpty(recommendData.getFinishedComics())) || isViewVisible(vipTopView)) {
            jsonSB.append(recommendData.getHeaderTitle()).append("|");
        }
        if (isViewVisible(favoriteLayout)) {
            jsonSB.append(favoriteJsonId).append("|");
        }
        if (isViewVisible(autoBanner) && !ListUtils.isNullOrEmpty(recommendData.getAdvertList())) {
            for (Advert bean : recommendData.getAdvertList()) {
                // Banner adverts carry links rather than comic ids, so the reporter extracts the
                // comic id from each link.
                sb.append(mmtjReporter.extractComicId(bean.getLink())).append("|");
            }
        }
        MmtjData data = MmtjData.build()
                .setUid(UserAccountManager.getInstance().getUid())
                .setDeviceID(DataFormatUtils.getDeviceId(getContext()));
        // Drops the trailing pipe, so "a|b|" becomes "a|b". With nothing appended the json id is
        // sent as an empty string, while an empty comic-id list leaves that field unset.
        if (jsonSB.length() > 1) {
            data.setJsonID(jsonSB.deleteCharAt(jsonSB.length() - 1).toString());
        } else {
            data.setJsonID("");
        }
        if (sb.length() > 1) {
            data.setCidsInsection(sb.deleteCharAt(sb.length() - 1).toString());
        }
        LogUtils.debug("comicIds = " + data.getCidSinsection());
        LogUtils.debug("jsonIds = " + data.getJsonID());
        MmtjManager.getInstance().submitConfigTask(data);
    }

    /**
     * True when any part of the view is unclipped on screen right now. getLocalVisibleRect
     * overwrites the screen-sized rectangle with the view's visible region, so its starting value
     * does not change the result.
     */
    private Boolean isViewVisible(View view) {
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);

        int[] pos = new int[2];
        view.getLocationInWindow(pos);

        if (view.getLocalVisibleRect(rect)) {
            return true;
        }

        return false;
    }

    /**
     * Splits the screen width across the columns minus the gaps between them, then applies the
     * given aspect ratio. Example: a 1080 px screen with 5 dp as 15 px and 3 columns at 3:4 gives
     * (1080 - 30) / 3 = 350 wide and 350 * 4 / 3 = 466 high; 2 columns at 16:9 give 532 by 299.
     * Integer division truncates both values.
     */
    private int[] computeItemSize(int columnNum, int width, int height) {
        int padding = DeviceUtils.dp2px(getContext(), 5.0F);
        // Uses AppInitializer.screenWidth, not this fragment's screenWidth field.
        int w = (AppInitializer.screenWidth - padding * (columnNum - 1)) / columnNum;
        int h = w * height / width;
        return new int[]{w, h};
    }

    private void initBanner(View view) {
        autoBanner = (AutoBanner) view.findViewById(R.id.auto_banner);
        autoBanner.setBannerClickListener(this);
        cooperationBannerImage = (ImageView) view.findViewById(R.id.cooperation_banner_image);
        cooperationBannerImage.setOnClickListener(this);
    }

    /**
     * Looks up the tip views before the first refresh, then follows both static subjects until
     * DESTROY, so the subscriptions end with the fragment.
     */
    private void initContinueRead(View view) {
        continueReadTip = (LinearLayout) view.findViewById(R.id.ll_continue_read_tip);
        continueReadName = (TextView) view.findViewById(R.id.tv_continue_read_comic_name);
        hideContinueReadButton = (ImageView) view.findViewById(R.id.iv_hide_continue_read);

        continueReadTip.setOnClickListener(this);
        hideContinueReadButton.setOnClickListener(this);
        refreshContinueReadTip();
        continueReadSubject.compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean refresh) {
                refreshContinueReadTip();
            }
        });
        historySyncSubject.compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean upload) {
                // Re-enables the tip even if the user closed it, so each sync shows the latest
                // history again.
                continueReadVisible = true;
                if (upload) {
                    syncHistory();
                } else {
                    refreshContinueReadTip();
                }
            }
        });
    }

    /**
     * Each section header reuses one layout with a tab_title view. Only the VIP header gets its
     * click listener here; the other three get theirs from setLayoutEnabled once the data shows
     * their section is full.
     */
    private void initTabs(View view) {
        fineLayout = view.findViewById(R.id.fine_layout);
        TextView tabTitle = (TextView) fineLayout.findViewById(R.id.tab_title);
        tabTitle.setText(R.string.mkz_fine);
        tabTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_index_title_left, 0, 0, 0);

        exclusiveLayout = view.findViewById(R.id.exclusive_layout);
        tabTitle = (TextView) exclusiveLayout.findViewById(R.id.tab_title);
        tabTitle.setText(R.string.mkz_exclusive);
        tabTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_index_title_left, 0, 0, 0);

        latestLayout = view.findViewById(R.id.latest_layout);
        tabTitle = (TextView) latestLayout.findViewById(R.id.tab_title);
        tabTitle.setText(R.string.mkz_latest);
        tabTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_index_title_left, 0, 0, 0);

        vipRecommendLayout = view.findViewById(R.id.vip_recomment_layout);
        tabTitle = (TextView) vipRecommendLayout.findViewById(R.id.tab_title);
        tabTitle.setText(R.string.mkz_vip_works);
        tabTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_index_title_left, 0, 0, 0);
        vipRecommendLayout.setOnClickListener(this);
    }

    /**
     * These column counts must match the ones passed to computeItemSize in bindRecommendData: 2
     * for fine, 3 for the others. All four grids share onItemClick, which tells them apart by
     * adapter type.
     */
    private void initGrids(View view) {
        fineGrid = (GridView) view.findViewById(R.id.fine_grid_layout);
        fineGrid.setNumColumns(2);

        exclusiveGrid = (GridView) view.findViewById(R.id.exclusive_grid_layout);
        exclusiveGrid.setNumColumns(3);

        latestGrid = (GridView) view.findViewById(R.id.latest_grid_layout);
        latestGrid.setNumColumns(3);

        vipGrid = (GridView) view.findViewById(R.id.vip_grid_layout);
        vipGrid.setNumColumns(3);

        fineGrid.setOnItemClickListener(this);
        exclusiveGrid.setOnItemClickListener(this);
        latestGrid.setOnItemClickListener(this);
        vipGrid.setOnItemClickListener(this);

        exclusiveTopView = (RecommendTopView) view.findViewById(R.id.exclusive_top);
        latestTopView = (RecommendTopView) view.findViewById(R.id.latest_top);
        vipTopView = (RecommendTopView) view.findViewById(R.id.vip_top);
    }

    /**
     * The adapter wraps favoriteComics directly, so later appends and clears show after
     * notifyDataSetChanged. Item clicks open the comic and send a favourite click report tagged
     * with favoriteJsonId.
     */
    private void initFavorite(View view) {
        favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite);
        changeWaveText = (TextView) view.findViewById(R.id.tv_change_a_wave);
        favoriteListView = (ListView) view.findViewById(R.id.favorite_listview);
        favoriteListView.setDivider(getResources().getDrawable(R.color.mkz_transparent));
        changeWaveText.setOnClickListener(this);
        footerView = createFooterView();
        favoriteAdapter = new FavoriteAdapter(getActivity(), this, favoriteComics);
        favoriteAdapter.setOnItemClickListener(new FavoriteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int layoutType, int position, int subPosition, ComicBean comic) {
                // Items without a comic id are ignored: no navigation and no report.
                if (comic != null && !TextUtils.isEmpty(comic.getComicId())) {
                    getContext().startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));
                    Log.d("mkz_log", String.format("Favorite click item : layout style = %d , postion = %d , subPosition = %d , comicId = %s, comicName = %s", layoutType, position, subPosition, comic.getComicId(), comic.getComicName()));

                    MmtjData mmtjData = mmtjReporter.buildGroupedData(favoriteComics, comic, getString(R.string.mkz_favorite), favoriteJsonId);
                    MmtjManager.getInstance().submitDataTask(mmtjData);
                }
            }
        });
        favoriteListView.setAdapter(favoriteAdapter);

    }

    /**
     * Uses the inflater field from the base class, so it must run after that is set, as it does
     * from onViewCreated. The error view's click is the retry path for failed page loads.
     */
    protected View createFooterView() {
        View footerView = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        footerView.findViewById(R.id.loading_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterState(1);
                loadMoreFavorite();
            }
        });
        return footerView;
    }

    /**
     * States: 1 loading, 2 no more data, 3 load error, 4 all three hidden. Any other value changes
     * nothing.
     */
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
        return inflater.inflate(R.layout.mkz_fragment_tab_remmend, null);
    }

    /**
     * Fires all section requests at once and emits the merged HomeData a single time, when the
     * last one succeeds; the first failure sends onError instead. forceUseCache picks a 30-second
     * max age for the requests that follow cacheToken and skips the favourite request.
     */
    @Override
    protected Observable<HomeData> createDataObservable(boolean forceUseCache) {
        // A local counter, separate from the pendingCount field used by the scroll timer. It
        // starts at the number of requests issued: 7 section requests, plus the favourite request
        // when forceUseCache is false, for 8.
        AtomicInteger pendingCount = new AtomicInteger(forceUseCache ? 7: 8);
        // Every callback is observed on the main thread, so the decrements and the writes to
        // recommendData happen one after another. Only the callback that brings the count to 0
        // emits, and the subject never completes.
        final PublishSubject<HomeData> subject = PublishSubject.create();
        final HomeData recommendData = new HomeData();
        // The slide advert, fine, cooperation banner and poster requests use this token: a
        // 30-second max age when forceUseCache is set, otherwise the no-control value. The
        // exclusive, latest and VIP requests use requestToken in both cases.
        String cacheToken = forceUseCache ? CacheConfig.buildMaxAge(30) : "no-control";
        //广告栏
        RetrofitApiClient.getInstance(getContext())
                .getSlideAdverts(cacheToken, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Advert>>() {
                    @Override
                    public void call(List<Advert> adverts) {
                        recommendData.setAdvertList(adverts);
                        // Example: with 8 pending, seven successes bring the count down to 1 and
                        // emit nothing; the eighth reaches 0 and emits the filled HomeData.
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //为你精选
        RetrofitApiClient.getInstance(getContext())
                .getRecomFineComics(1,pageSize, cacheToken, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult result) {
                        // Trims the fine section to at most four items; bindRecommendData enables
                        // its "more" header only when exactly four remain.
                        List<ComicBean> beans = result.getDataList(4);
                        if (beans.size() >= 4) {
                            recommendData.setRecommendComics(beans.subList(0, 4));
                        } else {
                            recommendData.setRecommendComics(beans);
                        }
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //独家连载
        RetrofitApiClient.getInstance(getContext())
                .getTopExclusiveComics(3, 1, pageSize, requestToken, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendComicBeans>() {
                    @Override
                    public void call(RecommendComicBeans recommendComicBeans) {
                        // Exclusive comics go into rankComics and their section id into
                        // footerTitle; reportMmtj and the click reports read the id back from
                        // there.
                        recommendData.setRankComics(recommendComicBeans.getDataListSubList(6));
                        recommendData.setFooterTitle(recommendComicBeans.getJsonid());
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //banner广告
        RetrofitApiClient.getInstance(getContext())
                .getBannerAdverts(cacheToken, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CooperationAdvert>() {
                    @Override
                    public void call(CooperationAdvert cooperationAdvert) {
                        recommendData.setCooperationAdvert(cooperationAdvert);
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //最新更新
        RetrofitApiClient.getInstance(getContext())
                .getTopLatestComics(requestToken, 1, 1, pageSize, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendComicBeans>() {
                    @Override
                    public void call(RecommendComicBeans recommendComicBeans) {
                        // Latest comics go into hotComics and their section id into footerLink.
                        recommendData.setHotComics(recommendComicBeans.getDataListSubList(3));
                        recommendData.setFooterLink(recommendComicBeans.getJsonid());
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //Vip作品
        RetrofitApiClient.getInstance(getContext())
                .getTopPopularFinishVipComics(requestToken, choiceSex, 1, 1, pageSize)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendComicBeans>() {
                    @Override
                    public void call(RecommendComicBeans recommendComicBeans) {
                        // VIP comics go into finishedComics and their section id into headerTitle.
                        recommendData.setFinishedComics(recommendComicBeans.getDataListSubList(3));
                        recommendData.setHeaderTitle(recommendComicBeans.getJsonid());
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        //海报推荐
        RetrofitApiClient.getInstance(getContext())
                .getPosterRecomComics(cacheToken, choiceSex)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult recommendComicBeans) {
                        // The poster comics feed the top views in bindRecommendData: index 0 for
                        // exclusive, 1 for latest, 2 for VIP.
                        recommendData.setNewComics(recommendComicBeans.getDataList(6));
                        if (pendingCount.decrementAndGet() == 0) {
                            subject.onNext(recommendData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        if (!forceUseCache) {
            RetrofitApiClient.getInstance(getContext()).getPersonalRecommend(requestToken, choiceSex, favoriteCount, 0)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GuessYouLikeComicBeans>() {
                        @Override
                        public void call(GuessYouLikeComicBeans guessYouLikeComicBeans) {
                            // Appends to the shared favourite list rather than replacing it, and
                            // records the favourite section id used by later reports.
                            favoriteComics.addAll(guessYouLikeComicBeans.getDataList());
                            favoriteJsonId = guessYouLikeComicBeans.getJsonid();
                            if (pendingCount.decrementAndGet() == 0) {
                                subject.onNext(recommendData);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subject.onError(throwable);
                        }
                    });
        }
        // Callers receive the subject, so a result reaches only subscribers present when it emits.
        return subject.asObservable();
    }

    /**
     * 设置性别
     *
     * @param choiceSex 性别
     */
    public void setChoiceSex(int choiceSex) {
        // Changes the filter in memory only. refreshFavorite then requests with the new value, and
        // onLoadError puts back the stored preference value.
        this.choiceSex = choiceSex;
        loadData(true);
        refreshFavorite(true);
    }

    // 按全部子项的高度设置 ListView 的高度
    public void adjustListViewHeight(ListView listView) {
        // The list is sized to its full content so that it does not scroll inside the outer scroll
        // view. Each row is built and measured unconstrained with measure(0, 0); four 200 px rows
        // with a 2 px divider give 800 + 2 * 3 = 806 px. Once footers are added,
        // ListView.getAdapter returns the wrapping adapter, so the footer is measured as a row
        // too.
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Scrolls the fragment's root view, so it must be called only while that view exists.
     */
    public void resetScrollToTop() {
        LogUtils.debug("resetScrollToTop");
        getView().scrollTo(0, 0);
    }

    /**
     * Restores choiceSex from preferences after a failed load, discarding any value set by
     * setChoiceSex that was never stored.
     */
    @Override
    protected void onLoadError(Throwable throwable) {
        SharedPreferences sp = PrefsUtils.getDefaultPrefs(getContext());
        choiceSex = sp.getInt("mkz_choice_sex", 1);
    }

    /**
     * Switches a section header between a tappable "more" entry with its arrow and a plain title.
     */
    private void setLayoutEnabled(View layout, boolean enabled) {
        if (enabled) {
            layout.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            layout.setOnClickListener(this);
            layout.setEnabled(true);
        } else {
            layout.findViewById(R.id.arrow).setVisibility(View.GONE);
            layout.setEnabled(false);
            layout.setOnClickListener(null);
        }
    }

    /**
     * Stores the data before returning early when there is no view, so reports and clicks still
     * see the newest data. Each grid keeps its adapter after the first bind and only swaps data,
     * so item sizes are computed once, when the adapter is created.
     */
    protected void bindRecommendData(HomeData recommendData) {
        dataLoaded = true;
        this.recommendData = recommendData;
        if (getView() == null) {
            return;
        }
        //为你精选
        if (recommendData.getRecommendComics() != null && recommendData.getRecommendComics().size() == 4) {
            setLayoutEnabled(fineLayout, true);
        } else {
            setLayoutEnabled(fineLayout, false);
        }
        if (fineGrid.getAdapter() instanceof RecommendAdapter) {
            ((RecommendAdapter) fineGrid.getAdapter()).setData(recommendData.getRecommendComics());
        } else {
            int[] size = computeItemSize(2, 16, 9);
            fineGrid.setAdapter(new RecommendAdapter(getContext(), recommendData.getRecommendComics(), size[0], size[1]));
        }
        //独家连载
        if (recommendData.getRankComics() != null && recommendData.getRankComics().size() == 6) {
            setLayoutEnabled(exclusiveLayout, true);
        } else {
            setLayoutEnabled(exclusiveLayout, false);
        }
        if (exclusiveGrid.getAdapter() instanceof ExclusiveAdapter) {
            ((ExclusiveAdapter) exclusiveGrid.getAdapter()).setData(recommendData.getRankComics());
        } else {
            int[] size = computeItemSize(3, 3, 4);
            exclusiveGrid.setAdapter(new ExclusiveAdapter(getContext(), recommendData.getRankComics(), size[0], size[1]));
        }
        if (recommendData.getNewComics() != null && recommendData.getNewComics().size() > 0) {
            ComicBean comic = recommendData.getNewComics().get(0);
            exclusiveTopView.setVisibility(View.VISIBLE);
            exclusiveTopView.bind(comic, this, getString(R.string.mkz_exclusive));
        } else {
            exclusiveTopView.setVisibility(View.GONE);
        }
        //最新更新
        if (recommendData.getHotComics() != null && recommendData.getHotComics().size() == 3) {
            setLayoutEnabled(latestLayout, true);
        } else {
            setLayoutEnabled(latestLayout, false);
        }
        // An empty latest list hides the header, grid and top view. latestTopView is shown again
        // just below when a second poster comic exists.
        if (ListUtils.isNullOrEmpty(recommendData.getHotComics())) {
            latestLayout.setVisibility(View.GONE);
            latestGrid.setVisibility(View.GONE);
            latestTopView.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
            latestGrid.setVisibility(View.VISIBLE);
            if (latestGrid.getAdapter() instanceof LatestAdapter) {
                ((LatestAdapter) latestGrid.getAdapter()).setData(recommendData.getHotComics());
            } else {
                int[] size = computeItemSize(3, 3, 4);
                latestGrid.setAdapter(new LatestAdapter(getContext(), recommendData.getHotComics(), size[0], size[1]));
            }
        }
        if (recommendData.getNewComics() != null && recommendData.getNewComics().size() > 1) {
            ComicBean comic = recommendData.getNewComics().get(1);
            latestTopView.setVisibility(View.VISIBLE);
            latestTopView.bind(comic, this, getString(R.string.mkz_latest));
        } else {
            latestTopView.setVisibility(View.GONE);
        }
        //Vip作品
        if (recommendData.getNewComics() != null && recommendData.getNewComics().size() > 2) {
            ComicBean comic = recommendData.getNewComics().get(2);
            vipTopView.setVisibility(View.VISIBLE);
            vipTopView.bind(comic, this, getString(R.string.mkz_vip_works));
        } else {
            vipTopView.setVisibility(View.GONE);
        }
        if (ListUtils.isNullOrEmpty(recommendData.getFinishedComics())) {
            vipRecommendLayout.setVisibility(View.GONE);
            vipGrid.setVisibility(View.GONE);
            vipTopView.setVisibility(View.GONE);
        } else {
            vipRecommendLayout.setVisibility(View.VISIBLE);
            vipGrid.setVisibility(View.VISIBLE);
            if (vipGrid.getAdapter() instanceof ComicGridAdapter) {
                ((ComicGridAdapter) vipGrid.getAdapter()).setData(recommendData.getFinishedComics());
            } else {
                int[] size = computeItemSize(3, 3, 4);
                vipGrid.setAdapter(new ComicGridAdapter(getContext(), recommendData.getFinishedComics(), size[0], size[1]));
            }
        }
        //合作广告
        if (recommendData.getCooperationAdvert() != null && !TextUtils.isEmpty(recommendData.getCooperationAdvert().getImage())) {
            getView().findViewById(R.id.cooperation_banner_layout).setVisibility(View.VISIBLE);
            ImageLoader2.loadImageWithHolder(getContext(), ImageLoader2.buildImageUrl(recommendData.getCooperationAdvert().getImage(), "!banner-600-x"), 0, cooperationBannerImage);
            cooperationBannerImage.setTag(R.id.mkz_image_url, recommendData.getCooperationAdvert().getLink());
        } else {
            getView().findViewById(R.id.cooperation_banner_layout).setVisibility(View.GONE);
        }
        //广告栏
        if (ListUtils.isNullOrEmpty(recommendData.getAdvertList())) {
            getView().findViewById(R.id.banner_layout).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            autoBanner.setData(recommendData.getAdvertList());
        }
        //猜你喜欢
        scrollCallback.onSexChanged(choiceSex);
        // A non-empty favourite list shows with a loading footer and resets paging; an empty one
        // hides the whole favourite area.
        if (ListUtils.isNotEmpty(favoriteComics)) {
            favoriteLayout.setVisibility(View.VISIBLE);
            if (favoriteListView.getFooterViewsCount() == 0) {
                favoriteListView.addFooterView(footerView);
                setFooterState(1);
            }
            adjustListViewHeight(favoriteListView);
            favoriteAdapter.notifyDataSetChanged();
            resetLoadState();
        } else {
            adjustListViewHeight(favoriteListView);
            favoriteAdapter.notifyDataSetChanged();
            favoriteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The exclusive and latest headers read recommendData without a null check. They get a click
     * listener only from setLayoutEnabled, which bindRecommendData calls after storing the data.
     * The VIP entry checks for null because its listener is set before any data arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_layout:
                MmtjManager.getInstance().submitCustomTask("", UserAccountManager.getInstance().getUid(), recommendData == null ? "" : recommendData.getHeaderTitle(), getString(R.string.mkz_vip_works));
                Intent vip = new Intent(getActivity(), VipPrefectureActivity.class);
                startActivity(vip);
                break;
            case R.id.ll_continue_read_tip:
                if (continueReadComic != null) {
                    openLastComic(continueReadComic);
                }
                break;
            case R.id.iv_hide_continue_read:
                // Closing the tip blocks refreshContinueReadTip until the next history-sync signal
                // sets the flag back.
                continueReadVisible=false;
                continueReadTip.setVisibility(View.GONE);
                break;
            case R.id.rank_layout:
                Intent intent = RankActivity.newIntent(getContext());
                startActivity(intent);
                break;
            case R.id.fine_layout:
                MobclickAgent.onEvent(getActivity(), "fineMore");
                MmtjManager.getInstance().submitCustomTask("", UserAccountManager.getInstance().getUid(), "", getString(R.string.mkz_fine));
                Intent fine = RecommendSystemActivity.createIntent(getContext(), RecommendSystemActivity.TYPE_FINE);
                startActivity(fine);
                break;
            case R.id.exclusive_layout:
                MobclickAgent.onEvent(getActivity(), "exclusiveMore");
                MmtjManager.getInstance().submitCustomTask("", UserAccountManager.getInstance().getUid(), recommendData.getFooterTitle(), getString(R.string.mkz_rank_exclusive_tab));
                Intent exclusive = RecommendSystemActivity.createIntent(getContext(), RecommendSystemActivity.TYPE_EXCLUSIVE);
                startActivity(exclusive);
                break;
            case R.id.cooperation_banner_image:
                // Reported as a click in the exclusive section using the comic id parsed from the
                // link, then the link is opened through the router.
                if (v.getTag(R.id.mkz_image_url) instanceof String && !TextUtils.isEmpty((String) v.getTag(R.id.mkz_image_url))) {
                    String comicId = mmtjReporter.extractComicId((String) v.getTag(R.id.mkz_image_url));
                    MmtjData data = mmtjReporter.buildSectionData(recommendData.getRankComics(), comicId, getString(R.string.mkz_exclusive), recommendData.getFooterTitle(), recommendData);
                    MmtjManager.getInstance().submitDataTask(data);
                    RouterUtils.openUri(getActivity(), (String) v.getTag(R.id.mkz_image_url));
                }
                break;
            case R.id.latest_layout:
                MmtjManager.getInstance().submitCustomTask("", UserAccountManager.getInstance().getUid(), recommendData.getFooterLink(), getString(R.string.mkz_rank_latest));
                Intent latest = RecommendSystemActivity.createIntent(getContext(), RecommendSystemActivity.TYPE_LATEST);
                startActivity(latest);
                break;
            case R.id.vip_recomment_layout:
                Intent vipRecomment = RecommendSystemActivity.createIntent(getContext(), RecommendSystemActivity.TYPE_VIP_WORKS);
                startActivity(vipRecomment);
                break;
            case R.id.tv_change_a_wave:
                // "Change a wave" requests order 2 and replaces the current favourites.
                refreshFavorite(false);
                break;
        }
    }

    /**
     * Matches tag by content against the three titles bindRecommendData passes to the top views. A
     * match reports the click with that section's list and id; any other tag sends nothing.
     * recommendData must already be set.
     */
    public void reportComicClick(ComicBean comicBean, String tag) {
        MmtjData data = null;
        if (tag.contentEquals(getString(R.string.mkz_exclusive))) {
            data = mmtjReporter.buildSectionData(recommendData.getRankComics(), comicBean.getComicId(), tag, recommendData.getFooterTitle(), recommendData);
        } else if (tag.contentEquals(getString(R.string.mkz_latest))) {
            data = mmtjReporter.buildSectionData(recommendData.getHotComics(), comicBean.getComicId(), tag, recommendData.getFooterLink(), recommendData);
        } else if (tag.contentEquals(getString(R.string.mkz_vip_works))) {
            data = mmtjReporter.buildSectionData(recommendData.getFinishedComics(), comicBean.getComicId(), tag, recommendData.getHeaderTitle(), recommendData);
        }
        if (data != null) {
            MmtjManager.getInstance().submitDataTask(data);
        }
    }

    /**
     * Order 1 for a fresh load, 2 for "change a wave". A non-empty response replaces the list,
     * removes the footer and resets paging; an empty one leaves everything as it was, and a
     * failure is only logged.
     */
    private void refreshFavorite(boolean isLoadNew) {
        int order = isLoadNew ? 1 : 2;
        RetrofitApiClient.getInstance(getContext()).getPersonalRecommend(requestToken, choiceSex, favoriteCount, order)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GuessYouLikeComicBeans>() {
                    @Override
                    public void call(GuessYouLikeComicBeans guessYouLikeComicBeans) {
                        Log.d("mkz_log", "changeFavorite successed");
                        if (ListUtils.isNotEmpty(guessYouLikeComicBeans.getDataList())) {
                            favoriteComics.clear();
                            favoriteComics.addAll(guessYouLikeComicBeans.getDataList());
                            adjustListViewHeight(favoriteListView);
                            favoriteLayout.setVisibility(View.VISIBLE);
                            if (favoriteListView.getFooterViewsCount() > 0) {
                                favoriteListView.removeFooterView(footerView);
                            }
                            favoriteAdapter.notifyDataSetChanged();
                            resetLoadState();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("mkz_log", "changeFavorite failed : " + throwable.getMessage());
                    }
                });

    }

    private void resetLoadState() {
        canLoadMore = true;
        noMoreData = false;
    }

    /**
     * The click report is sent when the reporter builds one; the link is opened either way.
     */
    @Override
    public void onBannerClick(int position, BannerItem bannerItem) {
        MmtjData data = mmtjReporter.buildBannerData(recommendData.getAdvertList(), bannerItem.getLink());
        if (data != null) {
            LogUtils.debug("reportBannerMmtjData");
            MmtjManager.getInstance().submitDataTask(data);
        }
        RouterUtils.openUri(getActivity(), bannerItem.getLink());
    }

    /**
     * The adapter type shows which grid was tapped. position indexes the matching recommendData
     * list, the same list handed to that grid's adapter. Fine items send list data; the others
     * send section data with their section id. The detail page opens only when the adapter returns
     * a non-empty comic id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MmtjData data = null;
        String comicId = null;
        if (parent.getAdapter() instanceof RecommendAdapter) {
            comicId = ((RecommendAdapter) parent.getAdapter()).getItem(position).getComicId();
            data = mmtjReporter.buildListData(recommendData.getRecommendComics(), recommendData.getRecommendComics().get(position), getString(R.string.mkz_fine));
        } else if (parent.getAdapter() instanceof ExclusiveAdapter) {
            comicId = ((ExclusiveAdapter) parent.getAdapter()).getItem(position).getComicId();
            data = mmtjReporter.buildSectionData(recommendData.getRankComics(), recommendData.getRankComics().get(position).getComicId(), getString(R.string.mkz_exclusive), recommendData.getFooterTitle(), recommendData);
        } else if (parent.getAdapter() instanceof LatestAdapter) {
            comicId = ((LatestAdapter) parent.getAdapter()).getItem(position).getComicId();
            data = mmtjReporter.buildSectionData(recommendData.getHotComics(), recommendData.getHotComics().get(position).getComicId(), getString(R.string.mkz_latest), recommendData.getFooterLink(), recommendData);
        } else if (parent.getAdapter() instanceof ComicGridAdapter) {
            comicId = ((ComicGridAdapter) parent.getAdapter()).getItem(position).getComicId();
            data = mmtjReporter.buildSectionData(recommendData.getFinishedComics(), recommendData.getFinishedComics().get(position).getComicId(), getString(R.string.mkz_vip_works), recommendData.getHeaderTitle(), recommendData);
        }
        if (data != null) {
            MmtjManager.getInstance().submitDataTask(data);
        }
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(ComicDetailActivity.buildIntent(comicId));
        }
    }

    /**
     * The timer is created in onViewCreated, which runs before onResume, so timerSubscription is
     * set by now. It is restarted only if it has been unsubscribed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (autoBanner != null) {
            autoBanner.setPaused(false);
        }
        LogUtils.debug("onResume");
        if (timerSubscription.isUnsubscribed()) {//timerSubscription is unsubscribed
            startScrollTimer();
        }
        MobclickAgent.onPageStart("RecommendTabFragment");
    }

    /**
     * Pauses the banner and ends the analytics page; the scroll timer keeps running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (autoBanner != null) {
            autoBanner.setPaused(true);
        }
        MobclickAgent.onPageEnd("RecommendTabFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerSubscription != null)
            timerSubscription.unsubscribe();

    }

    /**
     * Host hook: onScrolled receives each new vertical offset, and onSexChanged receives the
     * gender on every data bind.
     */
    public interface ScrollCallback {
        void onScrolled(int scrollY);

        void onSexChanged(int choiceSex);
    }


    /**
     * Builds one history entry per comic in the chapter map, adding the page id when one is
     * stored. The entries are uploaded as a JSON array with the account's uid and sign. The
     * response replaces local history and the tip is refreshed from it; errors are only logged.
     */
    private void syncHistory() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        List<HistoryComicBean> histories = new ArrayList<>();
        Map<String, Pair<String, Long>> chapterMap = ReadPreferences.getChapterIndexHistory(getContext());
        Map<String, String> pageIdMap = ReadPreferences.getPageIndexHistory(getContext());

        if (chapterMap != null) {
            Iterator<String> comicIds = chapterMap.keySet().iterator();
            while (comicIds.hasNext()) {
                String comicId = comicIds.next();
                Pair<String, Long> chapterPair = chapterMap.get(comicId);
                String lastPageId = pageIdMap != null ? pageIdMap.get(comicId) : null;
                histories.add(new HistoryComicBean(comicId, chapterPair.first, lastPageId, chapterPair.second));
            }
        }
        String json = new Gson().toJson(histories);
        RetrofitApiClient.getInstance(getContext())
                .syncHistory(accountManager.getUid(), accountManager.getSign(), json, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ComicBean>>() {
                    @Override
                    public void onNext(List<ComicBean> historyComics) {
                        ReadPreferences.replaceHistory(getContext(), historyComics);
                        refreshContinueReadTip();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        LogUtils.debugWithTag("DataOpt", "历史同步异常" + throwable.getMessage());
                    }
                });
    }

    /**
     * Copies stored page ids onto the history comics, changing those ComicBean objects in place.
     * It then reverses the list and returns its first element, which is the comic the map iterates
     * last: an iteration of A, B, C returns C. Returns null when there is no history.
     */
    private ComicBean loadLastReadComic() {
        Map<String, ComicBean> historyMap = ReadPreferences.getComicHistory(getContext());
        Map<String, String> pageIds = ReadPreferences.getPageIndexHistory(getContext());
        List<ComicBean> historyComics = new ArrayList<>();
        if (historyMap != null) {
            Iterator<ComicBean> comics = historyMap.values().iterator();
            while (comics.hasNext()) {
                ComicBean comic = comics.next();
                if (pageIds != null && pageIds.containsKey(comic.getComicId())) {
                    comic.setLastPageId(pageIds.get(comic.getComicId()));
                }
                historyComics.add(comic);
            }
        }

        if (ListUtils.isNotEmpty(historyComics)) {
            Collections.reverse(historyComics);
            return historyComics.get(0);
        }
        return null;
    }

/**
 * Cleared by the close button and set again by each history-sync signal; refreshContinueReadTip
 * does nothing while it is false.
 */
private boolean continueReadVisible=true;
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Scrolls back to the top each time the fragment is shown again.
        if(hidden==false){
            getView().scrollTo(0,0);
        }
    }

    /**
     * Logged-in users see a loading dialog while the auto-buy setting is fetched. Success passes
     * info.isAutoBuy and failure passes false, and both paths dismiss the dialog first. Logged-out
     * users open the reader directly with false.
     */
    private void openLastComic(final ComicBean comic) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            loadingDialog = DialogToastUtils.showLoadingDialog(getActivity(), "", false, null);
            RetrofitApiClient.getInstance(getActivity())
                    .getComicUserInfo(comic.getComicId(), accountManager.getUid(), accountManager.getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo info) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.startWithLastPage(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), info.isAutoBuy()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.startWithLastPage(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), false));
                        }
                    });
        } else {
            startActivity(ReadActivity.startWithLastPage(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), false));
        }
    }

    /**
     * The tip is hidden when there is no history or when either name is empty. Label example: a
     * 6-character comic name plus an 8-character chapter title makes 14 characters, cut to the
     * first 10 plus "...".
     */
    private void refreshContinueReadTip() {
        if (continueReadVisible) {

            continueReadComic = loadLastReadComic();
            continueReadTip.setVisibility(continueReadComic == null ? View.GONE : View.VISIBLE);
            if (continueReadComic != null) {
                String comicName = continueReadComic.getComicName();
                String chapterName = continueReadComic.getChapterTitle();
                if (!StringUtils2.isEmpty(comicName) && !StringUtils2.isEmpty(chapterName)) {
                    String name = comicName + chapterName;
                    if (name.length() > 10) {
                        name = name.substring(0, 10) + "...";
                    }
                    continueReadName.setText(name);
                    continueReadTip.setVisibility(View.VISIBLE);
                } else {
                    continueReadTip.setVisibility(View.GONE);
                }
            } else {
                continueReadTip.setVisibility(View.GONE);
            }
        }
    }
}
