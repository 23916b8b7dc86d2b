/*
 * Shows one comic's detail screen: it reads a comic id from the launching URI, loads favourite
 * state, detail, counts, chapters, related comics and author info through Rx requests, and binds
 * them into a blurred header and a two-page pager of detail and chapter directory. loadData starts
 * each load. loadFavoriteState passes its fetched detail into loadComicData, which zips detail,
 * counts and chapters and hands them to showResults, where comicData, the pager and the header are
 * rebuilt. Clicks lead to favouriting, reading, caching, comments and sharing, and results from
 * the reader and login come back through onActivityResult.
 */
package com.solmetec.mkz.business.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.douluo.mkz.R;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.socialize.UMShareAPI;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.BlurUtils;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.AuthorInfo;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.ComicBundle;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.ComicDetailCount;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.social.share.ShareHelper;
import com.solmetec.mkz.business.cache.StartCacheActivity;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.detail.chapter.ComicDirFragment;
import com.solmetec.mkz.business.detail.comment.CommentListActivity;
import com.solmetec.mkz.business.main.bookshelf.FavoriteFragment;
import com.solmetec.mkz.business.push.JpushTagAliasManager;
import com.solmetec.mkz.business.read.ChapterLoader;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserFavoriteFragment;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.FaceUtils;
import com.solmetec.mkz.common.utils.MmtjManager;
import com.solmetec.mkz.common.views.MkzLoadingView;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;
import com.solmetec.mkz.data.CnzzStats;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 漫画详情
 */
public class ComicDetailActivity extends BaseRxActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PositionListener, MkzPageIndicatorLayout.OnTabClickListener {
    /**
     * Process-wide stream of comic ids. Every live detail activity subscribed in onCreate sets
     * needsRefresh when the published id equals its own comicId, and onResume then reloads with
     * force. Subscriptions end at DESTROY.
     */
    private static final rx.subjects.PublishSubject<String> comicIdSubject = rx.subjects.PublishSubject.create();
    /**
     * Process-wide favourite flag stream. Each subscribed activity mirrors the value into
     * favorited and the collect icon, but only while a user is logged in, and whatever comic the
     * value was published for.
     */
    private static final rx.subjects.PublishSubject<Boolean> favoriteSubject = rx.subjects.PublishSubject.create();
    /**
     * Chosen by loadData and read afterwards by loadFavoriteState and loadComicData, so loadData
     * must set it before they run.
     */
    String cachePolicy;
    /**
     * Set by bindHeader for covers ending in .gif. It tells BlurBitmapTarget not to overwrite the
     * header image with the static bitmap from the blur load.
     */
    public boolean hasGifCover = false;
    /**
     * Handed to the directory fragment in ComicPagerAdapter.getItem, so a retry on that page
     * forces a full reload of the screen.
     */
    ComicDirFragment.RetryListener reloadCallback = new ComicDirFragment.RetryListener() {
        @Override
        public void onRetry() {
            loadData(true);
        }
    };
    private String comicId;//漫画id
    private View headerView, titleBar, contentLayout;
    private ImageView blurImage;
    private ComicPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private MkzPullToRefreshScrollView refreshLayout;
    private TextView continueReadView;
    private FrameLayout readButtonLayout;
    private TextView collectButton, commentCountView;

    /**
     * scrollRange and scrollThreshold come from adjustHeaderHeight and bound the header collapse
     * in onPositionChanged. contentTopOffset is passed to the pager fragments. commentCount is
     * stored by bindCommentCount for openComments.
     */
    private int scrollRange, contentTopOffset, scrollThreshold, commentCount;
    /**
     * Latest bundle built by showResults. It is also the fallback source when a later load fails
     * in loadComicData's error handler.
     */
    private ComicBundle comicData;
    private TextView titleText;
    /**
     * favorited mirrors the collect icon state. needsRefresh is set by comicIdSubject and consumed
     * in onResume. autoBuy starts from the intent, may be turned on by the server's user info, and
     * is overwritten when the reader returns an auto-buy extra.
     */
    private boolean favorited, needsRefresh, autoBuy;
    /**
     * Chapter whose id matches the stored last-read id, or the one reported back by the reader.
     * Null means reading starts from the first chapter.
     */
    private ChapterInfo lastReadChapter;
    private ComicDetail comicDetail;
    /**
     * Loading dialog shared by addFavorite and removeFavorite. Each request dismisses it on both
     * success and failure.
     */
    private Dialog loadingDialog;
    /**
     * True from onCreate until the first successful showResults, so the comic is reported to
     * CnzzStats once per activity instance rather than on each reload.
     */
    private boolean pendingHistoryRecord;

    /**
     * Builds a router URI intent for comic/detail with the id as a query parameter, and pins it to
     * this activity's package and class. onCreate reads the id back from that URI.
     */
    public static Intent buildIntent(String comicId) {
        Intent intent = new RouterUtils.UriIntentBuilder("comic/detail").addParam("id", comicId).build();
        intent.setPackage("com.douluo.mkz");
        intent.setComponent(new ComponentName("com.douluo.mkz", ComicDetailActivity.class.getName()));
        return intent;
    }

    /**
     * Same as buildIntent plus an auto_buy query parameter. onCreate parses it with
     * Boolean.parseBoolean, so any value other than a case-insensitive true yields false.
     */
    public static Intent buildIntentWithAutoBuy(String comicId, boolean autoBuy) {
        Intent intent = new RouterUtils.UriIntentBuilder("comic/detail").addParam("id", comicId)
                .addParam("auto_buy", autoBuy).build();
        intent.setPackage("com.douluo.mkz");
        intent.setComponent(new ComponentName("com.douluo.mkz", ComicDetailActivity.class.getName()));
        return intent;
    }

    /**
     * 更新comicid
     */
    public static void publishComicId(String comicId) {
        // Any activity showing this id, including ones further back in the task, reloads on its
        // next onResume.
        comicIdSubject.onNext(comicId);
    }

