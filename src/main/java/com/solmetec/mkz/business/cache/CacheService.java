package com.solmetec.mkz.business.cache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ChapterCachePage;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.OkHttpClientHolder;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 离线缓存服务: downloads the pages of the chapters marked waiting (10) in ComicCacheStore, one
 * chapter at a time, into the internal disk cache (LruDiskCache type 2, keyed like the pages the
 * reader loads), and records the pages and the chapter's progress in the store. Every change of a
 * chapter (waiting, caching with its page count, paused, failed, complete) is published on
 * {@link #chapterCacheObservable()}. The store is the only state: the intents only change rows and
 * queue the work, and a chapter stops as soon as its row is no longer "caching".
 */
public class CacheService extends Service {

    private static final String ACTION_RESUME_ALL = "com.solmetec.mkz.cache.RESUME_ALL";
    private static final String ACTION_START_COMIC = "com.solmetec.mkz.cache.START_COMIC";
    private static final String ACTION_RESUME_COMIC = "com.solmetec.mkz.cache.RESUME_COMIC";
    private static final String ACTION_START_CHAPTER = "com.solmetec.mkz.cache.START_CHAPTER";
    private static final String ACTION_PAUSE = "com.solmetec.mkz.cache.PAUSE";
    private static final String ACTION_DELETE = "com.solmetec.mkz.cache.DELETE";
    private static final String EXTRA_COMIC_ID = "comic_id";
    private static final String EXTRA_CHAPTER_ID = "chapter_id";

    private static final Subject<ChapterCacheInfo, ChapterCacheInfo> chapterSubject =
            PublishSubject.<ChapterCacheInfo>create().toSerialized();
    /** Guards every read-change-write of a chapter row, between the commands and the download. */
    private static final Object LOCK = new Object();

    /** Commands run here in order; a pause never waits for a page download. */
    private final ExecutorService commands = Executors.newSingleThreadExecutor();
    /** One chapter downloads at a time. */
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final AtomicInteger pending = new AtomicInteger();
    /** Raised by a delete, so the comic's queued and running chapters give up. */
    private final Map<String, Integer> generations = new HashMap<>();
    private volatile int lastStartId;

    /**
     * Resumes every waiting chapter of every comic (the app start on Wi-Fi).
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CacheService.class).setAction(ACTION_RESUME_ALL);
    }

    /**
     * Downloads the comic's chapters just marked waiting (after the chapter choice).
     */
    public static Intent newIntent(Context context, String comicId) {
        return new Intent(context, CacheService.class).setAction(ACTION_START_COMIC)
                .putExtra(EXTRA_COMIC_ID, comicId);
    }

    /**
     * Resumes the comic's paused and failed chapters as well as its waiting ones.
     */
    public static Intent createStartComicIntent(Context context, String comicId) {
        return new Intent(context, CacheService.class).setAction(ACTION_RESUME_COMIC)
                .putExtra(EXTRA_COMIC_ID, comicId);
    }

    public static Intent createStartChapterIntent(Context context, String comicId, String chapterId) {
        return new Intent(context, CacheService.class).setAction(ACTION_START_CHAPTER)
                .putExtra(EXTRA_COMIC_ID, comicId).putExtra(EXTRA_CHAPTER_ID, chapterId);
    }

    /**
     * Pauses one chapter, or with a null chapter id every waiting or caching chapter of the comic.
     */
    public static Intent createPauseIntent(Context context, String comicId, @Nullable String chapterId) {
        return new Intent(context, CacheService.class).setAction(ACTION_PAUSE)
                .putExtra(EXTRA_COMIC_ID, comicId).putExtra(EXTRA_CHAPTER_ID, chapterId);
    }

    /**
     * Stops the comic's downloads after its rows were (or are being) deleted from the store; the
     * chapters still stored and waiting go on.
     */
    public static Intent createDeleteIntent(Context context, String comicId) {
        return new Intent(context, CacheService.class).setAction(ACTION_DELETE)
                .putExtra(EXTRA_COMIC_ID, comicId);
    }

    /**
     * Every chapter status change, from any thread.
     */
    public static Observable<ChapterCacheInfo> chapterCacheObservable() {
        return chapterSubject.asObservable();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        lastStartId = startId;
        pending.incrementAndGet();
        commands.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCommand(intent);
                } finally {
                    finishOne();
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        commands.shutdownNow();
        downloads.shutdownNow();
        super.onDestroy();
    }

    private void handleCommand(Intent intent) {
        String action = intent == null ? ACTION_RESUME_ALL : intent.getAction();
        String comicId = intent == null ? null : intent.getStringExtra(EXTRA_COMIC_ID);
        String chapterId = intent == null ? null : intent.getStringExtra(EXTRA_CHAPTER_ID);
        if (ACTION_PAUSE.equals(action)) {
            for (ChapterCacheInfo chapter : chaptersOf(comicId, chapterId)) {
                setStatusIf(chapter.getComicId(), chapter.getChapterId(), ChapterCacheInfo.CACHE_STATUS_PAUSE,
                        ChapterCacheInfo.CACHE_STATUS_WAITING, ChapterCacheInfo.CACHE_STATUS_CACHING);
            }
            updateComic(comicId);
        } else if (ACTION_DELETE.equals(action)) {
            synchronized (generations) {
                generations.put(comicId, generation(comicId) + 1);
            }
            queueWaiting(comicId, null);
        } else if (ACTION_RESUME_COMIC.equals(action) || ACTION_START_CHAPTER.equals(action)) {
            for (ChapterCacheInfo chapter : chaptersOf(comicId, chapterId)) {
                setStatusIf(chapter.getComicId(), chapter.getChapterId(), ChapterCacheInfo.CACHE_STATUS_WAITING,
                        ChapterCacheInfo.CACHE_STATUS_PAUSE, ChapterCacheInfo.CACHE_STATUS_FAILURE);
            }
            queueWaiting(comicId, chapterId);
        } else if (ACTION_START_COMIC.equals(action)) {
            queueWaiting(comicId, null);
        } else {
            for (ComicCacheBean comic : ComicCacheStore.loadAllComicCaches()) {
                queueWaiting(comic.getComicId(), null);
            }
        }
    }

    /** The comic's chosen chapters (status not 0), or just the one chapter. */
    private static List<ChapterCacheInfo> chaptersOf(String comicId, String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            ChapterCacheInfo chapter = ComicCacheStore.findChapterCache(comicId, chapterId);
            return chapter == null ? Collections.<ChapterCacheInfo>emptyList() : Collections.singletonList(chapter);
        }
        ComicCacheBean comic = ComicCacheStore.findComicCache(comicId);
        return comic == null ? Collections.<ChapterCacheInfo>emptyList() : ComicCacheStore.loadChapterCachesOf(comic);
    }

    /** Writes the new status when the stored one is one of from, and publishes it. */
    private static boolean setStatusIf(String comicId, String chapterId, int status, int... from) {
        synchronized (LOCK) {
            ChapterCacheInfo stored = ComicCacheStore.findChapterCache(comicId, chapterId);
            if (stored == null || !isOneOf(stored.getStatus(), from)) {
                return false;
            }
            stored.setStatus(status);
            ComicCacheStore.saveChapterCache(stored);
            publish(stored);
            return true;
        }
    }

    /**
     * The comic's row is brought up to date first when a chapter settles, so a screen that reloads
     * the comic on the event reads the new figures.
     */
    private static void publish(ChapterCacheInfo chapter) {
        if (chapter.getStatus() != ChapterCacheInfo.CACHE_STATUS_CACHING) {
            updateComic(chapter.getComicId());
        }
        chapterSubject.onNext(chapter);
    }

    private static boolean isOneOf(int status, int... values) {
        for (int value : values) {
            if (status == value) {
                return true;
            }
        }
        return false;
    }

    private int generation(String comicId) {
        synchronized (generations) {
            Integer generation = generations.get(comicId);
            return generation == null ? 0 : generation;
        }
    }

    private void queueWaiting(String comicId, String chapterId) {
        boolean queued = false;
        for (ChapterCacheInfo chapter : chaptersOf(comicId, chapterId)) {
            if (chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING
                    || chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING) {
                queue(chapter.getComicId(), chapter.getChapterId());
                queued = true;
            }
        }
        if (queued) {
            updateComic(comicId);
        }
    }

    private void queue(final String comicId, final String chapterId) {
        final int generation = generation(comicId);
        pending.incrementAndGet();
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (generation == generation(comicId)) {
                        downloadChapter(comicId, chapterId, generation);
                        updateComic(comicId);
                    }
                } finally {
                    finishOne();
                }
            }
        });
    }

    private void finishOne() {
        if (pending.decrementAndGet() == 0) {
            stopSelf(lastStartId);
        }
    }

    private void downloadChapter(String comicId, String chapterId, int generation) {
        if (!setStatusIf(comicId, chapterId, ChapterCacheInfo.CACHE_STATUS_CACHING,
                ChapterCacheInfo.CACHE_STATUS_WAITING, ChapterCacheInfo.CACHE_STATUS_CACHING)) {
            return;
        }
        try {
            ChapterCacheInfo chapter = ComicCacheStore.findChapterCache(comicId, chapterId);
            if (chapter == null) {
                return;
            }
            List<ChapterCachePage> pages = loadPages(chapter);
            if (pages.isEmpty()) {
                throw new IOException("chapter " + chapterId + " has no pages");
            }
            LruDiskCache diskCache = openDiskCache();
            int cached = 0;
            for (ChapterCachePage page : pages) {
                if (page.getStatus() == ChapterCachePage.STATUS_COMPLETE) {
                    cached++;
                }
            }
            if (!saveProgress(comicId, chapterId, generation, pages.size(), cached, ChapterCacheInfo.CACHE_STATUS_CACHING)) {
                return;
            }
            for (ChapterCachePage page : pages) {
                if (page.getStatus() == ChapterCachePage.STATUS_COMPLETE) {
                    continue;
                }
                downloadPage(diskCache, page);
                page.setStatus(ChapterCachePage.STATUS_COMPLETE);
                synchronized (LOCK) {
                    if (ComicCacheStore.findChapterCache(comicId, chapterId) == null) {
                        return;
                    }
                    ComicCacheStore.updateChapterPages(Collections.singletonList(page));
                }
                cached++;
                if (!saveProgress(comicId, chapterId, generation, pages.size(), cached, ChapterCacheInfo.CACHE_STATUS_CACHING)) {
                    return;
                }
            }
            saveProgress(comicId, chapterId, generation, pages.size(), cached, ChapterCacheInfo.CACHE_STATUS_COMPLETE);
        } catch (Exception e) {
            if (generation == generation(comicId)) {
                setStatusIf(comicId, chapterId, ChapterCacheInfo.CACHE_STATUS_FAILURE, ChapterCacheInfo.CACHE_STATUS_CACHING);
            }
        }
    }

    /**
     * The chapter's page rows; the first time they are fetched from the server and stored with the
     * chapter's quality.
     */
    private List<ChapterCachePage> loadPages(ChapterCacheInfo chapter) {
        List<ChapterCachePage> pages = ComicCacheStore.loadChapterPages(chapter);
        if (!ListUtils.isNullOrEmpty(pages)) {
            return pages;
        }
        List<ChapterPage> chapterPages = RetrofitApiClient.getInstance(this)
                .getChapterContent(chapter.getComicId(), chapter.getChapterId(), CacheConfig.NO_CACHE)
                .toBlocking().first();
        pages = new ArrayList<>();
        if (chapterPages != null) {
            for (ChapterPage chapterPage : chapterPages) {
                ChapterCachePage page = ChapterCachePage.create(chapter.getUid(), chapter.getComicId(),
                        chapter.getChapterId(), chapterPage);
                page.setImageQuality(chapter.getImageQuality());
                pages.add(page);
            }
        }
        synchronized (LOCK) {
            if (ComicCacheStore.findChapterCache(chapter.getComicId(), chapter.getChapterId()) != null) {
                ComicCacheStore.updateChapterPages(pages);
            }
        }
        return ComicCacheStore.loadChapterPages(chapter);
    }

    /**
     * Stores the progress unless the chapter was paused, deleted or dropped meanwhile (then false).
     */
    private boolean saveProgress(String comicId, String chapterId, int generation, int pageSize, int cached, int status) {
        synchronized (LOCK) {
            ChapterCacheInfo stored = ComicCacheStore.findChapterCache(comicId, chapterId);
            if (stored == null || stored.getStatus() != ChapterCacheInfo.CACHE_STATUS_CACHING
                    || generation != generation(comicId)) {
                return false;
            }
            stored.setPageSize(pageSize);
            stored.setCachedPage(cached);
            stored.setStatus(status);
            ComicCacheStore.saveChapterCache(stored);
            publish(stored);
            return true;
        }
    }

    private LruDiskCache openDiskCache() {
        CacheManager.init(getApplicationContext());
        return LruDiskCache.find(2);
    }

    /**
     * Puts the page image into the disk cache under the key the reader's image loads use; a page
     * already there is not fetched again.
     */
    private void downloadPage(LruDiskCache diskCache, ChapterCachePage page) throws IOException {
        String url = ImageLoader2.buildImageUrl(page.getImage(), page.getImageQuality());
        GlideUrl key = new GlideUrl(ImageLoader2.cleanUrl(url));
        if (diskCache.get(key) != null) {
            return;
        }
        Request request = new Request.Builder().url(url).build();
        final Response response = OkHttpClientHolder.getClient(this).newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("page " + url + " answered " + response.code());
            }
            final byte[] bytes = response.body().bytes();
            diskCache.put(key, new com.bumptech.glide.load.engine.cache.DiskCache.Writer() {
                @Override
                public boolean write(File file) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                }
            });
        } finally {
            response.close();
        }
        if (diskCache.get(key) == null) {
            throw new IOException("page " + url + " not stored");
        }
    }

    /**
     * The comic's row follows its chapters: cached count, and caching (10) while any chapter waits
     * or downloads, complete (40) when all are done, paused (30) otherwise.
     */
    private static void updateComic(String comicId) {
        synchronized (LOCK) {
            ComicCacheBean comic = ComicCacheStore.findComicCache(comicId);
            if (comic == null) {
                return;
            }
            List<ChapterCacheInfo> chapters = ComicCacheStore.loadChapterCachesOf(comic);
            boolean active = false;
            for (ChapterCacheInfo chapter : chapters) {
                if (chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_WAITING
                        || chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_CACHING) {
                    active = true;
                }
            }
            int completed = countCompleted(chapters);
            comic.setCachedChapter(completed);
            if (active) {
                comic.setCacheStatus(10);
            } else if (!chapters.isEmpty() && completed == chapters.size()) {
                comic.setCacheStatus(40);
            } else {
                comic.setCacheStatus(30);
            }
            ComicCacheStore.saveComicCache(comic);
        }
    }

    static int countCompleted(List<ChapterCacheInfo> chapters) {
        int completed = 0;
        for (ChapterCacheInfo chapter : chapters) {
            if (chapter.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                completed++;
            }
        }
        return completed;
    }
}
