/*
 * Hosts the comic reader. It builds a ReadState from the launch intent or from a saved bundle,
 * then creates the reading, danmaku and favorite presenters. Pages appear either in a vertical
 * reel list or in a paged list, and isReelMode decides which adapter and RecyclerView every helper
 * uses. The presenter drives the screen through view callbacks such as setPageList,
 * setChapterPages and setErrorCode, while the scroll and page-position listeners report the
 * current page back and ask for neighbouring chapters near either end. Menus, the directory,
 * brightness and danmaku input are overlays shown through setMenuVisible and click listeners, with
 * flags that keep their animations from restarting. Results from the login, payment, task and
 * settings screens return through onActivityResult by request code, and lifecycle callbacks save
 * read history, timing reports and preferences.
 */
package com.solmetec.mkz.business.read;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.douluo.mkz.R;
import com.umeng.socialize.UMShareAPI;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.library.views.pulltorefresh.refresh.PageRecyclerView;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.business.FeedbackActivity;
import com.solmetec.mkz.business.cache.CacheDetailActivity;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.StartCacheActivity;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf.FavoriteFragment;
import com.solmetec.mkz.business.main.bookshelf.HistoryListFragment;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.pay.ChargeMoneyActivity;
import com.solmetec.mkz.business.pay.ChargeVipActivity;
import com.solmetec.mkz.business.read.adapter.DanmakuPageAdapter;
import com.solmetec.mkz.business.read.adapter.ReadPageAdapter;
import com.solmetec.mkz.business.read.adapter.ReelPageAdapter;
import com.solmetec.mkz.business.read.danmaku.DanmakuContract;
import com.solmetec.mkz.business.read.danmaku.DanmakuPresenterImpl;
import com.solmetec.mkz.business.read.danmaku.DanmakuRemoteDataSource;
import com.solmetec.mkz.business.read.views.ReadBrightSettingView;
import com.solmetec.mkz.business.read.views.ReadDirectoryView;
import com.solmetec.mkz.business.read.views.ReadFooterView;
import com.solmetec.mkz.business.read.views.ReadSettingView;
import com.solmetec.mkz.business.read.views.ReadStatusView;
import com.solmetec.mkz.business.read.views.ReadTitleView;
import com.solmetec.mkz.business.record.ReadRecorder;
import com.solmetec.mkz.business.social.share.ShareHelper;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.task.MyTaskCenterActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.MmtjManager;
import com.solmetec.mkz.common.views.ReadMoreMenuPopup;
import com.solmetec.mkz.common.views.ReadSeekBar;
import com.solmetec.mkz.common.views.ReadSettingPopup;
import com.solmetec.mkz.common.views.ScaleRecyclerView;
import com.solmetec.mkz.data.CnzzStats;

import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 阅读界面
 */