    /**
     * 收藏更新
     */
    public static void publishFavorite(boolean favorite) {
        // Pushes the new favourite state to every subscribed detail activity. See favoriteSubject
        // for the logged-in condition.
        favoriteSubject.onNext(favorite);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FaceUtils.loadLocalFaces(this);
        super.onCreate(savedInstanceState);
        // Without a data URI there is no id to read, so the else branch below finishes the
        // activity at once.
        if (getIntent() != null && getIntent().getData() != null) {
            // Both subscriptions are bound to DESTROY, so the static subjects drop this activity's
            // subscribers when it is destroyed.
            comicIdSubject.compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new rx.Subscriber<String>() {
                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(String t) {
                    if (TextUtils.equals(t, comicId)) {
                        needsRefresh = true;
                    }
                }
            });
            favoriteSubject.compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new rx.Subscriber<Boolean>() {
                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(Boolean favorite) {
                    if (UserAccountManager.getInstance().isLoggedIn()) {
                        if (favorite) {
                            favorited = true;
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.mkz_ic_detail_coll_on, 0, 0);
                        } else {
                            favorited = false;
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.mkz_ic_detail_coll_off, 0, 0);
                        }
                    }
                }
            });
            // The enclosing check already requires a data URI, so the id and the auto-buy flag
            // come from its query parameters here.
            Uri data = getIntent().getData();
            if (data == null) {
                comicId = getIntent().getStringExtra("id");
                autoBuy = getIntent().getBooleanExtra("auto_buy", false);
            } else {
                comicId = data.getQueryParameter("id");
                // auto_buy is parsed only when present. Otherwise autoBuy keeps its default of
                // false.
                if (data.getQueryParameter("auto_buy") != null) {
                    autoBuy = Boolean.parseBoolean(data.getQueryParameter("auto_buy"));
                }
            }

            // An empty or missing id finishes the activity without inflating any layout.
            if (TextUtils.isEmpty(comicId)) {
                finish();
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                setContentView(R.layout.mkz_activity_comic_detail);
                refreshLayout = (MkzPullToRefreshScrollView) findViewById(R.id.scroll);
                ObservableScrollView scrollView = refreshLayout.getRefreshableView();
                scrollView.setFillViewport(true);// 由于包含了ViewPager所以设置fillviewport
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ObservableScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                        // The pull indicator is closed immediately, and loadData shows its own
                        // loading layout while the data reloads.
                        refreshLayout.onRefreshComplete();
                        loadData(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                    }
                });
                StatusBarUtils.setStatusBarMode(this, false);
                headerView = findViewById(R.id.top_bg_layout);
                blurImage = (ImageView) findViewById(R.id.blur_image);
                contentLayout = findViewById(R.id.content_layout);
                collectButton = (TextView) findViewById(R.id.tv_collect);
                collectButton.setOnClickListener(this);
                commentCountView = (TextView) findViewById(R.id.tv_comment_count);
                continueReadView = (TextView) findViewById(R.id.tv_read);
                readButtonLayout = (FrameLayout) findViewById(R.id.btn_read);
                findViewById(R.id.btn_read).setOnClickListener(this);
                findViewById(R.id.comment_layout).setOnClickListener(this);
                // initTitleBar must run before adjustHeaderHeight, which hides and pads titleBar
                // and would find it null otherwise.
                initTitleBar();
                adjustHeaderHeight();
                setupErrorButtons();
                viewPager = (ViewPager) findViewById(R.id.view_pager);
                viewPager.addOnPageChangeListener(this);
                MkzPageIndicatorLayout pager = (MkzPageIndicatorLayout) findViewById(R.id.tab_layout);
                // Tab order must match ComicPagerAdapter: index 0 is the detail page and index 1
                // the chapter directory.
                pager.addTab(getString(R.string.mkz_detail));
                pager.addTab(getString(R.string.mkz_directory));
                // Set before the first load so that showResults reports the comic to CnzzStats
                // once.
                pendingHistoryRecord = true;
                pager.setOnTabClickListener(this);
                findViewById(R.id.error).setOnClickListener(this);
                // The first load is not forced, so when offline it is limited to cached data.
                loadData(false);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one published id causes a single reload.
        if (needsRefresh) {
            needsRefresh = false;
            loadData(true);
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_layout_white);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_menu_share).setOnClickListener(this);
        findViewById(R.id.top_menu_cache).setOnClickListener(this);
        titleBar.setOnClickListener(this);
        titleBar.findViewById(R.id.white_back).setOnClickListener(this);
        titleBar.findViewById(R.id.menu_share_red).setOnClickListener(this);
        titleBar.findViewById(R.id.menu_cache_red).setOnClickListener(this);
    }

    /**
     * Entry point for every load. It shows the loading state, picks cachePolicy, then starts two
     * independent chains: loadFavoriteState, which leads to loadComicData and showResults, and
     * loadComments for related comics. Called from onCreate, onResume, pull-to-refresh, the error
     * view and the directory retry listener.
     */
    public void loadData(boolean force) {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.GONE);

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        // A forced load and an online unforced load use the same network policy key. Only an
        // unforced load without network is restricted to FORCE_CACHE.
        if (force) {
            cachePolicy = CacheConfig.buildNetCacheKey(0, 86400);
        } else {
            if (networkAvailable) {
                cachePolicy = CacheConfig.buildNetCacheKey(0, 86400);
            } else {
                cachePolicy = CacheConfig.FORCE_CACHE;
            }
        }

        loadFavoriteState();
        loadComments(cachePolicy);
    }

    /**
     * Zips detail, counts and chapters into one result. When detail is non-null it comes from
     * loadFavoriteState and is re-emitted rather than fetched again. The chapter stream does not
     * fail: timeout, error or empty output becomes a one-element placeholder list, so only a
     * detail or count failure reaches the error handler.
     */
    private void loadComicData(String cacheKey, ComicDetail detail) {
        final Observable<List<ChapterInfo>> defaultObservable;
        final MkzLoadingView loadingView;
        loadingView = (MkzLoadingView) findViewById(R.id.loading_view);
        // Only the subscribers below stop the loading view; its progress is not advanced here.
        loadingView.setMaxProgress(2);
        loadingView.setProgress(0);
        // Key 0 holds the ComicDetail and key 1 the chapter list. showResults reads them by these
        // keys and is called once both are present.
        final SparseArray<Object> results = new SparseArray<Object>(5);
        List<ChapterInfo> defaultChapters = new ArrayList<>();
        ChapterInfo chapterInfo = new ChapterInfo();
        // Marker id that the success handler checks to tell the fallback list apart from real
        // chapters.
        chapterInfo.setChapterId("network error");
        defaultChapters.add(chapterInfo);
        defaultObservable = Observable.just(defaultChapters);

        Observable<ComicDetail> comicDetailObservable;
        if (detail != null) {
            comicDetailObservable = Observable.fromCallable(new Callable<ComicDetail>() {
                @Override
                public ComicDetail call() throws Exception {
                    return detail;
                }
            });
        } else {
            comicDetailObservable = RetrofitApiClient.getInstance(this).getComicDetail(comicId, cacheKey)
                    .timeout(10L, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // zip emits after all three sources have emitted. An error from the detail or count
        // request goes to the error handler instead.
        Observable.zip(
                comicDetailObservable,
                RetrofitApiClient.getInstance(this).getComicDetailCount(comicId, cacheKey).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                ChapterLoader.loadChapters(this, comicId, cacheKey, detail)
                        .timeout(10L, TimeUnit.SECONDS)
                        .onErrorResumeNext(defaultObservable)
                        .switchIfEmpty(defaultObservable)
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                new Func3<ComicDetail, ComicDetailCount, List<ChapterInfo>, Pair<ComicDetail, List<ChapterInfo>>>() {
                    @Override
                    public Pair<ComicDetail, List<ChapterInfo>> call(ComicDetail detail, ComicDetailCount comicDetailCount, List<ChapterInfo> chapterList) {
                        // Count fields are merged into the detail object before it is passed on,
                        // so bindCommentCount and bindHeader see them.
                        detail.CombinComicDetailCount(comicDetailCount);
                        return new Pair<>(detail, chapterList);
                    }
                })
                .subscribe(new Action1<Pair<ComicDetail, List<ChapterInfo>>>() {
                    @Override
                    public void call(Pair<ComicDetail, List<ChapterInfo>> pair) {
                        loadingView.stop();
                        if (pair.second.size() == 1 && pair.second.get(0).getChapterId().equals("network error")) {//检查是否是网络错误的占位对象！
                            pair.first.setStatus("2");//将状态置为2并清空占位章节
                            pair.second.clear();
                        }
                        // A successful load puts the chapter list at key 1 and the detail at key
                        // 0, so size is 2 and the button and views are bound. With the placeholder
                        // the list is empty, so updateReadButton disables reading.
                        results.put(1, pair.second);
                        results.put(0, pair.first);
                        // loadAuthor also binds the comment count from the merged detail.
                        loadAuthor(pair.first);
                        if (results.size() == 2) {
                            updateReadButton(pair.first, pair.second);
                            showResults(results);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingView.stop();
                        // With an earlier bundle, its detail and chapters are reused and the views
                        // are bound from them. Without one, the error view replaces the content.
                        // At the first size check only key 0 is set, so showResults runs from the
                        // later check once key 1 is in place.
                        if (comicData != null) {
                            results.put(0, comicData.getComicDetail());
                            if (results.size() == 2) {
                                showResults(results);
                            }
                            results.put(1, comicData.getChapters());
                        } else {
                            // No earlier data, so progress and content are hidden and the error
                            // view shows; clicking it forces a reload.
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                        if (results.size() == 2) {
                            showResults(results);
                        }
                    }
                });

    }


    /**
     * Fetches the first page of up to 10 related comics for this id and passes them to
     * refreshLists. Failures are ignored, leaving any earlier list in place. The 11-second timeout
     * covers only the request, because the 1-second delay is applied after it to the delivered
     * result.
     */
    private void loadComments(String cachePolicy) {
        RetrofitApiClient.getInstance(this)
                .getRelatedComics(comicId, 1, 10, cachePolicy)
                .timeout(11L, TimeUnit.SECONDS)
                .delay(1L, TimeUnit.SECONDS)
                .map(new Func1<ComicBeanNoCountResult, List<ComicBean>>() {
                    @Override
                    public List<ComicBean> call(ComicBeanNoCountResult comicBeanNoCountResult) {
                        return comicBeanNoCountResult.getDataList(10);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ComicBean>>() {
                    @Override
                    public void call(List<ComicBean> comicBeanList) {
                        refreshLists(comicBeanList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Stores the list in the current bundle and forwards it to both pages if they exist.
     * showResults later replaces comicData with a bundle whose comic list is empty, so a list
     * delivered before that is not in the bundle that openReader passes on.
     */
    private void refreshLists(List<ComicBean> comicBeanList) {
        if (comicData != null) {
            comicData.setComics(comicBeanList);
        }

        if (pagerAdapter != null) {
            Fragment detailFragment = pagerAdapter.getFragment(0);
            if (detailFragment != null && detailFragment instanceof ComicDetailFragment) {
                ((ComicDetailFragment) detailFragment).showRecommend(comicBeanList);
            }
            Fragment comicDirFragment = pagerAdapter.getFragment(1);
            if (comicDirFragment != null && comicDirFragment instanceof ComicDirFragment) {
                ((ComicDirFragment) comicDirFragment).showRecommendations(comicBeanList);
            }
        }
    }

    /**
     * Binds the comment count right away, then fetches info for the detail's author id. A failed
     * or timed-out request is ignored, which leaves the author views as laid out.
     */
    private void loadAuthor(ComicDetail detail) {
        bindCommentCount(detail);
        RetrofitApiClient.getInstance(this)
                .getAuthorInfo(detail.getAuthorId())
                .timeout(10L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthorInfo>() {
                    @Override
                    public void call(AuthorInfo author) {
                        bindAuthor(author);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * The place where loaded data reaches the views. A missing detail shows the error view.
     * Otherwise it builds a fresh bundle, resets the bought-chapter flag, shows the content,
     * reports analytics, marks bought chapters in the cache, and binds the pager and the header.
     */
    private void showResults(SparseArray<Object> results) {
        Object detailObj = results.get(0);
        if (detailObj == null) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.error).setVisibility(View.VISIBLE);
        } else {
            ComicDetail detail = (ComicDetail) detailObj;
            Object chaptersObj = results.get(1);
            // A missing chapter list becomes an empty list, so the code after this never sees null
            // chapters.
            List<ChapterInfo> chapters = (chaptersObj == null ? new ArrayList<ChapterInfo>() :
                    (List<ChapterInfo>) chaptersObj);
            ComicBundle comicData = new ComicBundle(detail, chapters, new ArrayList<ComicBean>());
            ReadPreferences.setChapterBought(this, comicId, false);
            this.comicData = comicData;
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.error).setVisibility(View.GONE);
            comicDetail = comicData.getComicDetail();
            reportPageView();
            cacheChapters();
            // newChapters starts as a copy of chapters, and the reader's result may replace it
            // later. findLastReadChapter and openReader read it, so it must be set before them.
            comicData.setNewChapters(new ArrayList<>(comicData.getChapters()));
            lastReadChapter = findLastReadChapter();
            // bindPager must come before bindHeader. bindHeader reads the directory fragment from
            // pagerAdapter and would fail on the first load if the adapter did not exist yet.
            bindPager(comicData, lastReadChapter);
            bindHeader(comicData.getComicDetail(), lastReadChapter);
            // Reported once per activity; reloads skip it.
            if (pendingHistoryRecord) {
                CnzzStats.reportComic(comicDetail.getComicName(), comicDetail.getComicId());
                pendingHistoryRecord = false;
            }
        }
    }

    /**
     * Runs ComicCacheStore.markBoughtChapters on an io thread with the current comic's id and
     * chapter list, ignoring both its result and any failure. The values are captured in locals
     * first, so the background call uses the ones current at this moment.
     */
    private void cacheChapters() {
        final String comicId = comicDetail.getComicId();
        final List<ChapterInfo> chapters = comicData.getChapters();
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ComicCacheStore.markBoughtChapters(comicId, chapters);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Sends the detail analytics event with comic title, author and first tag. Does nothing before
     * the first detail arrives.
     */
    private void reportPageView() {
        if (comicDetail != null) {

            HashMap<String, String> pageParam = new HashMap<>();
            pageParam.put("comicTitle", comicDetail.getComicName());
            pageParam.put("authorTitle", comicDetail.getAuthorName());
            String tag = DataFormatUtils.firstTagName(comicDetail.getLabel());
            pageParam.put("themeTitle", tag);
            com.umeng.analytics.MobclickAgent.onEvent(this, "detail", pageParam);
        }
    }

    /**
     * When logged in, zips the user's info for this comic with the comic detail, sets the
     * favourite icon and autoBuy, then hands the fetched detail to loadComicData so it is not
     * requested twice. When logged out, or when the zip fails, loadComicData fetches the detail
     * itself. Every path ends in a call to loadComicData.
     */
    private void loadFavoriteState() {
        UserAccountManager userAccountManager = UserAccountManager.getInstance();
        if (userAccountManager.isLoggedIn()) {
            // Fallback user info, used when that request fails or is empty, so only the detail
            // request can make the zip fail.
            Observable<ComicUserInfo> userFallback = Observable.fromCallable(new Callable<ComicUserInfo>() {
                @Override
                public ComicUserInfo call() throws Exception {
                    return new ComicUserInfo();
                }
            });
            Observable.zip(
                    RetrofitApiClient.getInstance(this)
                            .getComicUserInfo(comicId, userAccountManager.getUid(), userAccountManager.getSign())
                            .onErrorResumeNext(userFallback)
                            .switchIfEmpty(userFallback)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()),/*用户信息*/
                    RetrofitApiClient.getInstance(this).getComicDetail(comicId, cachePolicy)
                            .timeout(10L, TimeUnit.SECONDS)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()),/*漫画详情*/
                    new Func2<ComicUserInfo, ComicDetail, Pair<ComicUserInfo, ComicDetail>>() {
                        @Override
                        public Pair<ComicUserInfo, ComicDetail> call(ComicUserInfo comicUserInfo, ComicDetail comicDetail) {
                            return new Pair<>(comicUserInfo, comicDetail);
                        }
                    })
                    .subscribe(new Action1<Pair<ComicUserInfo, ComicDetail>>() {
                        @Override
                        public void call(Pair<ComicUserInfo, ComicDetail> pair) {
                            if (pair.first.isMyFavorite()) {
                                favorited = true;
                                collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.mkz_ic_detail_coll_on, 0, 0);
                            } else {
                                favorited = false;
                                collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                        R.drawable.mkz_ic_detail_coll_off, 0, 0);
                            }
                            // Server-side auto-buy can turn autoBuy on, but it never turns off a
                            // true value taken from the intent.
                            if (!autoBuy) autoBuy = pair.first.isAutoBuy();
                            loadComicData(cachePolicy, pair.second);/*加载最新数据*/
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The detail request failed, so loadComicData requests it again and
                            // the icon falls back to not favourited.
                            loadComicData(cachePolicy, null);
                            favorited = false;
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.mkz_ic_detail_coll_off, 0, 0);
                        }
                    });
        } else {
            loadComicData(cachePolicy, null);
            favorited = false;
            collectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_detail_coll_off, 0,
                    0);
        }
    }

    /**
     * Sizes the header, the blurred backgrounds and the collapse limits around the status bar.
     * Example with a header dimen of 600px, toolbar 150px and status bar 75px: on API 20 and up
     * the header stays 600px with 75px top padding and scrollRange is 600-150-75=375. On older
     * versions the header shrinks to 525px and scrollRange is 525-150=375. contentTopOffset is the
     * final header height plus the tab height.
     */
    private void adjustHeaderHeight() {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        int headerHeight = getResources().getDimensionPixelOffset(
                R.dimen.mkz_comic_detail_top_bg_height);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            headerView.setPadding(headerView.getPaddingLeft(), statusBarHeight, headerView.getPaddingRight(),
                    headerView.getPaddingBottom());
            scrollRange = headerHeight
                    - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height)
                    - statusBarHeight;
        } else {
            headerHeight -= statusBarHeight;
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            lp.height = headerHeight;
            headerView.setLayoutParams(lp);

            lp = blurImage.getLayoutParams();
            lp.height = headerHeight;
            blurImage.setLayoutParams(lp);
            scrollRange = headerHeight
                    - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height);
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = headerHeight;
        headerView.setLayoutParams(lp);

        lp = blurImage.getLayoutParams();
        lp.height = headerHeight;
        blurImage.setLayoutParams(lp);

        View bgBlurImage = findViewById(R.id.bg_blur_image);
        lp = bgBlurImage.getLayoutParams();
        lp.height = headerHeight;
        bgBlurImage.setLayoutParams(lp);

        contentTopOffset = headerHeight
                + getResources().getDimensionPixelOffset(R.dimen.mkz_comic_detail_tab_height);
        // scrollThreshold uses the raw dimen on both branches. With the numbers above it is 375px,
        // so the title bar appears once a page reports a top of at least 375.
        scrollThreshold = getResources()
                .getDimensionPixelOffset(R.dimen.mkz_comic_detail_top_bg_height)
                - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height)
                - statusBarHeight;

        // init title bar
        titleBar.setVisibility(View.GONE);
        // Uses the same padding as the header, so the title bar content sits below the status bar
        // when shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            titleBar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Pads the error and progress views below the status bar on API 20 and up, matching the
     * header, and wires their back buttons to onBackPressed.
     */
    private void setupErrorButtons() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            View errorView = findViewById(R.id.error);
            errorView.setPadding(0, statusBarHeight, 0, 0);

            View progressView = findViewById(R.id.progress);
            progressView.setPadding(0, statusBarHeight, 0, 0);
        }

        // set back button of error page & progress page
        findViewById(R.id.btn_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_progress_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Loads the cover as a bitmap into BlurBitmapTarget, which blurs it into blurImage. Skipped
     * once the activity is finishing or, from API 17, destroyed, because Glide.with rejects a
     * destroyed activity.
     */
    private void loadBlurCover(String cover) {
        RequestOptions options = ImageLoader2.defaultOptions()
                .placeholder(R.drawable.mkz_ic_image_loading)
                .error(R.drawable.mkz_bg_image_error);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || isFinishing())
            return;
        Glide.with(this).asBitmap()
                .load(cover)
                .apply(options)
                .into(new BlurBitmapTarget(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SDK result handling runs for every result, before the app's own request codes are
        // checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by openReader. The reader can return the last read chapter,
        // a changed chapter list and the auto-buy flag.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null &&
                pagerAdapter != null) {
            ChapterInfo lastReadChapter = null;
            if (data.hasExtra("extra_last_read_chapter")) {
                lastReadChapter = (ChapterInfo) data.getSerializableExtra("extra_last_read_chapter");
                // The continue label is rewritten only when the returned chapter differs by id
                // from the current one.
                if (lastReadChapter != null && (this.lastReadChapter == null ||
                        !TextUtils.equals(this.lastReadChapter.getChapterId(), lastReadChapter.getChapterId()))) {
                    this.lastReadChapter = lastReadChapter;
                    // Numeric show numbers and other labels use different string formats.
                    if (StringUtils.isNumeric(lastReadChapter.getShowNumber())) {
                        continueReadView.setText(getString(R.string.mkz_continue_read1,
                                lastReadChapter.getShowNumber()));
                    } else {
                        continueReadView.setText(getString(R.string.mkz_continue_read2,
                                lastReadChapter.getShowNumber()));
                    }
                }
            }

            List<ChapterInfo> chapterStatus = null;
            if (data.hasExtra("extra_chapter_change_status")) {
                chapterStatus = (List<ChapterInfo>) data.getSerializableExtra("extra_chapter_change_status");
            }
            if (data.hasExtra("extra_auto_buy")) {
                autoBuy = data.getBooleanExtra("extra_auto_buy", false);
            }
            // A returned chapter list replaces newChapters, which openReader passes to the next
            // reader launch.
            if (chapterStatus != null) {
                comicData.setNewChapters(chapterStatus);
            }
            Fragment fragment = pagerAdapter.getFragment(1);
            // The directory is re-highlighted even when no chapter was returned; in that case the
            // id passed is null.
            if (fragment instanceof ComicDirFragment) {
                ((ComicDirFragment) fragment).highlightChapter(lastReadChapter != null ?
                        lastReadChapter.getChapterId() : null);
                // Chapters and auto-buy are pushed to the directory only when the returned list is
                // non-empty.
                if (!ListUtils.isNullOrEmpty(chapterStatus)) {
                    ((ComicDirFragment) fragment).showChapters(chapterStatus);
                    ((ComicDirFragment) fragment).setAutoBuy(autoBuy);
                }
            }
        } else if (requestCode == 1301) {
            if (resultCode == RESULT_OK) {
                // Request codes 1301 and 1302 are forwarded to the fragment that getFragment(2)
                // returns, if any. 1301 needs RESULT_OK and 1302 needs result code 32.
                Fragment fragment = pagerAdapter.getFragment(2);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1302) {
            if (resultCode == 32) {
                Fragment fragment = pagerAdapter.getFragment(2);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 101) {
            // 101 is the login started by requireLoginThenFavorite, and result code 32 retries the
            // favourite action.
            if (resultCode == 32) {
                requireLoginThenFavorite(true);
            }
        } else if (requestCode == 1101 ||
                requestCode == 1102 ||
                requestCode == 1103) {
            // Request codes 1101, 1102 and 1103 with result code 32 go to the detail page fragment
            // at index 0.
            if (resultCode == 32) {
                Fragment fragment = pagerAdapter.getFragment(0);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Looks up the stored last-read chapter id in newChapters. Returns null if no id is stored or
     * the id is not in the current list.
     */
    private ChapterInfo findLastReadChapter() {
        String chapterId = ReadPreferences.getLastChapterId(this, comicId);
        if (chapterId != null) {
            List<ChapterInfo> chapters = comicData.getNewChapters();
            if (chapters != null) {
                for (ChapterInfo c : chapters) {
                    if (chapterId.equals(c.getChapterId())) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first call creates the adapter with the last-read chapter id and the current bundle, and
     * the adapter keeps that bundle. Later reloads only refresh the existing directory page,
     * highlighting the last-read chapter if there is one and showing the new chapter list. The
     * detail page is not rebuilt on reload.
     */
    private void bindPager(ComicBundle data, ChapterInfo s) {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(1);
            if (fragment instanceof ComicDirFragment) {
                ComicDirFragment dir = (ComicDirFragment) fragment;
                if (s != null && !TextUtils.isEmpty(s.getChapterId())) {
                    dir.highlightChapter(s.getChapterId());
                }
                dir.showChapters(data.getChapters());
            }
        } else {
            pagerAdapter = new ComicPagerAdapter(getSupportFragmentManager(),
                    s == null ? null : s.getChapterId(), contentTopOffset, data, comicId, autoBuy);
            viewPager.setAdapter(pagerAdapter);
            ((MkzPageIndicatorLayout) findViewById(R.id.tab_layout)).setViewPager(viewPager, 1);
        }

    }

    /**
     * Binds the title, covers, tags, popularity and the continue label from the detail. It then
     * disables the read button if the directory has no chapters; it never re-enables it, which is
     * left to updateReadButton.
     */
    private void bindHeader(ComicDetail detail, ChapterInfo lastReadChapter) {
        titleText.setText(detail.getComicName());

        // GIF covers go straight into the header image with the plain size suffix, and hasGifCover
        // stops the blur target from replacing them. Other covers use the -x suffix, and the blur
        // target fills both images.
        if (detail.getCover().endsWith(".gif")) {
            hasGifCover = true;
            ImageLoader2.loadImageWithHolder(this, ImageLoader2.buildImageUrl(detail.getCover(), "!cover-200"), 0, (ImageView) headerView.findViewById(R.id.image));
            loadBlurCover(ImageLoader2.buildImageUrl(detail.getCover(), "!cover-200"));
        } else {
            loadBlurCover(ImageLoader2.buildImageUrl(detail.getCover(), "!cover-200-x"));
        }

        TextView label = (TextView) headerView.findViewById(R.id.comic_label);
        List<String> labels = DataFormatUtils.parseTagNames(detail.getLabel());
        if (ListUtils.isNullOrEmpty(labels)) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            // For example, tags A and B produce the text "|  A B".
            sb.append("| ");
            for (String p : labels) {
                sb.append(" ").append(p);
            }
            label.setText(sb.toString());
        }

        ((TextView) headerView.findViewById(R.id.comic_name)).setText(detail.getComicName());

        // 人气数
        if (detail.getStatus() == 0) {
            ((TextView) headerView.findViewById(R.id.read_count)).setText(getString(R.string.mkz_popularity_count, DataFormatUtils.formatNumber(0)));
        } else {
            ((TextView) headerView.findViewById(R.id.read_count)).setText(getString(R.string.mkz_popularity_count, DataFormatUtils.formatNumber(detail.getReadCount())));
        }

        // Without a last-read chapter the button shows the start-reading text.
        if (lastReadChapter != null) {
            String chapter = lastReadChapter.getShowNumber();
            if (StringUtils.isNumeric(chapter)) {
                continueReadView.setText(getString(R.string.mkz_continue_read1, chapter));
            } else {
                continueReadView.setText(getString(R.string.mkz_continue_read2, chapter));
            }
        } else {
            continueReadView.setText(R.string.mkz_start_read);
        }

        // 目录没有章节时禁用阅读按钮
        Fragment fragment = pagerAdapter.getFragment(1);
        if (fragment instanceof ComicDirFragment && !((ComicDirFragment) fragment).hasChapters()) {
            readButtonLayout.setClickable(false);
            readButtonLayout.setAlpha(0.5f);
        }
    }

    /**
     * Reading is enabled only for status 1 with at least one chapter. Any other status, or an
     * empty list, disables and dims the button.
     */
    private void updateReadButton(ComicDetail detail, List<ChapterInfo> chapters) {
        boolean status = detail.getStatus() == 1;
        if (!status || chapters.isEmpty()) {
            readButtonLayout.setClickable(false);
            readButtonLayout.setAlpha(0.5f);
        } else {
            readButtonLayout.setClickable(true);
            readButtonLayout.setAlpha(1f);
        }
    }

    /**
     * A null author or an empty title hides the author row with INVISIBLE, which keeps its space.
     * The click handler for author_layout is registered only in the visible case.
     */
    private void bindAuthor(AuthorInfo author) {
        if (author != null && !TextUtils.isEmpty(author.getTitle())) {
            ImageView avatar = (ImageView) findViewById(R.id.author_avatar);
            ImageLoader2.loadImageWithError(this, ImageLoader2.buildImageUrl(author.getAvatar(), "!avatar-100"), avatar, 0, R.drawable.mkz_default_avatar);

            if (author.isIdentity()) {//V
                findViewById(R.id.author_v).setVisibility(View.VISIBLE);
            }

            TextView title = (TextView) findViewById(R.id.author_name);
            title.setText(author.getTitle());
            findViewById(R.id.author_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.author_layout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the count for openComments. The view is hidden for zero comments or status 0.
     * Otherwise a count of 42 shows 42, and 100 or more shows 99+.
     */
    private void bindCommentCount(ComicDetail detail) {
        commentCount = detail.getCommmentCount();
        if (commentCount == 0 || detail.getStatus() == 0) {
            commentCountView.setVisibility(View.INVISIBLE);
        } else {
            if (commentCount < 100) {
                commentCountView.setText(String.valueOf(commentCount));
            } else {
                commentCountView.setText("99+");
            }
            commentCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the pager fragments with their scroll top; only the current page moves the header.
     * The offset is clamped between -scrollRange and 0. For example, with scrollRange 375, top 120
     * gives -120, top 500 gives -375 and top -50 gives 0.
     */
    @Override
    public void onPositionChanged(int top, int position) {
        if (viewPager.getCurrentItem() == position) {
            float offset = Math.max(-top, -scrollRange);
            offset = Math.min(0, offset);
            refreshLayout.setTranslationY(offset);
            if (offset > 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            // The title bar shows once top reaches scrollThreshold and hides below it.
            if (top < scrollThreshold) {
                setTitleBarVisible(false);
            } else {
                setTitleBarVisible(true);
            }
        }
    }

    /**
     * The fade-in runs only on a change from GONE to VISIBLE, so repeated calls while visible do
     * not restart it. Hiding is immediate.
     */
    private void setTitleBarVisible(boolean visible) {
        if (visible) {
            if (titleBar.getVisibility() == View.GONE) {
                titleBar.setVisibility(View.VISIBLE);
                ObjectAnimator whiteBack = ObjectAnimator.ofFloat(titleBar.findViewById(R.id.white_back), "alpha", 0, 1);
                ObjectAnimator whiteMenu = ObjectAnimator.ofFloat(titleBar.findViewById(R.id.menu_share_red), "alpha", 0, 1);
                ObjectAnimator titleAnimtion = ObjectAnimator.ofFloat(titleText, "alpha", 0F, 1F);
                ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(titleText, "scaleX", 0F, 1F);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(whiteBack, whiteMenu, titleAnimtion, titleScaleX);
                animatorSet.setDuration(300);
                animatorSet.start();
            }
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out users go to login with request 101, and onActivityResult retries with the same
     * flag on result code 32.
     */
    private void requireLoginThenFavorite(boolean revert) {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            toggleFavorite(revert);
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 101);
        }
    }

    /**
     * Removing asks for confirmation first, while adding starts at once. The analytics event and
     * the MmtjManager task are sent when the add request starts, before its outcome is known.
     */
    private void toggleFavorite(final boolean revert) {
        if (favorited) {
            DialogToastUtils.showDefaultDialog(this, null, this.getString(R.string.mkz_cancel_favorite_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeFavorite();
                }
            }, null);
        } else {
            addFavorite(revert);
            if (comicDetail != null) {
                HashMap<String, String> pageParam = new HashMap<>();
                pageParam.put("comicTitle", comicDetail.getComicName());
                pageParam.put("authorTitle", comicDetail.getAuthorName());
                String tag = DataFormatUtils.firstTagName(comicDetail.getLabel());
                pageParam.put("themeTitle", tag);
                com.umeng.analytics.MobclickAgent.onEvent(this, "detailCollection", pageParam);
                MmtjData mmtjData = MmtjData.build().setCid(comicDetail.getComicId()).setUid(UserAccountManager.getInstance().getUid());
                MmtjManager.getInstance().submitExtraTask(mmtjData);
            }
        }
    }

    /**
     * Adds the comic to the user's collection. On success it runs the daily task check, subscribes
     * a push tag for this comic, refreshes both favourite lists and turns the icon on. A
     * server-side failure shows the server's message and, when revert is set, forces the icon off.
     * A network error only shows a toast.
     */
    private void addFavorite(final boolean revert) {
        final UserAccountManager manager = UserAccountManager.getInstance();
        loadingDialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        RetrofitApiClient.getInstance(this).addCollection(manager.getUid(), manager.getSign(), comicId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult resp) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        if (resp.isSuccess()) {
                            UserDailyTask task = UserDailyTasks.getUserDailyTask(ComicDetailActivity.this, "101");
                            // The new-user collect task is checked when task 101 is absent or has
                            // status 0.
                            if (task == null || task.getStatus() == 0) {
                                UserDailyTasks.checkNewUserTaskStatus(ComicDetailActivity.this, UserDailyTasks.TaskType.COLLECT);
                            }

                            //打开推送标签
                            Set<String> tags = new HashSet<>();
                            // The tag name is comic_collection_ followed by the id. removeFavorite
                            // deletes a tag built the same way, so the two must stay identical.
                            tags.add("comic_collection_" + comicId);
                            JpushTagAliasManager.getInstance(MkzApplication.getInstance()).addTags(tags);

                            DialogToastUtils.showToast(ComicDetailActivity.this, R.string.mkz_add_favorite_success, false);
                            FavoriteFragment.refreshFavorites();
                            UserFavoriteFragment.refreshFavorites();
                            favorited = true;
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.mkz_ic_detail_coll_on, 0, 0);
                        } else {
                            DialogToastUtils.showToast((Context) ComicDetailActivity.this, (Object) resp.getMessage(), false);
                            if (revert) {
                                favorited = false;
                                collectButton.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.drawable.mkz_ic_detail_coll_off, 0, 0);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(ComicDetailActivity.this, R.string.mkz_load_data_error_toast, false);

                    }
                });
    }

    /**
     * Mirror of addFavorite: removes the collection, deletes the push tag, refreshes both lists
     * and turns the icon off. Failures leave favorited unchanged.
     */
    private void removeFavorite() {
        final UserAccountManager manager = UserAccountManager.getInstance();
        loadingDialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        RetrofitApiClient.getInstance(this).cancelCollections(manager.getUid(), manager.getSign(), comicId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult resp) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        if (resp.isSuccess()) {

                            //关闭推送标签
                            Set<String> tags = new HashSet<>();
                            tags.add("comic_collection_" + comicId);
                            JpushTagAliasManager.getInstance(MkzApplication.getInstance()).deleteTags(tags);

                            DialogToastUtils.showToast(ComicDetailActivity.this, R.string.mkz_cancel_favorite_success, false);
                            FavoriteFragment.refreshFavorites();
                            UserFavoriteFragment.refreshFavorites();
                            favorited = false;
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.mkz_ic_detail_coll_off, 0, 0);
                        } else {
                            DialogToastUtils.showToast((Context) ComicDetailActivity.this, (Object) resp.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(ComicDetailActivity.this, R.string.mkz_load_data_error_toast, false);
                    }
                });
    }

    /**
     * Opens the cache screen with the whole bundle and autoBuy only for status 1; other statuses
     * do nothing. comicDetail must already be loaded.
     */
    private void openCache() {
        if (comicDetail.getStatus() == 1) {
            startActivity(StartCacheActivity.createIntentForDetail(this, comicData, autoBuy));
            HashMap<String, String> pageParam = new HashMap<>();
            pageParam.put("comicTitle", comicDetail.getComicName());
            pageParam.put("authorTitle", comicDetail.getAuthorName());
            String tag = DataFormatUtils.firstTagName(comicDetail.getLabel());
            pageParam.put("themeTitle", tag);
            com.umeng.analytics.MobclickAgent.onEvent(this, "detailDownloadSelect", pageParam);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for every view registered in onCreate, initTitleBar and bindAuthor.
        switch (v.getId()) {
            case R.id.white_back:
            case R.id.top_back: {
                onBackPressed();
            }
            break;
            case R.id.tv_collect:
                requireLoginThenFavorite(true);
                break;
            case R.id.comment_layout: {
                openComments();
            }
            break;
            // The error view forces a reload and then falls through to openAuthorHome, which
            // returns without action while comicData is still null.
            case R.id.error: {
                loadData(true);
            }
            // 继续执行作者页逻辑
            case R.id.author_layout: {
                openAuthorHome();
            }
            break;
            case R.id.btn_read: {
                openReader();
            }
            break;
            case R.id.top_menu_share:
            case R.id.menu_share_red: {
                // Sharing reads comicData, so it expects a load to have completed.
                ShareHelper.share2(this, comicData.getComicDetail());
            }
            break;
            case R.id.top_menu_cache://缓存
            case R.id.menu_cache_red: {
                openCache();
            }
            break;
        }
    }

    /**
     * 打开漫画评论页
     */
    private void openComments() {
        // Status 0 shows a toast instead of opening the comment list.
        if (comicDetail.getStatus() == 0) {
            DialogToastUtils.showToast(this, R.string.mkz_comic_down_frame_tip, false);
        } else {
            startActivity(CommentListActivity.createIntent(this, comicId, commentCount));
        }
    }

    /**
     * 打开作者首页
     */
    private void openAuthorHome() {
        // Guards against clicks before any detail has loaded.
        if (comicData == null || comicData.getComicDetail() == null) return;
        startActivity(UserHomeActivity.createIntent(comicData.getComicDetail().getAuthorId(), true));
    }

    /**
     * 打开阅读页
     */
    private void openReader() {
        if (ListUtils.isNullOrEmpty(comicData.getNewChapters())) {//检测章节列表根为空的情况
            // With an empty directory, the reader starts from the detail alone.
            Intent intent = ReadActivity.startWithAutoBuy(this, comicData.getComicDetail(), autoBuy);
            intent.putExtra("extra_favorite", favorited);
            startActivityForResult(intent, 100);
        } else {
            // Starts at the last-read chapter or, if there is none, at the first entry of
            // newChapters, together with the stored last page id. For example, with no history and
            // chapters [c1, c2] it opens c1.
            String chapterId = lastReadChapter == null ? comicData.getNewChapters().get(0).getChapterId() : lastReadChapter.getChapterId();
            Intent intent = ReadActivity.startWithChapters(this, comicData.getComicDetail(), true,
                    comicData.getNewChapters(), chapterId,
                    ReadPreferences.getLastPageId(this, comicId), comicData.getComics(), autoBuy);
            intent.putExtra("extra_favorite", favorited);
            // Request 100 brings the reader's last chapter, chapter list and auto-buy flag back
            // through onActivityResult.
            startActivityForResult(intent, 100);
        }
        HashMap<String, String> pageParam = new HashMap<>();
        pageParam.put("comicTitle", comicDetail.getComicName());
        pageParam.put("authorTitle", comicDetail.getAuthorName());
        String tag = DataFormatUtils.firstTagName(comicDetail.getLabel());
        pageParam.put("themeTitle", tag);
        com.umeng.analytics.MobclickAgent.onEvent(this, "detailRead", pageParam);
    }

    /**
     * Acts only when both the tab view's index and the tab argument are 1. It then toggles the
     * directory sort order and logs the sort event.
     */
    @Override
    public void onTabClick(MkzPageIndicatorLayout.TabView v, int tab) {
        //目录切换
        if (v.getIndex() == 1 && tab == 1) {
            Fragment fragment = pagerAdapter.getFragment(v.getIndex());
            if (fragment instanceof ComicDirFragment) {
                ((ComicDirFragment) fragment).toggleSort();
            }
            HashMap<String, String> pageParam = new HashMap<>();
            pageParam.put("comicTitle", comicDetail.getComicName());
            pageParam.put("authorTitle", comicDetail.getAuthorName());
            String tag = DataFormatUtils.firstTagName(comicDetail.getLabel());
            pageParam.put("themeTitle", tag);
            com.umeng.analytics.MobclickAgent.onEvent(this, "detailDirectorySort", pageParam);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Tells a newly selected page how much of the header is currently visible. For example, a
        // content height of 800 and a translation of -300 give headerOffset 500, which is passed
        // together with the full height and scrollRange.
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment instanceof ScrollCallback) {
            int headerOffset = (int) (contentLayout.getHeight() + contentLayout.getTranslationY());
            ((ScrollCallback) fragment).onScrolled2(headerOffset, contentLayout.getHeight(), scrollRange);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Glide target that holds the activity through a WeakReference, so a load that finishes after
     * the activity has been collected does nothing.
     */
    private static final class BlurBitmapTarget extends SimpleTarget<Bitmap> {
        private WeakReference<ComicDetailActivity> activityRef;

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            applyBlur(resource, transition);
        }

        private BlurBitmapTarget(ComicDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Blurs the bitmap into blurImage. Unless the cover is a GIF already shown by bindHeader,
         * it also sets the sharp bitmap as the header image.
         */
        public void applyBlur(Bitmap bitmap, Transition<? super Bitmap> transition) {
            if (activityRef != null && activityRef.get() != null) {
                BlurUtils.setBlurredBitmap(bitmap, activityRef.get().blurImage);
                if (!activityRef.get().hasGifCover) {
                    ImageView image = (ImageView) activityRef.get().headerView.findViewById(R.id.image);
                    image.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Two fixed pages: page 0 gets the detail fragment and page 1 the directory fragment with the
     * retry callback. The bundle, chapter id and autoBuy given here are the values from the first
     * load.
     */
    private class ComicPagerAdapter extends TagFragmentPagerAdapter {
        private String chapterId;
        private int topOffset;
        private ComicBundle comicData;
        private String comicId;
        private boolean autoBuy;

        ComicPagerAdapter(FragmentManager fm, String chapterId, int topOffset, ComicBundle comicData, String comicId, boolean autoBuy) {
            super(fm);
            this.chapterId = chapterId;
            this.topOffset = topOffset;
            this.comicData = comicData;
            this.comicId = comicId;
            this.autoBuy = autoBuy;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {// 详情
                fragment = ComicDetailFragment.newInstance(topOffset, position, comicData);
            } else if (position == 1) {// 目录
                fragment = ComicDirFragment.newInstance(comicId, chapterId, topOffset, position, comicData, autoBuy);
                ((ComicDirFragment) fragment).setRetryListener(reloadCallback);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two tabs added in onCreate.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 避免销毁fragment
        }
    }
}
