/*
 * Shows the cached chapters of one comic and lets the user pause, resume, read or delete them.
 * onCreate reads the comic from the intent and polls the cache store every 200 ms until two reads
 * agree in size, then builds a ChapterAdapter. Chapter status events from CacheService go through
 * onChapterStatusChanged into the adapter and into updateStartAllState, which sets the idle and
 * paused flags that the bottom start-all button acts on. Manage mode swaps the download bar for a
 * select/delete bar and puts the adapter into editing, where the selection is a set of chapter
 * ids. Deletion updates the store on an IO thread, then notifies CacheService, the bookshelf list
 * and comicSubject subscribers.
 */
package com.solmetec.mkz.business.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.main.bookshelf.CacheListFragment;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.MkzCircleProgressBar;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 漫画缓存管理页面
 */
public class CacheDetailActivity extends BaseRxActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The comic shown on this page, read from the "comic" extra; it is replaced by onNewIntent for
     * a different id and by deleteSelected with the updated cache record.
     */
    private ComicCacheBean comic;
    private TextView titleText;//标题
    private TextView manageText;//管理按钮
    private LinearLayout containerLayout;//包含下载管理和章节选择两个布局
    private FrameLayout downloadManageLayout;//下载管理布局
    private LinearLayout manageLayout;//全选/删除布局
    /**
     * One 50 dp, full-width params object shared by both bottom bars; both bars are added to the
     * container and kept apart by visibility.
     */
    private FrameLayout.LayoutParams layoutParams;
    private ListView chapterList;
    private ChapterAdapter chapterAdapter;
    private View selectAllButton;
    private TextView selectAllText;
    private View deleteButton;
    private TextView selectedCountText;
    private View startLayout;//底部 全部开始按钮的布局
    private TextView startAllText;//全部开始按钮的文字
    private LinearLayout startAllProgressLayout;//全部开始布局
    private MkzCircleProgressBar startAllProgress;//进度条
    /**
     * Besides the layouts, this flag is passed to the adapter as its editing state, and while it
     * is set updateStartAllState leaves the download bar alone.
     */
    private boolean manageMode;//管理模式
    /**
     * True means the next press on select-all selects every chapter; false means it clears the
     * selection. Reset to true each time manage mode is entered.
     */
    private boolean selectAll = true;//全选UI
    /**
     * Holds the previous read while loading, skipping an empty read that follows a non-empty one;
     * the list appears only once a second read has the same size.
     */
    private List<ChapterCacheInfo> pendingChapters;
    /**
     * Set by updateStartAllState when no chapter is waiting, caching, paused or failed; while it
     * is set, leaving manage mode keeps the download bar hidden.
     */
    private boolean idle;//闲置
    /**
     * Decides what a start-all press does: true resumes paused and failed chapters, false pauses
     * waiting and caching ones.
     */
    private boolean paused = false;//暂停
    /**
     * Captured once in onCreate, so later back and close actions know to reopen MainActivity when
     * this page started its own task.
     */
    private boolean taskRoot = false;

    /**
     * Static and shared by every instance; it only emits after a deletion, carrying the updated
     * comic record to whoever subscribed through comicObservable.
     */
    private static final rx.subjects.PublishSubject<ComicCacheBean> comicSubject = rx.subjects.PublishSubject.create();

    /**
     * Kept so the polling load can stop itself once the chapter list is stable or a read fails.
     */
    private rx.Subscription loadSubscription;
    /**
     * Pair of chapter id and page id for the chapter to mark as continue-read; both strings are
     * empty when there is no record, and getView compares only the first.
     */
    private Pair<String, String> continueReadInfo;
    /**
     * Toggles on each COMPLETE status event, so only every other one raises the comic's
     * cached-chapter count.
     */
    private boolean chapterCounted = false;

    /**
     * The extra key "comic" must match what onCreate and onNewIntent read; the bean travels as a
     * Serializable.
     */
    public static Intent getStartIntent(Context context, ComicCacheBean comic) {
        Intent intent = new Intent(context, CacheDetailActivity.class);
        intent.putExtra("comic", comic);
        return intent;
    }

    /**
     * Exposes the static subject read-only, so subscribers can listen for deletions but cannot
     * emit.
     */
    public static Observable<ComicCacheBean> comicObservable() {
        return CacheDetailActivity.comicSubject.asObservable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comic extra is required: it is cast and used at once, so a start without it fails on
        // the next line.
        comic = (ComicCacheBean) getIntent().getSerializableExtra("comic");
        setContentView(R.layout.mkz_activity_cache_detail);
        findViewById(R.id.white_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(comic.getComicName());
        containerLayout = (LinearLayout) findViewById(R.id.cache_detail_layout);
        manageText = (TextView) findViewById(R.id.tv_manage);
        // The manage button and the start-all bar stay hidden until loadChapters has a stable
        // list, so neither can act on a null adapter.
        manageText.setVisibility(View.INVISIBLE);
        manageText.setOnClickListener(this);
        findViewById(R.id.more_layout).setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        manageLayout = (LinearLayout) inflater.inflate(R.layout.mkz_layout_cache_detail_manage, null);
        downloadManageLayout = (FrameLayout) inflater.inflate(R.layout.mkz_layout_cache_download_manage, null);

        // Both bottom bars are inflated without a parent and share one 50 dp height; only the
        // download bar is visible at first.
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(this, 50.0F));
        containerLayout.addView(downloadManageLayout, layoutParams);
        containerLayout.addView(manageLayout, layoutParams);
        startAllProgress = (MkzCircleProgressBar) downloadManageLayout.findViewById(R.id.pb_start_all);
        startAllProgressLayout = (LinearLayout) downloadManageLayout.findViewById(R.id.start_all);
        manageLayout.setVisibility(View.GONE);

        chapterList = (ListView) findViewById(R.id.chapter_list);
        chapterList.setOnItemClickListener(this);

        selectAllButton = findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.tv_cache_selected);
        startLayout = findViewById(R.id.start_layout);
        startLayout.setVisibility(View.INVISIBLE);
        startLayout.setOnClickListener(this);
        startAllText = (TextView) findViewById(R.id.tv_start_all);

        // All views are looked up before loading starts because the load callback and status
        // events write to manageText, startLayout and the progress views.
        loadChapters(comic.getComicId());
        subscribeChapterStatus();
        reportDownloadManage();
        // Read once here; afterwards only openReader changes it, setting the chapter it opened
        // with an empty page id.
        continueReadInfo = getContinueReadInfo(comic.getComicId());
        if (isTaskRoot()) {
            taskRoot = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new comic id reloads the list and logs the visit again; an intent for the same comic
        // leaves the page as it is.
        if (intent.hasExtra("comic")) {
            ComicCacheBean newCache = (ComicCacheBean) intent.getSerializableExtra("comic");
            if (!TextUtils.equals(newCache.getComicId(), comic.getComicId())) {
                comic = newCache;
                titleText.setText(comic.getComicName());
                loadChapters(comic.getComicId());
                reportDownloadManage();
            }
        }
    }

    /**
     * Sends the analytics event "downloadManage" with the comic title; called on create and
     * whenever onNewIntent switches comics.
     */
    private void reportDownloadManage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comicTitle", comic.getComicName());
        com.umeng.analytics.MobclickAgent.onEvent(this, "downloadManage", map);
    }

    /**
     * Single dispatcher for the header, bottom bars and manage buttons, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_back:
                finishToMain();
                break;
            case R.id.tv_manage:
                toggleManageMode();
                break;
            case R.id.more_layout:
                openStartCache();
                break;
            case R.id.btn_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.start_layout:
                onStartAllClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; when it was the task root, MainActivity is then started in
        // a new task so the user does not leave the app.
        super.onBackPressed();
        if (taskRoot) {
            openMainActivity();
        }
    }

    /**
     * Close button path: the main screen is opened before finish when this page is the task root,
     * matching the back-key behaviour.
     */
    private void finishToMain() {
        if (taskRoot) {
            openMainActivity();
        }
        finish();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 获取继续阅读的章节信息，没有记录时返回两个空字符串
     *
     * @param comicId 漫画 id
     */
    public Pair<String, String> getContinueReadInfo(String comicId) {
        // A record counts only when both the last chapter id for this comic and its entry in the
        // page-index history are non-empty; a null history map is treated as no page.
        Map<String, String> pageIndexMap = ReadPreferences.getPageIndexHistory(this);
        String chapterId = ReadPreferences.getLastChapterId(this, comicId);
        String pageId = null;
        if (pageIndexMap != null) {
            pageId = pageIndexMap.get(comicId);
        }
        if (TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(pageId)) {
            return new Pair<>("", "");
        } else {
            return new Pair<>(chapterId, pageId);
        }
    }

    private void setContinueReadInfo(String chapterId, String pageId) {
        continueReadInfo = new Pair<>(chapterId, pageId);
    }


    /**
     * Nothing happens, not even the loading dialog, when the store has no record for this comic
     * id.
     */
    private void loadChapters(String comicId) {
        //异步加载缓存的章节信息
        if (ComicCacheStore.findComicCache(comicId) == null) {
            return;
        }
        // Cleared so that a reload after onNewIntent does not compare against the previous comic's
        // chapters.
        pendingChapters = null;
        Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this, getString(R.string.mkz_cache_in_loading), false, null);
        // Every 200 ms the store is read again on an IO thread and the result is handled on the
        // main thread; subscribe returns on the main thread before the first tick, so
        // loadSubscription is set by the time a callback runs.
        loadSubscription = Observable.interval(200L, TimeUnit.MILLISECONDS).flatMap(new Func1<Long, Observable<List<ChapterCacheInfo>>>() {
            @Override
            public Observable<List<ChapterCacheInfo>> call(Long interval) {
                return Observable.fromCallable(new Callable<List<ChapterCacheInfo>>() {
                    @Override
                    public List<ChapterCacheInfo> call() throws Exception {
                        return ComicCacheStore.loadChapterCachesOf(comic);
                    }
                });
            }
        }).compose(bindToLifecycle()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<ChapterCacheInfo>>() {
            @Override
            public void call(List<ChapterCacheInfo> chapterCacheInfos) {
                // An empty read after a non-empty one is dropped and leaves the held list as it
                // was.
                if (chapterCacheInfos.isEmpty() && pendingChapters != null && !pendingChapters.isEmpty()) {
                    return;
                }
                //两次读取的章节数一致时才认为加载完成
                if (pendingChapters == null || pendingChapters.size() != chapterCacheInfos.size()) {
                    pendingChapters = chapterCacheInfos;
                } else {
                    if (loadSubscription != null) {
                        loadSubscription.unsubscribe();
                    }
                    // Once the list is set, polling has stopped; later changes arrive only through
                    // chapter status events.
                    chapterAdapter = new ChapterAdapter(CacheDetailActivity.this, chapterCacheInfos);
                    chapterList.setAdapter(chapterAdapter);
                    manageText.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.VISIBLE);
                    updateStartAllState();
                    DialogToastUtils.dismissDialog(loadingDialog);
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any read error stops polling and closes the dialog, leaving the list, manage
                // button and start-all bar hidden.
                if (loadSubscription != null) {
                    loadSubscription.unsubscribe();
                }
                DialogToastUtils.dismissDialog(loadingDialog);
            }
        });
    }

    private void subscribeChapterStatus() {
        // Subscribed once in onCreate and kept through onNewIntent; events are moved to the main
        // thread because the handler touches views.
        CacheService.chapterCacheObservable().compose(bindToLifecycle()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ChapterCacheInfo>() {
            @Override
            public void call(ChapterCacheInfo chapterCacheInfo) {
                onChapterStatusChanged(chapterCacheInfo);
            }
        });
    }

    /**
     * Events can arrive before the adapter exists; the row update is then skipped, but the count
     * and start-all state are still handled.
     */
    private void onChapterStatusChanged(ChapterCacheInfo cacheInfo) {
        if (chapterAdapter != null) {
            chapterAdapter.updateChapter(cacheInfo);
        }
        //当某一章缓存完毕时将已缓存章节数+1
        if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
            // Example: three COMPLETE events in a row raise the count by 1, then 0, then 1, since
            // the flag flips on each one.
            if (!chapterCounted) {
                comic.setCachedChapter(comic.getCachedChapter() + 1);
                chapterCounted = true;
            } else {
                chapterCounted = false;
            }
        }

        // The progress ring is first set to Starting with the new ratio; updateStartAllState may
        // then switch it to End or hide the bar after its scan.
        setStartAllStatus(MkzCircleProgressBar.ProgressStatus.Starting);
        updateStartAllState();
    }

    /**
     * Scans the chapters off the main thread, then picks one of three bar states: any waiting or
     * caching chapter wins over paused or failed ones, and with neither the page is idle and the
     * bar is hidden.
     */
    private void updateStartAllState() {
        //更新全部开始按钮的状态
        final AtomicBoolean hasActive = new AtomicBoolean(false);
        final AtomicBoolean hasPaused = new AtomicBoolean(false);
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (chapterAdapter != null) {
                    // The scan walks a copy of the adapter's list made on the worker thread, not
                    // the adapter's list itself.
                    for (ChapterCacheInfo cacheInfo : new ArrayList<>(chapterAdapter.getData())) {
                        //30 已暂停、40 失败；20 缓存中、10 等待中
                        if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_PAUSE) {
                            hasPaused.set(true);
                        } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_FAILURE) {
                            hasPaused.set(true);
                        } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING) {
                            hasActive.set(true);
                        } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING) {
                            hasActive.set(true);
                        }
                        //暂停和下载中的章节都已找到时提前结束
                        if (hasPaused.get() && hasActive.get()) {
                            return null;
                        }
                    }
                }
                return null;
            }
        }).compose(bindToLifecycle()).subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (hasActive.get()) {
                    idle = false;
                    paused = false;
                    // In manage mode the flags are still updated, but the download bar is left
                    // hidden so it does not cover the select/delete bar.
                    if (!manageMode) {
                        startAllText.setText(R.string.mkz_pause_cache_all);
                        downloadManageLayout.setVisibility(View.VISIBLE);
                        startAllText.setVisibility(View.VISIBLE);
                        setStartAllStatus(MkzCircleProgressBar.ProgressStatus.Starting);
                        startLayout.setClickable(true);
                    }
                } else if (hasPaused.get()) {
                    idle = false;
                    paused = true;
                    if (!manageMode) {
                        downloadManageLayout.setVisibility(View.VISIBLE);
                        startAllText.setText(R.string.mkz_start_cache_all);
                        startAllText.setVisibility(View.VISIBLE);
                        setStartAllStatus(MkzCircleProgressBar.ProgressStatus.End);
                        startLayout.setClickable(true);
                    }
                } else {
                    // The idle case hides the bar and disables the button even in manage mode.
                    idle = true;
                    downloadManageLayout.setVisibility(View.GONE);
                    startLayout.setClickable(false);
                }
            }
        });
    }

    private void onStartAllClick() {
        // The resume path needs a network; with none a toast is shown and returns before the
        // paused flag flips.
        if (paused) {
            int networkType = NetworkUtils.getNetworkType(this);
            //0 无网络，1 WiFi
            if (networkType == 0) {
                DialogToastUtils.showToast(this, R.string.mkz_toast_no_network, false);
                return;
            }
            // On a non-WiFi network with the reminder enabled, resuming waits for the dialog's
            // confirm button, while the flag and label below change at once.
            if (networkType != 1 && CacheSettings.isNoneWifiRemindEnabled(this)) {
                DialogToastUtils.showDefaultDialog(this, getString(R.string.mkz_cache_remind), getString(R.string.mkz_none_wifi_remind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeDownloads();
                            }
                        }, null);
            } else {
                toggleStartLayout(true);
                resumeDownloads();
            }
        } else {
            toggleStartLayout(false);
            // The pause intent for the whole comic is sent only when at least one row actually
            // moved from waiting or caching to paused.
            if (chapterAdapter.pauseWaitingChapters()) {
                Intent intent = CacheService.createPauseIntent(this, comic.getComicId(), null);
                startService(intent);
            }
        }
        // The label and ring are flipped optimistically here; the rescan that follows sets the
        // final state from the rows' statuses.
        paused = !paused;
        if (paused) {
            startAllText.setText(R.string.mkz_start_cache_all);
            setStartAllStatus(MkzCircleProgressBar.ProgressStatus.End);
        } else {
            startAllText.setText(R.string.mkz_pause_cache_all);
            setStartAllStatus(MkzCircleProgressBar.ProgressStatus.Starting);
        }
        updateStartAllState();
    }

    /**
     * 设置全部开始进度条的状态和进度
     */
    public void setStartAllStatus(MkzCircleProgressBar.ProgressStatus state) {
        // Progress is the cached share of all chapters as a whole percent, e.g. 5 cached of 20
        // gives 0.25 and a value of 25; the cast truncates, so 1 of 3 shows 33.
        startAllProgress.setStatus(state);
        float total = comic.getTotalChapter();
        float cached = comic.getCachedChapter();
        float percent = cached / total;
        startAllProgress.setProgress((int) (percent * 100));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 109 is the one openReader uses; on return the list redraws so the
        // continue-read chapter is marked.
        if (requestCode == 109) {
            chapterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Dims and disables the start-all bar and shows a starting or stopping dialog for a fixed 1000
     * ms, so repeated taps cannot fire while the service reacts.
     */
    private void toggleStartLayout(boolean isStart) {
        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this, isStart ? getString(R.string.mkz_cache_in_starting)
                : getString(R.string.mkz_cache_in_stopping), false, null);
        startLayout.setClickable(false);
        startLayout.setAlpha(0.5f);
        startLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLayout.setClickable(true);
                startLayout.setAlpha(1.0f);
                DialogToastUtils.dismissDialog(loadingDialog);
            }
        }, 1000);
    }

    private void resumeDownloads() {
        // Paused and failed rows are set to waiting first; the comic-wide start intent goes out
        // only when at least one row changed.
        if (chapterAdapter.resumeFailedChapters()) {
            Intent intent = CacheService.createStartComicIntent(this, comic.getComicId());
            startService(intent);
        }
    }

    /**
     * Each call flips the mode; deleteSelected relies on this to leave manage mode after a
     * deletion.
     */
    private void toggleManageMode() {
        manageMode = !manageMode;
        if (manageMode) {
            downloadManageLayout.setVisibility(View.GONE);
            manageLayout.setVisibility(View.VISIBLE);
            manageText.setText(R.string.mkz_cancel);
            manageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_list_cancel, 0);
            // Entering manage mode always begins with nothing selected, because setEditing below
            // clears the adapter's ids, so the button is reset to select-all.
            selectAll = true;
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
        } else {
            if (!idle) {
                downloadManageLayout.setVisibility(View.VISIBLE);
            }
            manageLayout.setVisibility(View.GONE);
            manageText.setText(R.string.mkz_manage);
            manageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_list_arrange, 0);
        }
        if (chapterAdapter != null) {
            chapterAdapter.setEditing(manageMode);
        }
    }

    private void openStartCache() {
        // The last flag is true only for a logged-in user whose uid differs from the comic's uid;
        // this page then finishes.
        boolean moveToExAction = UserAccountManager.getInstance().isLoggedIn()
                && !TextUtils.equals(UserAccountManager.getInstance().getUid(), comic.getUid());
        Intent intent = StartCacheActivity.createIntentForComicId(this, comic.getComicId(), false, moveToExAction);
        startActivity(intent);
        finish();
    }

    /**
     * Example: with the flag true a press selects every chapter and the flag becomes false, so the
     * button reads unselect-all; the next press clears the selection.
     */
    private void toggleSelectAll() {
        if (chapterAdapter != null) {
            if (selectAll) {
                chapterAdapter.selectAll();
            } else {
                chapterAdapter.clearSelection();
            }
            selectAll = !selectAll;
            if (selectAll) {
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            } else {
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
            }
        }
    }

    /**
     * Keeps the select-all flag in step with the adapter after single taps: when every row is
     * selected the button switches to unselect-all, and the delete icon is lit only while at least
     * one row is selected.
     */
    private void refreshSelectionUi() {
        if (chapterAdapter != null) {
            if (chapterAdapter.isAllSelected()) {
                selectAll = false;
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
            } else {
                selectAll = true;
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            }
            if (chapterAdapter.getSelectedChapters().size() > 0) {
                selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_delete, 0, 0, 0);
            } else {
                selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_delete_off, 0, 0, 0);
            }
        }
    }

    private void deleteSelected() {
        if (chapterAdapter != null) {
            final List<ChapterCacheInfo> selected = chapterAdapter.getSelectedChapters();
            // An empty selection shows a toast and nothing is written.
            if (selected.isEmpty()) {
                DialogToastUtils.showToast(this, R.string.mkz_chapter_no_selection, false);
                return;
            }
            Dialog deletingDialog = null;
            // The deleting dialog is shown only for more than 8 chapters; for 8 or fewer the
            // dialog passed on is null.
            if (selected.size() > 8) {
                deletingDialog = DialogToastUtils.showLoadingDialog(this, getString(R.string.mkz_cache_deleting), false, null);
            }
            final Dialog loadingDialog = deletingDialog;
            Observable.fromCallable(new Callable<ComicCacheBean>() {
                @Override
                public ComicCacheBean call() throws Exception {
                    // The stored record is preferred over the field, which is used only when the
                    // store has none.
                    ComicCacheBean cacheInfo = ComicCacheStore.getComicCache(comic.getComicId());
                    if (cacheInfo == null) {
                        cacheInfo = comic;
                    }
                    // Each selected chapter lowers the total by one and, if complete, the cached
                    // count by one. Example: total 10, cached 6, deleting 3 of which 2 are
                    // complete gives total 7, cached 4.
                    for (ChapterCacheInfo chapterCacheInfo : selected) {
                        if (chapterCacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                            cacheInfo.setCachedChapter(cacheInfo.getCachedChapter() - 1);
                        }
                        cacheInfo.setTotalChapter(cacheInfo.getTotalChapter() - 1);
                        // The chapter's row is kept but reset to zero pages and status 0 before
                        // its page files are removed.
                        chapterCacheInfo.setCachedPage(0);
                        chapterCacheInfo.setPageSize(0);
                        chapterCacheInfo.setStatus(0);
                        ComicCacheStore.saveChapterCache(chapterCacheInfo);
                        ComicCacheStore.deleteChapterPages(chapterCacheInfo);
                    }
                    // When the total reaches 0 the whole comic record is deleted instead of saved.
                    if (cacheInfo.getTotalChapter() > 0) {
                        ComicCacheStore.saveComicCache(cacheInfo);
                    } else {
                        ComicCacheStore.deleteComicCache(cacheInfo);
                    }
                    // The field is replaced on the worker thread; the main-thread callback that
                    // runs afterwards emits this record.
                    comic = cacheInfo;
                    return cacheInfo;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ComicCacheBean>() {
                @Override
                public void call(ComicCacheBean cacheInfo) {
                    // Rows are removed using the adapter's selected ids, which are the same ones
                    // getSelectedChapters read before the background work.
                    chapterAdapter.removeSelected();
                    // Leaves manage mode, which also clears the adapter selection.
                    toggleManageMode();
                    if (chapterAdapter.isEmpty()) {
                        downloadManageLayout.setVisibility(View.INVISIBLE);
                        manageLayout.setVisibility(View.INVISIBLE);
                        manageText.setVisibility(View.INVISIBLE);
                    }
                    // The bookshelf list is asked to refresh and subscribers get the new record
                    // before the service is told to delete the files.
                    CacheListFragment.requestRefresh();
                    comicSubject.onNext(comic);
                    Intent intent = CacheService.createDeleteIntent(CacheDetailActivity.this, cacheInfo.getComicId());
                    startService(intent);
                    DialogToastUtils.dismissDialog(loadingDialog);
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DialogToastUtils.dismissDialog(loadingDialog);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps and taps on the row's inner layouts share the same status branches; in manage
        // mode both only toggle selection.
        ChapterCacheInfo cacheInfo = chapterAdapter.getItem(position);
        if (manageMode) {
            chapterAdapter.toggleSelection(cacheInfo);
            refreshSelectionUi();
        } else {
            if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING
                    || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING) {
                //暂停任务
                cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_PAUSE);
                // The row shows paused at once; the service gets a pause intent for this chapter
                // only.
                chapterAdapter.notifyDataSetChanged();
                Intent intent = CacheService.createPauseIntent(this, cacheInfo.getComicId(), cacheInfo.getChapterId());
                startService(intent);
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_PAUSE
                    || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_FAILURE) {
                //重新开始任务
                confirmDownload(cacheInfo);
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                //打开阅读器
                openReader(cacheInfo);
            }
        }
    }

    private void openReader(final ChapterCacheInfo cacheInfo) {
        // The reader gets every cached chapter of the comic, loaded on an IO thread and converted
        // to ChapterInfo, not only the rows in this list.
        Observable.fromCallable(new Callable<List<ChapterCacheInfo>>() {
            @Override
            public List<ChapterCacheInfo> call() throws Exception {
                return ComicCacheStore.loadChapterCaches(comic);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<ChapterCacheInfo>>() {
            @Override
            public void call(List<ChapterCacheInfo> chapterCacheInfos) {
                List<ChapterInfo> chapters = new ArrayList<>();
                for (ChapterCacheInfo chapter : chapterCacheInfos) {
                    chapters.add(chapter.toChapterInfo());
                }
                String chapterId = cacheInfo.getChapterId();
                Intent intent = ReadActivity.startWithChapters(CacheDetailActivity.this,
                        comic.toComicBean(), true, chapters, chapterId, null, Collections.emptyList(), false);
                // Request code 109 links to onActivityResult, which redraws the list on return.
                startActivityForResult(intent, 109);
                //记录“继续读”的章节，返回时刷新列表
                setContinueReadInfo(chapterId, "");
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Starts at once on WiFi or when the reminder is off; on other networks with the reminder on
     * it waits for the dialog's confirm button, and with no network it only shows a toast.
     */
    private void confirmDownload(final ChapterCacheInfo cacheInfo) {
        int networkType = NetworkUtils.getNetworkType(this);
        //0 无网络，1 WiFi
        if (networkType == 0) {
            DialogToastUtils.showToast(this, R.string.mkz_toast_no_network, false);
            return;
        }
        if (networkType == 1 || !CacheSettings.isNoneWifiRemindEnabled(this)) {
            startDownload(cacheInfo);
        } else {
            DialogToastUtils.showDefaultDialog(this, getString(R.string.mkz_cache_remind), getString(R.string.mkz_none_wifi_remind),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(cacheInfo);
                        }
                    }, null);
        }
    }

    /**
     * The row shows waiting at once; the service gets a start intent for this chapter.
     */
    private void startDownload(ChapterCacheInfo cacheInfo) {
        cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_WAITING);
        chapterAdapter.notifyDataSetChanged();
        Intent intent = CacheService.createStartChapterIntent(this, cacheInfo.getComicId(), cacheInfo.getChapterId());
        startService(intent);
    }

    //章节列表的Adapter
    private class ChapterAdapter extends BaseListAdapter<ChapterCacheInfo> implements View.OnClickListener {

        /**
         * Selection is kept by chapter id, so it lasts across redraws and list rebuilds as long as
         * ids stay the same.
         */
        private HashSet<String> selectedIds = new HashSet<>();
        private boolean editing;

        public ChapterAdapter(Context context, List<ChapterCacheInfo> items) {
            super(context, items);
        }

        /**
         * Every change of mode clears the selection, so a new manage session always starts empty.
         */
        public void setEditing(boolean manageMode) {
            selectedIds.clear();
            this.editing = manageMode;
            notifyDataSetChanged();
        }

        /**
         * Does nothing outside editing mode; callers reach it only from the manage bar.
         */
        public void selectAll() {
            if (editing) {
                for (ChapterCacheInfo chapter : data) {
                    selectedIds.add(chapter.getChapterId());
                }
                notifyDataSetChanged();
            }
        }

        public void clearSelection() {
            if (editing) {
                selectedIds.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Unlike selectAll, this works in either mode; callers only use it while editing.
         */
        public void toggleSelection(ChapterCacheInfo cacheInfo) {
            if (selectedIds.contains(cacheInfo.getChapterId())) {
                selectedIds.remove(cacheInfo.getChapterId());
            } else {
                selectedIds.add(cacheInfo.getChapterId());
            }
            notifyDataSetChanged();
        }

        /**
         * True only when the number of selected ids equals the number of rows; an empty list with
         * no selection also counts as all selected.
         */
        public boolean isAllSelected() {
            return selectedIds.size() == data.size();
        }

        /**
         * The result follows list order, not selection order; with no ids it is an immutable empty
         * list.
         */
        public List<ChapterCacheInfo> getSelectedChapters() {
            List<ChapterCacheInfo> selected;
            if (selectedIds.isEmpty()) {
                return Collections.emptyList();
            } else {
                selected = new ArrayList<>();
                for (ChapterCacheInfo cacheInfo : data) {
                    if (selectedIds.contains(cacheInfo.getChapterId())) {
                        selected.add(cacheInfo);
                    }
                }
            }
            return selected;
        }

        /**
         * Builds a new list without the selected rows and replaces data, then clears the ids.
         */
        public void removeSelected() {
            List<ChapterCacheInfo> newList = new ArrayList<>();
            for (ChapterCacheInfo chapter : data) {
                if (!selectedIds.contains(chapter.getChapterId())) {
                    newList.add(chapter);
                }
            }
            selectedIds.clear();
            data = newList;
            notifyDataSetChanged();
        }

        /**
         * Moves paused and failed rows to waiting and reports whether any changed, so the caller
         * can skip the service intent when nothing did.
         */
        public boolean resumeFailedChapters() {
            boolean changed = false;
            for (ChapterCacheInfo cacheInfo : data) {
                if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_PAUSE
                        || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_FAILURE) {
                    cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_WAITING);
                    changed = true;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
            return changed;
        }

        /**
         * Moves waiting and caching rows to paused and reports whether any changed.
         */
        public boolean pauseWaitingChapters() {
            boolean changed = false;
            for (ChapterCacheInfo cacheInfo : data) {
                if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING
                        || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING) {
                    cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_PAUSE);
                    changed = true;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
            return changed;
        }

        /**
         * Copies status and page counts into the first row that equals the event's chapter; events
         * for chapters not in the list are ignored.
         */
        public void updateChapter(ChapterCacheInfo cacheInfo) {
            boolean changed = false;
            for (ChapterCacheInfo chapter : data) {
                if (chapter.equals(cacheInfo)) {
                    chapter.setStatus(cacheInfo.getStatus());
                    chapter.setPageSize(cacheInfo.getPageSize());
                    chapter.setCachedPage(cacheInfo.getCachedPage());
                    changed = true;
                    break;
                }
            }
            if (changed) {
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChapterViewHolder holder;
            // Rows are recycled; the view holder lives in the row's tag so lookups run once per
            // inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mkz_chapter_cache_item, parent, false);
                holder = new ChapterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChapterViewHolder) convertView.getTag();
            }

            final ChapterCacheInfo cacheInfo = getItem(position);
            if (editing) {
                holder.selectLayout.setVisibility(View.VISIBLE);
                holder.manageLayout.setVisibility(View.GONE);
                // The row's chapter is stored as the tag so onClick can tell which chapter was
                // tapped.
                holder.selectLayout.setTag(cacheInfo);
                holder.selectLayout.setOnClickListener(this);
                if (selectedIds.contains(cacheInfo.getChapterId())) {
                    holder.selectImage.setImageResource(R.drawable.mkz_book_choose_on);
                } else {
                    holder.selectImage.setImageResource(R.drawable.mkz_book_choose_off_n);
                }
                // Each visible row redraw in editing mode also refreshes the select-all and delete
                // buttons.
                refreshSelectionUi();
            } else {
                holder.selectLayout.setVisibility(View.GONE);
                holder.manageLayout.setVisibility(View.VISIBLE);
                holder.manageLayout.setTag(cacheInfo);
                holder.manageLayout.setOnClickListener(this);
            }

            holder.chapterText.setText(cacheInfo.getShowNumber() + "话");
            // A chapter with no known page count gets an empty bar.
            if (cacheInfo.getPageSize() == 0) {
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
            } else {
                // The continue-read chapter gets its own bar drawable; others get the default one.
                if (!TextUtils.isEmpty(continueReadInfo.first) && continueReadInfo.first.equals(cacheInfo.getChapterId())) {
                    holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.mkz_cache_progress_continue_read));
                } else {
                    holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.mkz_cache_progress_bg));
                }
                holder.progressBar.setMax(cacheInfo.getPageSize());
                holder.progressBar.setProgress(cacheInfo.getCachedPage());
            }

            if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING) {
                holder.statusText.setText(R.string.mkz_cache_status_waiting);
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.mkz_list_download_stop);
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING) {
                // Example: 12 of 30 pages gives "12P/30P 缓存中".
                holder.statusText.setText(String.format("%dP/%dP 缓存中", cacheInfo.getCachedPage(), cacheInfo.getPageSize()));
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.mkz_list_download_stop);
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_PAUSE) {
                holder.actionImage.setVisibility(View.VISIBLE);
                // Without a page count the paused row shows the plain paused text instead of page
                // numbers.
                if (cacheInfo.getPageSize() == 0) {
                    holder.statusText.setText(R.string.mkz_cache_status_pause);
                    holder.actionImage.setImageResource(R.drawable.mkz_list_download_ing);
                } else {
                    holder.statusText.setText(String.format("%dP/%dP 已暂停", cacheInfo.getCachedPage(), cacheInfo.getPageSize()));
                    holder.actionImage.setImageResource(R.drawable.mkz_list_download_ing);
                }
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                // A complete row for the continue-read chapter shows the continue-read icon
                // instead of the done icon.
                if (!TextUtils.isEmpty(continueReadInfo.first) && continueReadInfo.first.equals(cacheInfo.getChapterId())) {
                    holder.actionImage.setImageResource(R.drawable.mkz_ic_list_continue_read);
                } else {
                    holder.actionImage.setImageResource(R.drawable.mkz_list_download_ok);
                }
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.statusText.setText(String.format("%dP/%dP 已完成", cacheInfo.getCachedPage(), cacheInfo.getPageSize()));
            } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_FAILURE) {
                holder.statusText.setText(R.string.mkz_cache_status_failure);
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.mkz_list_download_ing);
            } else if (cacheInfo.getStatus() == 1) {
                holder.statusText.setText(R.string.mkz_cache_status_waiting);
                holder.actionImage.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Taps on the select or manage layout inside a row; the tag set in getView supplies the
         * chapter.
         */
        @Override
        public void onClick(View v) {
            ChapterCacheInfo cacheInfo = (ChapterCacheInfo) v.getTag();
            if (editing) {
                toggleSelection(cacheInfo);
                refreshSelectionUi();
            } else {
                if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING
                        || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING) {
                    //暂停任务
                    cacheInfo.setStatus(ChapterCacheInfo.CACHE_STATUS_PAUSE);
                    notifyDataSetChanged();
                    Intent intent = CacheService.createPauseIntent(CacheDetailActivity.this, cacheInfo.getComicId(), cacheInfo.getChapterId());
                    startService(intent);
                } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_PAUSE
                        || cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_FAILURE) {
                    //重新开始任务
                    confirmDownload(cacheInfo);
                } else if (cacheInfo.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                    //打开阅读器
                    openReader(cacheInfo);
                }
            }
        }
    }

    /**
     * Holds the seven child views of one chapter row so getView finds them once per inflated row.
     */
    private static class ChapterViewHolder {
        public View selectLayout;
        public ImageView selectImage;
        public TextView chapterText;
        public ProgressBar progressBar;
        public TextView statusText;
        public View manageLayout;
        public ImageView actionImage;

        public ChapterViewHolder(View root) {
            selectLayout = root.findViewById(R.id.select_layout);
            selectImage = (ImageView) root.findViewById(R.id.select_image);
            chapterText = (TextView) root.findViewById(R.id.chapter);
            progressBar = (ProgressBar) root.findViewById(R.id.progress);
            statusText = (TextView) root.findViewById(R.id.cache_status);
            manageLayout = root.findViewById(R.id.manage_layout);
            actionImage = (ImageView) root.findViewById(R.id.action_image);
        }
    }
}
