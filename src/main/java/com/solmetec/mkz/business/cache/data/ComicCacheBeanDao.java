package com.solmetec.mkz.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * COMIC_CACHE_BEAN表：
 * 用于存放已缓存的漫画
 */
public class ComicCacheBeanDao extends AbstractDao<ComicCacheBean, Long> {

    public static final String TABLENAME = "COMIC_CACHE_BEAN";

    /**
     * Each property's ordinal equals its column position in createTable and the cursor offset read
     * in readEntity. READ_TIME came with schema 4 and STATUS with schema 8 (see MkzDatabase).
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property ComicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property ComicName = new Property(3, String.class, "comicName", false, "COMIC_NAME");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property TotalChapter = new Property(5, int.class, "totalChapter", false, "TOTAL_CHAPTER");
        public final static Property CachedChapter = new Property(6, int.class, "cachedChapter", false, "CACHED_CHAPTER");
        /** The cache status (0, 10, 20, 30, 40), not the comic's own status. */
        public final static Property Status = new Property(7, int.class, "cacheStatus", false, "CACHE_STATUS");
        public final static Property SortKey = new Property(8, long.class, "cacheTime", false, "CACHE_TIME");
        public final static Property ChapterNum = new Property(9, String.class, "chapterNum", false, "CHAPTER_NUM");
        public final static Property LastReadChapterId = new Property(10, String.class, "lastReadChapterId", false, "LAST_READ_CHAPTER_ID");
        public final static Property LastReadChapterTitle = new Property(11, String.class, "lastReadChapterTitle", false, "LAST_READ_CHAPTER_TITLE");
        public final static Property addedInV4 = new Property(12, long.class, "readTime", false, "READ_TIME");
        public final static Property addedInV8 = new Property(13, int.class, "status", false, "STATUS");
    }

    public ComicCacheBeanDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMIC_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"COMIC_NAME\" TEXT," + // 3: comicName
                "\"COVER\" TEXT," + // 4: cover
                "\"TOTAL_CHAPTER\" INTEGER NOT NULL ," + // 5: totalChapter
                "\"CACHED_CHAPTER\" INTEGER NOT NULL ," + // 6: cachedChapter
                "\"CACHE_STATUS\" INTEGER NOT NULL ," + // 7: cacheStatus
                "\"CACHE_TIME\" INTEGER NOT NULL ," + // 8: cacheTime
                "\"CHAPTER_NUM\" TEXT," + // 9: chapterNum
                "\"LAST_READ_CHAPTER_ID\" TEXT," + // 10: lastReadChapterId
                "\"LAST_READ_CHAPTER_TITLE\" TEXT," + // 11: lastReadChapterTitle
                "\"READ_TIME\" INTEGER NOT NULL ," + // 12: readTime
                "\"STATUS\" INTEGER NOT NULL );"); // 13: status
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMIC_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ComicCacheBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(4, comicName);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        stmt.bindLong(6, entity.getTotalChapter());
        stmt.bindLong(7, entity.getCachedChapter());
        stmt.bindLong(8, entity.getCacheStatus());
        stmt.bindLong(9, entity.getCacheTime());

        String chapterNum = entity.getChapterNum();
        if (chapterNum != null) {
            stmt.bindString(10, chapterNum);
        }

        String lastReadChapterId = entity.getLastReadChapterId();
        if (lastReadChapterId != null) {
            stmt.bindString(11, lastReadChapterId);
        }

        String lastReadChapterTitle = entity.getLastReadChapterTitle();
        if (lastReadChapterTitle != null) {
            stmt.bindString(12, lastReadChapterTitle);
        }
        stmt.bindLong(13, entity.getReadTime());
        stmt.bindLong(14, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ComicCacheBean entity) {
        stmt.clearBindings();

        // A null field is left unbound and so stays NULL; a null id lets AUTOINCREMENT assign it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(4, comicName);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
        stmt.bindLong(6, entity.getTotalChapter());
        stmt.bindLong(7, entity.getCachedChapter());
        stmt.bindLong(8, entity.getCacheStatus());
        stmt.bindLong(9, entity.getCacheTime());

        String chapterNum = entity.getChapterNum();
        if (chapterNum != null) {
            stmt.bindString(10, chapterNum);
        }

        String lastReadChapterId = entity.getLastReadChapterId();
        if (lastReadChapterId != null) {
            stmt.bindString(11, lastReadChapterId);
        }

        String lastReadChapterTitle = entity.getLastReadChapterTitle();
        if (lastReadChapterTitle != null) {
            stmt.bindString(12, lastReadChapterTitle);
        }
        stmt.bindLong(13, entity.getReadTime());
        stmt.bindLong(14, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ComicCacheBean readEntity(Cursor cursor, int offset) {
        return new ComicCacheBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comicName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
                cursor.getInt(offset + 5), // totalChapter
                cursor.getInt(offset + 6), // cachedChapter
                cursor.getInt(offset + 7), // cacheStatus
                cursor.getLong(offset + 8), // cacheTime
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterNum
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lastReadChapterId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lastReadChapterTitle
                cursor.getLong(offset + 12), // readTime
                cursor.getInt(offset + 13) // status
        );
    }

    @Override
    protected void readEntity(Cursor cursor, ComicCacheBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setComicName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalChapter(cursor.getInt(offset + 5));
        entity.setCachedChapter(cursor.getInt(offset + 6));
        entity.setCacheStatus(cursor.getInt(offset + 7));
        entity.setCacheTime(cursor.getLong(offset + 8));
        entity.setChapterNum(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastReadChapterId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastReadChapterTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReadTime(cursor.getLong(offset + 12));
        entity.setStatus(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(ComicCacheBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ComicCacheBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ComicCacheBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
