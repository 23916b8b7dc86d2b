/*
 * Reads and writes the offline comic cache through the shared session from MkzDatabase: comic
 * rows, their chapter rows and each chapter's page rows, matched by comic id and chapter id.
 * Deleting a comic removes its dependent data by hand: first its cover and page images from the
 * disk cache, then its comic row, its page rows and its chapter rows. Chapter queries come back
 * sorted by SortKey, then SubSortKey, then ChapterId, and page queries by row id. Single saves
 * catch SQLiteException and report failure as false. syncCachedChapters fetches fresh chapter
 * lists for every cached comic on the io scheduler and copies bought flags onto the matching
 * cached chapter rows.
 */
package com.solmetec.mkz.business.cache.data;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.read.ChapterLoader;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.data.MkzDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class ComicCacheStore {

    public static boolean isCacheEmpty() {
        List<ComicCacheBean> list = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .queryBuilder()
                .list();
        return !ListUtils.isNullOrEmpty(list);
    }

    /**
     * Orders by SortKey, largest first, with no filter, so every cached comic row is returned.
     */
    public static List<ComicCacheBean> loadAllComicCaches() {
        return MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .queryBuilder()
                .orderDesc(ComicCacheBeanDao.Properties.SortKey)
                .build()
                .list();
    }

    public static List<ComicCacheBean> loadRecentComicCaches() {
        QueryBuilder<ComicCacheBean> builder = MkzDatabase.getSession().getComicCacheBeanDao().queryBuilder();
        // Same order as loadAllComicCaches, except that rows whose Status equals 40 are left out.
        builder.where(ComicCacheBeanDao.Properties.Status.notEq(40));
        builder.orderDesc(ComicCacheBeanDao.Properties.SortKey);
        return builder.list();
    }

    public static ComicCacheBean getComicCache(String comicId) {
        List<ComicCacheBean> list = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .queryBuilder()
                .where(ComicCacheBeanDao.Properties.ComicId.eq(comicId))
                .list();
        // The query has no ordering, so if duplicate rows share a comic id, the one returned is
        // whichever comes first. An id with no row gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 更新阅读记录
     */
    public static boolean updateReadRecord(ComicBean comic,
                                        ChapterInfo chapter,
                                        String chapterNumber,
                                        long readTime) {
        ComicCacheBean cache = ComicCacheStore.getComicCache(comic.getComicId());
        // A comic that is not cached gets no new row here; the method only updates an existing
        // one.
        if (cache == null) {
            return false;
        }
        cache.setLastReadChapterId(chapter.getChapterId());
        // The title field is filled from the chapter's show number, not from its title.
        cache.setLastReadChapterTitle(chapter.getShowNumber());
        cache.setChapterNum(chapterNumber);
        cache.setReadTime(readTime);

        // The row was loaded with its key, so insertOrReplace overwrites that same row.
        return ComicCacheStore.saveComicCache(cache);
    }

    public static boolean saveComicCache(ComicCacheBean comicCache) {
        ComicCacheBeanDao dao = MkzDatabase.getSession().getComicCacheBeanDao();
        boolean success = true;
        try {
            // Only SQLiteException becomes a false result; any other runtime exception still
            // reaches the caller.
            dao.insertOrReplace(comicCache);
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    public static ComicCacheBean findComicCache(String comicId) {
        QueryBuilder<ComicCacheBean> builder = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .queryBuilder();
        builder.where(ComicCacheBeanDao.Properties.ComicId.eq(comicId));
        List<ComicCacheBean> list = builder.list();
        // Same lookup as getComicCache, with an extra guard against a null list.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static void deleteComicCache(ComicCacheBean comic) {
        // 首先删除封面
        String url = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
        LruDiskCache diskCache = LruDiskCache.find(2);
        // When find returns no cache, the image delete is skipped but the database cleanup below
        // still runs.
        if (diskCache != null) {
            diskCache.delete(new GlideUrl(url));
        }

        // 这里删除comic表中数据
        MkzDatabase.getSession().getComicCacheBeanDao().delete(comic);

        // 删除相应漫画章节相关数据
        List<ChapterCacheInfo> chapters = loadChapterCaches(comic);
        if (chapters != null) {
            for (ChapterCacheInfo chapter: chapters) {
                deleteChapterPages(chapter);
            }
        }
        deleteChapterInfos(comic);
    }

    public static void markChapterBought(String comicId, String chapterId) {
        ChapterCacheInfo chapter = findChapterCache(comicId, chapterId);
        // An uncached chapter is silently ignored.
        if (chapter == null) {
            return;
        }
        chapter.setHasBought();
        saveChapterCache(chapter);
    }

    public static List<ChapterCacheInfo> loadChapterCacheInfos(String comicId) {
        if (TextUtils.isEmpty(comicId)) {
            // The empty list from Collections.emptyList is immutable, so callers cannot add to the
            // result in this case.
            return Collections.emptyList();
        }

        QueryBuilder<ChapterCacheInfo> builder = MkzDatabase.getSession()
                .getChapterCacheInfoDao()
                .queryBuilder();
        builder.where(ChapterCacheInfoDao.Properties.ComicId.eq(comicId));
        // Rows with equal SortKey fall back to SubSortKey and then ChapterId, which keeps the
        // order stable.
        builder.orderAsc(ChapterCacheInfoDao.Properties.SortKey);
        builder.orderAsc(ChapterCacheInfoDao.Properties.SubSortKey);
        builder.orderAsc(ChapterCacheInfoDao.Properties.ChapterId);
        return builder.list();
    }

    public static List<ChapterInfo> loadChapterInfos(String comicId) {
        return toChapterInfos(loadChapterCacheInfos(comicId));
    }

    /**
     * Copies twelve fields; any other ChapterInfo field keeps its default value.
     */
    private static List<ChapterInfo> toChapterInfos(List<ChapterCacheInfo> caches) {
        List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
        for (ChapterCacheInfo cache : caches) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.setChapterId(cache.getChapterId());
            chapter.setNumber(cache.getNumber());
            chapter.setSort(cache.getSort());
            chapter.setTitle(cache.getTitle());
            chapter.setTitleAlias(cache.getTitleAlias());
            chapter.setCover(cache.getCover());
            chapter.setIsVip(cache.getIsVip());
            chapter.setPrice(cache.getPrice());
            chapter.setReadCount(cache.getReadCount());
            chapter.setStartTime(cache.getStartTime());
            chapter.setIsTheater(cache.getIsTheater());
            chapter.setBuyStatus(cache.getBuyStatus());
            chapters.add(chapter);
        }
        return chapters;
    }

    public static List<ChapterCacheInfo> loadChapterCachesOf(ComicCacheBean comic) {
        QueryBuilder<ChapterCacheInfo> queryBuilder = MkzDatabase.getSession().getChapterCacheInfoDao().queryBuilder();
        // Same order as loadChapterCacheInfos, but rows whose Status is 0 are skipped.
        queryBuilder.where(
                ChapterCacheInfoDao.Properties.ComicId.eq(comic.getComicId()),
                ChapterCacheInfoDao.Properties.Status.notEq(0)
        );
        queryBuilder.orderAsc(ChapterCacheInfoDao.Properties.SortKey);
        queryBuilder.orderAsc(ChapterCacheInfoDao.Properties.SubSortKey);
        queryBuilder.orderAsc(ChapterCacheInfoDao.Properties.ChapterId);
        return queryBuilder.list();
    }

    public static List<ChapterCacheInfo> loadChapterCaches(ComicCacheBean comic) {
        return loadChapterCacheInfos(comic.getComicId());
    }

    public static ChapterCacheInfo getChapterCache(ComicCacheBean comic, String chapterId) {
        return findChapterCache(comic.getComicId(), chapterId);
    }

    public static ChapterCacheInfo findChapterCache(String comicId, String chapterId) {
        QueryBuilder<ChapterCacheInfo> queryBuilder = MkzDatabase.getSession()
                .getChapterCacheInfoDao()
                .queryBuilder();
        queryBuilder.where(
                ChapterCacheInfoDao.Properties.ComicId.eq(comicId),
                ChapterCacheInfoDao.Properties.ChapterId.eq(chapterId)
        );
        List<ChapterCacheInfo> list = queryBuilder.list();
        return ListUtils.isNullOrEmpty(list) ? null : list.get(0);
    }

    /**
     * 保存章节详情，并且保存章节详情ID
     */
    public static boolean saveChapterCache(ChapterCacheInfo chapter) {
        // A chapter built from fresh data has no row id. Borrowing the id of the existing row for
        // the same comic and chapter makes insertOrReplace overwrite that row instead of adding a
        // duplicate. For example, if a stored row has id 7 for comic A, chapter 3, a new object
        // for the same chapter with a null id takes 7 and replaces that row.
        if (chapter.getId() == null) {
            ChapterCacheInfo cache = findChapterCache(chapter.getComicId(), chapter.getChapterId());
            if (cache != null) {
                chapter.setId(cache.getId());
            }
        }

        ChapterCacheInfoDao dao = MkzDatabase.getSession().getChapterCacheInfoDao();
        boolean success = true;
        try {
            dao.insertOrReplace(chapter);
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    /**
     * 更新章节信息
     */
    public static boolean updateChapterCaches(List<ChapterCacheInfo> chapters) {
        ChapterCacheInfoDao dao = MkzDatabase.getSession().getChapterCacheInfoDao();
        boolean success = false;
        try {
            // All rows are written in one transaction. Unlike saveChapterCache, this does no id
            // lookup, so objects with null ids are inserted as new rows.
            dao.insertOrReplaceInTx(chapters);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    public static void deleteChapterInfos(ComicCacheBean comicCacheBean) {
        CacheDaoSession session = MkzDatabase.getSession();
        QueryBuilder<ChapterCacheInfo> queryBuilder = session.getChapterCacheInfoDao().queryBuilder();
        queryBuilder.where(ChapterCacheInfoDao.Properties.ComicId.eq(comicCacheBean.getComicId()));
        // The bulk SQL delete leaves deleted entities in the identity scope. Clearing the scopes
        // afterwards, which empties all six, stops later loads from returning rows that are
        // already gone.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        session.clearIdentityScopes();
    }

    /**
     * 删除章节信息
     */
    public static void updateChapterCache(ChapterCacheInfo chapter) {
        // Deletes the chapter's row by its key and touches no page data.
        MkzDatabase.getSession().getChapterCacheInfoDao().delete(chapter);
    }

    public static void deleteChapterPages(ChapterCacheInfo chapter) {
        // 这里移除所有缓存的图片数据
        List<ChapterCachePage> pages = loadChapterPages(chapter);
        LruDiskCache diskCache = LruDiskCache.find(2);
        // Images are removed only when both the page list and the disk cache exist; the page rows
        // are deleted below either way.
        if (pages != null && diskCache != null) {
            for (ChapterCachePage page : pages) {
                // Each page's key URL is rebuilt from its own image and quality values.
                String url = ImageLoader2.buildImageUrl(page.getImage(), page.getImageQuality());
                diskCache.delete(new GlideUrl(url));
            }
        }

        // 接着移除表中的数据
        CacheDaoSession session = MkzDatabase.getSession();
        QueryBuilder<ChapterCachePage> query = session.getChapterCachePageDao().queryBuilder();
        query.where(
                ChapterCachePageDao.Properties.comicIdColumn.eq(chapter.getComicId()),
                ChapterCachePageDao.Properties.chapterIdColumn.eq(chapter.getChapterId())
        );
        // Same delete-then-clear pattern as deleteChapterInfos, for the same reason.
        query.buildDelete().executeDeleteWithoutDetachingEntities();
        session.clearIdentityScopes();
    }

    public static List<ChapterCachePage> loadChapterPages(ChapterCacheInfo chapter) {
        return queryChapterPages(chapter.getComicId(), chapter.getChapterId());
    }

    public static List<ChapterCachePage> queryChapterPages(String comicId, String chapterId) {
        QueryBuilder<ChapterCachePage> queryBuilder = MkzDatabase.getSession().getChapterCachePageDao().queryBuilder();
        queryBuilder.where(
                ChapterCachePageDao.Properties.comicIdColumn.eq(comicId),
                ChapterCachePageDao.Properties.chapterIdColumn.eq(chapterId)
        );
        // Pages keep the order they were stored in, which is their row id order.
        queryBuilder.orderAsc(ChapterCachePageDao.Properties.idColumn);
        return queryBuilder.list();
    }

    public static List<ChapterPage> loadChapterPageInfos(ChapterCacheInfo chapter) {
        return toChapterPageInfos(loadChapterPages(chapter));
    }

    /**
     * Only page id, image and image quality are carried over.
     */
    private static List<ChapterPage> toChapterPageInfos(List<ChapterCachePage> caches) {
        List<ChapterPage> pages = new ArrayList<ChapterPage>();
        for (ChapterCachePage cache : caches) {
            ChapterPage page = new ChapterPage();
            page.setPageId(cache.getPageId());
            page.setImage(cache.getImage());
            page.setImageQuality(cache.getImageQuality());
            pages.add(page);
        }
        return pages;
    }

    /**
     * Returns false only when SQLiteException is thrown.
     */
    public static boolean deleteChapterPage(ChapterCachePage page) {
        ChapterCachePageDao dao = MkzDatabase.getSession().getChapterCachePageDao();
        boolean success = false;
        try {
            dao.delete(page);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    public static boolean updateChapterPages(List<ChapterCachePage> pages) {
        ChapterCachePageDao dao = MkzDatabase.getSession().getChapterCachePageDao();
        boolean success = false;
        try {
            dao.insertOrReplaceInTx(pages);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    /**
     * 同步已下载漫画的已购章节标记。
     */
    public static void syncCachedChapters(Context context) {
        // Without a user id, there is no bought state to sync.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            return;
        }

        final List<ComicCacheBean> list = loadAllComicCaches();
        if (list == null || list.isEmpty()) {
            return;
        }

        // Starts one asynchronous request per cached comic. Results can arrive in any order, and
        // each callback only updates the rows of its own comic.
        for (final ComicCacheBean comicCache : list) {
            // 根据章节缓存加载新的已购信息
            ChapterLoader.loadChapters(
                    context, comicCache.getComicId(), CacheConfig.CACHE_0_300, null
            )
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<ChapterInfo>>() {
                        @Override
                        public void call(List<ChapterInfo> chapterInfos) {
                            // Runs on the thread where the loader emits, not on the caller's
                            // thread.
                            markBoughtChapters(comicCache.getComicId(), chapterInfos);
                        }
                    }, new Action1<Throwable>() {
                        // Errors are dropped, so if one comic fails, the others still sync.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Only ever sets bought flags and never clears them. For example, if the fresh list marks
     * chapters 2 and 5 as bought and the cached rows are 1, 2 and 3, only row 2 is saved, and only
     * if it is not already marked.
     */
    public static void markBoughtChapters(String comicId, List<ChapterInfo> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        List<ChapterCacheInfo> cacheChapters = loadChapterCacheInfos(comicId);
        if (cacheChapters == null || cacheChapters.isEmpty()) {
            return;
        }

        Set<String> boughtChapterIds = new HashSet<String>();
        for (ChapterInfo chapter : chapters) {
            if (chapter.hasBought()) {
                boughtChapterIds.add(chapter.getChapterId());
            }
        }

        if (boughtChapterIds.isEmpty()) {
            return;
        }

        for (ChapterCacheInfo chapter : cacheChapters) {
            if (boughtChapterIds.contains(chapter.getChapterId())) {
                // Rows that are already marked are skipped, which avoids needless writes.
                if (!chapter.hasBought()) {
                    chapter.setHasBought();
                    saveChapterCache(chapter);
                }
            }
        }
    }

}
