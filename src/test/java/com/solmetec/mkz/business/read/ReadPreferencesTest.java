package com.solmetec.mkz.business.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadPreferencesTest {

    /** What the reader saves is what the history list and "continue reading" read back, newest last. */
    @Test
    public void historyKeepsLastChapterAndPageNewestLast() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ReadPreferences.isHistoryEmpty(context));

        ReadPreferences.saveReadHistory(context, comic("a"), chapter("a1", "Ch 1"), "p1", "Ch 9", 5000);
        ReadPreferences.saveReadHistory(context, comic("b"), chapter("b1", "Ch 1"), "p1", "Ch 3", 6000);
        ReadPreferences.saveReadHistory(context, comic("a"), chapter("a2", "Ch 2"), "p7", "Ch 9", 9000);

        Map<String, ComicBean> comics = ReadPreferences.getComicHistory(context);
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(comics.keySet()));
        assertEquals("Ch 2", comics.get("a").getChapterTitle());
        assertEquals("p7", comics.get("a").getLastPageId());
        Pair<String, Long> last = ReadPreferences.getChapterIndexHistory(context).get("a");
        assertEquals("a2", last.first);
        assertEquals(9L, (long) last.second);
        assertEquals("a2", ReadPreferences.getLastChapterId(context, "a"));
        assertEquals("p7", ReadPreferences.getLastPageId(context, "a"));

        ReadPreferences.removeHistory(context, "b");
        assertEquals(Arrays.asList("a"), new ArrayList<>(ReadPreferences.getComicHistory(context).keySet()));
        assertFalse(ReadPreferences.isHistoryEmpty(context));
        ReadPreferences.clearHistory(context);
        assertTrue(ReadPreferences.isHistoryEmpty(context));
    }

    private static ComicBean comic(String id) {
        ComicBean comic = new ComicBean();
        comic.setComicId(id);
        return comic;
    }

    private static ChapterInfo chapter(String id, String title) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId(id);
        chapter.setTitle(title);
        return chapter;
    }
}
