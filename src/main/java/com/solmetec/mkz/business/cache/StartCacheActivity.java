/*
 * Lets the user pick chapters of one comic to download and hands them to CacheService. The comic
 * arrives either as a ComicBundle extra, where only per-chapter sizes are fetched, or as an id,
 * where detail, sizes and chapter list are fetched together. populateChapterGrid then builds the
 * adapter's ChapterCacheInfo list, merging in what is already stored. Each selection change
 * recomputes buyChapters and selectedSize, which handleCacheSelected reads to route to login,
 * purchase or checkAndCache. checkAndCache leads to startCaching, which saves the comic and
 * chapter records, starts the service and finishes the activity.
 */
package com.solmetec.mkz.business.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.cache.StorageDirs;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.FileUtils;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterSizeInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBundle;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ChapterCachePage;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf.CacheListFragment;
import com.solmetec.mkz.business.read.ChapterLoader;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.read.ReadQualityDialog;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 选择下载章节界面
 */
public class StartCacheActivity extends BaseToolBarActivity implements View
        .OnClickListener, AdapterView.OnItemClickListener, ReadQualityDialog.QualityChangeListener {

    /**
     * Intent extra keys shared by the two factory methods and loadFromIntent; an intent carries
     * either the bundle key or the id key, and loadFromIntent checks the bundle key first.
     */
    private static final String EXTRA_COMIC_DETAIL = "comic_detail";
    private static final String EXTRA_COMIC = "comic";
    private static final String EXTRA_MERGE_DATA = "extra_merge_data";
    private static final String EXTRA_AUTO_CACHE = "extra_auto_cache";

    /**
     * @param context    Context
     * @param detail     ComicDetails
     * @param autoCache  是否自动开始下载
     * @return Intent
     */
    public static Intent createIntentForDetail(Context context, ComicBundle detail, boolean
            autoCache) {
        // Only the bundle and auto-cache flag are stored; merge data is left out, so
        // loadFromIntent reads it as false on this path.
        Intent intent = new Intent(context, StartCacheActivity.class);
        intent.putExtra(EXTRA_COMIC_DETAIL, detail);
        intent.putExtra(EXTRA_AUTO_CACHE, autoCache);
        return intent;
    }

    /**
     * @param context    Context
     * @param comicId    漫画ID
     * @param autoCache  是否自动开始下载
     * @param mergeData  是否合并数据
     * @return Intent
     */
    public static Intent createIntentForComicId(Context context, String comicId, boolean
            autoCache, boolean mergeData) {
        // No bundle extra is set here, which sends loadFromIntent down its network-loading branch
        // for this id.
        Intent intent = new Intent(context, StartCacheActivity.class);
        intent.putExtra(EXTRA_COMIC, comicId);
        intent.putExtra(EXTRA_AUTO_CACHE, autoCache);
        intent.putExtra(EXTRA_MERGE_DATA, mergeData);
        return intent;
    }

    /**
     * Request codes that onActivityResult uses to tell a return from LoginActivity apart from one
     * from BuyCacheChapterActivity.
     */
    private static final int REQ_LOGIN = 101;
    private static final int REQ_BUY = 102;

    private TextView diskUsageView;
    private TextView diskRemainView;
    private TextView latestChapterView;
    private TextView sortView;
    private GridView gridLayout;
    private TextView selectionView;
    private TextView selectAllView;
    private TextView cacheSelectedView;
    /**
     * Set only by updateSelectionState; toggleSelectAll reads it to decide whether the button
     * selects or clears everything.
     */
    private boolean allSelected;
    /**
     * Starts true in onCreate to match the ascending label, and is flipped together with the list
     * order in toggleSortOrder.
     */
    private boolean sortAscending;

    /**
     * Comic detail plus its chapters; replaced by reloadChapters and by the id-loading branch, and
     * read by most methods below, so it must be set before the grid is built.
     */
    private ComicBundle comicDetail;
    /**
     * Chapter list backing the grid; toggleSortOrder reverses it in place and saveChapterCaches
     * walks it to find chapters without a stored record.
     */
    private List<ChapterInfo> chapterList;

    /**
     * When true, chapters already fully cached are carried over into the new cache records, both
     * in populateChapterGrid and in saveChapterCaches.
     */
    private boolean mergeData;

    /**
     * Passed on to BuyCacheChapterActivity so the purchase screen gets the same auto-download
     * flag.
     */
    private boolean autoCache;

    /**
     * Wires the views and click listeners first, because loadFromIntent's callbacks fill the grid
     * and labels that are looked up here. The disk usage query runs in parallel with the chapter
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_select_chapter);
        setContentView(R.layout.mkz_activity_cache_start);
        diskUsageView = (TextView) findViewById(R.id.tv_size_usage);
        diskRemainView = (TextView) findViewById(R.id.tv_size_remain);
        latestChapterView = (TextView) findViewById(R.id.latest_chapter);
        sortView = (TextView) findViewById(R.id.tv_sort);
        sortView.setText(R.string.mkz_sort_asc);
        sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                .mkz_ic_detail_sort_up, 0);
        sortView.setOnClickListener(this);
        sortAscending = true;
        gridLayout = (GridView) findViewById(R.id.grid_layout);
        selectionView = (TextView) findViewById(R.id.tv_selection);
        findViewById(R.id.btn_select_all).setOnClickListener(this);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        findViewById(R.id.btn_cache_selected).setOnClickListener(this);
        cacheSelectedView = (TextView) findViewById(R.id.tv_cache_selected);

        loadFromIntent();
        loadDiskUsage();
        //下载选择界面 禁止返回键
        findViewById(R.id.btn_progress_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_error_back).setVisibility(View.INVISIBLE);
    }

    /**
     * A login return with result code 32 reloads chapters, and the purchase check then runs again.
     * A successful purchase marks the pending chapters as bought before the normal cache checks
     * run on the current selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_LOGIN) {//登录
            // The null check covers a login that finishes before the chapter data ever loaded.
            if (resultCode == 32 && comicDetail != null) {
                ComicDetailActivity.publishComicId(comicDetail.getComicDetail().getComicId());
                reloadChapters();
            }
        } else if (requestCode == REQ_BUY) {//下载购买
            if (resultCode == RESULT_OK && adapter != null) {
                // buyChapters is the list computed when the purchase screen was opened, so it is
                // those same objects that get flagged as bought.
                if (buyChapters != null) {
                    for (ChapterCacheInfo chapterInfo : buyChapters) {
                        chapterInfo.setHasBought();
                    }
                }
                checkAndCache(adapter.getSelectedChapters());
            }
        }
    }

    /**
     * Fetches the chapter list again with CacheConfig.CACHE_0_300 and rebuilds comicDetail from
     * the existing detail plus the new chapters. It then calls checkPurchaseRequired, which copies
     * the fresh price and bought state into the adapter entries.
     */
    private void reloadChapters() {
        ChapterLoader.loadChapters(this, comicDetail.getComicDetail().getComicId(),
                CacheConfig.CACHE_0_300, comicDetail.getComicDetail())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ChapterInfo>>() {
                    @Override
                    public void call(List<ChapterInfo> chapters) {
                        comicDetail = new ComicBundle(comicDetail.getComicDetail(), chapters, null);
                        checkPurchaseRequired();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * On a computation thread, it copies VIP, price and bought flags from comicDetail's chapters
     * onto the matching adapter entries by chapter id. It then rebuilds buyChapters from the
     * current selection. A true result opens the purchase screen, and false starts caching the
     * selection straight away.
     */
    private void checkPurchaseRequired() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                //需要购买的章节
                List<ChapterInfo> chapterInfos = comicDetail.getChapters();
                // The id map turns each adapter entry's lookup into one hash access rather than a
                // scan of the chapter list.
                Map<String, ChapterInfo> map = new HashMap<>();
                for (ChapterInfo chapterInfo : chapterInfos) {
                    map.put(chapterInfo.getChapterId(), chapterInfo);
                }
                for (ChapterCacheInfo info : adapter.getData()) {
                    ChapterInfo c = map.get(info.getChapterId());
                    //vip，免费，已经购买过
                    if (c.isVip()) {
                        info.setIsVip("1");
                    } else {
                        info.setIsVip("0");
                    }
                    info.setPrice(c.getPrice());
                    if (c.hasBought()) {
                        info.setBuyStatus("1");
                    } else {
                        info.setBuyStatus("0");
                    }
                }
                buyChapters = new ArrayList<>();
                boolean isVip = UserAccountManager.getInstance().isVip();
                // A chapter needs buying only if it is unbought and priced; a VIP chapter is
                // exempt for a VIP user. For example, a price-5 unbought VIP chapter is skipped
                // for a VIP user but added for a non-VIP one.
                for (ChapterCacheInfo info : adapter.getSelectedChapters()) {
                    if (!info.hasBought() && info.getPrice() != 0) {
                        if (!info.isVip() || !isVip) {
                            buyChapters.add(info);
                        }
                    }
                }
                return !buyChapters.isEmpty();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean buy) {
                        if (buy) {
                            startActivityForResult(BuyCacheChapterActivity.newIntent(StartCacheActivity.this, comicDetail.getComicDetail().getComicName(),
                                    comicDetail.getComicDetail().getComicId(), autoCache, buyChapters), REQ_BUY);
                        } else {
                            startCaching(adapter.getSelectedChapters());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Reads the flags and the current cache quality. It then takes one of two paths. With a
     * ComicBundle it only fetches sizes and maps them onto the bundle's chapters. With a comic id
     * it shows the loading layout and zips detail, sizes and chapters into a new bundle. Both
     * paths then fill the grid, maybe show the quality dialog, and log analytics. Any failure
     * swaps the content for the error layout.
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        mergeData = intent.getBooleanExtra(EXTRA_MERGE_DATA, false);
        autoCache = intent.getBooleanExtra(EXTRA_AUTO_CACHE, false);
        // The quality string is captured once, so sizes stored below are keyed by the quality in
        // effect when loading started.
        final String cacheQuality = ReadPreferences.getCacheQuality(this).getValue();
        if (intent.hasExtra(EXTRA_COMIC_DETAIL)) {
            comicDetail = (ComicBundle) intent.getSerializableExtra(EXTRA_COMIC_DETAIL);
            chapterList = comicDetail.getChapters();
            loadChapterSizes(cacheQuality, comicDetail.getComicDetail().getComicId())
                    .subscribe(new Action1<List<ChapterSizeInfo>>() {
                        @Override
                        public void call(List<ChapterSizeInfo> chapterSizeInfos) {
                            // The size list is read front to back while chapterList is read back
                            // to front, so a size list in the reverse order of the chapters
                            // matches one-for-one. For chapters [A,B,C] and sizes [C,B,A], each
                            // size hits on the first comparison.
                            int startPos = chapterList.size() - 1;
                            for (int i = 0; i < chapterSizeInfos.size() && startPos >= 0; i++) {
                                ChapterSizeInfo chapterSize = chapterSizeInfos.get(i);
                                ChapterInfo chapter = chapterList.get(startPos);
                                if (chapterSize.getChapterId().equals(chapter.getChapterId())) {
                                    chapter.setChapterSizeInfo(cacheQuality, chapterSize.getSize());
                                } else {
                                    for (ChapterInfo info : chapterList) {
                                        if (info.getChapterId().equals(chapterSize.getChapterId())) {
                                            info.setChapterSizeInfo(cacheQuality, chapterSize.getSize());
                                            break;
                                        }
                                    }
                                }
                                // The loop stops when either list runs out, so extra size entries
                                // beyond the chapter count are ignored.
                                startPos--;
                            }
                            populateChapterGrid();
                            showQualityDialogOnce();
                            trackDownloadSelect();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else if (intent.hasExtra(EXTRA_COMIC)) {
            final String comicId = intent.getStringExtra(EXTRA_COMIC);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.error).setVisibility(View.GONE);
            // Each of the three sources is switched to the main thread before zipping, so the
            // combining function runs there once all three have emitted.
            Observable<ComicDetail> detail = RetrofitApiClient.getInstance(this)
                    .getComicDetailById(comicId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // Chapters are requested with a 600-second max age, the same age used for the size
            // request.
            Observable<List<ChapterInfo>> chapters = ChapterLoader.loadChapters(this, comicId, CacheConfig.buildMaxAge(600L), null)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            Observable.zip(
                    detail,
                    loadChapterSizes(cacheQuality, comicId),
                    chapters,
                    new Func3<ComicDetail, List<ChapterSizeInfo>, List<ChapterInfo>, ComicBundle>() {
                        @Override
                        public ComicBundle call(ComicDetail comicDetail, List<ChapterSizeInfo> chapterSizeInfos, List<ChapterInfo> chapterInfos) {
                            // Every size is matched against every chapter by id, so the order of
                            // the two lists does not matter here.
                            for (ChapterSizeInfo chapterSize : chapterSizeInfos) {
                                for (ChapterInfo chapter : chapterInfos) {
                                    if (chapter.getChapterId().equals(chapterSize.getChapterId())) {
                                        chapter.setChapterSizeInfo(cacheQuality, chapterSize.getSize());
                                    }
                                }
                            }
                            return new ComicBundle(comicDetail, chapterInfos, null);
                        }
                    })
                    .subscribe(new Action1<ComicBundle>() {
                        @Override
                        public void call(ComicBundle detail) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                            comicDetail = detail;
                            chapterList = comicDetail.getChapters();
                            populateChapterGrid();
                            showQualityDialogOnce();
                            trackDownloadSelect();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });

        }
    }

    /**
     * Turns the quality value into the image width that the size endpoint expects: 800, 1000 or
     * 1200. Any other value keeps the 800 default. The returned observable is already bound to the
     * lifecycle and set to deliver on the main thread.
     */
    private Observable<List<ChapterSizeInfo>> loadChapterSizes(String cacheQuality, String comicId) {
        int imageWidth = 800;
        switch (cacheQuality) {
            case "!page-800-x":
                imageWidth = 800;
                break;
            case "!page-1000-x":
                imageWidth = 1000;
                break;
            case "!page-1200-x":
                imageWidth = 1200;
                break;
        }
        return RetrofitApiClient.getInstance(this)
                .getChapterSizes(comicId, String.valueOf(imageWidth), CacheConfig.buildMaxAge(600L))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the "downloadSelect" analytics event with the comic title, author name and first tag
     * name from the comic's label.
     */
    private void trackDownloadSelect() {
        HashMap<String, String> attrs = new HashMap<>();
        ComicBean bean = comicDetail.getComicDetail();
        attrs.put("comicTitle", bean.getComicName());
        attrs.put("authorTitle", bean.getAuthorName());
        attrs.put("themeTitle", DataFormatUtils.firstTagName(bean.getLabel()));
        MobclickAgent.onEvent(this, "downloadSelect", attrs);
    }

    /**
     * The preference defaults to true, so the cache quality dialog appears on the first visit. The
     * flag is then written false, so later visits skip it.
     */
    private void showQualityDialogOnce() {
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(this);
        if (prefs.getBoolean("mkz_first_cache", true)) {
            ReadQualityDialog.newCacheDialog().show(getSupportFragmentManager(), "quality");
            PrefsUtils.getDefaultPrefs(this).edit().putBoolean("mkz_first_cache", false).apply();
        }
    }

    /**
     * QualityChangeListener callback. It re-fetches sizes for the newly chosen quality and
     * rewrites size and quality on matching adapter entries. It does nothing before the grid
     * exists.
     */
    @Override
    public void onQualityChanged() {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        final String cacheQuality = ReadPreferences.getCacheQuality(this).getValue();
        loadChapterSizes(cacheQuality, comicDetail.getComicDetail().getComicId())
                .subscribe(new Action1<List<ChapterSizeInfo>>() {
                    @Override
                    public void call(List<ChapterSizeInfo> chapterSizeInfos) {
                        List<ChapterCacheInfo> chapters = adapter.getData();
                        for (ChapterSizeInfo chapterSize : chapterSizeInfos) {
                            for (ChapterCacheInfo info : chapters) {
                                // Entries with status 50 keep their existing quality and size. Only the
                                // others get the new quality and its size.
                                if (info.getChapterId().equals(chapterSize.getChapterId()) && info.getStatus() != ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                                    // The size arrives as a string and is parsed to a long here,
                                    // so a non-numeric value would fail inside this callback.
                                    info.setChapterSizeInfo(cacheQuality, Long.parseLong(chapterSize.getSize()));
                                    info.setImageQuality(cacheQuality);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                        findViewById(R.id.content).setVisibility(View.GONE);
                        findViewById(R.id.error).setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reads the size of the disk cache returned by LruDiskCache.find(2), using 0 when there is
     * none, plus the device's free space. Both are formatted on an io thread and shown in the
     * usage labels.
     */
    private void loadDiskUsage() {
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                LruDiskCache cache = LruDiskCache.find(2);
                long cacheSize;
                if (cache != null) {
                    cacheSize = cache.getSize();
                } else {
                    cacheSize = 0;
                }
                long freeSize = StorageDirs.getFreeSpace2(StartCacheActivity.this);
                // Stored as a side effect for updateSelectionState, which compares the selected
                // total against it. It stays 0 until this callable has run.
                availableSpace = freeSize;
                String userPercent;
                // Anything under 1024 bytes is shown as "0KB" rather than passed to formatSize.
                if (cacheSize < 1024L) {
                    userPercent = "0KB";
                } else {
                    userPercent = FileUtils.formatSize(cacheSize);
                }
                String freePercent = FileUtils.formatSize(freeSize);
                return new String[]{userPercent, freePercent};
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] size) {
                        diskUsageView.setText(getString(R.string.mkz_disk_usage, size[0]));
                        diskRemainView.setText(getString(R.string.mkz_disk_remain, size[1]));
                    }
                });
    }

    /**
     * Created only in populateChapterGrid, so it is null until chapters load; the click and
     * selection handlers return early while it is null.
     */
    ChapterCacheAdapter adapter;
    private long availableSpace;

    /**
     * Fills the latest-chapter header, then builds one ChapterCacheInfo per chapter for the grid.
     * With no stored comic cache it creates fresh entries and allows caching. Otherwise it reuses
     * stored entries for chapters still in the list, and allows caching only if one of them has
     * status 0 or 1.
     */
    private void populateChapterGrid() {
        if (!ListUtils.isNullOrEmpty(comicDetail.getChapters())) {
            int lastChapter = comicDetail.getChapters().size();
            // The last element is treated as the newest chapter. Its start time is multiplied by
            // 1000, read as seconds and turned into milliseconds before formatting as yyyy.MM.dd.
            String latest = comicDetail.getChapters().get(lastChapter - 1).getShowNumber();
            String latestTime = TimeUtils.dateFormat("yyyy.MM.dd").format(comicDetail
                    .getChapters().get(lastChapter - 1).getStartTime() * 1000L);
            String status;
            if (comicDetail.getComicDetail().isFinish()) {
                status = getString(R.string.mkz_update_finish);
            } else {
                status = getString(R.string.mkz_status_serialize);
            }
            latestChapterView.setText(getString(R.string.mkz_latest_chapter, status, latestTime,
                    latest));
        }

        gridLayout.setNumColumns(4);
        gridLayout.setOnItemClickListener(this);
        List<ChapterCacheInfo> infos = new ArrayList<>();
        String uid = UserAccountManager.getInstance().getUid();
        final String comicId = comicDetail.getComicDetail().getComicId();
        boolean canCache = false;
        ComicCacheBean cacheBean = ComicCacheStore.findComicCache(comicId);
        if (cacheBean == null) {
            Map<String, ChapterCacheInfo> readInfos = new HashMap<>();
            // Only fully cached stored entries are kept for merging; any other status is treated
            // as not cached.
            if (mergeData) {
                List<ChapterCacheInfo> list = ComicCacheStore.loadChapterCacheInfos(comicId);
                for (ChapterCacheInfo c : list) {
                    if (c.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                        readInfos.put(c.getChapterId(), c);
                    }
                }
            }

            for (ChapterInfo chapterInfo : chapterList) {
                // New entries take the current cache quality. A completed match copies its status,
                // cached page and page size, so it shows as already downloaded.
                ChapterCacheInfo cacheInfo = ChapterCacheInfo.create(uid, comicId, chapterInfo, ReadPreferences.getCacheQuality(this).getValue());
                ChapterCacheInfo readInfo = readInfos.get(cacheInfo.getChapterId());
                if (readInfo != null) {
                    cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_COMPLETE);
                    cacheInfo.setCachedPage(readInfo.getCachedPage());
                    cacheInfo.setPageSize(readInfo.getPageSize());
                }
                infos.add(cacheInfo);
            }
            canCache = true;
        } else {
            //load from db
            List<ChapterCacheInfo> loadInfos = ComicCacheStore.loadChapterCaches(cacheBean);
            Map<String, ChapterInfo> map = new HashMap<>();
            for (ChapterInfo info : chapterList) {
                map.put(info.getChapterId(), info);
            }
            for (ChapterCacheInfo info : loadInfos) {
                ChapterInfo chapterInfo = map.get(info.getChapterId());
                if (chapterInfo != null) {
                    // Status 0 and 1 are the two values onItemClick toggles between, so one such
                    // entry is enough to keep the select and cache buttons active.
                    if (!canCache && (info.getStatus() == 0 || info.getStatus() == 1)) {
                        canCache = true;
                    }
                    info.update(chapterInfo);
                    infos.add(info);
                }
            }
        }

        adapter = new ChapterCacheAdapter(this, infos);
        gridLayout.setAdapter(adapter);
        // The selection label starts at zero chapters and "0KB", matching a fresh adapter before
        // any taps.
        selectionView.setText(getString(R.string.mkz_chapter_cache_select, 0, "0KB"));

        // With nothing toggleable, both action buttons are disabled and grayed.
        if (!canCache) {//不可缓存
            findViewById(R.id.btn_select_all).setEnabled(false);
            selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            selectAllView.setTextColor(getResources().getColor(R.color.mkz_gray2));
            findViewById(R.id.btn_cache_selected).setEnabled(false);
            cacheSelectedView.setTextColor(getResources().getColor(R.color.mkz_gray2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sort:
                toggleSortOrder();
                break;
            case R.id.btn_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_cache_selected:
                handleCacheSelected();
                break;
        }
    }

    /**
     * Reverses chapterList and the adapter together so the grid and the list saveChapterCaches
     * walks keep the same order. It then swaps the sort label and arrow icon.
     */
    private void toggleSortOrder() {
        if (adapter == null) {
            return;
        }
        sortAscending = !sortAscending;
        Collections.reverse(chapterList);
        adapter.reverseOrder();
        if (sortAscending) {
            sortView.setText(R.string.mkz_sort_asc);
            sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                    .mkz_ic_detail_sort_up, 0);
        } else {
            sortView.setText(R.string.mkz_sort_desc);
            sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                    .mkz_ic_detail_sort_down, 0);
        }
    }

    /**
     * Selects or clears all entries based on allSelected from the previous update, then recomputes
     * labels, purchase list and total size.
     */
    private void toggleSelectAll() {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        if (allSelected) {
            adapter.unselectAll();
        } else {
            adapter.selectAll();
        }
        updateSelectionState(adapter.getSelectedChapters(), adapter.getSelectableCount());
    }

    /**
     * Chapters in the current selection that still need buying; filled by updateSelectionState and
     * checkPurchaseRequired, and marked bought on a successful purchase return.
     */
    private List<ChapterCacheInfo> buyChapters;

    /**
     * Empty selection shows a toast. If chapters need buying, a logged-in user goes to the
     * purchase screen and anyone else to login, and login comes back through onActivityResult.
     * Otherwise the storage and network checks run.
     */
    private void handleCacheSelected() {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        List<ChapterCacheInfo> selected = adapter.getSelectedChapters();
        if (selected.isEmpty()) {
            DialogToastUtils.showToast(this, R.string.mkz_toast_no_chapter, false);
        } else if (!ListUtils.isNullOrEmpty(buyChapters)) {
            if (UserAccountManager.getInstance().isLoggedIn()) {
                startActivityForResult(BuyCacheChapterActivity.newIntent(this, comicDetail.getComicDetail().getComicName(),
                        comicDetail.getComicDetail().getComicId(), autoCache, buyChapters), REQ_BUY);
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), REQ_LOGIN);
            }
        } else {
            checkAndCache(selected);
        }
    }

    /**
     * The checks run in this order: the cache pool must be below 99% full, then device free space
     * must exceed the selected size, then network. Each failure shows a message and stops. Network
     * type 0 only toasts. Any type other than 1, with the non-wifi reminder on, asks for
     * confirmation before caching.
     */
    private void checkAndCache(final List<ChapterCacheInfo> selected) {
        if (!isCachePoolAvailable()) {
            DialogToastUtils.showDialog(this, getString(R.string.mkz_cache_remind),
                    getString(R.string.mkz_cache_pool_full), false,
                    getString(R.string.mkz_sure), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }, null);
            return;
        }
        if (!isDeviceSizeEnough()) {
            DialogToastUtils.showDialog(this, getString(R.string.mkz_cache_remind),
                    getString(R.string.mkz_device_size_full), false,
                    getString(R.string.mkz_sure), null, null, null);
            return;
        }
        int type = NetworkUtils.getNetworkType(this);
        if (type == 0) {
            DialogToastUtils.showToast(this, R.string.mkz_toast_no_network, false);
        } else if (type != 1 && CacheSettings.isNoneWifiRemindEnabled(this)) {
            DialogToastUtils.showDefaultDialog(this, getString(R.string.mkz_cache_remind),
                    getString(R.string.mkz_none_wifi_remind),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startCaching(selected);
                        }
                    },
                    null);
        } else {
            startCaching(selected);
        }
    }

    /**
     * Example: with a max size of 1000 MB, caching is allowed only while the cache holds under 990
     * MB. With no cache found it is not allowed.
     */
    private boolean isCachePoolAvailable() {
        LruDiskCache cache = LruDiskCache.find(2);
        return cache != null && cache.getSize() < cache.getMaxSize() * 0.99;
    }

    /**
     * Strictly greater, so free space exactly equal to selectedSize counts as not enough.
     */
    private boolean isDeviceSizeEnough() {
        return StorageDirs.getFreeSpace2(this) > selectedSize;
    }

    /**
     * Disables the cache button while the comic record is saved on an io thread. On success it
     * starts the service chain, shows a toast and finishes; on error it re-enables the button. The
     * analytics event is sent right away, without waiting for the save.
     */
    private void startCaching(final List<ChapterCacheInfo> cacheInfos) {
        findViewById(R.id.btn_cache_selected).setEnabled(false);
        Observable.fromCallable(new Callable<ComicCacheBean>() {
            @Override
            public ComicCacheBean call() throws Exception {
                return prepareComicCacheBean(cacheInfos);
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean cacheBean) {
                        startCacheService(cacheBean, cacheInfos);
                        DialogToastUtils.showToast(StartCacheActivity.this, R.string.mkz_cache_starting, true);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        findViewById(R.id.btn_cache_selected).setEnabled(true);
                    }
                });

        trackDownloadSelected(cacheInfos.size());
    }

    /**
     * Finds or creates the comic cache record and adds the selection count to its total. For
     * example, an existing total of 10 with 3 chapters selected becomes 13, while a new record
     * starts at 3. Then it stamps the current time, sets cache status 0 and saves.
     */
    private ComicCacheBean prepareComicCacheBean(List<ChapterCacheInfo> cacheInfos) {
        String uid = UserAccountManager.getInstance().getUid();
        ComicCacheBean bean;
        bean = ComicCacheStore.findComicCache(comicDetail.getComicDetail().getComicId());
        if (bean == null) {
            bean = ComicCacheBean.create(uid, comicDetail.getComicDetail());
            bean.setTotalChapter(cacheInfos.size());
        } else {
            bean.update(comicDetail.getComicDetail());
            bean.setTotalChapter(bean.getTotalChapter() + cacheInfos.size());
        }
        bean.setCacheTime(System.currentTimeMillis());
        bean.setCacheStatus(0);
        ComicCacheStore.saveComicCache(bean);
        return bean;
    }

    /**
     * Writes chapter records on an io thread, then starts CacheService for the comic and asks the
     * bookshelf cache list to refresh. It is not bound to the lifecycle, which matters because
     * startCaching finishes the activity right after calling this.
     */
    private void startCacheService(final ComicCacheBean cacheBean, final List<ChapterCacheInfo> cacheInfos) {
        Observable.fromCallable(new Callable<ComicCacheBean>() {
            @Override
            public ComicCacheBean call() throws Exception {
                return saveChapterCaches(cacheBean, cacheInfos);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean cacheBean) {
                        startService(CacheService.newIntent(StartCacheActivity.this, cacheBean.getComicId()));
                        CacheListFragment.requestRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * When merging, every completed adapter entry gets its stored pages rewritten under its uid,
     * using the first page's image quality. Both chapter counts grow by the number merged; for
     * example, 2 completed chapters add 2 to total and 2 to cached. The selected entries are then
     * marked waiting, and chapter records are filled in.
     */
    private ComicCacheBean saveChapterCaches(ComicCacheBean bean, List<ChapterCacheInfo> cacheInfos) {
        String uid = UserAccountManager.getInstance().getUid();
        if (mergeData) {
            int merge = 0;
            for (ChapterCacheInfo info : adapter.getData()) {
                if (info.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                    List<ChapterCachePage> pages = ComicCacheStore.queryChapterPages(info.getComicId(), info.getChapterId());
                    List<ChapterCachePage> newPages = new ArrayList<>(pages.size());
                    for (ChapterCachePage page : pages) {
                        ChapterCachePage p = ChapterCachePage.create(info.getUid(), info.getComicId(), info.getChapterId(), page.toChapterPage());
                        p.setImageQuality(pages.get(0).getImageQuality());
                        newPages.add(p);
                    }
                    ComicCacheStore.updateChapterPages(newPages);
                    merge++;
                }
            }
            bean.setTotalChapter(bean.getTotalChapter() + merge);
            bean.setCachedChapter(bean.getCachedChapter() + merge);
        }
        ComicCacheStore.saveComicCache(bean);
        // Entries are moved to the current non-empty uid. Only entries that already have a
        // database id are saved one by one here; new ones are written by the bulk updates below.
        for (ChapterCacheInfo info : cacheInfos) {
            if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, info.getUid())) {
                info.setUid(uid);
            }
            info.setStatus(ChapterCacheInfo.CACHE_STATUS_WAITING);
            if (info.getId() != null) {
                ComicCacheStore.saveChapterCache(info);
            }
        }

        // With no stored chapter records yet, the whole adapter list is written, including
        // unselected chapters. Otherwise only chapters in chapterList with no stored record get a
        // new entry at the current quality.
        List<ChapterCacheInfo> loadInfos = ComicCacheStore.loadChapterCaches(bean);
        if (loadInfos == null || loadInfos.isEmpty()) {
            List<ChapterCacheInfo> chapters = adapter.getData();
            for (ChapterCacheInfo info : chapters) {
                if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, info.getUid())) {
                    info.setUid(uid);
                }
            }
            ComicCacheStore.updateChapterCaches(chapters);
        } else {
            List<ChapterCacheInfo> allInfos = new ArrayList<>();
            for (ChapterInfo current : chapterList) {
                boolean find = false;
                for (ChapterCacheInfo info : loadInfos) {
                    if (TextUtils.equals(current.getChapterId(), info.getChapterId())) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    String quality = ReadPreferences.getCacheQuality(this).getValue();
                    allInfos.add(ChapterCacheInfo.create(uid, bean.getComicId(), current,
                            quality));
                }
            }
            if (!allInfos.isEmpty()) {
                ComicCacheStore.updateChapterCaches(allInfos);
            }
        }
        return bean;
    }


    /**
     * Sends the "downloadSelected" event with the comic fields, the chapter count and the raw
     * selectedSize total.
     */
    private void trackDownloadSelected(int number) {
        HashMap<String, String> attrs = new HashMap<>();
        ComicBean bean = comicDetail.getComicDetail();
        attrs.put("comicTitle", bean.getComicName());
        attrs.put("authorTitle", bean.getAuthorName());
        attrs.put("themeTitle", DataFormatUtils.firstTagName(bean.getLabel()));
        attrs.put("number", String.valueOf(number));
        attrs.put("diskSize", String.valueOf(selectedSize));
        MobclickAgent.onEvent(this, "downloadSelected", attrs);
    }

    /**
     * Flips an entry between status 1 and 0. Any other status, such as a completed chapter, is
     * left alone, and then the grid and selection summary are not refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        ChapterCacheInfo info = adapter.getItem(pos);
        boolean select = false;
        if (info.getStatus() == 1) {
            info.setStatus(0);
            select = true;
        } else if (info.getStatus() == 0) {
            info.setStatus(1);
            select = true;
        }
        List<ChapterCacheInfo> selected = adapter.getSelectedChapters();
        if (select) {
            adapter.notifyDataSetChanged();
            updateSelectionState(selected, adapter.getSelectableCount());
        }
    }

    private long selectedSize;

    /**
     * allSelected holds when the selected count equals the selectable count, so 0 of 0 also counts
     * as all selected. It then sums disk use, rebuilds buyChapters with the same rule as
     * checkPurchaseRequired and switches the cache button label to buy when needed. A toast warns
     * when the total reaches the free space that loadDiskUsage recorded.
     */
    private void updateSelectionState(List<ChapterCacheInfo> selected, int selectCount) {
        allSelected = selected.size() == selectCount;
        if (allSelected) {
            selectAllView.setText(R.string.mkz_cache_unselect_all);
            selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .mkz_book_choose_on, 0, 0, 0);
        } else {
            selectAllView.setText(R.string.mkz_cache_select_all);
            selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .mkz_book_choose_off_n, 0, 0, 0);
        }

        //判断需要购买的章节
        buyChapters = new ArrayList<>();
        boolean isVip = UserAccountManager.getInstance().isVip();
        long totalSize = 0;
        for (ChapterCacheInfo info : selected) {
            totalSize += info.getDiskConsume();
            if (!info.hasBought() && info.getPrice() != 0 && (!info.isVip() || !isVip)) {
                buyChapters.add(info);
            }
        }
        if (ListUtils.isNullOrEmpty(buyChapters)) {
            cacheSelectedView.setText(R.string.mkz_cache_select);
        } else {
            cacheSelectedView.setText(R.string.mkz_buy_cache);
        }
        selectedSize = totalSize;
        String size = FileUtils.formatSize(totalSize);
        selectionView.setText(getString(R.string.mkz_chapter_cache_select, selected.size(), size));
        if (selectedSize >= availableSpace) {
            DialogToastUtils.showToast(this, R.string.mkz_space_not_enough, false);
        }
    }
}
