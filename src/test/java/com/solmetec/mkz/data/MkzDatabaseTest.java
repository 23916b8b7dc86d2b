package com.solmetec.mkz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MkzDatabaseTest {

    /** Writes a database in the schema-3 layout, labelled with the given version: one cached comic with one chapter. */
    private static void writeOldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase("mkz-db"); // the one the app made at start
        File file = context.getDatabasePath("mkz-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE COMIC_CACHE_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, COMIC_ID TEXT,"
                + " COMIC_NAME TEXT, COVER TEXT, TOTAL_CHAPTER INTEGER NOT NULL, CACHED_CHAPTER INTEGER NOT NULL,"
                + " CACHE_STATUS INTEGER NOT NULL, CACHE_TIME INTEGER NOT NULL, CHAPTER_NUM TEXT,"
                + " LAST_READ_CHAPTER_ID TEXT, LAST_READ_CHAPTER_TITLE TEXT)");
        db.execSQL("CREATE TABLE CHAPTER_CACHE_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, COMIC_ID TEXT,"
                + " CHAPTER_ID TEXT, NUMBER INTEGER NOT NULL, SORT INTEGER NOT NULL, TITLE_ALIAS TEXT, TITLE TEXT,"
                + " COVER TEXT, IS_VIP TEXT, PRICE INTEGER NOT NULL, READ_COUNT INTEGER NOT NULL,"
                + " START_TIME INTEGER NOT NULL, BUY_STATUS TEXT, IS_THEATER TEXT, PAGE_SIZE INTEGER NOT NULL,"
                + " CACHED_PAGE INTEGER NOT NULL, STATUS INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE CHAPTER_CACHE_PAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, COMIC_ID TEXT,"
                + " CHAPTER_ID TEXT, PAGE_ID TEXT, IMAGE TEXT, IMAGE_QUALITY TEXT, STATUS INTEGER NOT NULL)");
        ContentValues comic = new ContentValues();
        comic.put("UID", "u1");
        comic.put("COMIC_ID", "7");
        comic.put("COMIC_NAME", "old comic");
        comic.put("TOTAL_CHAPTER", 1);
        comic.put("CACHED_CHAPTER", 1);
        comic.put("CACHE_STATUS", 40);
        comic.put("CACHE_TIME", 1000L);
        db.insert("COMIC_CACHE_BEAN", null, comic);
        ContentValues chapter = new ContentValues();
        chapter.put("UID", "u1");
        chapter.put("COMIC_ID", "7");
        chapter.put("CHAPTER_ID", "71");
        for (String column : new String[]{"NUMBER", "SORT", "PRICE", "READ_COUNT", "START_TIME", "PAGE_SIZE", "CACHED_PAGE"}) {
            chapter.put(column, 3);
        }
        chapter.put("STATUS", 50);
        db.insert("CHAPTER_CACHE_INFO", null, chapter);
        db.setVersion(version);
        db.close();
    }

    /** From schema 3 every step runs: the rows stay, the added columns take their defaults, the newer tables appear. */
    @Test
    public void upgradeFromVersion3KeepsCachedComics() {
        writeOldDatabase(3);
        MkzDatabase.init(RuntimeEnvironment.getApplication());
        CacheDaoSession session = MkzDatabase.getSession();

        assertEquals(10, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
        List<ComicCacheBean> comics = session.getComicCacheBeanDao().loadAll();
        assertEquals(1, comics.size());
        assertEquals("old comic", comics.get(0).getComicName());
        assertEquals(40, comics.get(0).getCacheStatus());
        // STATUS (added in 8) defaults to 1, on shelf; READ_TIME (added in 4) to 0.
        assertEquals(1, comics.get(0).getStatus());
        assertEquals(0, comics.get(0).getReadTime());
        List<ChapterCacheInfo> chapters = session.getChapterCacheInfoDao().loadAll();
        assertEquals(1, chapters.size());
        assertEquals(50, chapters.get(0).getStatus());
        assertNull(chapters.get(0).getImageQuality());
        assertEquals(0, chapters.get(0).getDiskConsume());
        assertTrue(session.getCommentCacheBeanDao().loadAll().isEmpty());
        assertTrue(session.getTalkInfoCacheDao().loadAll().isEmpty());
        assertTrue(CnzzDataRepository.loadPending(10).isEmpty());
    }

    /** Schema 2 or older is rebuilt at version 10, and its rows are dropped. */
    @Test
    public void upgradeFromVersion2StartsEmpty() {
        writeOldDatabase(2);
        MkzDatabase.init(RuntimeEnvironment.getApplication());
        CacheDaoSession session = MkzDatabase.getSession();

        assertTrue(session.getComicCacheBeanDao().loadAll().isEmpty());
        assertTrue(session.getChapterCacheInfoDao().loadAll().isEmpty());
        session.getComicCacheBeanDao().insert(new ComicCacheBean());
        assertEquals(1, session.getComicCacheBeanDao().count());
    }
}
