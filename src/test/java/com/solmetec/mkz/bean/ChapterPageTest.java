package com.solmetec.mkz.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
