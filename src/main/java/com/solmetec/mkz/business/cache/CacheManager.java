package com.solmetec.mkz.business.cache;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.ObjectKey;
import com.solmetec.library.cache.CompositeDiskCacheFactory;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ChapterCachePage;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理: opens the two disk caches at start (the offline pages live in the internal one, type
 * 2), and finds the "dirty" cache: chapters recorded as downloaded whose page files are gone
 * from the disk cache (evicted or cleared), which could no longer be read offline.
 */
public final class CacheManager {

    private CacheManager() {
    }

    /**
     * Registers the disk cache instances and opens the offline one (a first lookup reads its
     * journal), so the cache screens can measure it before Glide first touches the disk.
     */
    public static void init(Context context) {
        CompositeDiskCacheFactory.create(context).build();
        LruDiskCache.find(2).get(new ObjectKey(CacheManager.class.getName()));
    }

    public static int getDirtyCacheCount(Context context) {
        return findDirtyChapters(context).size();
    }

    /**
     * Removes the dirty chapters' rows and remaining pages; a comic left with no chapter goes too.
     */
    public static void clearDirtyCache(Context context) {
        for (ChapterCacheInfo chapter : findDirtyChapters(context)) {
            ComicCacheStore.deleteChapterPages(chapter);
            ComicCacheStore.updateChapterCache(chapter);
            ComicCacheBean comic = ComicCacheStore.findComicCache(chapter.getComicId());
            if (comic == null) {
                continue;
            }
            List<ChapterCacheInfo> left = ComicCacheStore.loadChapterCachesOf(comic);
            if (left.isEmpty()) {
                ComicCacheStore.deleteComicCache(comic);
            } else {
                comic.setTotalChapter(left.size());
                comic.setCachedChapter(CacheService.countCompleted(left));
                ComicCacheStore.saveComicCache(comic);
            }
        }
    }

    private static List<ChapterCacheInfo> findDirtyChapters(Context context) {
        init(context);
        LruDiskCache diskCache = LruDiskCache.find(2);
        List<ChapterCacheInfo> dirty = new ArrayList<>();
        for (ComicCacheBean comic : ComicCacheStore.loadAllComicCaches()) {
            for (ChapterCacheInfo chapter : ComicCacheStore.loadChapterCachesOf(comic)) {
                if (chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE && !isOnDisk(diskCache, chapter)) {
                    dirty.add(chapter);
                }
            }
        }
        return dirty;
    }

    private static boolean isOnDisk(LruDiskCache diskCache, ChapterCacheInfo chapter) {
        for (ChapterCachePage page : ComicCacheStore.loadChapterPages(chapter)) {
            String url = ImageLoader2.buildImageUrl(page.getImage(), page.getImageQuality());
            if (diskCache.get(new GlideUrl(ImageLoader2.cleanUrl(url))) == null) {
                return false;
            }
        }
        return true;
    }
}
