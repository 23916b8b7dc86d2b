/*
 * Runs a comic reader screen. It gets the chapter list, and sometimes the read-ticket list, from
 * the repository, opens one chapter, hands its pages to the view, and then grows the loaded range
 * forward and backward as the reader reaches either end. All shared progress lives in the
 * ReadState object: the chapter list, the firstChapterIndex/lastChapterIndex window, the
 * nextLoading/previousLoading guards, the per-chapter page URL map, and the orientation and reel
 * flags. Every chapter open goes through openChapter, which chooses a placeholder page, an
 * automatic purchase, or loadChapterPages followed by showChapterPages. setDanmakuPresenter must
 * be called before any chapter loads, and loadData starts the flow. Touch, scroll and purchase
 * entry points then act on the same state.
 */
package com.solmetec.mkz.business.read;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.CreatedResult;
import com.solmetec.mkz.bean.TextHolder;
import com.solmetec.mkz.bean.task.ReadTicket;
import com.solmetec.mkz.bean.task.ReadTicketListResult;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.main.bookshelf.BuyComicFragment;
import com.solmetec.mkz.business.read.danmaku.DanmakuContract;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.utils.DataFormatUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds no page data of its own. Everything a later call needs is read from or written to the
 * shared ReadState, so another component holding the same state sees each change at once.
 */
public class ReaderPresenterImpl implements ReadContract.Presenter {
    private ReadContract.ReaderDialogView view;                    //视图接口
    private ReadContract.DataSource2 repository;                         //数据接口
    /**
     * Called without a null check by loadChapterPages, updateProgress, showPageAt, onScrollDown
     * and onScrollUp, so it must be set before any of those run.
     */
    private DanmakuContract.DanmakuPresenter danmakuListener;      //评论接口
    private ReadState state;                                       //状态
    /**
     * Kept apart from state.autoBuy. isAutoBuy reports this field, which changes only when the
     * auto-buy setting request in updateProgress succeeds. openChapter and the loaders instead
     * pass state.autoBuy.
     */
    private boolean autoBuy;                                       //自动购买
    /**
     * One slot for all progress dialogs. Each showProgressDialog call overwrites it, and every
     * callback dismisses whatever dialog the slot holds when that callback runs.
     */
    private Dialog loadingDialog;                                  //加载圈
    private UserAccountManager userManager;                        //用户

    public ReaderPresenterImpl(ReadContract.DataSource2 repository, ReadContract.ReaderDialogView view,
                               ReadState state, String chapterId) {
        this.repository = repository;
        this.view = view;
        this.state = state;
        // autoBuy starts from state.autoBuy.
        this.autoBuy = state.autoBuy;
        // chapterTitle holds a chapter id, not a title. onChaptersLoaded matches it against
        // getChapterId through findChapterIndex, so both fields must carry the same id.
        state.chapterId = chapterId;
        state.chapterTitle = chapterId;
        userManager = UserAccountManager.getInstance();
        getInitialGold();
    }

    /**
     * Sets the same fields as the other constructor and leaves state.chapters as the caller's
     * ReadState already holds it.
     */
    public ReaderPresenterImpl(ReadContract.DataSource2 repository, ReadContract.ReaderDialogView view,
                               ReadState state, @NonNull List<ChapterInfo> chapters, @NonNull String chapterId,
                               List<ComicBean> recomend) {
        this.repository = repository;
        this.view = view;
        this.state = state;
        this.autoBuy = state.autoBuy;
        state.chapterId = chapterId;
        state.chapterTitle = chapterId;
        userManager = UserAccountManager.getInstance();
        getInitialGold();
    }

    @Override
    public void setDanmakuPresenter(DanmakuContract.DanmakuPresenter danmakuListener) {
        // Must be called before loadData, because the first successful chapter open calls
        // loadTalkInfo on this listener.
        this.danmakuListener = danmakuListener;
    }

    @Override
    public ReadState getState() {
        return state;
    }


    /**
     * 加载本章，并加载推荐漫画
     */
    @Override
    public void loadData() {
        // With no chapter list, the whole book is fetched. Otherwise the chapter at lastChapterIndex is
        // reopened at state.lastPageId.
        view.setErrorCode(0);
        //章节列表为空，则加载整个书籍
        if (ListUtils.isNullOrEmpty(state.chapters)) {
            //有网络，且没有本漫画的阅读券缓存，则同时加载阅读券和章节列表
            if (NetworkUtils.isNetworkAvailable(MkzApplication.getInstance()) && (UserAccountManager.getInstance().getReadTicketList() == null
                    || UserAccountManager.getInstance().getReadTicketList().getCount() == 0
                    || !UserAccountManager.getInstance().getReadTicketList().getComicId().equals(state.comicId))) {
                // Reached when online and the cached ticket list is missing, empty, or stamped
                // with a different comic id. Tickets and chapters then arrive together through a
                // zip.
                loadChaptersWithTicket();
            } else {
                // Offline, or with a usable ticket cache for this comic, only the chapter list is
                // requested and the cached tickets stay as they are. A failure leaves
                // state.chapters empty, so the next loadData takes this branch again.
                repository.getChapterList(false, state.comic)
                        .compose(view.getLoadTransformer())
                        .timeout(10, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<ChapterInfo>>() {
                            @Override
                            public void call(List<ChapterInfo> chapterInfos) {
                                onChaptersLoaded(chapterInfos);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                //获取章节列表出错，显示错误界面
                                view.setErrorCode(3);
                            }
                        });
            }
        } else {//读取第lastChapterIndex章
            // lastChapterIndex and firstChapterIndex both start at the opened chapter's index. They move apart
            // as later and earlier chapters are appended.
            int index = state.lastChapterIndex;
            // Resetting firstChapterIndex collapses any earlier window back to the single chapter
            // being reopened, so hasPreviousChapter and loadPreviousChapter count from here.
            state.firstChapterIndex = state.lastChapterIndex;
            // Passing state.lastPageId lets findPageIndex land on the saved page, for example
            // after setQuality. loadMetaData is true, so a failure shows error code 3 instead of a
            // retry page.
            openChapter(state.chapters.get(index), state.lastPageId, true,
                    state.autoBuy, false, false, false);
        }
        //加载相关推荐
        if (state.comics == null) {
            // Runs only while state.comics is null. A failed request is ignored and leaves it
            // null, so the next loadData tries again. A successful one is never repeated for this
            // state.
            repository.getRecommendComics()
                    .timeout(10, TimeUnit.SECONDS)
                    .compose(view.getLoadTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicBeanNoCountResult>() {
                        @Override
                        public void call(ComicBeanNoCountResult comicBeanNoCountResult) {
                            state.comics = comicBeanNoCountResult.getDataList(10);
                            view.updateRecommendList();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            //忽略错误
                        }
                    });
        }
    }

