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

import e.c.b_2;
import e.h.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.a.a.d.g;

/**
 * Static access to the comic cache tables. Every call fetches the session from
 * MkzDatabase.getSession() again, and this class keeps no state of its own.
 */
public final class ComicCacheStore {

    /**
     * Returns true when at least one comic cache row is loaded, and false for a null or empty
     * result.
     */
    public static boolean isCacheEmpty() {
        List<ComicCacheBean> list = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .e()
                .c();
        return !ListUtils.isNullOrEmpty(list);
    }

    public static List<ComicCacheBean> loadAllComicCaches() {
        return MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .e()
                .b(ComicCacheBeanDao.Properties.SortKey)
                .a()
                .b();
    }

    /**
     * Ordered the same way as loadAllComicCaches, but filtered on Status with the value 40.
     */
    public static List<ComicCacheBean> loadRecentComicCaches() {
        g<ComicCacheBean> builder = MkzDatabase.getSession().getComicCacheBeanDao().e();
        builder.a(ComicCacheBeanDao.Properties.Status.b(40));
        builder.b(ComicCacheBeanDao.Properties.SortKey);
        return builder.c();
    }

    /**
     * Returns the first row for comicId, or null. A null result list is not handled here, unlike
     * findComicCache.
     */
    public static ComicCacheBean getComicCache(String comicId) {
        List<ComicCacheBean> list = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .e()
                .a(ComicCacheBeanDao.Properties.ComicId.a(comicId))
                .c();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 更新阅读记录
     */
    public static boolean updateReadRecord(ComicBean comic,
                                        ChapterInfo chapter,
                                        String chapterNumber,
                                        long readTime) {
        // Only comics already cached get a read record. Otherwise this returns false and no row is
        // created.
        ComicCacheBean cache = ComicCacheStore.getComicCache(comic.getComicId());
        if (cache == null) {
            return false;
        }
        cache.setLastReadChapterId(chapter.getChapterId());
        // The chapter's show number is stored as the last-read title.
        cache.setLastReadChapterTitle(chapter.getShowNumber());
        cache.setChapterNum(chapterNumber);
        cache.setReadTime(readTime);

        return ComicCacheStore.saveComicCache(cache);
    }

    /**
     * Only SQLiteException is turned into false; any other exception propagates.
     */
    public static boolean saveComicCache(ComicCacheBean comicCache) {
        ComicCacheBeanDao dao = MkzDatabase.getSession().getComicCacheBeanDao();
        boolean success = true;
        try {
            dao.a(comicCache);
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    public static ComicCacheBean findComicCache(String comicId) {
        g<ComicCacheBean> builder = MkzDatabase.getSession()
                .getComicCacheBeanDao()
                .e();
        builder.a(ComicCacheBeanDao.Properties.ComicId.a(comicId));
        List<ComicCacheBean> list = builder.c();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Order matters here. Chapter rows are loaded before deleteChapterInfos removes them, because
     * each row is needed to find that chapter's page rows and images. If that delete ran first, no
     * pages would be found and their images and rows would stay behind.
     */
    public static void deleteComicCache(ComicCacheBean comic) {
        // 首先删除封面
        String url = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
        // LruDiskCache.find(2) may return null. In that case the cover file stays and only
        // database rows are removed.
        LruDiskCache diskCache = LruDiskCache.find(2);
        if (diskCache != null) {
            diskCache.delete(new GlideUrl(url));
        }

        // 这里删除comic表中数据
        MkzDatabase.getSession().getComicCacheBeanDao().b(comic);

        // 删除相应漫画章节相关数据
        List<ChapterCacheInfo> chapters = loadChapterCaches(comic);
        if (chapters != null) {
            for (ChapterCacheInfo chapter: chapters) {
                deleteChapterPages(chapter);
            }
        }
        deleteChapterInfos(comic);
    }

    /**
     * Does nothing when the chapter is not cached.
     */
    public static void markChapterBought(String comicId, String chapterId) {
        ChapterCacheInfo chapter = findChapterCache(comicId, chapterId);
        if (chapter == null) {
            return;
        }
        chapter.setHasBought();
        saveChapterCache(chapter);
    }

    public static List<ChapterCacheInfo> loadChapterCacheInfos(String comicId) {
        // A null or empty comicId returns an immutable empty list without querying.
        if (TextUtils.isEmpty(comicId)) {
            return Collections.emptyList();
        }

        g<ChapterCacheInfo> builder = MkzDatabase.getSession()
                .getChapterCacheInfoDao()
                .e();
        builder.a(ChapterCacheInfoDao.Properties.ComicId.a(comicId));
        // Results are ordered by SortKey, then SubSortKey, then ChapterId to break ties.
        builder.a(ChapterCacheInfoDao.Properties.SortKey);
        builder.a(ChapterCacheInfoDao.Properties.SubSortKey);
        builder.a(ChapterCacheInfoDao.Properties.ChapterId);
        return builder.c();
    }

    public static List<ChapterInfo> loadChapterInfos(String comicId) {
        return toChapterInfos(loadChapterCacheInfos(comicId));
    }

    /**
     * Only the listed fields are copied. A null list throws in the loop.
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

    /**
     * Unlike loadChapterCacheInfos, this also filters on Status with the value 0.
     */
    public static List<ChapterCacheInfo> loadChapterCachesOf(ComicCacheBean comic) {
        g<ChapterCacheInfo> queryBuilder = MkzDatabase.getSession().getChapterCacheInfoDao().e();
        queryBuilder.a(
                ChapterCacheInfoDao.Properties.ComicId.a(comic.getComicId()),
                ChapterCacheInfoDao.Properties.Status.b(0)
        );
        queryBuilder.a(ChapterCacheInfoDao.Properties.SortKey);
        queryBuilder.a(ChapterCacheInfoDao.Properties.SubSortKey);
        queryBuilder.a(ChapterCacheInfoDao.Properties.ChapterId);
        return queryBuilder.c();
    }

    public static List<ChapterCacheInfo> loadChapterCaches(ComicCacheBean comic) {
        return loadChapterCacheInfos(comic.getComicId());
    }

    public static ChapterCacheInfo getChapterCache(ComicCacheBean comic, String chapterId) {
        return findChapterCache(comic.getComicId(), chapterId);
    }

    public static ChapterCacheInfo findChapterCache(String comicId, String chapterId) {
        g<ChapterCacheInfo> queryBuilder = MkzDatabase.getSession()
                .getChapterCacheInfoDao()
                .e();
        queryBuilder.a(
                ChapterCacheInfoDao.Properties.ComicId.a(comicId),
                ChapterCacheInfoDao.Properties.ChapterId.a(chapterId)
        );
        List<ChapterCacheInfo> list = queryBuilder.c();
        return ListUtils.isNullOrEmpty(list) ? null : list.get(0);
    }

    /**
     * 保存章节详情，并且保存章节详情ID
     */
    public static boolean saveChapterCache(ChapterCacheInfo chapter) {
        // A chapter without a row id is matched to an existing row by comic id and chapter id. The
        // save then targets that row's id, so a second row for the same chapter is not created.
        if (chapter.getId() == null) {
            ChapterCacheInfo cache = findChapterCache(chapter.getComicId(), chapter.getChapterId());
            if (cache != null) {
                chapter.setId(cache.getId());
            }
        }

        ChapterCacheInfoDao dao = MkzDatabase.getSession().getChapterCacheInfoDao();
        boolean success = true;
        try {
            dao.a(chapter);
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
        // success becomes true only after the whole batch passes without a SQLiteException.
        boolean success = false;
        try {
            dao.b(chapters);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    public static void deleteChapterInfos(ComicCacheBean comicCacheBean) {
        CacheDaoSession session = MkzDatabase.getSession();
        g<ChapterCacheInfo> queryBuilder = session.getChapterCacheInfoDao().e();
        queryBuilder.a(ChapterCacheInfoDao.Properties.ComicId.a(comicCacheBean.getComicId()));
        // The rows are deleted in the database directly. clearIdentityScopes then drops the entity
        // instances held by the session, so later loads do not hand back deleted rows.
        queryBuilder.b().b();
        session.clearIdentityScopes();
    }

    /**
     * 删除章节信息
     */
    public static void updateChapterCache(ChapterCacheInfo chapter) {
        MkzDatabase.getSession().getChapterCacheInfoDao().b(chapter);
    }

    public static void deleteChapterPages(ChapterCacheInfo chapter) {
        // 这里移除所有缓存的图片数据
        List<ChapterCachePage> pages = loadChapterPages(chapter);
        LruDiskCache diskCache = LruDiskCache.find(2);
        if (pages != null && diskCache != null) {
            for (ChapterCachePage page : pages) {
                // The key is built from image plus quality and must match the URL the image was
                // loaded with, or the cached file stays.
                String url = ImageLoader2.buildImageUrl(page.getImage(), page.getImageQuality());
                diskCache.delete(new GlideUrl(url));
            }
        }

        // 接着移除表中的数据
        CacheDaoSession session = MkzDatabase.getSession();
        g<ChapterCachePage> query = session.getChapterCachePageDao().e();
        query.a(
                ChapterCachePageDao.Properties.ComicId.a(chapter.getComicId()),
                ChapterCachePageDao.Properties.ChapterId.a(chapter.getChapterId())
        );
        query.b().b();
        session.clearIdentityScopes();
    }

    public static List<ChapterCachePage> loadChapterPages(ChapterCacheInfo chapter) {
        return queryChapterPages(chapter.getComicId(), chapter.getChapterId());
    }

    public static List<ChapterCachePage> queryChapterPages(String comicId, String chapterId) {
        g<ChapterCachePage> queryBuilder = MkzDatabase.getSession().getChapterCachePageDao().e();
        queryBuilder.a(
                ChapterCachePageDao.Properties.ComicId.a(comicId),
                ChapterCachePageDao.Properties.ChapterId.a(chapterId)
        );
        queryBuilder.a(ChapterCachePageDao.Properties.SortKey);
        return queryBuilder.c();
    }

    public static List<ChapterPage> loadChapterPageInfos(ChapterCacheInfo chapter) {
        return toChapterPageInfos(loadChapterPages(chapter));
    }

    /**
     * Only the page id, image and image quality are copied.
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

    public static boolean deleteChapterPage(ChapterCachePage page) {
        ChapterCachePageDao dao = MkzDatabase.getSession().getChapterCachePageDao();
        boolean success = false;
        try {
            dao.d(page);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    public static boolean updateChapterPages(List<ChapterCachePage> pages) {
        ChapterCachePageDao dao = MkzDatabase.getSession().getChapterCachePageDao();
        boolean success = false;
        try {
            dao.b(pages);
            success = true;
        } catch (SQLiteException e) {
        }
        return success;
    }

    /**
     * 同步已下载漫画的已购章节标记。
     */
    public static void syncCachedChapters(Context context) {
        // Without a logged-in uid there are no purchases to sync.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            return;
        }

        final List<ComicCacheBean> list = loadAllComicCaches();
        if (list == null || list.isEmpty()) {
            return;
        }

        // Each cached comic is requested separately. Bought marks are written only in the success
        // callback.
        for (final ComicCacheBean comicCache : list) {
            // 根据章节缓存加载新的已购信息
            ChapterLoader.loadChapters(
                    context, comicCache.getComicId(), CacheConfig.CACHE_0_300, null
            )
                    .b(a_2.c())
                    .b(new b_2<List<ChapterInfo>>() {
                        @Override
                        public void a(List<ChapterInfo> chapterInfos) {
                            markBoughtChapters(comicCache.getComicId(), chapterInfos);
                        }
                    }, new b_2<Throwable>() {
                        @Override
                        public void a(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * This only adds bought marks and never clears them. Rows already marked bought are not
     * written again. It returns before any write when either list is null or empty, or when
     * nothing in chapters is bought. Example: chapters reports A and B as bought, and the cache
     * holds A (not bought), B (bought) and C; only A is saved.
     */
    public static void markBoughtChapters(String comicId, List<ChapterInfo> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        List<ChapterCacheInfo> cacheChapters = loadChapterCacheInfos(comicId);
        if (cacheChapters == null || cacheChapters.isEmpty()) {
            return;
        }

        // A set keeps the membership check constant-time per cached chapter.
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
                if (!chapter.hasBought()) {
                    chapter.setHasBought();
                    saveChapterCache(chapter);
                }
            }
        }
    }

}
