package com.solmetec.mkz.business.read;

import android.app.Dialog;
import android.content.Context;

import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.CreatedResult;
import com.solmetec.mkz.bean.TextHolder;
import com.solmetec.mkz.bean.task.ReadTicketListResult;
import com.solmetec.mkz.business.read.danmaku.DanmakuContract;

import rx.Observable;

import java.util.List;

/**
 * 漫画阅读相关协议
 */

public interface ReadContract {
    /**
     * Operations on the reading screen: pages, menus, progress, dialogs, danmaku and reading
     * state.
     */
    interface ReaderView {
        /** 显示当前页面. */
        void showPage(ChapterPage page);

        /** 显示指定的页面. */
        void showPageAt(ChapterPage page, int historyPageIndex);

        /** 显示提示信息. */
        void showMessage(String message);

        /** 显示指定章节. */
        void showChapterInfo(ChapterInfo chapterInfo);

        /** 重新加载当前章节. */
        void reload();

        /** 设置当前章节的所有页面. */
        void setPages(List<ChapterPage> pageList, int resetHistoryIndex);

        /** 在当前显示的所有页面中追加页面. */
        void appendPages(boolean autoScrollToNewPosition, List<ChapterPage> pages, int expand);

        int getFontSize();

        void setFontSize(int fontSize);

        /** 页面是否全屏显示. */
        void setFullScreen(boolean fullScreen);

        /** 是否全屏. */
        boolean isFullScreen();

        /** 显示阅读菜单. */
        void showMenu();

        /** 隐藏阅读菜单. */
        void hideMenu();

        /** 是否显示菜单. */
        boolean isMenuShown();

        /**
         * 设置进度条当前的进度值.
         */
        void setProgress(int progress);

        void updateProgress(boolean smoothScroll, int progress, int maxProgress, int readProgress);

        /** 结束阅读界面. */
        void finishReading();

        /** 显示加载指示窗口. */
        void setLoading(boolean loading);

        /** 重新加载上一话. */
        void reloadPreviousChapter();

        /** 显示弹框窗口. */
        void showBuyDialog();

        /** 关闭弹框窗口. */
        void dismissDialog();

        /**
         * 获取阅读阶段持续的时间.
         * @return 阅读的时长
         */
        long getReadDuration();

        /** 设置弹幕发送监听器. */
        void setDanmakuListener(DanmakuContract.DanmakuPresenter listener);

        void setAutoScroll(boolean autoScroll);

        /** 是否已经购买. */
        boolean isPurchased();

        /** 获取当前页码. */
        int getPageIndex();

        /** 获取当前页. */
        ChapterPage getCurrentPage();

        /** 返回当前章节. */
        ChapterInfo getCurrentChapter();

        /** 返回当前章节列表. */
        List<ChapterInfo> getChapterList();

        /** 返回推荐漫画列表. */
        List<ComicBean> getRecommendList();

        /** 是否显示弹幕. */
        boolean isDanmakuEnabled();

        /** 返回当前页面状态. */
        ReadState getPageAdapter();

        /** 是否夜间模式. */
        boolean isNightMode();

        /** 设置X, Y方向的偏移. */
        void setScrollOffset(float offsetX, float offsetY);
    }

    /**
     * Screen operations for dialogs, network-error and empty views, settings and page lists.
     */
    interface ReaderDialogView {
        /** 显示加载中的窗口. */
        Dialog createLoadingDialog(String msg);

        /** 隐藏loading窗口. */
        void hideLoading();

        /** 关闭当前窗口. */
        void finish2();

        void setStatusBarColor(int color);

        /** 显示提示信息. */
        void showToast(String message);

        void showNetworkError();

        void hideNetworkError();

        void setChapterPages(List<ChapterPage> chapterPages, boolean isShowSettings, boolean isSCrollToTop);

        void hideEmptyView();

        void showSettings();

        void hideSettings();

        void setErrorCode(int errorCode);

        void setRefreshing(boolean refreshing);

        void showEmptyView();

        /** 返回当前窗口对象. */
        Context getContext2();

        boolean isActive();

        void addPages(int autoScrollToNewPosition, List<ChapterPage> pages);

        void setPageList(List<ChapterPage> pages, int resetIndex);

        void addPagesAt(int expand, List<ChapterPage> pages, int autoScrollToNewPosition);

        void showDialog(Dialog dialog);

        <T> Observable.Transformer<T, T> getLoadTransformer();

        void showDownloadTip();

        void resumeReading();

        void pauseReading();

        boolean isPaused();

        void updatePages(boolean autoScrollToNewPosition, List<ChapterPage> pages, int expand);
    }

    /**
     * Data access for one comic. ReadRepository implements it with the comicId fixed at
     * construction.
     */
    interface DataSource2 {
        /**
         * In ReadRepository, useCache true always goes through ChapterLoader, while false tries
         * ComicCacheStore first.
         */
        Observable<List<ChapterInfo>> getChapterList(boolean useCache, ComicBean currentComicBean);

        Observable<ComicBeanNoCountResult> getRecommendComics();

        Observable<List<ChapterPage>> getPageList(String chapterId, String style);

        Observable<List<ChapterPage>> getFreePageList(String chapterId);

        Observable<BaseResult> setAutoBuyEnabled(boolean enabled);

        /**
         * ReadRepository returns an empty ReadTicketListResult for free comics and for VIP comics
         * read by a VIP user. Otherwise it returns the coupon list.
         */
        Observable<ReadTicketListResult> getTicketList(ComicBean comicBean);

        /**
         * In ReadRepository this sends a chapter purchase (addChapterBuy) with buyType, the
         * auto-buy flag as 1 or 0, and couponId.
         */
        Observable<CreatedResult> getChapterDetail(String chapterId, int buyType, boolean setBuyEnabled, int couponId);

        /**
         * ReadRepository answers this with getChapterInfo for the given chapter id.
         */
        Observable<TextHolder> getChapterPrice(String mNewChapterId);

        /**
         * ReadRepository only resets this comic's bought flag in ReadPreferences.
         */
        void clearCache();

        /** 上报某一页数据. */
        Observable<BaseResult> reportPage(ChapterPage page, String lastChapterId, String lastChapterOrder);
    }
}
