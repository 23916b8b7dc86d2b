/*
 * Declares the comic reader's three roles. The Presenter tracks the current page and chapter,
 * loads neighboring chapters, and handles purchases, quality, orientation and read mode. The
 * ReaderDialogView shows pages, errors, menus, tips and dialogs. DataSource2 returns chapter
 * lists, page lists, tickets and purchase calls as observables, and ReadRepository in this package
 * implements it.
 */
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
    interface Presenter {
        /** 设置当前页. */
        void setCurrentPage(ChapterPage page);

        /** 使用阅读券解锁页面所在章节，成功后在指定位置显示该章节的页面. */
        void showPageAt(ChapterPage page, int position);

        /** 切换清晰度，从当前页重新加载. */
        void setQuality(String quality);

        /** 设置当前章节. */
        void setCurrentChapter(ChapterInfo chapterInfo);

        /** 已到最后一话. */
        void onReachLastChapter();

        /** 切换横竖屏，保留当前页面和位置. */
        void switchOrientation(List<ChapterPage> pageList, int position);

        /** 切换卷轴/翻页模式，保留当前页面和位置. */
        void changeReadMode(boolean reelMode, List<ChapterPage> pages, int position);

        /** 当前阅读方向上的屏幕宽度. */
        int getScreenWidth();

        /** 从指定章节开始加载. */
        void loadChapter(int position);

        /** 加载上一话. */
        void loadPreviousChapter(boolean silent);

        /** 是否有下一话. */
        boolean hasNextChapter();

        /** 重新加载下一话. */
        void requestNextChapter();

        /** 加载章节列表和当前章节，并加载推荐漫画. */
        void loadData();

        /** 是否有上一话. */
        boolean hasPreviousChapter();

        /**
         * 重新获取阅读券和章节列表，并打开指定章节（-1 不打开）.
         */
        void reloadFromChapter(int position);

        /** 购买章节，并设置自动购买. */
        void updateProgress(boolean autoBuy, int position, int chapterIndex, int price);

        /** 已到第一话. */
        void onReachFirstChapter();

        /** 加载下一话. */
        void loadNextChapter(boolean silent);

        /** 重新加载上一话. */
        void requestPreviousChapter();

        /** 向后滚动：预加载后续页面和下一话. */
        void onScrollDown();

        /** 向前滚动：预加载前面的页面和上一话. */
        void onScrollUp();

        /**
         * 进入阅读时的元宝余额.
         * @return 余额，未登录时为 -1000
         */
        long getInitialGold();

        /** 设置弹幕接口. */
        void setDanmakuPresenter(DanmakuContract.DanmakuPresenter presenter);

        /** 翻到下一页（true）或上一页（false）. */
        void turnPage(boolean next);

        /** 是否竖屏. */
        boolean isPortrait();

        /** 当前阅读方向上的屏幕高度. */
        int getScreenHeight();

        /** 获取当前页. */
        ChapterPage getCurrentPage();

        /** 返回当前章节. */
        ChapterInfo getCurrentChapter();

        /** 返回当前章节列表. */
        List<ChapterInfo> getChapterList();

        /** 返回推荐漫画列表. */
        List<ComicBean> getRecommendList();

        /** 是否自动购买. */
        boolean isAutoBuy();

        /** 返回阅读状态. */
        ReadState getState();

        /** 竖屏时是否卷轴模式. */
        boolean isVerticalReel();

        /** 点击屏幕的位置. */
        void onTap(float x, float y);
    }

    /**
     * showProgressDialog returns the dialog that is later passed to dismissProgressDialog.
     */
    interface ReaderDialogView {
        /** 显示加载中的窗口. */
        Dialog showProgressDialog(String msg);

        /** 漫画已下架. */
        void showComicUnshelved();

        /** 显示没有更多. */
        void showEndTip();

        void scrollByDistance(int distance);

        /** 显示提示信息. */
        void showToast(String message);

        void showBottomError();

        void hideBottomError();

        void setChapterPages(List<ChapterPage> chapterPages, boolean down, boolean veryFirst);

        void refreshPages();

        void showTopError();

        void hideTopError();

        void setErrorCode(int errorCode);

        void setMenuVisible(boolean show);

        void updateRecommendList();

        /** 返回当前窗口对象. */
        Context getViewContext();

        boolean isViewDestroyed();

        void addPages(int position, List<ChapterPage> pages);

        void setPageList(List<ChapterPage> pages, int position);

        void changeOrientation(int orientation, List<ChapterPage> pages, int position);

        /**
         * Takes the dialog returned by showProgressDialog.
         */
        void dismissProgressDialog(Dialog dialog);

        <T> Observable.Transformer<T, T> getLoadTransformer();

        void showDownloadTip();

        void scrollToNextPage();

        void scrollToPreviousPage();

        boolean isMenuVisible();

        void updatePages(boolean reelMode, List<ChapterPage> pages, int position);
    }

    interface DataSource2 {
        /**
         * In ReadRepository, useCache true fetches from the network with a max-age key, and false
         * prefers the chapter list stored in the local cache store.
         */
        Observable<List<ChapterInfo>> getChapterList(boolean useCache, ComicBean currentComicBean);

        Observable<ComicBeanNoCountResult> getRecommendComics();

        /**
         * ReadRepository returns stored pages for a cached chapter and otherwise fetches them,
         * stamping each fetched page with the chapter id and the current quality.
         */
        Observable<List<ChapterPage>> getPageList(String chapterId, String style);

        /**
         * In ReadRepository this matches getPageList but uses the free-page cache key.
         */
        Observable<List<ChapterPage>> getFreePageList(String chapterId);

        /**
         * ReadRepository sends the flag as "1" or "0".
         */
        Observable<BaseResult> setAutoBuyEnabled(boolean enabled);

        /**
         * ReadRepository returns an empty result, with no request, for a free comic or for a VIP
         * comic when the user is VIP.
         */
        Observable<ReadTicketListResult> getTicketList(ComicBean comicBean);

        /**
         * ReadRepository sends this as a chapter purchase request: buyType and couponId go as
         * given, and setBuyEnabled goes as 1 or 0.
         */
        Observable<CreatedResult> getChapterDetail(String chapterId, int buyType, boolean setBuyEnabled, int couponId);

        /**
         * ReadRepository fetches chapter info by comic and chapter id.
         */
        Observable<TextHolder> getChapterPrice(String mNewChapterId);

        /**
         * ReadRepository only resets this comic's chapter-bought preference to false.
         */
        void clearCache();

        /** 上报某一页数据. */
        Observable<BaseResult> reportPage(ChapterPage page, String lastChapterId, String lastChapterOrder);
    }
}
