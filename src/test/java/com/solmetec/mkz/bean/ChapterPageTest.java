package com.solmetec.mkz.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmetec.mkz.business.cache.data.ChapterCachePage;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ChapterPageTest {

    @Test
    public void savedPageComesBackWithItsFieldsAndNoDanmaku() throws Exception {
        ChapterPage page = new ChapterPage();
        page.setPageId("p3");
        page.setChapterIndex(2);
        page.setPageIndex(3);
        page.setLoadFailure(true);
        page.talkInfoList.add(new TalkInfo("u", "hi", "0", null));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(page);
        ChapterPage restored = (ChapterPage) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("p3", restored.getPageId());
        assertEquals(2, restored.getChapterIndex());
        assertTrue(restored.isLoadFailure());
        assertTrue(restored.getFailTime() > 0);
        assertTrue(restored.talkInfoList.isEmpty());
    }

    @Test
    public void cachedPageBecomesAReaderPage() {
        ChapterCachePage cached = new ChapterCachePage(1L, "u", "comic", "c1", "p1", "file:///p1.jpg", "!page-800-x", 30);
        ChapterPage page = cached.toChapterPage();
        assertEquals("p1", page.getPageId());
        assertEquals("c1", page.getChapterId());
        assertEquals("file:///p1.jpg", page.getImage());
        assertEquals("!page-800-x", page.getImageQuality());
        assertTrue(page.talkInfoList.isEmpty());
    }
}
