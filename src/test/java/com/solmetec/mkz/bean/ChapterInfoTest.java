package com.solmetec.mkz.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;

import org.junit.Test;

import java.util.List;

public class ChapterInfoTest {

    @Test
    public void serverChapterListIsReadByItsJsonNames() {
        List<ChapterInfo> chapters = new Gson().fromJson("[{\"chapter_id\":\"c1\",\"title\":\"One\","
                        + "\"title_alias\":\"1\",\"is_vip\":\"1\",\"price\":30,\"buy_status\":\"1\",\"is_theater\":\"0\","
                        + "\"start_time\":1500000000,\"change_time\":1500000100},{\"chapter_id\":\"c2\",\"is_vip\":\"0\"}]",
                new TypeToken<List<ChapterInfo>>() {}.getType());
        ChapterInfo first = chapters.get(0);
        assertEquals("c1", first.getChapterId());
        assertEquals("1", first.getShowNumber());
        assertTrue(first.isVip());
        assertTrue(first.hasBought());
        assertFalse(first.isSpecialChapter());
        assertEquals(30, first.getPrice());
        assertEquals(1500000100L, first.getChangeTime());
        assertFalse(chapters.get(1).isVip());
        assertFalse(chapters.get(1).hasBought());
    }

    @Test
    public void sizesAreKeptPerQualityAndUnknownQualityCountsAsSmallest() {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterSizeInfo("!page-1200-x", "1200");
        chapter.setChapterSizeInfo("!page-1000-x", "1000");
        chapter.setChapterSizeInfo("other", "800");
        chapter.setChapterSizeInfo("!page-1000-x", null);
        assertEquals(1200L, chapter.getDiskConsume("!page-1200-x"));
        assertEquals(0L, chapter.getDiskConsume("!page-1000-x"));
        assertEquals(800L, chapter.getDiskConsume("!page-800-x"));
        assertArrayEquals(new long[]{800, 0, 1200}, chapter.getWidthArray());
    }

    @Test
    public void chapterStoredForOfflineReadingComesBackDownloaded() {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId("c1");
        chapter.setTitleAlias("3");
        chapter.setIsVip("1");
        chapter.setHasBought(true);
        chapter.setPageSize(12);
        chapter.setChapterSizeInfo("!page-1000-x", "4096");
        ChapterCacheInfo cached = ChapterCacheInfo.create("", "comic", chapter, "!page-1000-x");
        assertEquals(4096L, cached.getDiskConsume());

        ChapterInfo back = cached.toChapterInfo();
        assertEquals("c1", back.getChapterId());
        assertEquals("3", back.getShowNumber());
        assertTrue(back.isVip());
        assertTrue(back.hasBought());
        assertEquals(12, back.getPageSize());
        assertTrue(back.isDownload());
    }
}