public class ReadActivity extends BaseRxActivity implements View.OnClickListener,
        ReadContract.ReaderDialogView, DanmakuContract.DanmakuView, FavoriteContract.FavoriteView,
        ReadQualityDialog.QualityChangeListener {
    /**
     * Request codes passed to startActivityForResult; each one selects a branch in
     * onActivityResult that re-reads whatever the opened screen may have changed: settings, login,
     * VIP, gold or tasks.
     */
    public static final int REQUEST_CODE_SETTINGS = 101;
    private static final int REQUEST_CODE_FAVORITE = 102;
    private static final int REQUEST_CODE_SHOW_PAGE = 103;
    private static final int REQUEST_CODE_BUY_STATE = 104;
    private static final int REQUEST_CODE_FUND_STATE = 105;
    private static final int REQUEST_CODE_MY_TASK = 16;
    private static final String EXTRA_COMIC = "extra_comic";
    private static final String EXTRA_CHAPTER_LIST = "extra_chapter_list";
    private static final String EXTRA_CHAPTER_ID = "extra_chapter_id";
    private static final String EXTRA_LAST_PAGE_ID = "extra_last_page_id";
    private static final String EXTRA_AUTO_BUY = "extra_auto_buy";

    public static final String EXTRA_LAST_READ_CHAPTER = "extra_last_read_chapter";
    public static final String EXTRA_CHAPTER_CHANGE_STATUS = "extra_chapter_change_status";
    private static final String EXTRA_RECOMMEND_LIST = "extra_recommend_list";

    private static final String KEY_READ_DATA = "key_read_data";
    private static final String KEY_READ_POSITION = "key_read_position";
    private static final String KEY_READ_PAGE_DATA = "key_read_page_data";
    private static final String KEY_OTHER_DATA = "key_other_data";

    private static List<ChapterInfo> pendingChapterList; // 待传递的章节列表（较大）

    /**
     * Builds a launch intent that hands over a known chapter list, the chapter and page to open,
     * an optional recommendation list and the auto-buy flag. The recommendation list is added only
     * when non-null, so otherwise onCreate finds no EXTRA_RECOMMEND_LIST and passes null to the
     * presenter.
     */
    public static Intent startWithChapters(Context from, ComicBean comic, boolean fromCache,
                                    List<ChapterInfo> chapterToLoad, String curChapterId,
                                    String pageId, List<ComicBean> recommendList, boolean autoBuy) {
        Intent intent = new Intent(from, ReadActivity.class);
        intent.putExtra(EXTRA_COMIC, comic);
        intent.putExtra(EXTRA_CHAPTER_LIST, fromCache);
        // The chapter list is not put into the intent. It is parked in the static
        // pendingChapterList, and only the fromCache flag travels as EXTRA_CHAPTER_LIST. onCreate
        // reads the field back only when that flag is true, so with a false flag the parked list
        // is ignored.
        pendingChapterList = chapterToLoad;
        intent.putExtra(EXTRA_CHAPTER_ID, curChapterId);
        intent.putExtra(EXTRA_LAST_PAGE_ID, pageId);
        if (recommendList != null) {
            intent.putExtra(EXTRA_RECOMMEND_LIST, (Serializable) recommendList);
        }
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        return intent;
    }

    /**
     * Minimal launch intent. Without EXTRA_CHAPTER_ID or EXTRA_LAST_PAGE_ID, onCreate reads null
     * for both and builds the presenter with a null chapter id and no pending chapter list.
     */
    public static Intent startWithAutoBuy(Context context, ComicBean comic, boolean autoBuy) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_COMIC, comic);
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        return intent;
    }

    /**
     * Launch intent for resuming at a given chapter and page. The chapter list flag is absent, so
     * onCreate builds the presenter without a chapter list instead of using pendingChapterList.
     */
    public static Intent startWithLastPage(Context context, ComicBean comic, String chapterId,
            String pageId, boolean autoBuy) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_COMIC, comic);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_LAST_PAGE_ID, pageId);
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        return intent;
    }

    /**
     * Static bridge so that SettingClickListener, a separate class in this package, can reach the
     * private applyBrightness.
     */
    static void applyBrightnessFor(ReadActivity activity, boolean nightMode) {
        activity.applyBrightness(nightMode);
    }

    /**
     * comicBean and presenter are package-private because SettingClickListener and
     * SettingPopupCallback read them directly. The presenter's ReadState is the state most methods
     * here read and write.
     */
    ComicBean comicBean;
    ReadContract.Presenter presenter;
    /**
     * Favorite presenter. After recreation it is built from the state restored from
     * KEY_OTHER_DATA; otherwise it starts with a status derived from the launch intent.
     */
    private FavoriteContract.FavoritePresenter extraPresenter;
    /**
     * Danmaku presenter, built from the same ReadState object as the reading presenter and
     * attached to it with setDanmakuPresenter.
     */
    private DanmakuContract.DanmakuPresenter danmakuPresenter;
    /**
     * Callbacks given to whichever page adapter setupAdapters creates. They turn purchase,
     * feedback, reload and read-ticket actions on a page into screen navigation or presenter
     * calls.
     */
    private ReadPageAdapter.PageActionListener pageActionListener =
            new ReadPageAdapter.PageActionListener() {
                @Override
                public void onBuyVipClick() {
                    // 跳转充值界面
                    startActivityForResult(new Intent(ReadActivity.this, ChargeVipActivity.class),
                            REQUEST_CODE_BUY_STATE);
                }

                @Override
                public void onBalanceInsufficient() {
                    // 跳转充值界面
                    goldBalance = UserAccountManager.getInstance().getFundInfo().getGold();
                    startActivityForResult(new Intent(ReadActivity.this, ChargeMoneyActivity.class),
                            REQUEST_CODE_FUND_STATE);
                }

                @Override
                public void onBuyPage(boolean isReelMode, int position, ChapterPage chapterPage, int totalChapterPages) {
                    presenter.updateProgress(isReelMode, position, chapterPage.getChapterIndex(), totalChapterPages);
                }

                @Override
                public void onFeedbackPage(ChapterPage chapterPage) {
                    openFeedback( String.format("图片加载失败", chapterPage.getChapterIndex(),chapterPage.getPageIndex()));
                }
                @Override
                public void onFeedbackChapter(int chapterIndex) {
                    openFeedback( String.format("章节加载失败", chapterIndex));
                }

                @Override
                public void onReloadChapter(int chapterIndex) {
                    // The reload direction is decided against the first loaded chapter: a later
                    // chapter is fetched as the next one, and any chapter at or before it as the
                    // previous one. With firstChapterIndex 3, chapter 5 calls requestNextChapter
                    // and chapter 3 calls requestPreviousChapter.
                    if (chapterIndex>presenter.getState().firstChapterIndex){
                        presenter.requestNextChapter();
                    }else{
                        presenter.requestPreviousChapter();
                    }
                }

                @Override
                public int getNetworkType() {
                    // Connectivity type as last set by registerNetworkReceiver. Elsewhere in this
                    // class 0 is treated as offline, for example by the danmaku send button.
                    return networkType;
                }

                @Override
                public void onUseReadTicket(ChapterPage page, int totalChapterPages) {
                    presenter.showPageAt(page, totalChapterPages);

                }

                @Override
                public void onGetReadTicket(ChapterPage chapterPage) {
                    // Logged-in users go straight to the task center, whose result reloads the
                    // data. Other users log in first, and the page is kept in pendingLoginPage so
                    // that the REQUEST_CODE_SHOW_PAGE result can reload its chapter.
                    if (UserAccountManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(ReadActivity.this, MyTaskCenterActivity.class);
                        startActivityForResult(intent,REQUEST_CODE_MY_TASK);
                    } else {
                        pendingLoginPage = chapterPage;
                        startActivityForResult(new Intent(ReadActivity.this, LoginActivity.class), REQUEST_CODE_SHOW_PAGE);
                    }

                }
            };
    boolean orientationChanged;
    private String scrollTag = "readactivityscroll";
    /**
     * Page whose action needed a login. Read-ticket and adapter click handlers set it;
     * onActivityResult uses it and clears it when login returns result code 32.
     */
    private ChapterPage pendingLoginPage;
    /**
     * Input field of the danmaku popup, null until showDanmakuInput first runs. The reel scroll
     * listener clears its text when the current page changes, so text typed for one page does not
     * carry over to another.
     */
    private EditText danmakuEdit;
    /**
     * Network type from NetworkUtils, refreshed on every connectivity broadcast. The adapters read
     * it through PageActionListener.getNetworkType.
     */
    private int networkType;
    private BroadcastReceiver networkReceiver;
    private long goldBalance;

    private View progressView;
    private View contentView;
    private View errorView;
    ReadStatusView statusView;
    private ReadTitleView titleView;
    private ReadSettingView portraitSettingView;
    private ReadSettingView landscapeSettingView;
    private ReadDirectoryView directoryView;
    private ReadBrightSettingView brightSettingView;
    ReadSeekBar bottomSeekBar;
    private View guideReel;
    private View guidePage;
    private View guideHorizontal;
    private Animation topSlideInAnim;
    Animation bottomSlideInAnim;
    private Animator showSettingAnim;
    private Animator hideSettingAnim;

    /**
     * Builds the reader from the saved bundle after a presenter-requested orientation change, or
     * otherwise from the launch intent. In both paths the presenter must exist before initViews,
     * because initViews calls isReelMode and isPortrait on it. initViews must also run before page
     * data arrives, because setupAdapters works on the recyclers that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Favorite status for FavoriteState on a fresh start: 1 when extra_favorite is true, 2
        // when it is present and false, and 0 when it is absent.
        int favoriteStatus = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_read);
        Intent intent = getIntent();
        comicBean = (ComicBean) intent.getSerializableExtra(EXTRA_COMIC);
        // With no comic there is nothing to read; returning here skips creating any presenter or
        // view.
        if (comicBean == null) {
            finish();
            return;
        }
        // Per-comic statistics: the recorder logs each page as it becomes current, and the static
        // CnzzStats fields are reset to this comic before the read event is reported.
        readingRecorder = new ReadRecorder(this, comicBean);
        CnzzStats.comicName = comicBean.getComicName();
        CnzzStats.comicId = comicBean.getComicId();
        CnzzStats.clearSent();
        reportReadEvent();
        destroyed = false;
        // The bundle contains KEY_READ_DATA only when onSaveInstanceState ran with needSaveState
        // set, and only changeOrientation sets that flag. Any other recreation starts over from
        // the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_READ_DATA)) {
            ReadState state = (ReadState) savedInstanceState.getSerializable(KEY_READ_DATA);
            // The reading and danmaku presenters are both built from the same restored ReadState
            // object and the restored chapter id.
            presenter = new ReaderPresenterImpl(new ReadRepository(this, comicBean.getComicId()), this, state,
                    state.chapterId);
            danmakuPresenter = new DanmakuPresenterImpl(new DanmakuRemoteDataSource(this, comicBean.getComicId()),
                    this, state, state.chapterId);
            presenter.setDanmakuPresenter(danmakuPresenter);
            // Views are built after the presenter because initViews asks it for orientation and
            // read mode.
            initViews(savedInstanceState);
            chapterId = state.chapterId;
            startTime = System.currentTimeMillis() / 1000L;
            // Pages saved by changeOrientation are shown directly at the saved adapter position.
            // An empty or missing list falls back to a full loadData.
            int position = savedInstanceState.getInt(KEY_READ_POSITION);
            List<ChapterPage> pages = (List<ChapterPage>) savedInstanceState.getSerializable(KEY_READ_PAGE_DATA);
            if (ListUtils.isNullOrEmpty(pages)) {
                presenter.loadData();
            } else {
                setupAdapters(pages, position);
            }
            // The favorite status is restored, so the collect button is re-checked from the saved
            // value rather than from the intent extras.
            FavoriteState favoriteState = (FavoriteState) savedInstanceState.getSerializable(KEY_OTHER_DATA);
            extraPresenter = new FavoritePresenterImpl(this, new ComicFavoriteRepository(this, comicBean.getComicId()),
                    favoriteState);
            extraPresenter.checkFavoriteStatus();
        } else {
            chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
            List<ChapterInfo> chapters;
            // pendingChapterList is used only when the launcher set the boolean flag; otherwise
            // chapters is null and the presenter is built without a list.
            if (intent.hasExtra(EXTRA_CHAPTER_LIST) && intent.getBooleanExtra(EXTRA_CHAPTER_LIST, false)) {
                chapters = pendingChapterList;
            } else {
                chapters = null;
            }
            List<ComicBean> recommendList = intent.hasExtra(EXTRA_RECOMMEND_LIST)
                    ? (List<ComicBean>) intent.getSerializableExtra(EXTRA_RECOMMEND_LIST) : null;
            boolean canShowPage = comicBean.canShowPage();
            boolean reelMode = ReadPreferences.isReadMode(this);
            ReadState state = new ReadState();
            state.comicId = comicBean.getComicId();
            state.quality = ReadPreferences.getReadQuality(this).getValue();
            state.canShowPage = canShowPage;
            state.comic = comicBean;
            // Reel mode is forced when the comic cannot be shown page by page; the result equals
            // reelMode || !canShowPage. A comic with canShowPage false and a page-mode preference
            // therefore opens as a reel, and every other combination keeps the preference.
            state.reelMode = !canShowPage && !reelMode ? true : reelMode;
            state.orientation = ReadPreferences.getOrientation(this);
            // The orientation preference is stored in the state and requested here; onDestroy
            // writes the state's orientation back to the preference.
            setRequestedOrientation(state.orientation);
            state.autoBuy = intent.getBooleanExtra(EXTRA_AUTO_BUY, false);
            state.lastPageId = intent.getStringExtra(EXTRA_LAST_PAGE_ID);
            // With no handed-over list the presenter gets only the chapter id; with one it also
            // gets the recommendation list.
            if (chapters == null) {
                presenter = new ReaderPresenterImpl(new ReadRepository(this, comicBean.getComicId()), this, state,
                        chapterId);
            } else {
                presenter = new ReaderPresenterImpl(new ReadRepository(this, comicBean.getComicId()), this, state,
                        chapters, chapterId, recommendList);
            }
            danmakuPresenter = new DanmakuPresenterImpl(new DanmakuRemoteDataSource(this, comicBean.getComicId()),
                    this, state, chapterId);
            // initViews runs before loadData so that the recyclers exist by the time the presenter
            // answers through setPageList.
            initViews(savedInstanceState);
            presenter.loadData();
            presenter.setDanmakuPresenter(danmakuPresenter);
            if (intent.hasExtra("extra_favorite")) {
                if (!intent.getBooleanExtra("extra_favorite", false)) {
                    favoriteStatus = 2;
                }
            } else {
                favoriteStatus = 0;
            }
            // Reports the opening of this comic and chapter, with the user id, through
            // MmtjManager; onPause later submits a reading interval for the same ids.
            MmtjData mmtjData = MmtjData.build()
                    .setCid(comicBean.getComicId())
                    .setCCid(chapterId)
                    .setUid(UserAccountManager.getInstance().getUid());
            MmtjManager.getInstance().submitEventTask(mmtjData);
            // Start of the reading interval, in Unix seconds. It is set only in onCreate, so every
            // onPause reports the time since the activity was created, not since the last resume.
            startTime = System.currentTimeMillis() / 1000L;
            FavoriteState favoriteState = new FavoriteState();
            favoriteState.status = favoriteStatus;
            extraPresenter = new FavoritePresenterImpl(this, new ComicFavoriteRepository(this, comicBean.getComicId()),
                    favoriteState);
            extraPresenter.checkFavoriteStatus();
        }
        // The back buttons on the progress and error screens go through onBackPressed, so the
        // result intent for the caller is still filled in.
        findViewById(R.id.btn_progress_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registerNetworkReceiver();
    }

    /**
     * Writes the current page id into this activity's own intent under EXTRA_LAST_PAGE_ID, the
     * same extra onCreate reads into state.lastPageId on a fresh start.
     */
    public void saveLastPageId() {
        getIntent().putExtra(EXTRA_LAST_PAGE_ID, presenter.getCurrentPage().getPageId());
    }

    private void reportReadEvent() {
        if (comicBean != null) {
            Map<String, String> event = new HashMap<>();
            event.put("comicTitle", comicBean.getComicName());
            event.put("authorTitle", comicBean.getAuthorName());
            event.put("themeTitle", DataFormatUtils.firstTagName(comicBean.getLabel()));
            MobclickAgent.onEvent(this, "read", event);
        }
    }

    /**
     * Pages held by the adapter of the active mode. getAdapter returns null before setupAdapters
     * has run, so this must not be called before data is shown.
     */
    final List<ChapterPage> getCurrentPages() {
        return getAdapter().getData2();
    }

    /**
     * Adapter position of the current page: its list index plus one for the header slot at
     * position 0. A current page at list index 4 gives 5. A page missing from the list gives
     * indexOf -1, so the result is 0.
     */
    final int getCurrentPagePosition() {
        return getAdapter().getData2().indexOf(presenter.getCurrentPage()) + 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the preference is on: volume down passes true to
        // turnPage and volume up passes false. Returning true consumes the key so the system
        // volume stays unchanged; otherwise the default handling runs.
        if (ReadPreferences.isVolumeSwitchEnabled(this)) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                presenter.turnPage(true);
                MobclickAgent.onEvent(this, "readVolumeChangePage");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                presenter.turnPage(false);
                MobclickAgent.onEvent(this, "readVolumeChangePage");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every result is first forwarded to UMShareAPI for share callbacks, then handled by request
     * code. The favorite and show-page branches act only on result code 32, while the VIP, gold
     * and task branches run for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (resultCode == RESULT_OK) {
                boolean reelMode = ReadPreferences.isReadMode(this);
                // The status tip visibility is mirrored into the state, so the paged position
                // listener can apply it again on each page change.
                if (ReadPreferences.isBottomTipEnabled(this)) {
                    presenter.getState().showStatusTip = true;
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    presenter.getState().showStatusTip = false;
                    statusView.setVisibility(View.GONE);
                }
                // Read mode and quality are re-read from ReadPreferences and applied only when
                // they differ from the current state, so closing settings with no change triggers
                // no reload.
                if (isReelMode() != reelMode) {
                    presenter.changeReadMode(reelMode, getCurrentPages(), getCurrentPagePosition());
                }
                String quality = ReadPreferences.getReadQuality(this).getValue();
                if (!quality.equals(presenter.getState().quality)) {
                    getActiveSettingView().setQualityText(ReadPreferences.getReadQuality(this).getLabel());
                    presenter.setQuality(quality);
                }
            }
        } else if (requestCode == REQUEST_CODE_FAVORITE) {
            if (resultCode == 32) {
                extraPresenter.toggleFavorite(true);
                // After a login started from the favorite button, the favorite is toggled with
                // true and the presenter reloads from chapter -1.
                presenter.reloadFromChapter(-1);
            }
        } else if (requestCode == REQUEST_CODE_SHOW_PAGE) {
            if (resultCode == 32 && pendingLoginPage != null) {
                // The chapter that needed the login is reloaded, and pendingLoginPage is cleared
                // so a later login does not reload it again.
                presenter.reloadFromChapter(pendingLoginPage.getChapterIndex());
                pendingLoginPage = null;
            }
        } else if (requestCode == REQUEST_CODE_BUY_STATE) {
            // After the VIP screen, pages are redrawn only if the user is now VIP.
            if (UserAccountManager.getInstance().isVip() && getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_FUND_STATE) {
            // Gold is re-read only when fund info exists. The adapter redraws only when the value
            // differs from the snapshot taken in onBalanceInsufficient, and that value becomes the
            // new snapshot.
            if (UserAccountManager.getInstance().getFundInfo() != null && getAdapter() != null) {
                long gold = UserAccountManager.getInstance().getFundInfo().getGold();
                if (gold != goldBalance) {
                    goldBalance = gold;
                    getAdapter().notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_MY_TASK) {
            // Returning from the task center discards the chapter list held in the state before
            // loadData, so the list is fetched again.
            presenter.getState().chapters = null;
            presenter.loadData();
        }
    }

    /**
     * Looks up every view and wires the listeners, and the call order matters. Both recyclers are
     * set up before their visibility is chosen and before initFooters gives pageFooter its parent
     * recycler. initSettingMenus creates hideSettingAnim, which initAnimations then configures.
     */
    private void initViews(Bundle savedInstanceState) {
        progressView = findViewById(R.id.progress);
        contentView = findViewById(R.id.content);
        errorView = findViewById(R.id.error);
        statusView = (ReadStatusView) findViewById(R.id.read_status);
        titleView = (ReadTitleView) findViewById(R.id.read_title);
        portraitSettingView = (ReadSettingView) findViewById(R.id.read_setting);
        bottomSeekBar = (ReadSeekBar) findViewById(R.id.read_buttom_progress_seek_bar);
        landscapeSettingView = (ReadSettingView) findViewById(R.id.read_setting_landscape);
        directoryView = (ReadDirectoryView) findViewById(R.id.director_view);
        brightSettingView = (ReadBrightSettingView) findViewById(R.id.bright_setting_view);
        initReelRecycler();
        initPageRecycler();
        if (isReelMode()) {
            reelRecycler.setVisibility(View.VISIBLE);
            pageRecycler.setVisibility(View.GONE);
        } else {
            reelRecycler.setVisibility(View.GONE);
            pageRecycler.setVisibility(View.VISIBLE);
        }
        initGestureListeners();
        initTitleMenu();
        initSettingMenus();
        initAnimations();
        initFooters();
        initDirectoryMenu();
        initBrightMenu();
        initGuideViews(savedInstanceState);
        FavoriteFragment.initFavoriteIds();

        // The headers are inflated once and handed to every adapter that setupAdapters builds. The
        // reel header wraps its content, while the page header fills a whole page.
        reelHeader = LayoutInflater.from(this).inflate(R.layout.mkz_layout_read_reel_header_loading, null);
        reelHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pageHeader = (LayoutInflater.from(this).inflate(R.layout.mkz_layout_read_page_header_loading, null));
        pageHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Tapping the error view retries the load through onClick.
        errorView.setOnClickListener(this);
    }

    /**
     * Scroll handling for the reel list. Change animations are turned off so that the payload
     * updates sent by notifyPages redraw items in place without the default cross-fade. The
     * handler posts status bar updates to run after the current scroll callback.
     */
    private void initReelRecycler() {
        reelRecycler = (ScaleRecyclerView) contentView.findViewById(R.id.scale_recycler);
        ((SimpleItemAnimator) reelRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        final Handler handler = new Handler();
        reelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of dy since the last drag started; its sign when scrolling stops tells whether
            // the gesture moved down, up or not at all.
            private int scrollDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                setMenuVisible(false);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollDistance = 0;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the direction of the whole gesture decides what to
                    // load and which visible pages need a payload refresh.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int currentLast = manager.findLastVisibleItemPosition();
                    int currentFirst = manager.findFirstVisibleItemPosition();
                    LogUtils.debug("currentFirst=" + currentFirst + "   currentLast=" + currentLast);
                    if (scrollDistance > 0) {
                        //向下滚动
                        presenter.onScrollDown();
                        // Prefetch when the last visible item is within 5 of the end. With 40
                        // items, a last visible position of 35 calls loadNextChapter, unless a
                        // load is already running or there is no next chapter.
                        if (currentLast + 5 >= reelAdapter.getItemCount()) {
                            if (presenter.hasNextChapter()) {
                                if (!presenter.getState().nextLoading) {
                                    presenter.loadNextChapter(true);
                                }
                            } else {
                                presenter.onReachLastChapter();
                            }
                        }
                        // Only items revealed past the previous last visible position trigger the
                        // mkz_last refresh.
                        if (currentLast > presenter.getState().lastVisiblePosition) {
                            notifyPages("mkz_last");
                        }
                    } else if (scrollDistance < 0) {
                        //向上滚动
                        presenter.onScrollUp();
                        // Scrolling up refreshes with mkz_first only when items above the previous
                        // first visible position came into view.
                        if (currentFirst < presenter.getState().firstVisiblePosition) {
                            notifyPages("mkz_first");
                        }
                    } else {
                            // No net movement, for example a drag that could not scroll. At the
                            // top edge the previous chapter is requested, and at the bottom edge
                            // the next one; otherwise the presenter is told that the first or last
                            // chapter has been reached.
                            if (!reelRecycler.canScrollVertically(-1)) {
                                if (presenter.hasPreviousChapter()) {
                                    presenter.requestPreviousChapter();
                                } else {
                                    presenter.onReachFirstChapter();
                                }
                            }
                            if (!reelRecycler.canScrollVertically(1)) {
                                if (presenter.hasNextChapter()) {
                                    presenter.requestNextChapter();
                                } else {
                                    presenter.onReachLastChapter();
                                }
                            }
                    }
                    // Remembered so that the next idle state can tell whether new items came into
                    // view.
                    presenter.getState().firstVisiblePosition = currentFirst;
                    presenter.getState().lastVisiblePosition = currentLast;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistance += dy;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int adapterLast = manager.findLastVisibleItemPosition();
                if (reelAdapter != null) {
                    // Same 5-item prefetch as when scrolling stops, but checked on every scroll
                    // step, so loading can start before a fling ends.
                    if (adapterLast + 5 >= reelAdapter.getItemCount()) {
                        if (presenter.hasNextChapter()) {
                            if (!presenter.getState().nextLoading) {
                                presenter.loadNextChapter(true);
                            }
                        } else {
                            presenter.onReachLastChapter();
                        }
                    }
                    int first = manager.findFirstVisibleItemPosition();
                    int firstCompleted = manager.findFirstCompletelyVisibleItemPosition();
                    if (presenter.hasPreviousChapter()) {
                        // Position 0 is the header slot. When it becomes fully visible and a
                        // previous chapter exists that is not already loading, that chapter is
                        // loaded, and the menu state follows the first real page at position 1.
                        if (firstCompleted == 0 && !presenter.getState().previousLoading) {
                            updateMenuForItem(first + 1);
                            presenter.loadPreviousChapter(true);
                        } else {
                            if (first == 0) {
                                first++;
                            }
                            updateMenuForItem(first);
                        }
                    } else {
                        // With no previous chapter, position 0 is mapped to 1 for the menu, and
                        // reaching position 1 tells the presenter that the first chapter has been
                        // reached.
                        if (first == 0) {
                            updateMenuForItem(1);
                        } else {
                            updateMenuForItem(first);
                        }
                        if (first == 1) {
                            presenter.onReachFirstChapter();
                        }
                    }
                    if (statusView == null || reelAdapter == null) {
                        return;
                    }
                    // Items of view type 100 or 101 do not update the current page or the status
                    // bar.
                    if (reelAdapter.getItemViewType(first) == 100
                            || reelAdapter.getItemViewType(first) == 101) {
                        return;
                    }

                    // 找出跨过屏幕中线的那一项
                    if (first != adapterLast) {
                        // When several items are visible, the current page is the one whose
                        // vertical span covers half the screen height. On a 1920 px screen mid is
                        // 960, so an item at y 700 with height 400 is chosen. If no item covers
                        // it, first becomes 0 and no page is set below.
                        int mid = presenter.getScreenHeight() / 2;
                        for (int i = first; i <= adapterLast; i++) {
                            final View child = manager.findViewByPosition(i);
                            float y = child.getY();
                            if (y <= mid &&
                                    y + child.getHeight() > mid) {
                                first = i;
                                break;
                            }
                            if (i == adapterLast) {
                                first = 0;
                            }
                        }
                    }

                    // Changing page clears any danmaku text typed for the previous page.
                    if (presenter.getState().currentPosition != first && danmakuEdit != null) {
                        danmakuEdit.setText("");
                    }
                    presenter.getState().currentPosition = first;
                    // Only positions between the header slot and the last item are read as
                    // ChapterPage entries. The current page and chapter are pushed to the
                    // presenter and recorded.
                    if (first < reelAdapter.getItemCount() - 1 && first != 0) {
                        final ChapterPage chapterPage = (ChapterPage) reelAdapter.getItem(first);
                        final ChapterInfo chapterInfo = presenter.getChapterList().get(chapterPage.getChapterIndex());
                        presenter.setCurrentPage(chapterPage);
                        presenter.setCurrentChapter(chapterInfo);
                        readingRecorder.recordPage(chapterInfo, chapterPage);

                        // The status bar update is posted so that it runs after this scroll
                        // callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusView.updateChapter(chapterInfo.getShowNumber(), chapterInfo.isSpecialChapter(),
                                        chapterPage.getTotalPageCount(), chapterPage.getPageIndex());
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * While the item at this position has extra item type 1, the status bar and both danmaku
     * toggles are hidden; otherwise they are shown. INVISIBLE keeps the toggles' space in the
     * layout.
     */
    public void updateMenuForItem(int postion){
        if(reelAdapter.getExtraItemType(postion)==1){
            statusView.setVisibility(View.GONE);
            portraitSettingView.getDanmuOpen().setVisibility(View.INVISIBLE);
            landscapeSettingView.getDanmuOpen().setVisibility(View.INVISIBLE);
        }else{
            statusView.setVisibility(View.VISIBLE);
            portraitSettingView.getDanmuOpen().setVisibility(View.VISIBLE);
            landscapeSettingView.getDanmuOpen().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reader is replaced by the unshelved notice and finished, so back does not return to it.
     */
    @Override
    public void showComicUnshelved() {
        Intent intent = ComicUnshelvesActivity.newIntent(this, comicBean.getComicName(), comicBean.getComicId());
        startActivity(intent);
        finish();
    }

    /**
     * Page-mode counterpart of initReelRecycler. Its position listener fires on each page change
     * and does the current-page, prefetch and previous-chapter work that the reel list does while
     * scrolling.
     */
    private void initPageRecycler() {
        pageRecycler = (PageRecyclerView) findViewById(R.id.page_recycler);
        ((SimpleItemAnimator) pageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        final Handler handler = new Handler();
        pageRecycler.addPositionListener(new PageRecyclerView.PositionListener() {
            @Override
            public void onPositionChanged(int prePosition, int newPosition) {
                if (statusView != null && pageAdapter != null) {
                    // View types 100 and 101 hide the status bar instead of updating the current
                    // page.
                    if (pageAdapter.getItemViewType(newPosition) != 100
                            && pageAdapter.getItemViewType(newPosition) != 101) {
                        presenter.getState().currentPosition = newPosition;
                        final ChapterPage chapterPage = (ChapterPage) pageAdapter.getItem(newPosition);
                        final ChapterInfo chapterInfo = presenter.getChapterList().get(chapterPage.getChapterIndex());
                        presenter.setCurrentPage(chapterPage);
                        presenter.setCurrentChapter(chapterInfo);
                        readingRecorder.recordPage(chapterInfo, chapterPage);
                        // The status tip follows the preference copy kept in state.showStatusTip.
                        statusView.setVisibility(presenter.getState().showStatusTip ? View.VISIBLE : View.GONE);
                        // The status update and the mkz refresh of visible pages are posted to run
                        // after this callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusView.updateChapter(chapterInfo.getShowNumber(), chapterInfo.isSpecialChapter(),
                                        chapterPage.getTotalPageCount(), chapterPage.getPageIndex());
                                notifyPages("mkz");
                            }
                        });
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }
                // Item type 1 hides the status bar and the danmaku toggles with GONE; every other
                // type shows them.
                if(pageAdapter.getItemViewType(newPosition) ==1){
                    statusView.setVisibility(View.GONE);
                    portraitSettingView.getDanmuOpen().setVisibility(View.GONE);
                    landscapeSettingView.getDanmuOpen().setVisibility(View.GONE);
                }else{
                    statusView.setVisibility(View.VISIBLE);
                    portraitSettingView.getDanmuOpen().setVisibility(View.VISIBLE);
                    landscapeSettingView.getDanmuOpen().setVisibility(View.VISIBLE);
                }
                // A new position greater than the old one counts as scrolling down; an equal or
                // smaller one counts as up.
                if (newPosition > prePosition) {
                    //向下滚动
                    presenter.onScrollDown();
                } else {
                    presenter.onScrollUp();
                }
                if (newPosition != prePosition && pageAdapter != null) {
                    // Same 5-item prefetch rule as the reel list.
                    if (newPosition + 5 >= pageAdapter.getItemCount()) {
                        if (presenter.hasNextChapter()) {
                            if (!presenter.getState().nextLoading) {
                                presenter.loadNextChapter(true);
                            }
                        } else {
                            presenter.onReachLastChapter();
                        }
                    }
                    // Landing on position 0 loads the previous chapter only when the network is
                    // available at that moment; the check result is also stored in
                    // state.networkAvailable.
                    if (newPosition == 0) {
                        if (presenter.hasPreviousChapter()) {
                            if (NetworkUtils.isNetworkAvailable(ReadActivity.this)) {
                                presenter.getState().networkAvailable = true;
                            } else {
                                presenter.getState().networkAvailable = false;
                            }
                            if (!presenter.getState().previousLoading && presenter.getState().networkAvailable) {
                                presenter.loadPreviousChapter(true);
                            }
                        } else {
                            presenter.onReachFirstChapter();
                        }
                    }
                }
            }
        });

        // Any change of scroll state hides the menus.
        pageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                setMenuVisible(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Maps title bar button ids 1 to 8 to actions. Every action with a non-null name is also
     * logged as an analytics event with the comic's title, author and first tag.
     */
    private void initTitleMenu() {
        titleView.setClickListener(new ReadTitleView.MenuClickListener() {
            @Override
            public void onMenuClick(View view, int id) {
                HashMap<String, String> data = new HashMap<>();
                data.put("comicTitle", comicBean.getComicName());
                data.put("authorTitle", comicBean.getAuthorName());
                data.put("themeTitle", DataFormatUtils.firstTagName(comicBean.getLabel()));
                String name;
                switch (id) {
                    case 1:
                        onBackPressed();
                        name = null;
                        break;
                    case 2:
                        extraPresenter.toggleFavorite(false);
                        name = "readCollection";
                        break;
                    case 3:
                        openFeedback("");
                        name = "readFeedback";
                        break;
                    case 4: {
                        Intent intent = new Intent(ReadActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        name = "readHomeRecommend";
                        break;
                    }
                    case 5:
                        startActivity(StartCacheActivity.createIntentForComicId(ReadActivity.this,
                                comicBean.getComicId(), presenter.getState().autoBuy,false));
                        name = "readDownloadSelect";
                        break;
                    case 6:
                        shareComic();
                        name = "readShare";
                        break;
                    case 7:
                        startActivity(ComicDetailActivity.buildIntent(comicBean.getComicId()));
                        name = "readDetail";
                        break;
                    case 8:
                        setMenuVisible(false);
                        // The more-menu popup receives this title click listener and the current
                        // favorite status.
                        new ReadMoreMenuPopup(ReadActivity.this,
                                presenter.isPortrait(), comicBean, this, extraPresenter.getFavoriteState().status).show2();
                        name = null;
                        break;
                    default:
                        name = null;
                        break;
                }
                if (!TextUtils.isEmpty(name)) {
                    MobclickAgent.onEvent(ReadActivity.this, name, data);
                }
            }
        });
    }

    /**
     * Opens feedback with a JSON string of comic_id, chapter_id and page_num when the current
     * chapter, current page and chapter list are all known. Otherwise the map is empty and the
     * string is {}. The argument is passed through as the last parameter of
     * createIntentWithFeedback.
     */
    private void openFeedback(String pageindex) {
        Map<String, String> feedbackInfo = new HashMap();
        if (presenter.getCurrentChapter() != null
                && presenter.getCurrentPage() != null &&
                !ListUtils.isNullOrEmpty(presenter.getChapterList())) {
            String comic_id = comicBean.getComicId();
            String chapter_id = presenter.getCurrentChapter().getChapterId();
            int page_index = presenter.getCurrentPage().getPageIndex();

            feedbackInfo.put("comic_id", comic_id);
            feedbackInfo.put("chapter_id", chapter_id);
            feedbackInfo.put("page_num", String.valueOf(page_index));
        }

        JSONObject jsonObject=new JSONObject(feedbackInfo);
        String extraStr=jsonObject.toString();
        startActivity(FeedbackActivity.createIntentWithFeedback(this, "101",extraStr,pageindex));
    }

    /**
     * Reel mode aligns the item's top with the top of the list, while page mode just makes the
     * position current.
     */
    private void scrollToPage(int pos) {
        if (isReelMode()) {
            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        } else {
            getRecyclerView().scrollToPosition(pos);
        }
    }

    /**
     * One progress callback and one click listener serve the portrait setting view, the landscape
     * setting view and the bottom seek bar alike.
     */
    private void initSettingMenus() {
        ReadSettingView.ProgressCallback callback = new ReadSettingView.ProgressCallback() {
            @Override
            public void onProgressChanged2(int progress, int max) {
                int currentPageCount1 = presenter.getCurrentPage().getTotalPageCount();
                // Seek progress is mapped to a page number with integer division: progress 50 of
                // max 100 in a 24-page chapter shows page 12.
                int pageProgress = progress * currentPageCount1 / max;
                titleView.updateTitle(presenter.getCurrentChapter().getTitle(), pageProgress, currentPageCount1);

            }

            @Override
            public void onProgressStopped(int progress, int max) {
                ChapterPage currentPage = presenter.getCurrentPage();
                // Target adapter position = chosen page + list index of the current page - its
                // page index + 1. If the current page is page 3 at list index 10 and the progress
                // gives page 7, then 7 + 10 - 3 + 1 = 15, which is list index 14 plus the header
                // slot.
                int pageIndex = currentPage.getTotalPageCount() * progress / max;
                int first=getAdapter().getData2().indexOf(currentPage);
                scrollToPage(pageIndex + first - currentPage.getPageIndex() + 1);
            }
        };
        SettingClickListener clickListener = new SettingClickListener(this);
        portraitSettingView.setProgressCallback(callback);
        portraitSettingView.setClickListener(clickListener);
        bottomSeekBar.setProgressCallback(callback);
        bottomSeekBar.setClickListener(clickListener);
        landscapeSettingView.setProgressCallback(callback);
        landscapeSettingView.setClickListener(clickListener);
        // The setting view starts pushed 60 dp down. This animator and showSettingAnim are bound
        // to the setting view that is active when they are created, and this first run starts
        // before initAnimations attaches the listener.
        hideSettingAnim = ObjectAnimator.ofFloat(getActiveSettingView(), "translationY",
                0.0F, DeviceUtils.dp2px(this, 60.0F));
        hideSettingAnim.start();
    }

    private void applyBrightness(boolean isNightMode) {
        brightSettingView.setActivity(this);
    }

    private void shareComic() {
        setMenuVisible(false);
        String shareUrl;
        // The share link includes the chapter id only when a current chapter is known.
        if (presenter.getCurrentChapter() != null) {
            shareUrl = String.format("http://m.manga-reader.example/%s/%s.html", comicBean.getComicId(), presenter.getCurrentChapter().getChapterId());
        } else {
            shareUrl = String.format("http://m.manga-reader.example/%s/", comicBean.getComicId());
        }
        ShareHelper.shareWithUrl(this, comicBean, shareUrl);
    }

    /**
     * Portrait uses the full-width setting bar and landscape uses its own variant.
     */
    final ReadSettingView getActiveSettingView() {
        return presenter.isPortrait() ? portraitSettingView : landscapeSettingView;
    }

    /**
     * Directory panel: in portrait a 305 dp sheet at the bottom, in landscape a full-height panel
     * on the right that is 3/5 of the screen wide (1152 px on a 1920 px wide screen).
     */
    private void initDirectoryMenu() {
        if (presenter.isPortrait()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) directoryView.getLayoutParams();
            layoutParams.height = DeviceUtils.dp2px(this, 305.0F);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            directoryView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) directoryView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = presenter.getScreenWidth() * 3 / 5;
            layoutParams.gravity = Gravity.RIGHT;
            directoryView.setLayoutParams(layoutParams);
        }
        // Tapping the surrounding layout outside the panel hides it.
        findViewById(R.id.director_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.director_layout).setVisibility(View.GONE);
            }
        });
        // Setting a null listener still marks the panel clickable, so taps inside it are consumed
        // and never reach the surrounding layout that hides it.
        directoryView.setOnClickListener(null);
        directoryView.setGridClickListener(new ReadDirectoryView.ChapterClickListener() {
            @Override
            public void onChapterClick(int position, ChapterInfo chapter) {
                findViewById(R.id.director_layout).setVisibility(View.GONE);
                jumpToChapter(position);
            }
        });
        directoryView.setDirectorySortListener(new ReadDirectoryView.SortListener() {
            @Override
            public void onSortChanged(boolean desc) {
                HashMap<String, String> event = new HashMap<>();
                event.put("comicTitle", comicBean.getComicName());
                event.put("authorTitle", comicBean.getAuthorName());
                event.put("themeTitle", DataFormatUtils.firstTagName(comicBean.getLabel()));
                MobclickAgent.onEvent(ReadActivity.this, "readDirectorySort", event);
            }
        });

        // Both cache subscriptions keep the directory's downloaded marks up to date while reading.
        observeChapterCache();
        observeComicCache();
    }

    private void observeChapterCache() {

        // bindUntilEvent ends the subscription on destroy, and observeOn moves events to the main
        // thread before the directory is touched. Only events for this comic with status 50
        // re-mark downloaded chapters and refresh the directory; errors are ignored.
        CacheService.chapterCacheObservable()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChapterCacheInfo>() {
                    @Override
                    public void onNext(ChapterCacheInfo info) {
                        if (TextUtils.equals(comicBean.getComicId(), info.getComicId())) {
                            if (info.getStatus() == 50) {
                                DataFormatUtils.markDownloadedChaptersOf(presenter.getState().chapters, comicBean.getComicId());
                                directoryView.appendChapters(presenter.getState().chapters);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Any cache event for this comic re-marks downloaded chapters and refreshes the directory.
     */
    private void observeComicCache() {
        CacheDetailActivity.comicObservable().compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ComicCacheBean>() {
            @Override
            public void onNext(ComicCacheBean comicCacheBean) {
                if (TextUtils.equals(comicCacheBean.getComicId(), comicBean.getComicId())) {
                    DataFormatUtils.markDownloadedChaptersOf(presenter.getState().chapters, comicBean.getComicId());
                    directoryView.appendChapters(presenter.getState().chapters);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Shows the directory over the reader, passing the current page's chapter id as the selected
     * chapter, so a current page is required.
     */
    final void showDirectory() {
        setMenuVisible(false);
        findViewById(R.id.director_layout).setVisibility(View.VISIBLE);

        final ChapterPage currentPage = presenter.getCurrentPage();

        directoryView.setChapters(presenter.getChapterList(),
                presenter.getChapterList().get(currentPage.getChapterIndex()).getChapterId(),
                comicBean.isFinish());
    }

    /**
     * The brightness panel spans the full width in portrait and is 340 dp wide in landscape. As
     * with the directory, the null listener makes it swallow its own taps, while the outer layout
     * hides it.
     */
    private void initBrightMenu() {
        if (presenter.isPortrait()) {
            ViewGroup.LayoutParams layoutParams = brightSettingView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            brightSettingView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = brightSettingView.getLayoutParams();
            layoutParams.width = DeviceUtils.dp2px(this, 340.0F);
            brightSettingView.setLayoutParams(layoutParams);
        }
        brightSettingView.setOnClickListener(null);
        findViewById(R.id.bright_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.bright_setting_layout).setVisibility(View.GONE);
            }
        });
        brightSettingView.setActivity(this);
    }

    /**
     * After a restore, the guide for the current mode is shown. On a fresh start, setupAdapters
     * shows it only the first time ever, guarded by ReadPreferences.isGuideShown.
     */
    private void initGuideViews(Bundle savedInstanceState) {
        guideReel = findViewById(R.id.guide_vertical_reel);
        guidePage = findViewById(R.id.guide_vertical_page);
        guideHorizontal = findViewById(R.id.guide_horizontal);
        guideReel.setOnClickListener(this);
        guidePage.setOnClickListener(this);
        guideHorizontal.setOnClickListener(this);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_READ_DATA)) {
            updateGuideVisibility();
        }
    }

    /**
     * Exactly one guide is visible. In portrait it is the reel or page guide depending on the read
     * mode; in landscape it is the horizontal guide whatever the mode.
     */
    private void updateGuideVisibility() {
        if (presenter.isPortrait()) {
            if (presenter.isVerticalReel()) {
                guideHorizontal.setVisibility(View.GONE);
                guideReel.setVisibility(View.VISIBLE);
                guidePage.setVisibility(View.GONE);
            } else {
                guideHorizontal.setVisibility(View.GONE);
                guideReel.setVisibility(View.GONE);
                guidePage.setVisibility(View.VISIBLE);
            }
        } else {
            guideHorizontal.setVisibility(View.VISIBLE);
            guideReel.setVisibility(View.GONE);
            guidePage.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps to a chapter by index. A chapter already loaded is scrolled to. The chapter just after
     * or just before the loaded range is appended or prepended through the presenter, and any
     * other chapter is loaded by itself. The adapter's page list must not be empty.
     */
    final void jumpToChapter(final int position) {
        final ChapterInfo chapterInfo = presenter.getChapterList().get(position);
        // The chapter range in the adapter comes from its first and last pages.
        int firstIndex = getAdapter().getData2().get(0).getChapterIndex();
        final int lastIndex = getAdapter().getData2().get(getAdapter().getData2().size() - 1).getChapterIndex();
        if (position >= firstIndex && position <= lastIndex) {
            // Adapter position of the chapter's first page: 1 for the header slot plus the page
            // counts of the loaded chapters before it. With loaded chapters 4 to 6 of 20 and 18
            // pages, chapter 6 is at 1 + 20 + 18 = 39.
            int pageIndex = 1;
            for (int i = firstIndex; i < position; i++) {
                pageIndex += presenter.getChapterList().get(i).getPageSize();
            }
            scrollToPage(pageIndex);
            getActiveSettingView().setProgressRange(1, chapterInfo.getPageSize());
            bottomSeekBar.setProgressAndMax(1, chapterInfo.getPageSize());
            titleView.updateTitle(chapterInfo.getTitle(), 1, chapterInfo.getPageSize());
        } else if (position == lastIndex + 1) {
            if (presenter.hasNextChapter()) {
                presenter.loadNextChapter(false);
            }
        } else if (position == firstIndex - 1) {
            if (presenter.hasPreviousChapter()) {
                presenter.loadPreviousChapter(false);
            }
        } else {
            // A chapter far from the loaded range is loaded by itself through the presenter.
            presenter.loadChapter(position);
        }
    }

    /**
     * Each mode gets its own footer view, because a view can be attached to only one parent. Both
     * footers show the comic data and recommendations, and their back buttons leave through
     * onBackPressed.
     */
    private void initFooters() {
        reelFooter = new ReadFooterView(this);
        reelFooter.setReadModeReel(true);
        reelFooter.setComicData(comicBean, getSupportFragmentManager());
        reelFooter.setRecommendList(presenter.getRecommendList());
        reelFooter.findViewById(R.id.footer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pageFooter = new ReadFooterView(this);
        pageFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageFooter.setReadModeReel(false);
        pageFooter.setComicData(comicBean, getSupportFragmentManager());
        pageFooter.setRecommendList(presenter.getRecommendList());
        // The page-mode footer fills a page and is told which recycler hosts it.
        pageFooter.setParentRecyclerView(pageRecycler);
        pageFooter.findViewById(R.id.footer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Single taps pass raw screen coordinates to presenter.onTap, which decides what the tap does.
     * Scaling or scrolling hides the menus, and double taps are left unhandled.
     */
    private void initGestureListeners() {
        reelRecycler.setOnGestureListener(new ScaleRecyclerView.OnGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                setMenuVisible(false);
                return true;
            }

            @Override
            public boolean onSingleTap(MotionEvent motionEvent) {
                final float fx = motionEvent.getRawX();
                final float fy = motionEvent.getRawY();
                presenter.onTap(fx, fy);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent) {
                setMenuVisible(false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }
        });

        pageRecycler.setOnGestureListener(new PageRecyclerView.OnGestureListener() {
            @Override
            public boolean onSingleTap(MotionEvent motionEvent) {
                final float fx = motionEvent.getRawX();
                final float fy = motionEvent.getRawY();
                presenter.onTap(fx, fy);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent) {
                setMenuVisible(false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Menu animations. The flags set in their listeners let setMenuVisible skip starting an
     * animation that is already running.
     */
    private void initAnimations() {
        topSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.mkz_menu_top_slide_out);
        topSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set while the title slides out; the title is hidden only when the animation
                // ends.
                topMenuAnimatingOut = true;
                titleView.hideListButton();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topMenuAnimatingOut = false;
                titleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        topSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.mkz_menu_top_slide_in);
        topSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topMenuAnimating = true;

                // The title text is refreshed and the bar made visible as the slide-in starts.
                // Without a current chapter and page the bar stays GONE.
                if (presenter.getCurrentChapter() != null
                        && presenter.getCurrentPage() != null) {
                    titleView.updateTitle(presenter.getCurrentChapter().getTitle(),
                            presenter.getCurrentPage().getPageIndex(),
                            presenter.getCurrentPage().getTotalPageCount());
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topMenuAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Slides the active setting view up from 60 dp below into place over 300 ms.
        showSettingAnim = ObjectAnimator.ofFloat(getActiveSettingView(),
                "translationY", DeviceUtils.dp2px(this, 60.0F), 0.0F);
        showSettingAnim.setDuration(300);
        showSettingAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (presenter.getCurrentPage() != null) {
                    getActiveSettingView().setProgressRange(presenter.getCurrentPage().getPageIndex(),
                            presenter.getCurrentPage().getTotalPageCount());
                    bottomSeekBar.setProgressAndMax(presenter.getCurrentPage().getPageIndex(),
                            presenter.getCurrentPage().getTotalPageCount());
                    // bottomMenuAnimatingIn means the setting bar has been shown, and it stays
                    // true until hideSettingAnim ends. It is set only when a current page exists.
                    bottomMenuAnimatingIn = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        hideSettingAnim.setDuration(300);
        hideSettingAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A GONE setting view is made VISIBLE again when the hide animation ends, still
                // shifted 60 dp down.
                if (getActiveSettingView().getVisibility() == View.GONE) {
                    getActiveSettingView().setVisibility(View.VISIBLE);
                }
                bottomMenuAnimatingIn = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Slide-in and slide-out for the bottom seek bar: it becomes visible when the slide-in
        // starts and GONE when the slide-out ends.
        bottomSlideInAnim = AnimationUtils.loadAnimation(this, R.anim.mkz_menu_bottom_slide_in);
        bottomSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bottomSlideOutAnim = AnimationUtils.loadAnimation(this, R.anim.mkz_menu_bottom_slide_out);
        bottomSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomMenuAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomSeekBar.setVisibility(View.GONE);
                bottomMenuAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Flags used by setMenuVisible. bottomMenuAnimating is set during the seek bar slide-out,
     * bottomMenuAnimatingIn while the setting bar is shown, topMenuAnimating during the title
     * slide-in and topMenuAnimatingOut during its slide-out.
     */
    private boolean bottomMenuAnimating;
    private boolean bottomMenuAnimatingIn;
    private boolean topMenuAnimating;
    private boolean topMenuAnimatingOut;
    /**
     * Pages and position captured by changeOrientation and written to the bundle by
     * onSaveInstanceState.
     */
    private int savedPosition;
    private List<ChapterPage> savedPages;
    private ReelPageAdapter reelAdapter;
    private DanmakuPageAdapter pageAdapter;
    private ReadRecorder readingRecorder;
    /**
     * Set 500 ms after the first setupAdapters; later adapter setups then skip the delayed
     * refresh.
     */
    private boolean firstLoadDone = false;

    private String chapterId;

    private ScaleRecyclerView reelRecycler;
    private PageRecyclerView pageRecycler;
    private View reelHeader;
    private ReadFooterView reelFooter;
    private View pageHeader;
    private ReadFooterView pageFooter;
    private Animation topSlideOutAnim;
    private Animation bottomSlideOutAnim;

    /**
     * Reading settings popup, created by SettingClickListener and dismissed there before an
     * orientation switch.
     */
    ReadSettingPopup settingPopup;

    private long startTime;


    /**
     * Refreshes the fund info when the gold balance differs from the presenter's initial value,
     * skipping the check when that value is -1000. It then reports the reading interval from
     * startTime to now, flushes the page recorder and sends mkz_pause to the visible pages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (presenter.getState() != null) {
            if (presenter.getInitialGold() != -1000L && presenter.getInitialGold() != UserAccountManager.getInstance().getFundInfo().getGold()) {
                UserAccountManager.getInstance().refreshFundInfo(this);
            }
        }
        long endTime = System.currentTimeMillis()/1000L;
        MmtjData mmtjData = MmtjData.build()
                .setUid(UserAccountManager.getInstance().getUid())
                .setCid(comicBean.getComicId())
                .setCCid(chapterId)
                .setBeginTime(startTime)
                .setEndTime(endTime);
        readingRecorder.flush();
        MmtjManager.getInstance().submitUserTask(mmtjData);
        notifyPages("mkz_pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visible pages get the mkz_resume payload.
        notifyPages("mkz_resume");
    }

    /**
     * Last value requested through setMenuVisible, kept even when that call returned early.
     */
    private boolean menuVisible;

    /**
     * Returns the last read chapter and, if the presenter marked the chapters as changed, the
     * whole chapter list. RESULT_OK is set only when at least one of these was added, so the
     * auto-buy extra reaches the caller only together with them.
     */
    @Override
    public void onBackPressed() {
        boolean changed = false;
        Intent intent = new Intent();
        if (presenter.getCurrentChapter() != null) {
            intent.putExtra(EXTRA_LAST_READ_CHAPTER, presenter.getCurrentChapter());
            changed = true;
        }
        if (presenter.getState().chaptersChanged) {
            intent.putExtra(EXTRA_CHAPTER_CHANGE_STATUS, (Serializable) presenter.getChapterList());
            changed = true;
        }
        intent.putExtra(EXTRA_AUTO_BUY, presenter.isAutoBuy());
        if (changed) {
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Saves the read history with the current chapter, its page id and the show number of the last
     * chapter in the list, but only when all of them are known.
     */
    @Override
    protected void onStop() {
        super.onStop();
        String currentLastChapter = null;
        if (presenter.getChapterList() != null) {
            currentLastChapter = presenter.getChapterList().get(presenter.getChapterList().size() - 1).getShowNumber();
        }

        if (presenter.getCurrentChapter() != null
                && presenter.getCurrentPage() != null &&
                !ListUtils.isNullOrEmpty(presenter.getChapterList())) {
            ReadPreferences.saveReadHistory(this, comicBean,
                    presenter.getCurrentChapter(),
                    presenter.getCurrentPage().getPageId(),
                    currentLastChapter,
                    TimeUtils.now());
        }
    }

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by isViewDestroyed on API levels below 17.
        destroyed = true;
        if (statusView != null) {
            statusView.release();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (brightSettingView != null) {
            brightSettingView.saveBrightness();
        }
        if (presenter != null && presenter.getState() != null) {
            // The orientation is saved even when no reading position is known.
            ReadPreferences.setOrientation(this, presenter.getState().orientation);
            if (presenter.getCurrentChapter() != null
                    && presenter.getCurrentPage() != null &&
                    !ListUtils.isNullOrEmpty(presenter.getChapterList())) {
                // The history and continue-reading lists are told to refresh, and the read record
                // is written to ComicCacheStore on the io scheduler; its result and any error are
                // ignored.
                final String lastChapterTitle = presenter.getChapterList().get(presenter.getChapterList().size() - 1).getShowNumber();
                HistoryListFragment.notifyLoginChanged();
                RecommendTabFragment.refreshContinueRead();
                Observable.fromCallable(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        ComicCacheStore.updateReadRecord(comicBean, presenter.getCurrentChapter(),
                                lastChapterTitle, TimeUtils.now());
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
            }
            // A change to the chapter list is recorded as chapters bought for this comic.
            if (presenter.getState().chaptersChanged) {
                ReadPreferences.setChapterBought(this, comicBean.getComicId(), true);
            }
        }
    }

    @Override
    public void updateFavoriteState(int state) {
        // Status 1 hides the collect button; any other status shows it.
        if (state == 1) {
            titleView.hideCollectButton(true);
        } else {
            titleView.hideCollectButton(false);
        }
    }

    @Override
    public <T> Observable.Transformer<T, T> getLoadTransformer() {
        // Presenter streams are bound to this activity's lifecycle and end with it.
        return bindToLifecycle();
    }

    public void refreshPageItem(final int pageIndex) {
        LinearLayoutManager manager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        final int last = manager.findLastVisibleItemPosition();
        // Only visible items are updated, using the mkz payload.
        if (pageIndex < manager.findFirstVisibleItemPosition() || pageIndex > last) {
            return;
        }
        getAdapter().notifyItemChanged(pageIndex,"mkz");
    }

    /**
     * Refreshes visible items with the tag as payload for the adapters to act on. Every tag covers
     * the range from the first to the last visible item (first 3 and last 5 give 3 items from
     * position 3), except send_damaku tags, which go only to state.currentPosition.
     */
    @Override
    public void notifyPages(String tag) {
        LogUtils.debug("notifyTag=" + tag);
        if (getAdapter() != null) {
            LinearLayoutManager manager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            final int last = manager.findLastVisibleItemPosition();
            final int first = manager.findFirstVisibleItemPosition();
            if (tag == null) {
                getAdapter().notifyItemRangeChanged(first, last - first + 1, tag);
            } else if (tag.contains("send_damaku")) {
                getAdapter().notifyItemRangeChanged(presenter.getState().currentPosition, 1, tag);
            } else if (tag.contains("mkz_first") || tag.contains("mkz_last")) {
                getAdapter().notifyItemRangeChanged(first, last - first + 1, tag);
            } else {
                getAdapter().notifyItemRangeChanged(first, last - first + 1, tag);
            }

        }
    }

    @Override
    public void goLogin() {
        // Login for the favorite button; result code 32 then toggles the favorite in
        // onActivityResult.
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_FAVORITE);
    }

    @Override
    public Dialog showProgressDialog(String message) {
        return DialogToastUtils.showLoadingDialog(this, message, false, null);
    }

    @Override
    public void dismissProgressDialog(Dialog dialog) {
        DialogToastUtils.dismissDialog(dialog);
    }

    @Override
    public void refreshPages() {
        if (getAdapter() != null) {
            getAdapter().refresh();
        }
    }

    @Override
    public void updateRecommendList() {
        reelFooter.setRecommendList(presenter.getRecommendList());
        pageFooter.setRecommendList(presenter.getRecommendList());
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public boolean isViewDestroyed() {
        // isDestroyed exists from API 17; on older levels the class's own destroyed flag is
        // combined with isFinishing.
        return Build.VERSION.SDK_INT >= 17 ? isDestroyed() : isFinishing() && destroyed;
    }

    @Override
    public void setErrorCode(int code) {
        // Code 1 shows the content, 0 the loading view and 3 the error view; any other code
        // changes nothing.
        if (code == 1) {
            contentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else if (code == 0) {
            contentView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (code == 3) {
            contentView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEndTip() {
        // RecyclerView rejects adapter changes during a layout pass, so these header and footer
        // updates are dropped while a layout is being computed, as well as before an adapter
        // exists.
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().showFooter();
    }

    @Override
    public void showTopError() {
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().setHeaderError(true);
    }

    @Override
    public void hideTopError() {
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().setHeaderError(false);
    }

    @Override
    public void showDownloadTip() {
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().showHeader();
    }


    @Override
    public void showBottomError() {
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().setFooterError(true);
    }

    @Override
    public void hideBottomError() {
        if (getAdapter() == null || getRecyclerView().isComputingLayout()) {
            return;
        }
        getAdapter().setFooterError(false);
    }

    /**
     * 设置适配器并滚动到指定位置。
     */
    private void setupAdapters(List<ChapterPage> pages, int loadPosition) {
        // Builds a new adapter for the active mode and replaces the old one. On the first run
        // ever, the guide for this mode is shown and marked as shown.
        if (!ReadPreferences.isGuideShown(this)) {
            updateGuideVisibility();
            ReadPreferences.markGuideShown(this);
        }
        // The barrage preference is read once per setup and handed to the adapter.
        final boolean barrageEnabled = ReadPreferences.isBarrageEnabled(this);

        // Reel mode gets a ReelPageAdapter and paged mode a DanmakuPageAdapter. Both receive the
        // screen size, the auto-buy flag, the comic id and the barrage flag.
        if (isReelMode()) {
            reelAdapter = new ReelPageAdapter(this, pages,
                    presenter.getScreenWidth(), presenter.getScreenHeight(),
                    presenter.getState().autoBuy, comicBean.getComicId(),
                    barrageEnabled);
            // A login prompt from a page keeps the tapped ChapterPage in pendingLoginPage, so the
            // show-page result can reload its chapter.
            reelAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof ChapterPage) {
                        pendingLoginPage = (ChapterPage) v.getTag();
                    }
                    startActivityForResult(new Intent(ReadActivity.this, LoginActivity.class), REQUEST_CODE_SHOW_PAGE);
                }
            });
            reelAdapter.setActionListener(pageActionListener);
            // Both modes reuse the header and footer views built in initViews and initFooters.
            reelAdapter.setHeaderAndFooter(reelHeader, reelFooter);
            reelRecycler.setAdapter(reelAdapter);
            // loadPosition is an adapter position, so 1 is the first page after the header slot.
            reelRecycler.scrollToPosition(loadPosition);
        } else {
            pageAdapter = new DanmakuPageAdapter(this, pages,
                    presenter.getScreenWidth(), presenter.getScreenHeight(),
                    presenter.getState().autoBuy, comicBean.getComicId(),
                    barrageEnabled);
            pageAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof ChapterPage) {
                        pendingLoginPage = (ChapterPage) v.getTag();
                    }
                    startActivityForResult(new Intent(ReadActivity.this, LoginActivity.class), REQUEST_CODE_SHOW_PAGE);
                }
            });
            pageAdapter.setActionListener(pageActionListener);
            pageAdapter.setHeaderAndFooter(pageHeader, pageFooter);
            pageRecycler.setAdapter(pageAdapter);
            pageRecycler.scrollToPosition(loadPosition);
        }
        // On the first setup only, visible pages get an mkz refresh 500 ms later.
        if (!firstLoadDone) {
            getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstLoadDone = true;
                    notifyPages("mkz");
                }
            }, 500);
        }
    }


    /**
     * Danmaku input popup, created on first use and reused afterwards.
     */
    private com.opendanmaku.c_2 danmakuPopup;

    /**
     * Sends logged-out users to login instead. Otherwise the popup is configured and shown at the
     * bottom of the content, and each call looks up the field and button again and attaches its
     * listeners.
     */
    final void showDanmakuInput() {
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (danmakuPopup == null) {
            danmakuPopup = new com.opendanmaku.c_2(this, R.layout.edit_data);
            danmakuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            danmakuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            danmakuPopup.a(false);
        }

        danmakuPopup.setFocusable(true);
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        //调用该函数后，若软键盘未显示，则显示；若已显示，则隐藏
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        final Button sendButton = (Button) danmakuPopup.getContentView().findViewById(R.id.btn_send);
        danmakuEdit = (EditText) danmakuPopup.getContentView().findViewById(R.id.edt_content);
        // Danmaku text is limited to 30 characters.
        danmakuEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        danmakuEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        danmakuEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        danmakuEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the field holds text.
                if (TextUtils.isEmpty(danmakuEdit.getText())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        danmakuEdit.setSingleLine(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored. The field is cleared before sending, and with
                // no network (type 0) a failure toast is shown instead. In both cases barrage
                // display is turned on and the popup closes.
                if (!TextUtils.isEmpty(danmakuEdit.getText().toString().trim())) {
                    String content = danmakuEdit.getText().toString().trim();
                    danmakuEdit.setText("");
                    if (networkType != 0) {
                        sendDanmaku(content);
                    } else {
                        Toast.makeText(getViewContext(),
                                "发送失败！", Toast.LENGTH_SHORT).show();
                    }
                    getActiveSettingView().turnOnBarrage();
                    danmakuPopup.dismiss();
                }
            }
        });
        danmakuPopup.a("");
        danmakuPopup.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the comment for the current page. The item at the current position gets a send_damaku
     * payload carrying the text. The text then goes to danmakuPresenter.sendTalk with the uid,
     * sign, comic, chapter and page ids and two random values from 0 to 99.
     */
    private void sendDanmaku(String content) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        SpannableString spannableString = new SpannableString(content);
        BadgeSpan badgeSpan = new BadgeSpan(Color.parseColor("#FFBF4B"), Color.parseColor("#FFFFFF"));
        spannableString.setSpan(badgeSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notifyPages("send_damaku|" + content);
        LogUtils.debug("chapterId = " + presenter.getCurrentPage().getChapterId());
        Random random = new Random();
        danmakuPresenter.sendTalk(this, accountManager.getUid(),
                accountManager.getSign(), comicBean.getComicId(),
                presenter.getCurrentPage().getChapterId(),
                presenter.getCurrentPage().getPageId(),
                content, random.nextInt(100), random.nextInt(100)
        );
    }


    /**
     * 分页设置并准备适配器
     *
     * @param pageList
     * @param loadPosition
     */
    @Override
    public void setPageList(List<ChapterPage> pageList, int loadPosition) {
        setupAdapters(pageList, loadPosition);
    }

    @Override
    public void addPages(final int pageIndex, List<ChapterPage> pages) {
        // Replaces pages from pageIndex onward with the new list, then scrolls to that page 500 ms
        // later; the +1 skips the header slot.
        getAdapter().replacePages(pageIndex, pages, presenter.getInitialGold());
        getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().scrollToPosition(pageIndex + 1);
            }
        }, 500);
    }

    /**
     * Adapter of the active mode, null until setupAdapters has run for that mode.
     */
    final ReadPageAdapter getAdapter() {
        return isReelMode() ? reelAdapter : pageAdapter;
    }

    private RecyclerView getRecyclerView() {
        return isReelMode() ? reelRecycler : pageRecycler;
    }

    /**
     * Adds a loaded chapter below (down) or above the current pages. An edge entry that already
     * carries this chapter's index is removed first, so the chapter's pages take its place. A
     * veryFirst load only positions the list. Other loads also move to page 1 of the new chapter
     * and update the title, status, presenter and both progress bars. The given list must not be
     * empty.
     */
    @Override
    public void setChapterPages(final List<ChapterPage> chapterPageList, boolean down, boolean veryFirst) {
        ReadPageAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int chapterIndex = chapterPageList.get(0).getChapterIndex();
        if (down) {
            List<ChapterPage> pages = adapter.getData2();
            if (!ListUtils.isNullOrEmpty(pages) &&
                    pages.get(pages.size() - 1).getChapterIndex() == chapterIndex) {
                adapter.removePage(pages.size() - 1);
            }
        } else {
            List<ChapterPage> pages = adapter.getData2();
            if (!ListUtils.isNullOrEmpty(pages) &&
                    pages.get(0).getChapterIndex() == chapterIndex) {
                adapter.removePage(0);
            }
        }
        if (getAdapter() == null) {
            return;
        }
        if (down) {
            if (veryFirst) {
                getAdapter().addData(chapterPageList, true);
                if (!isReelMode()) {
                    scrollToPage(getAdapter().getData2().indexOf(presenter.getCurrentPage()) + 1);
                }
            } else {
                getAdapter().addData(chapterPageList, true);
                // Position of the first new page: old size + 1 for the header slot. With 30 pages
                // and 20 added the size is 50, so the scroll target is 31, which is list index 30.
                final int oldSize = getAdapter().getData2().size() - chapterPageList.size();
                scrollToPage(getAdapter().getData2().size() - chapterPageList.size() + 1);
                final ChapterPage chapterPage = getAdapter().getData2().get(oldSize);
                final ChapterInfo chapterInfo = presenter.getChapterList().get(chapterPage.getChapterIndex());
                titleView.updateTitle(chapterInfo.getTitle(), 1, chapterPage.getTotalPageCount());
                statusView.updateChapter(chapterInfo.getShowNumber(), chapterInfo.isSpecialChapter(),
                        chapterPage.getTotalPageCount(), 1);
                presenter.setCurrentPage(chapterPage);
                presenter.setCurrentChapter(chapterInfo);
                getActiveSettingView().setProgressRange(1, chapterPage.getTotalPageCount());
                bottomSeekBar.setProgressAndMax(1, chapterPage.getTotalPageCount());
            }
        } else {
            getAdapter().addData(chapterPageList, false);
            if (veryFirst) {
                // Adapter position chapterPageList.size() is list index size - 1, the last
                // prepended page; 10 prepended pages put it at position 10. Reel mode places that
                // item's top half a screen above the top of the list.
                if (isReelMode()) {
                    ((LinearLayoutManager) reelRecycler.getLayoutManager())
                            .scrollToPositionWithOffset(chapterPageList.size(), -presenter.getScreenHeight() / 2);
                } else {
                    scrollToPage(chapterPageList.size());
                }
            } else {
                // Other loads above jump to page 1 of the prepended chapter, at adapter position
                // 1.
                scrollToPage(1);
                final ChapterPage chapterPage = getAdapter().getData2().get(0);
                final ChapterInfo chapterInfo = presenter.getChapterList().get(chapterPage.getChapterIndex());
                titleView.updateTitle(chapterInfo.getTitle(), 1, chapterPage.getTotalPageCount());
                presenter.setCurrentChapter(chapterInfo);
                presenter.setCurrentPage(chapterPage);
                statusView.updateChapter(chapterInfo.getShowNumber(), chapterInfo.isSpecialChapter(),
                        chapterPage.getTotalPageCount(), 1);
                getActiveSettingView().setProgressRange(1, chapterPage.getTotalPageCount());
                bottomSeekBar.setProgressAndMax(1, chapterPage.getTotalPageCount());
            }
        }
    }


    /**
     * Shows or hides the title bar and setting bar. A visible seek bar always slides out first
     * unless it is already doing so. Showing is skipped while the title slides in, and hiding is
     * skipped while it slides out, so repeated taps do not restart the animations.
     */
    @Override
    public void setMenuVisible(boolean show) {
        if (getAdapter() == null) {
            return;
        }
        menuVisible = show;
        if (!bottomMenuAnimating) {
            if (bottomSeekBar.getVisibility() == View.VISIBLE) {
                bottomSeekBar.clearAnimation();
                bottomSeekBar.startAnimation(bottomSlideOutAnim);
            }
        }
        if (show) {
            if (topMenuAnimating) {
                return;
            }
            if (titleView.getVisibility() == View.GONE) {
                titleView.clearAnimation();
                titleView.startAnimation(topSlideInAnim);
            }
            // The setting bar is shown only if it is not already up.
            if (!bottomMenuAnimatingIn) {
                showSettingAnim.start();
            }
            if (bottomSeekBar.getVisibility() == View.VISIBLE) {
                bottomSeekBar.clearAnimation();
                bottomSeekBar.startAnimation(bottomSlideOutAnim);
            }
        } else {
            if (topMenuAnimatingOut) {
                return;
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.clearAnimation();
                titleView.startAnimation(topSlideOutAnim);
            }
            // The setting bar is hidden only if it was shown.
            if (bottomMenuAnimatingIn) {
                hideSettingAnim.start();
            }

        }
    }

    @Override
    public boolean isMenuVisible() {
        return menuVisible;
    }

    @Override
    public void scrollByDistance(int distance) {
        getRecyclerView().smoothScrollBy(0, distance);
    }

    @Override
    public void scrollToNextPage() {
        LinearLayoutManager manager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        final int last = manager.findLastVisibleItemPosition();
        final int first = manager.findFirstVisibleItemPosition();
        // The next adapter position is snapped to the top at once if it is already on screen, and
        // smooth-scrolled to otherwise. A current page at 8 with 7 to 9 visible snaps to 9.
        int position = getCurrentPagePosition() + 1;
        if (position > first && position <= last) {
            manager.scrollToPositionWithOffset(position, 0);
        } else {
            // Negative targets are skipped.
            if (position >= 0) {
                getRecyclerView().smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void scrollToPreviousPage() {
        // With no current page in the list, getCurrentPagePosition is 0, so the target is -1 and
        // is skipped.
        int position = getCurrentPagePosition() - 1;
        if (position >= 0) {
            getRecyclerView().smoothScrollToPosition(position);
        }
    }

    /**
     * Switches the visible recycler for a read mode change, updates the guide and rebuilds the
     * adapter at loadPosition.
     */
    @Override
    public void updatePages(boolean isReelMode, List<ChapterPage> pageList, int loadPosition) {
        if (isReelMode) {
            pageRecycler.setVisibility(View.GONE);
            reelRecycler.setVisibility(View.VISIBLE);
        } else {
            pageRecycler.setVisibility(View.VISIBLE);
            reelRecycler.setVisibility(View.GONE);
        }
        updateGuideVisibility();
        setupAdapters(pageList, loadPosition);
    }


    /**
     * Requests the new orientation and marks the pages and position for saving. The activity
     * recreated for the orientation change then reopens with them through the restore branch of
     * onCreate.
     */
    @Override
    public void changeOrientation(int orientation, List<ChapterPage> pageList, int loadPosition) {
        orientationChanged = true;
        setRequestedOrientation(orientation);
        needSaveState = true;
        savedPages = pageList;
        savedPosition = loadPosition;
    }

    private boolean needSaveState;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State, position, pages and favorite state are written once per changeOrientation call.
        // The flag is cleared so that later saves store none of them.
        if (needSaveState) {
            needSaveState = false;
            outState.putSerializable(KEY_READ_DATA, presenter.getState());
            outState.putInt(KEY_READ_POSITION, savedPosition);
            outState.putSerializable(KEY_READ_PAGE_DATA, (Serializable) savedPages);
            outState.putSerializable(KEY_OTHER_DATA, extraPresenter.getFavoriteState());
        }
    }

    /**
     * Landscape always reads as a reel, while portrait follows the presenter's vertical-reel
     * setting. getAdapter and getRecyclerView both choose by this.
     */
    final boolean isReelMode() {
        return presenter.isPortrait() ? presenter.isVerticalReel() : true;
    }

    @Override
    public void showToast(String text) {
        DialogToastUtils.showToast(this, text, false);
    }

    @Override
    public void showConfirmDialog(String message, DialogInterface.OnClickListener okListener) {
        DialogToastUtils.showDefaultDialog(this, "", message, okListener, null);
    }

    @Override
    public String getResString(@StringRes int strResId) {
        return getString(strResId);
    }

    @Override
    public BaseRxActivity getActivity() {
        return this;
    }

    /**
     * A tapped guide hides itself, a tap on the error view reloads the data, and other views do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.guide_vertical_reel
                && v.getId() != R.id.guide_horizontal
                && v.getId() != R.id.guide_vertical_page) {
            if (v.getId() == R.id.error) {
                presenter.loadData();
            }
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps networkType current from connectivity broadcasts, and a non-zero type also clears the
     * adapter's load failures. The initial value is read directly so it is set before the first
     * broadcast arrives.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = NetworkUtils.getNetworkType(context);
                networkType = type;
                if (type != 0 && getAdapter() != null) {
                    getAdapter().clearLoadFailures();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkType = NetworkUtils.getNetworkType(this);
    }

    /**
     * Draws text on a rounded, colored badge. The reserved width is text + 60 px, while the badge
     * is text + 40 px wide with the text starting 20 px in, which leaves 20 px after the badge.
     * Text 100 px wide reserves 160 px and draws a 140 px badge.
     */
    public class BadgeSpan extends ReplacementSpan {
        private int backgroundColor;
        private int textColor;

        public BadgeSpan(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            float width = paint.measureText(text, start, end);
            return 40 + (int) width + 20;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The shared paint's color is saved and restored, so text after the span keeps its
            // color.
            int color = paint.getColor();
            paint.setColor(backgroundColor);
            int textWidth = (int) paint.measureText(text, start, end);
            canvas.drawRoundRect(new RectF(x, top + 1, textWidth + 40 + x, bottom - 1), 15, 15, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x + 20, y, paint);
            paint.setColor(color);
        }
    }

    /**
     * 清晰度变更接口回调
     */
    @Override
    public void onQualityChanged() {
        // The state's first and last chapter indexes are both set to the chapter of the item at
        // the current position. Then the quality label and value are updated and the change is
        // logged.
        if (isReelMode()) {
            ChapterPage chapterPage = (ChapterPage) reelAdapter.getItem(presenter.getState().currentPosition);
            presenter.getState().firstChapterIndex = chapterPage.getChapterIndex();
            presenter.getState().lastChapterIndex = chapterPage.getChapterIndex();
        } else {
            ChapterPage chapterPage = (ChapterPage) pageAdapter.getItem(presenter.getState().currentPosition);
            presenter.getState().firstChapterIndex = chapterPage.getChapterIndex();
            presenter.getState().lastChapterIndex = chapterPage.getChapterIndex();
        }

        String quality = ReadPreferences.getReadQuality(this).getValue();
        getActiveSettingView().setQualityText(ReadPreferences.getReadQuality(this).getLabel());
        presenter.setQuality(quality);
        HashMap<String, String> event = new HashMap<>();
        event.put("comicTitle", comicBean.getComicName());
        event.put("authorTitle", comicBean.getAuthorName());
        event.put("themeTitle", DataFormatUtils.firstTagName(comicBean.getLabel()));
        event.put("quality", quality);
        MobclickAgent.onEvent(getViewContext(), "readQualityAffirm", event);
    }


}