    /**
     * 章节列表加载，同时加载阅读券列表
     */
    public void loadChaptersWithTicket() {
        // The zip emits only after both requests succeed. If either fails, the shared error
        // handler runs and no chapter is opened. Only the chapter request carries the 10 second
        // timeout.
        Observable.zip(
                //获得领取的书卷列表
                repository.getTicketList(state.comic)
                        .compose(view.getLoadTransformer())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()),
                //获得本话列表
                repository.getChapterList(false, state.comic)
                        .compose(view.getLoadTransformer())
                        .timeout(10, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                //同时获得阅读券列表和章节列表
                new Func2<ReadTicketListResult, List<ChapterInfo>, Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    @Override
                    public Pair<ReadTicketListResult, List<ChapterInfo>> call(ReadTicketListResult ticketListResult,
                                                                              List<ChapterInfo> chapterInfoList) {
                        return new Pair<>(ticketListResult, chapterInfoList);
                    }
                })
                .subscribe(new Action1<Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    @Override
                    public void call(Pair<ReadTicketListResult, List<ChapterInfo>> pair) {
                        // Stamping the comic id on the cached ticket list is what lets loadData
                        // tell whether the cache belongs to this comic.
                        pair.first.setComicId(state.comicId);
                        //免费阅读列表缓存起来
                        UserAccountManager.getInstance().setReadTicketList(pair.first);
                        // onChaptersLoaded runs on the main thread here because both zipped
                        // sources deliver there.
                        onChaptersLoaded(pair.second);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setErrorCode(3);
                    }
                });
    }

    /**
     * 已经获得章节列表后，在显示阅读界面。如未找到指定章节，则加载第一章
     *
     * @param data 章节列表
     */
    public void onChaptersLoaded(List<ChapterInfo> data) {
        // The repository cache is cleared before the new list replaces state.chapters and opens a
        // chapter from it.
        repository.clearCache();
        //标记下载列表
        DataFormatUtils.markDownloadedChaptersOf(data, state.comicId);
        // The list passed in becomes the shared chapter list itself, and later calls index into it
        // by position. data must hold at least one chapter, or get(0) below throws.
        state.chapters = data;
        ChapterInfo chapter;
        //加载第一章
        chapter = data.get(0);
        if (state.chapterTitle != null && state.chapterId != null) {
            //找到章节id对应的索引
            int index = findChapterIndex(state.chapterTitle, data);
            //未找到则从第一章开始
            if (index == -1) {
                state.lastChapterIndex = 0;
                state.firstChapterIndex = 0;
                state.chapterId = chapter.getChapterId();
                state.chapterTitle = chapter.getChapterId();

            } else {
                state.lastChapterIndex = index;
                state.firstChapterIndex = index;
                chapter = data.get(index);
            }
        } else {
            state.firstChapterIndex = 0;
            state.lastChapterIndex = 0;
            state.chapterId = chapter.getChapterId();
            state.chapterTitle = chapter.getChapterId();
        }
        // loadMetaData is true for this first open, so a page-load failure shows error code 3
        // rather than inserting a retry page.
        openChapter(chapter, state.lastPageId, true, state.autoBuy,
                false, false, false);
    }

    //查找章节id对应的索引
    private int findChapterIndex(String chapterTitle, List<ChapterInfo> chapters) {
        // Linear scan. The first match wins when ids repeat, and TextUtils.equals makes a null id
        // match only a null chapter id.
        for (int i = 0, size = chapters.size(); i < size; i++) {
            if (TextUtils.equals(chapters.get(i).getChapterId(), chapterTitle)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void loadChapter(int position) {
        // Jumping to a chapter from the list discards the loaded window: both ends move to
        // position, so the neighbouring loaders count from there.
        state.lastChapterIndex = position;
        state.firstChapterIndex = position;
        ChapterInfo chapter = state.chapters.get(state.lastChapterIndex);
        state.chapterId = chapter.getChapterId();
        state.chapterTitle = chapter.getChapterId();
        view.setErrorCode(0);
        // A null pageId makes findPageIndex return 1, so a picked chapter always opens on its
        // first page. With both direction flags false, a load failure shows error code 3.
        openChapter(chapter,
                null,
                false, state.autoBuy, false, false, false);
    }

    //直接返回占位页
    private void showChapterPlaceholder(int chapterPosition, ChapterInfo chapterInfo,
                                        boolean goNext, boolean goPrevious, boolean silent) {
        // The single page carries the chapter's title, price, VIP flag and id, so the view can
        // render a purchase page in place of the content. It goes through showChapterPages like
        // real pages, so the loading guards are cleared the same way.
        List<ChapterPage> pageList = new ArrayList<>();
        ChapterPage page = new ChapterPage();
        page.setPageIndex(1);
        page.setChapterIndex(chapterPosition);
        page.setTotalPageCount(1);
        page.setTitle(chapterInfo.getTitle());
        page.setPrice(chapterInfo.getPrice());
        page.setVip(chapterInfo.isVip());
        page.setChapterId(chapterInfo.getChapterId());
        pageList.add(page);
        showChapterPages(chapterPosition, 1, pageList, goNext, goPrevious, silent);
    }

    /**
     * 缓存章节页面，并且加载内容
     *
     * @param chapterPosition 章节序号
     * @param pageIndex       章节第几页
     * @param data            页面数据
     * @param goNext          加载下一页
     * @param goPrevious      加载上一页
     * @param silent          静默方式，不显示其他内容
     */
    private void showChapterPages(int chapterPosition, int pageIndex, List<ChapterPage> data,
                                  boolean goNext, boolean goPrevious, boolean silent) {
        // goPrevious wins if both flags are set. The previous branch clears previousLoading and the
        // next branch clears nextLoading, which reopens the in-flight guards of loadPreviousChapter and
        // loadNextChapter. setChapterPages gets false for the previous chapter and true for the next.
        if (goPrevious) {
            if (!silent) {
                view.setErrorCode(1);
            }
            //第二层是章节，需要知道有那些页面
            storePageImages(data, chapterPosition);
            state.previousLoading = false;
            view.setChapterPages(data, false, silent);
        } else if (goNext) {
            if (!silent) {
                view.setErrorCode(1);
            }
            //第二层是章节，需要知道有那些页面
            storePageImages(data, chapterPosition);
            state.nextLoading = false;
            view.setChapterPages(data, true, silent);
        } else {
            //第二层是章节，需要知道有那些页面
            storePageImages(data, chapterPosition);
            // This branch shows no silent check. The page list is replaced outright and opens at
            // pageIndex, whereas the other two branches hand pages to setChapterPages to add at
            // one end.
            view.setErrorCode(1);
            //加载一章
            view.setPageList(data, pageIndex);
        }
    }

    //加载章节，收费章节按登录、购买状态决定是否显示占位页
    private void openChapter(ChapterInfo chapter, String pageId, boolean loadMetaData,
                             boolean buyBarrage, boolean goNext, boolean goPrevious, boolean silent) {
        // Relies on ChapterInfo being found in state.chapters through equals. A chapter missing
        // from the list gives -1, which storePageImages later passes to get().
        int chapterPosition = getChapterList().indexOf(chapter);
        // The effective price after any VIP discount, so a VIP chapter read by a VIP user counts
        // as free and skips every check below.
        int price = getChapterPrice(chapter);
        // Paid chapters are decided in this order: a logged-out user gets a placeholder, a bought
        // chapter loads, auto-buy with enough gold buys it, and anything else gets a placeholder.
        if (price > 0) {
            //未登陆返回占位
            if (!userManager.isLoggedIn()) {
                showChapterPlaceholder(chapterPosition, chapter, goNext, goPrevious, silent);
            } else if (chapter.hasBought()) {
                loadChapterPages(chapter,
                        pageId, loadMetaData, buyBarrage, goNext, goPrevious, silent);
            } else if (buyBarrage) {
                // Example: a price of 8 against 5 gold shows the placeholder without any request.
                // With 8 or more gold the purchase request is sent.
                if (userManager.getFundInfo().getGold() < price) {
                    showChapterPlaceholder(chapterPosition, chapter, goNext, goPrevious, silent);
                } else {
                    repository.getChapterDetail(chapter.getChapterId(), price, buyBarrage, 2)
                            .timeout(10, TimeUnit.SECONDS)
                            .compose(view.getLoadTransformer())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<CreatedResult>() {
                                @Override
                                public void call(CreatedResult createdResult) {
                                    // Both success and created let the chapter load and switch
                                    // auto-buy on. Only success lowers the locally held gold by
                                    // price and refreshes the pages.
                                    if (createdResult.isSuccess() || createdResult.isCreated()) {
                                        view.showToast(view.getViewContext().getString(R.string.mkz_read_buy_auto_tip));
                                        state.autoBuy = true;
                                        BuyComicFragment.signalRefresh();
                                        if (createdResult.isSuccess()) {
                                            userManager.updateGold(view.getViewContext(), userManager.getFundInfo().getGold() - price);
                                            view.refreshPages();
                                        }
                                        state.chaptersChanged = true;
                                        // Marking the cached ChapterInfo bought means later calls
                                        // to openChapter for it take the hasBought branch and go
                                        // straight to loadChapterPages.
                                        chapter.setHasBought(true);
                                        loadChapterPages(chapter, pageId, loadMetaData, buyBarrage, goNext, goPrevious, silent);
                                    } else {
                                        view.showToast(createdResult.getMessage());
                                        view.setErrorCode(3);
                                        // On purchase failure only the next-chapter guard is
                                        // released here. The error code is set to 3 in both the
                                        // failure and the error path.
                                        if (goNext) {
                                            state.nextLoading = false;
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    view.setErrorCode(3);
                                    if (goNext) {
                                        state.nextLoading = false;
                                    }
                                }
                            });
                }
            } else {
                showChapterPlaceholder(chapterPosition, chapter, goNext, goPrevious, silent);
            }
        } else {
            loadChapterPages(chapter,
                    pageId, loadMetaData, buyBarrage, goNext, goPrevious, silent);
        }
    }

    //加载章节的分页
    private void loadChapterPages(ChapterInfo chapter, String pageId, boolean loadMetaData,
                                  boolean autoBuy, final boolean goNext, final boolean goPrevious,
                                  final boolean silent) {

        // The position is captured before the asynchronous request, so the callbacks use the index
        // the chapter had at call time.
        final int chapterPosition = getChapterList().indexOf(chapter);
        //加载评论信息
        danmakuListener.loadTalkInfo(state.comicId, chapter.getChapterId());
        //上报章节阅读
        reportChapterRead(chapter.getChapterId());
        repository.getFreePageList(chapter.getChapterId())
                .timeout(10, TimeUnit.SECONDS)
                .compose(view.getLoadTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ChapterPage>>() {
                    @Override
                    public void call(List<ChapterPage> pageList) {
                        if (!ListUtils.isNullOrEmpty(pageList)) {
                            //第二层是章节，需要知道有那些页面
                            int pageIndex = findPageIndex(pageList, pageId);
                            showChapterPages(chapterPosition, pageIndex, pageList, goNext, goPrevious, silent);
                            // Clearing isLandscape after a successful next-chapter load means a
                            // later failure at that end inserts a new retry page instead of only
                            // re-showing the error view.
                            if (goNext) {
                                state.isLandscape = false;
                                //去掉该视图
                                view.hideBottomError();
                            } else if (goPrevious) {
                                // isVip plays the same role for the top end as isLandscape does
                                // for the bottom end.
                                state.isVip = false;
                                view.hideTopError();
                            }
                        } else {
                            view.setErrorCode(3);
                            if (goNext) {
                                state.nextLoading = false;
                            }
                        }
                        if (loadMetaData) {
                            view.setErrorCode(1);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Wraps the view calls in the failure path so an exception there is
                        // printed and swallowed instead of reaching the subscriber.
                        try {
                            // A failure while opening the first chapter (loadMetaData) or a chapter
                            // picked from the list shows error code 3. Failures of neighbouring
                            // chapters instead insert or re-show a retry page.
                            if (loadMetaData || (!goNext && !goPrevious)) {
                                view.setErrorCode(3);
                            } else {
                                //已经插入过占位页
                                if (state.isLandscape || state.isVip) {
                                    if (goNext) {
                                        state.nextLoading = false;
                                        view.showBottomError();
                                    } else if (goPrevious) {
                                        state.previousLoading = false;
                                        view.showTopError();
                                    }
                                } else {
                                    // The "dummy" page goes through showChapterPages. That call
                                    // runs storePageImages, which records a page size of 1 for
                                    // this chapter, and it clears the loading guard for that
                                    // direction.
                                    ChapterPage emptyPage = new ChapterPage();
                                    emptyPage.setPageId("dummy");
                                    emptyPage.setChapterIndex(chapterPosition);
                                    List<ChapterPage> pageList = new ArrayList<>(1);
                                    pageList.add(emptyPage);
                                    if (goNext) {
                                        state.isLandscape = true;
                                        //插在最后
                                        showChapterPages(chapterPosition, 1, pageList, true, false, silent);
                                        view.showBottomError();
                                    } else if (goPrevious) {
                                        state.isVip = true;
                                        //插在第一
                                        showChapterPages(chapterPosition, 1, pageList, false, true, silent);
                                        view.showTopError();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            //吃掉异常
                            e.printStackTrace();
                        }
                    }
                });

    }

    //上报章节阅读，仅在有网络时执行
    private void reportChapterRead(String chapterId) {
        // Skipped entirely when offline, so no report is queued for later.
        if (!NetworkUtils.isNetworkAvailable(MkzApplication.getInstance())) {
            return;
        }
        // The returned text is compared with "0". Only that value calls showComicUnshelved. Null
        // holders, other texts and errors change nothing.
        repository.getChapterPrice(chapterId)
                .timeout(10, TimeUnit.SECONDS)
                .compose(view.getLoadTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TextHolder>() {
                    @Override
                    public void call(TextHolder holder) {
                        if (holder != null && holder.getText() != null) {
                            if ("0".contentEquals(holder.getText())) {
                                view.showComicUnshelved();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //DO NOTHING
                    }
                });
    }

    /**
     * Returns a 1-based position. Example: with page ids [a, b, c] and pageId "c" it returns 3. A
     * null list, an empty id or an id not in the list all return 1.
     */
    private int findPageIndex(List<ChapterPage> pages, String pageId) {
        if (pages == null || TextUtils.isEmpty(pageId)) {
            return 1;
        } else {
            for (int i = 0, size = pages.size(); i < size; i++) {
                if (pageId.equals(pages.get(i).getPageId())) {
                    return i + 1;
                }
            }
            return 1;
        }
    }

    //获得本章购买费用，VIP用户非VIP章节8折，VIP章节免费
    private int getChapterPrice(ChapterInfo chapter) {
        // Example: a non-VIP chapter priced 10 costs a VIP user ceil(8.0) = 8, and one priced 13
        // costs ceil(10.4) = 11, so the discount always rounds in the chapter's favour. A non-VIP
        // user pays the full price, and a price of 0 or less returns 0.
        int price = 0;
        //收费章节才计算费用
        if (chapter.getPrice() > 0) {
            if (userManager.isVip()) {
                if (!chapter.isVip()) {
                    //VIP8折
                    price = (int) Math.ceil((chapter.getPrice() * 0.8f));
                }
            } else {
                price = chapter.getPrice();
            }
        }
        return price;
    }

    /**
     * Rewrites each page's index (1-based), chapter position and total count, records the page
     * count on the chapter, and stores the image URLs under the chapter position. Any list stored
     * earlier for that position is replaced. chapterPosition must be a valid index into
     * state.chapters.
     */
    private void storePageImages(List<ChapterPage> pageList, int chapterPosition) {
        // 缓存图片信息
        state.chapters.get(chapterPosition).setPageSize(pageList.size());
        List<String> pageUrl = new ArrayList<>();
        int pageCount = pageList.size();
        for (int i = 0; i < pageCount; i++) {
            ChapterPage page = pageList.get(i);
            page.setPageIndex(i + 1);
            page.setChapterIndex(chapterPosition);
            page.setTotalPageCount(pageCount);
            pageUrl.add(page.getImage());
        }
        state.pageUrls.put(chapterPosition, pageUrl);
    }

    /**
     * 是否自动购买
     */
    @Override
    public boolean isAutoBuy() {
        return autoBuy;
    }

    /**
     * 加载下一话
     *
     * @param silent 静默方式，不显示其他内容
     */
    @Override
    public void loadNextChapter(boolean silent) {
        // nextLoading is set true before a next-chapter request starts. It is cleared only when that
        // chapter's pages are shown or its failure is handled, so a second call while a request is
        // in flight does nothing.
        if (!state.nextLoading) {
            // Measured against state.chapter, the chapter being read, not against the loaded
            // window, so the look-ahead stays one chapter past where the reader is.
            int chapterIndex = getChapterList().indexOf(state.chapter);
            // lastChapterIndex holds the index of the furthest chapter requested ahead. Example: reading
            // index 4 with lastChapterIndex 4 loads 5, with lastChapterIndex 5 loads 6, and with lastChapterIndex 6
            // loads nothing. When state.chapter is not in the list, chapterIndex is -1 and a load
            // always follows.
            if (state.lastChapterIndex > chapterIndex + 1 && chapterIndex >= 0) {
                state.nextLoading = false;
            } else {
                //去掉该视图
                view.hideBottomError();
                state.nextLoading = true;
                // The cursor advances before the request, so a failed load leaves it on the failed
                // chapter and requestNextChapter retries that same index. Callers must first check
                // hasNextChapter, or get() runs past the end of the list.
                state.lastChapterIndex++;
                // lastChapterIndex must now be below the list size. hasNextChapter checks this
                // before goNextPage calls here.
                ChapterInfo chapter = state.chapters.get(state.lastChapterIndex);
                // Only chapterId moves forward here. loadPreviousChapter updates chapterTitle
                // instead.
                state.chapterId = chapter.getChapterId();
                if (!silent) {
                    view.setErrorCode(0);
                }
                openChapter(chapter, null,
                        false, state.autoBuy, true, false, silent);
            }
        }
    }

    /**
     * 重新加载下一话
     */
    @Override
    public void requestNextChapter() {
        // Retries the chapter at lastChapterIndex without advancing, and never silently.
        if (!state.nextLoading) {
            //去掉该视图
            view.hideBottomError();
            state.nextLoading = true;
            // Reuses lastChapterIndex unchanged, so it must still point at the chapter whose load
            // failed.
            ChapterInfo chapter = state.chapters.get(state.lastChapterIndex);
            state.chapterId = chapter.getChapterId();
            openChapter(chapter, null,
                    false, state.autoBuy, true, false, false);
        }
    }

    /**
     * 返回当前阅读方向上的屏幕宽度
     *
     * @return 宽度值
     */
    @Override
    public int getScreenWidth() {
        // orientation 1 returns the width here and the height from getScreenHeight; other modes swap
        // them.
        return isPortrait() ? AppInitializer.screenWidth : AppInitializer.screenHeight;
    }

    /**
     * 返回当前阅读方向上的屏幕高度
     *
     * @return 高度值
     */
    @Override
    public int getScreenHeight() {
        return isPortrait() ? AppInitializer.screenHeight : AppInitializer.screenWidth;
    }

    /**
     * 获取章节列表
     *
     * @return 章节列表
     */
    @Override
    public List<ChapterInfo> getChapterList() {
        // Returns the shared list itself, so indexOf results and positions here match the indices
        // stored in the page URL map.
        return state.chapters;
    }

    /**
     * 获得推荐列表
     */
    @Override
    public List<ComicBean> getRecommendList() {
        return state.comics;
    }

    /**
     * 获得当前页信息
     */
    @Override
    public ChapterPage getCurrentPage() {
        return state.page;
    }

    @Override
    public void setCurrentPage(ChapterPage item) {
        state.page = item;
    }

    /**
     * 获得当前阅读章节信息
     */
    @Override
    public ChapterInfo getCurrentChapter() {
        return state.chapter;
    }

    /**
     * 设置当前阅读章节
     */
    @Override
    public void setCurrentChapter(ChapterInfo item) {
        state.chapter = item;
    }

    /**
     * 是否有下一话
     */
    @Override
    public boolean hasNextChapter() {
        // Example: with 10 chapters and lastChapterIndex 9, there is no next chapter.
        int nextPage = state.lastChapterIndex + 1;
        return nextPage < state.chapters.size();
    }

    @Override
    public void onReachLastChapter() {
        view.showEndTip();
    }

    /**
     * 是否有上一话
     */
    @Override
    public boolean hasPreviousChapter() {
        // Example: with firstChapterIndex at 0, the first chapter is already loaded and nothing
        // earlier exists.
        return state.firstChapterIndex > 0;
    }

    /**
     * 加载上一话
     */
    @Override
    public void loadPreviousChapter(boolean silent) {
        // previousLoading guards the previous chapter the same way nextLoading guards the next one.
        if (!state.previousLoading) {
            // One below the current chapter. If state.chapter is not in the list this becomes -2,
            // so the condition below always holds.
            int chapterIndex = getChapterList().indexOf(state.chapter) - 1;
            // firstChapterIndex holds the earliest chapter index requested so far. A non-silent call
            // always steps back. A silent one steps back only while firstChapterIndex is at most one
            // below the chapter being read. Example: reading index 5, firstChapterIndex 5 loads 4,
            // firstChapterIndex 4 loads 3, and firstChapterIndex 3 stops.
            if (state.firstChapterIndex >= chapterIndex || !silent) {
                state.previousLoading = true;
                // Decremented before the request, so requestPreviousChapter retries the same index
                // after a failure. firstChapterIndex must be above 0 (see hasPreviousChapter), or get()
                // receives -1.
                state.firstChapterIndex--;
                // firstChapterIndex must be at least 0 after the decrement. goPreviousPage checks
                // hasPreviousChapter before calling here.
                ChapterInfo chapter = state.chapters.get(state.firstChapterIndex);
                state.chapterTitle = chapter.getChapterId();
                if (!silent) {
                    view.setErrorCode(0);
                }
                openChapter(chapter, null,
                        false, state.autoBuy, false, true, silent);
            } else {
                // Reached only by silent calls when firstChapterIndex is already two or more below
                // the current chapter.
                state.previousLoading = false;
            }
        }
    }

    /**
     * 重新加载上一话
     */
    @Override
    public void requestPreviousChapter() {
        // Retries the chapter at firstChapterIndex silently, without stepping back.
        if (!state.previousLoading) {
            view.hideTopError();
            state.previousLoading = true;
            // Retries the chapter at firstChapterIndex as it stands. Only loadPreviousChapter
            // moves that index.
            ChapterInfo chapter = state.chapters.get(state.firstChapterIndex);
            state.chapterTitle = chapter.getChapterId();
            openChapter(chapter, null,
                    false, state.autoBuy, false, true, true);
        }
    }

    @Override
    public void onReachFirstChapter() {
        view.showDownloadTip();
    }

    /**
     * 设置当前的翻页轴
     *
     * @param pages 页面列表
     */
    @Override
    public void switchOrientation(List<ChapterPage> pages, int position) {
        // orientation 1 switches to 0 and sets reelMode; any other mode becomes 1. The first
        // argument to changeOrientation equals the new orientation.
        if (isPortrait()) {
            state.orientation = 0;
            state.reelMode = true;
            // Orientation is stored in state first, so getScreenWidth and getScreenHeight already
            // return the swapped sizes when the view handles the change.
            view.changeOrientation(0, pages, position);
        } else {
            state.orientation = 1;
            if (isVerticalReel()) {
                view.changeOrientation(1, pages, position);
            } else {
                view.changeOrientation(1, pages, position);
            }
        }
    }

    @Override
    public void changeReadMode(boolean isChanged, List<ChapterPage> pages, int position) {
        // reelMode follows isChanged on every call. Outside orientation 1, pages are added only
        // when isChanged is false, which also switches to orientation 1.
        state.reelMode = isChanged;
        if (isPortrait()) {
            // In orientation 1 the view rebuilds its pages in place. The orientation itself does
            // not change.
            view.updatePages(isChanged, pages, position);
        } else {
            if (!isChanged) {
                state.orientation = 1;
                view.changeOrientation(1, pages, position);
            }
        }
    }

    @Override
    public boolean isPortrait() {
        return state.orientation == 1;
    }

    @Override
    public void onTap(float x, float y) {
        // When reelMode is set, taps scroll by a share of the screen; otherwise they turn
        // pages. Integer division runs first: with a height of 1999, (1999 / 5) * 2 is 798.
        if (isVerticalReel()) {
            if (isPortrait()) {
                // In orientation 1, a tap in the upper half scrolls back and one in the lower half
                // scrolls forward. The exception is a middle band, from a quarter to three
                // quarters of the height and in the middle third of the width, which toggles
                // reading.
                if (y < getScreenHeight() / 2) {
                    // Example: on a 1080x2000 screen, a tap at (540, 700) is below 500 and between
                    // 360 and 720, so it toggles the menu. A tap at (100, 700) scrolls back by
                    // (2000 / 5) * 2 = 800.
                    if (y > getScreenHeight() / 4 && x > getScreenWidth() / 3 && x < (getScreenWidth() / 3) * 2) {
                        //点击中间区域
                        view.setMenuVisible(!view.isMenuVisible());
                    } else {
                        view.scrollByDistance(-(getScreenHeight() / 5) * 2);
                    }
                } else {
                    //视图下方
                    if (y < (getScreenHeight() / 4) * 3 && x > getScreenWidth() / 3 && x < (getScreenWidth() / 3) * 2) {
                        //点击中间区域
                        view.setMenuVisible(!view.isMenuVisible());
                    } else {
                        view.scrollByDistance((getScreenHeight() / 5) * 2);
                    }
                }
            } else {
                // Outside orientation 1, the top third scrolls back half a screen. Below it, only
                // the middle third of the width toggles the menu, and the rest scrolls forward
                // half a screen.
                if (y < getScreenHeight() / 3) {
                    view.scrollByDistance(-(getScreenHeight() / 2));
                } else {
                    if (x > getScreenWidth() / 3 && x < (getScreenWidth() * 2) / 3) {
                        //点击中间区域
                        view.setMenuVisible(!view.isMenuVisible());
                    } else {
                        view.scrollByDistance(getScreenHeight() / 2);
                    }
                }
            }
        } else {

            // In page mode, the menu band covers the middle half of the width and height. Example:
            // at width 1080, x 300 lies between 270 and 540, so with y in the middle band it
            // toggles the menu, while x 200 turns back a page.
            if (x < getScreenWidth() / 2) {//屏幕左半部分
                if (x > getScreenWidth() / 4 && y > getScreenHeight() / 4 && y < (getScreenHeight() * 3) / 4) {
                    //点击中间区域
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    goPreviousPage();
                }
            } else {//屏幕右半部分
                // Example: at width 1080, x 700 is under 810, so with y in the middle band it
                // toggles the menu. x 900 turns forward a page.
                if (x < (getScreenWidth() * 3) / 4 && y > getScreenHeight() / 4 && y < (getScreenHeight() * 3) / 4) {
                    //点击中间区域
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    goNextPage();
                }

            }
        }
    }

    @Override
    public void turnPage(boolean autoScroll) {
        // Forward moves half a screen but backward only two fifths, as in onTap.
        if (isVerticalReel()) {
            if (autoScroll) {
                view.scrollByDistance(getScreenHeight() / 2);
            } else {
                view.scrollByDistance(-(getScreenHeight() / 5) * 2);
            }
        } else {
            if (autoScroll) {
                goNextPage();
            } else {
                goPreviousPage();
            }
        }
    }


    /**
     * 翻到下一页，本话结束时加载下一话
     */
    public void goNextPage() {
        // On the chapter's last page, or with no current page, the next chapter is requested (when
        // one exists) before scrollToNextPage.
        if (state.page != null && state.page.getPageIndex() < state.page.getTotalPageCount()) {
            // Page indices are 1-based, as storePageImages sets them, so page 4 of 10 simply
            // scrolls.
            view.scrollToNextPage();
        } else {
            if (hasNextChapter()) {
                loadNextChapter(false);
            }
            // The scroll request is sent in both branches. A next chapter, if one exists, is only
            // requested first.
            view.scrollToNextPage();
        }
    }


    /**
     * 翻到上一页，否则加载上一话
     */
    public void goPreviousPage() {
        // The previous chapter is requested only when there is no current page or its index is not
        // positive, and only if hasPreviousChapter.
        if (state.page != null && state.page.getPageIndex() > 0) {
            // Page indices written by storePageImages start at 1, so any stored current page
            // scrolls back here.
            view.scrollToPreviousPage();
        } else if (hasPreviousChapter()) {
            loadPreviousChapter(false);
        }
    }


    @Override
    public boolean isVerticalReel() {
        return state.reelMode;
    }

    /**
     * 购买章节，并设置自动购买
     */
    @Override
    public void updateProgress(boolean autoBuy, final int position, final int chapterIndex, final int price) {
        // The dialog is shown before the requests start. The success and error callbacks dismiss
        // it through the loadingDialog field.
        loadingDialog = view.showProgressDialog("");
        final ChapterInfo chapter = getChapterList().get(chapterIndex);
        // The purchase and the auto-buy setting run as one zip. If either request fails, the error
        // handler only dismisses the dialog, with no toast and no state change.
        Observable.zip(repository.getChapterDetail(chapter.getChapterId(), price, autoBuy, 1),
                repository.setAutoBuyEnabled(autoBuy),
                new Func2<CreatedResult, BaseResult, Pair<CreatedResult, BaseResult>>() {
                    @Override
                    public Pair<CreatedResult, BaseResult> call(CreatedResult s, BaseResult k) {
                        return new Pair<>(s, k);
                    }
                })
                .timeout(10, TimeUnit.SECONDS)
                .compose(view.getLoadTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<CreatedResult, BaseResult>>() {
                    @Override
                    public void call(Pair<CreatedResult, BaseResult> res) {
                        view.showToast(res.first.getMessage());
                        if (res.first.isSuccess() || res.first.isCreated()) {
                            // A created result also marks the chapter bought in ComicCacheStore
                            // and shows the message a second time.
                            if (res.first.isCreated()) {
                                //已购买提示
                                view.showToast(res.first.getMessage());
                                //更新章节数据
                                ComicCacheStore.markChapterBought(state.comicId, chapter.getChapterId());
                            }
                            //更新状态
                            state.autoBuy = autoBuy;
                            BuyComicFragment.signalRefresh();
                            //更新余额
                            userManager.updateGold(view.getViewContext(), userManager.getFundInfo().getGold() - price);
                            //更新底部栏
                            state.chaptersChanged = true;
                            //更新章节数据
                            ChapterInfo chapter = getChapterList().get(chapterIndex);
                            chapter.setHasBought(true);
                            reportChapterRead(chapter.getChapterId());
                            //刷新评论信息
                            danmakuListener.loadTalkInfo(state.comicId, chapter.getChapterId());
                            // Full page list of the now-bought chapter. The cache key is built
                            // from 0 and a day's worth of seconds.
                            repository.getPageList(chapter.getChapterId(), CacheConfig.buildNetCacheKey(0, 24 * 60 * 60))
                                    .compose(view.getLoadTransformer())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<ChapterPage>>() {
                                        @Override
                                        public void call(List<ChapterPage> topicPages) {
                                            view.dismissProgressDialog(loadingDialog);
                                            //再次刷新即可
                                            if (!ListUtils.isNullOrEmpty(topicPages)) {
                                                // Pages are indexed and their URLs stored under
                                                // chapterIndex before addPages inserts them at
                                                // position. An empty result only dismisses the
                                                // dialog.
                                                storePageImages(topicPages, chapterIndex);
                                                view.addPages(position, topicPages);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            //隐藏加载圈
                                            view.dismissProgressDialog(loadingDialog);
                                            view.setErrorCode(3);
                                        }
                                    });
                        }
                        // The autoBuy field returned by isAutoBuy changes only when the
                        // setting request succeeds. state.autoBuy takes the requested value as
                        // soon as the purchase succeeds.
                        if (res.second.isSuccess()) {
                            //更新自动购买状态
                            ReaderPresenterImpl.this.autoBuy = autoBuy;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //隐藏加载圈
                        view.dismissProgressDialog(loadingDialog);
                    }
                });
    }


    /**
     * 重新获取阅读券和章节列表，并打开指定章节
     *
     * @param position 章节序号，-1表示不打开
     */
    @Override
    public void reloadFromChapter(final int position) {
        // Shows a progress dialog, then refreshes the ticket cache and the chapter list together.
        // Either failure shows error code 3.
        loadingDialog = view.showProgressDialog("正在获取购买章节信息");
        Observable.zip(repository.getTicketList(state.comic)
                        .compose(view.getLoadTransformer())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()),
                repository.getChapterList(true, state.comic)
                        .compose(view.getLoadTransformer())
                        .timeout(10, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                new Func2<ReadTicketListResult, List<ChapterInfo>, Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    @Override
                    public Pair<ReadTicketListResult, List<ChapterInfo>> call(
                            ReadTicketListResult readTicketListResult, List<ChapterInfo> chapterInfoList) {
                        return new Pair<>(readTicketListResult, chapterInfoList);
                    }
                })
                .subscribe(new Action1<Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    @Override
                    public void call(Pair<ReadTicketListResult, List<ChapterInfo>> pair) {
                        // Stamped with the comic id so loadData's cache check recognises this
                        // ticket list.
                        pair.first.setComicId(state.comicId);
                        //免费阅读列表缓存起来
                        UserAccountManager.getInstance().setReadTicketList(pair.first);
                        //隐藏加载圈
                        view.dismissProgressDialog(loadingDialog);
                        //章节列表
                        repository.clearCache();
                        state.chaptersChanged = true;
                        //标记下载列表
                        DataFormatUtils.markDownloadedChaptersOf(pair.second, state.comicId);
                        // The window indices are not reset here, so with position -1 they keep
                        // pointing into the new list by their old positions.
                        state.chapters = pair.second;
                        // position -1 only refreshes the ticket cache and chapter list. Any other
                        // value opens that chapter through loadChapter.
                        if (position != -1) {
                            loadChapter(position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //隐藏加载圈
                        view.dismissProgressDialog(loadingDialog);
                        view.setErrorCode(3);
                    }
                });
    }

    /**
     * 预加载后续页面和下一话
     */
    @Override
    public void onScrollDown() {
        // Preload budget: 10 images when getNetworkType returns 1, otherwise 2.
        int preloadNum = NetworkUtils.getNetworkType(view.getViewContext()) == 1 ? 10 : 2;
        if (state.page != null) {
            // The current chapter must already have URLs stored in pageUrls, or chapterUrls is
            // null and size() throws.
            List<String> chapterUrls = state.pageUrls.get(state.page.getChapterIndex());
            int count = 0, loaded = 0, index;
            // pageIndex is 1-based while the URL list is 0-based, so preloading starts three pages
            // past the next page. Example: on page 5 of 20 with a budget of 2, the URLs at indices
            // 8 and 9 (pages 9 and 10) are requested.
            for (index = state.page.getPageIndex() + 3; index < chapterUrls.size() && count < preloadNum; index++, count++) {
                if (index >= state.page.getTotalPageCount()) break;
                // Downloads are submitted only when the context is an Activity and isViewDestroyed()
                // returns false.
                if (view.getViewContext() instanceof Activity && !view.isViewDestroyed()) {
                    Glide.with(view.getViewContext()).download(ImageLoader2.buildImageUrl(chapterUrls.get(index), state.page
                            .getImageQuality())).submit();
                    loaded++;
                }
            }
            int chapterPosition = state.page.getChapterIndex() + 1;
            if (chapterPosition < state.chapters.size()) {
                final ChapterInfo chapterInfo = state.chapters.get(chapterPosition);

                // Example: with a budget of 10 and 3 submitted, up to the first 7 stored URLs of
                // the next chapter are requested. When that chapter has stored URLs, the method
                // returns without fetching its page list.
                if (loaded < preloadNum) {
                    int extra = preloadNum - loaded;
                    List<String> chapter2Urls = state.pageUrls.get(chapterPosition);
                    if (!ListUtils.isNullOrEmpty(chapter2Urls)) {
                        for (int j = 0, size1 = chapter2Urls.size(); j < size1 && j < extra; j++) {
                            if (view.getViewContext() instanceof Activity && !view.isViewDestroyed()) {
                                Glide.with(view.getViewContext()).download(ImageLoader2.buildImageUrl(chapter2Urls.get(j),
                                        state.page.getImageQuality())).submit();
                                loaded++;
                            }
                        }
                        return;
                    }
                }
                // Reached when the budget was used up or the next chapter has no stored URLs. Only
                // chapters whose effective price is 0 are fetched, and their URLs are stored for a
                // later call of this method.
                if (getChapterPrice(chapterInfo) == 0) {
                    //刷新评论信息
                    danmakuListener.loadTalkInfo(state.comicId, chapterInfo.getChapterId());
                    reportChapterRead(chapterInfo.getChapterId());
                    repository.getFreePageList(chapterInfo.getChapterId())
                            .timeout(10, TimeUnit.SECONDS)
                            .compose(view.getLoadTransformer())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<List<ChapterPage>>() {
                                @Override
                                public void call(List<ChapterPage> pageList) {
                                    storePageImages(pageList, chapterPosition);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    //DO NOTHING
                                }
                            });
                }
            }
        }
    }

    /**
     * 预加载前面的页面和上一话
     */
    @Override
    public void onScrollUp() {
        // Budget of 4 when getNetworkType returns 1, otherwise 2.
        int preloadNum = NetworkUtils.getNetworkType(view.getViewContext()) ==
                1 ? 4 : 2;
        if (state.page != null) {
            List<String> chapterUrls = state.pageUrls.get(state.page.getChapterIndex());
            int count = 0, index;
            // Walks downward from one past the current page index, with the same instanceof and
            // destroyed checks as onScrollDown. Example: on page 5 with a budget of 2, the URLs at
            // indices 6 and 5 are requested.
            for (index = state.page.getPageIndex() + 1; index < chapterUrls.size() && count < preloadNum; index--, count++) {
                if (index < 0) break;
                if (view.getViewContext() instanceof Activity && !view.isViewDestroyed()) {
                    Glide.with(view.getViewContext()).download(ImageLoader2.buildImageUrl(chapterUrls.get(index), "!page-800-x")).submit();
                }
            }
            // A free previous chapter gets its talk info refresh, read report and page request.
            // The returned pages are discarded, and its URLs are not stored.
            if (state.page.getChapterIndex() - 1 >= 0) {
                final ChapterInfo chapter = state.chapters.get(state.page.getChapterIndex() - 1);
                if (getChapterPrice(chapter) == 0) {
                    //刷新评论信息
                    danmakuListener.loadTalkInfo(state.comicId, chapter.getChapterId());
                    reportChapterRead(chapter.getChapterId());
                    repository.getFreePageList(chapter.getChapterId())
                            .timeout(10, TimeUnit.SECONDS)
                            .compose(view.getLoadTransformer())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<List<ChapterPage>>() {
                                @Override
                                public void call(List<ChapterPage> pageList) {
                                    //DO NOTHING
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    //DO NOTHING
                                }
                            });
                }
            }
        }
    }

    @Override
    public long getInitialGold() {
        // Logged-out users get -1000 in place of a gold balance.
        return userManager.isLoggedIn()?userManager.getFundInfo().getGold():-1000;
    }

    @Override
    public void setQuality(String message) {
        // getCurrentPage must not be null. Saving its pageId before loadData makes the chapter at
        // lastChapterIndex reopen on that page.
        getState().quality = message;
        getState().lastPageId = getCurrentPage().getPageId();
        loadData();
    }


    /**
     * 使用阅读券解锁章节，成功后刷新该章节页面
     *
     * @param item         目标页
     * @param positionSize 目标位置
     */
    @Override
    public void showPageAt(final ChapterPage item, final int positionSize) {
        // The dialog is shown before the ticket check. Each path below, including the no-ticket
        // branch, dismisses it once.
        loadingDialog = view.showProgressDialog("");
        ReadTicketListResult readTicketListResult = UserAccountManager.getInstance().getReadTicketList();
        // item's chapter index must be valid in the current list, and it is read before the ticket
        // check.
        final ChapterInfo chapter = getChapterList().get(item.getChapterIndex());
        //有阅读券时才解锁
        if (readTicketListResult != null && readTicketListResult.getDataList(0) != null && readTicketListResult.getDataList(0).size() > 0) {
            // Spends the first cached ticket from getDataList(0) on this page's chapter.
            repository.reportPage(item, ((ReadTicket) readTicketListResult.getDataList(0).get(0)).getCoupon_id(), getState().comicId)
                    .timeout(10, TimeUnit.SECONDS)
                    .compose(view.getLoadTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult res) {
                            // On success, the spent ticket is dropped from the cache and the count
                            // is lowered. At count 0, loadData fetches tickets again.
                            if (res.isSuccess()) {
                                //去掉阅读券
                                UserAccountManager.getInstance().getReadTicketList().getDataList(0).remove(0);
                                //更新阅读券数量
                                UserAccountManager.getInstance().getReadTicketList().setCount(UserAccountManager.getInstance().getReadTicketList().getCount() - 1);
                                //更新状态
                                view.showToast(res.getMessage());
                                BuyComicFragment.signalRefresh();
                                state.chaptersChanged = true;
                                //更新章节数据
                                ChapterInfo chapter = getChapterList().get(item.getChapterIndex());
                                chapter.setHasBought(true);
                                reportChapterRead(chapter.getChapterId());
                                //刷新评论信息
                                danmakuListener.loadTalkInfo(state.comicId, chapter.getChapterId());
                                repository.getPageList(chapter.getChapterId(), CacheConfig.buildNetCacheKey(0, 24 * 60 * 60))
                                        .compose(view.getLoadTransformer())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List<ChapterPage>>() {
                                            @Override
                                            public void call(List<ChapterPage> topicPages) {
                                                view.dismissProgressDialog(loadingDialog);
                                                //再次刷新即可
                                                if (!ListUtils.isNullOrEmpty(topicPages)) {
                                                    // Pages are indexed and stored under the item's
                                                    // chapter index, then inserted at positionSize, as
                                                    // in updateProgress.
                                                    storePageImages(topicPages, item.getChapterIndex());
                                                    view.addPages(positionSize, topicPages);
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                //隐藏加载圈
                                                view.dismissProgressDialog(loadingDialog);
                                                view.setErrorCode(3);
                                            }
                                        });
                            } else {
                                // Codes 201 and 202 mark the chapter bought in ComicCacheStore.
                                // Code 102 reloads tickets and chapters through
                                // loadChaptersWithTicket. Other failure codes close the loading circle and show the message.
                                if ("201".equals(res.getCode())
                                        || "202".equals(res.getCode())) {
                                    view.dismissProgressDialog(loadingDialog);
                                    view.showToast(res.getMessage());
                                    //更新章节状态
                                    ComicCacheStore.markChapterBought(state.comicId, chapter.getChapterId());
                                }
                                if ("102".equals(res.getCode())) {
                                    view.dismissProgressDialog(loadingDialog);
                                    view.showToast(res.getMessage());
                                    loadChaptersWithTicket();
                                }
                                if (!"201".equals(res.getCode()) && !"202".equals(res.getCode())
                                        && !"102".equals(res.getCode())) {
                                    view.dismissProgressDialog(loadingDialog);
                                    view.showToast(res.getMessage());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The toast only depends on current connectivity. No cached ticket is
                            // removed and no state changes.
                            if (!NetworkUtils.isNetworkAvailable(MkzApplication.getInstance())) {
                                view.showToast("主人，您的网络有问题");
                            } else {
                                view.showToast("主人，使用阅读券解锁章节失败");
                            }
                            //隐藏加载圈
                            view.dismissProgressDialog(loadingDialog);
                        }
                    });
        } else {
            // Without a cached ticket, the dialog is closed and nothing else happens.
            view.dismissProgressDialog(loadingDialog);
        }
    }

}
