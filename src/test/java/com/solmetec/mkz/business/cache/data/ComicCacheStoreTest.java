package com.solmetec.mkz.business.cache.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.data.MkzDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComicCacheStoreTest {

    @Before
    public void setUp() {
        MkzDatabase.init(RuntimeEnvironment.getApplication());
    }

    private static ComicCacheBean saveComic(String comicId, long cacheTime) {
        ComicBean comic = new Gson().fromJson(
                "{\"comic_id\":\"" + comicId + "\",\"title\":\"comic " + comicId + "\",\"cover\":\"c.jpg\"}", ComicBean.class);
        ComicCacheBean bean = ComicCacheBean.create("u1", comic);
        bean.setCacheTime(cacheTime);
        assertTrue(ComicCacheStore.saveComicCache(bean));
        return bean;
    }

    private static ChapterInfo chapter(String id, int sort) {
        ChapterInfo info = new ChapterInfo();
        info.setChapterId(id);
        info.setSort(sort);
        info.setTitleAlias("#" + sort);
        return info;
    }

    /** A cached comic lists newest first, its chapters by sort, its pages in the order they were stored. */
    @Test
    public void storedComicListsBackInReadingOrder() {
        ComicCacheBean older = saveComic("7", 100);
        saveComic("8", 200);
        ComicCacheStore.saveChapterCache(ChapterCacheInfo.create("u1", "7", chapter("72", 2), "!page-800-x"));
        ComicCacheStore.saveChapterCache(ChapterCacheInfo.create("u1", "7", chapter("71", 1), "!page-800-x"));
        // Saving a chapter again finds its row instead of adding another.
        ComicCacheStore.saveChapterCache(ChapterCacheInfo.create("u1", "7", chapter("71", 1), "!page-800-x"));
        List<ChapterCachePage> pages = new ArrayList<>();
        for (String pageId : new String[]{"903", "901", "902"}) {
            ChapterPage page = new ChapterPage();
            page.setPageId(pageId);
            page.setImage("img" + pageId);
            pages.add(ChapterCachePage.create("u1", "7", "71", page));
        }
        assertTrue(ComicCacheStore.updateChapterPages(pages));

        List<ComicCacheBean> comics = ComicCacheStore.loadAllComicCaches();
        assertEquals("8", comics.get(0).getComicId());
        assertEquals("comic 7", comics.get(1).toComicBean().getComicName());
        List<ChapterInfo> chapters = ComicCacheStore.loadChapterInfos("7");
        assertEquals(2, chapters.size());
        assertEquals("71", chapters.get(0).getChapterId());
        assertEquals("72", chapters.get(1).getChapterId());
        List<ChapterPage> stored = ComicCacheStore.loadChapterPageInfos(ComicCacheStore.findChapterCache("7", "71"));
        assertEquals("903", stored.get(0).getPageId());
        assertEquals("901", stored.get(1).getPageId());
        assertEquals("902", stored.get(2).getPageId());

        ComicCacheStore.deleteComicCache(older);
        assertNull(ComicCacheStore.getComicCache("7"));
        assertTrue(ComicCacheStore.loadChapterCacheInfos("7").isEmpty());
        assertTrue(ComicCacheStore.queryChapterPages("7", "71").isEmpty());
    }

    /** Bought marks from the server are added to cached chapters only. */
    @Test
    public void boughtChaptersAreMarked() {
        ComicCacheStore.saveChapterCache(ChapterCacheInfo.create("u1", "7", chapter("71", 1), "!page-800-x"));
        ChapterInfo bought = chapter("71", 1);
        bought.setHasBought(true);
        List<ChapterInfo> fromServer = new ArrayList<>();
        fromServer.add(bought);
        fromServer.add(chapter("72", 2));

        ComicCacheStore.markBoughtChapters("7", fromServer);
        assertTrue(ComicCacheStore.findChapterCache("7", "71").hasBought());
        assertNull(ComicCacheStore.findChapterCache("7", "72"));
    }
}
