package com.solmetec.mkz.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * CHAPTER_CACHE_INFO表：
 * 用于存放已缓存（或等待缓存）的章节
 */
public class ChapterCacheInfoDao extends AbstractDao<ChapterCacheInfo, Long> {

    public static final String TABLENAME = "CHAPTER_CACHE_INFO";

    /**
     * Each property's ordinal equals its column position in createTable and the cursor offset read
     * in readEntity. CHANGE_TIME came with schema 4, IMAGE_QUALITY and DISK_CONSUME with schema 6
     * (see MkzDatabase). Chapters are listed by SORT, then NUMBER.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property ComicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property ChapterId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property SubSortKey = new Property(4, int.class, "number", false, "NUMBER");
        public final static Property SortKey = new Property(5, int.class, "sort", false, "SORT");
        public final static Property TitleAlias = new Property(6, String.class, "titleAlias", false, "TITLE_ALIAS");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(8, String.class, "cover", false, "COVER");
        public final static Property IsVip = new Property(9, String.class, "isVip", false, "IS_VIP");
        public final static Property Price = new Property(10, int.class, "price", false, "PRICE");
        public final static Property ReadCount = new Property(11, int.class, "readCount", false, "READ_COUNT");
        public final static Property StartTime = new Property(12, long.class, "startTime", false, "START_TIME");
        public final static Property BuyStatus = new Property(13, String.class, "buyStatus", false, "BUY_STATUS");
        public final static Property IsTheater = new Property(14, String.class, "isTheater", false, "IS_THEATER");
        public final static Property PageSize = new Property(15, int.class, "pageSize", false, "PAGE_SIZE");
        public final static Property CachedPage = new Property(16, int.class, "cachedPage", false, "CACHED_PAGE");
        public final static Property Status = new Property(17, int.class, "status", false, "STATUS");
        public final static Property addedInV4 = new Property(18, long.class, "changeTime", false, "CHANGE_TIME");
        public final static Property addedInV6Text = new Property(19, String.class, "imageQuality", false, "IMAGE_QUALITY");
        public final static Property addedInV6Int = new Property(20, long.class, "diskConsume", false, "DISK_CONSUME");
    }

    public ChapterCacheInfoDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_CACHE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"CHAPTER_ID\" TEXT," + // 3: chapterId
                "\"NUMBER\" INTEGER NOT NULL ," + // 4: number
                "\"SORT\" INTEGER NOT NULL ," + // 5: sort
                "\"TITLE_ALIAS\" TEXT," + // 6: titleAlias
                "\"TITLE\" TEXT," + // 7: title
                "\"COVER\" TEXT," + // 8: cover
                "\"IS_VIP\" TEXT," + // 9: isVip
                "\"PRICE\" INTEGER NOT NULL ," + // 10: price
                "\"READ_COUNT\" INTEGER NOT NULL ," + // 11: readCount
                "\"START_TIME\" INTEGER NOT NULL ," + // 12: startTime
                "\"BUY_STATUS\" TEXT," + // 13: buyStatus
                "\"IS_THEATER\" TEXT," + // 14: isTheater
                "\"PAGE_SIZE\" INTEGER NOT NULL ," + // 15: pageSize
                "\"CACHED_PAGE\" INTEGER NOT NULL ," + // 16: cachedPage
                "\"STATUS\" INTEGER NOT NULL ," + // 17: status
                "\"CHANGE_TIME\" INTEGER NOT NULL ," + // 18: changeTime
                "\"IMAGE_QUALITY\" TEXT," + // 19: imageQuality
                "\"DISK_CONSUME\" INTEGER NOT NULL );"); // 20: diskConsume
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_CACHE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChapterCacheInfo entity) {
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

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
        stmt.bindLong(5, entity.getNumber());
        stmt.bindLong(6, entity.getSort());

        String titleAlias = entity.getTitleAlias();
        if (titleAlias != null) {
            stmt.bindString(7, titleAlias);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }

        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(10, isVip);
        }
        stmt.bindLong(11, entity.getPrice());
        stmt.bindLong(12, entity.getReadCount());
        stmt.bindLong(13, entity.getStartTime());

        String buyStatus = entity.getBuyStatus();
        if (buyStatus != null) {
            stmt.bindString(14, buyStatus);
        }

        String isTheater = entity.getIsTheater();
        if (isTheater != null) {
            stmt.bindString(15, isTheater);
        }
        stmt.bindLong(16, entity.getPageSize());
        stmt.bindLong(17, entity.getCachedPage());
        stmt.bindLong(18, entity.getStatus());
        stmt.bindLong(19, entity.getChangeTime());

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindString(20, imageQuality);
        }
        stmt.bindLong(21, entity.getDiskConsume());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChapterCacheInfo entity) {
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

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
        stmt.bindLong(5, entity.getNumber());
        stmt.bindLong(6, entity.getSort());

        String titleAlias = entity.getTitleAlias();
        if (titleAlias != null) {
            stmt.bindString(7, titleAlias);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(9, cover);
        }

        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(10, isVip);
        }
        stmt.bindLong(11, entity.getPrice());
        stmt.bindLong(12, entity.getReadCount());
        stmt.bindLong(13, entity.getStartTime());

        String buyStatus = entity.getBuyStatus();
        if (buyStatus != null) {
            stmt.bindString(14, buyStatus);
        }

        String isTheater = entity.getIsTheater();
        if (isTheater != null) {
            stmt.bindString(15, isTheater);
        }
        stmt.bindLong(16, entity.getPageSize());
        stmt.bindLong(17, entity.getCachedPage());
        stmt.bindLong(18, entity.getStatus());
        stmt.bindLong(19, entity.getChangeTime());

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindString(20, imageQuality);
        }
        stmt.bindLong(21, entity.getDiskConsume());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChapterCacheInfo readEntity(Cursor cursor, int offset) {
        return new ChapterCacheInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterId
                cursor.getInt(offset + 4), // number
                cursor.getInt(offset + 5), // sort
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // titleAlias
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cover
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // isVip
                cursor.getInt(offset + 10), // price
                cursor.getInt(offset + 11), // readCount
                cursor.getLong(offset + 12), // startTime
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // buyStatus
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // isTheater
                cursor.getInt(offset + 15), // pageSize
                cursor.getInt(offset + 16), // cachedPage
                cursor.getInt(offset + 17), // status
                cursor.getLong(offset + 18), // changeTime
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // imageQuality
                cursor.getLong(offset + 20) // diskConsume
        );
    }

    /**
     * IMAGE_QUALITY is set before DISK_CONSUME, because setImageQuality also changes diskConsume.
     */
    @Override
    protected void readEntity(Cursor cursor, ChapterCacheInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNumber(cursor.getInt(offset + 4));
        entity.setSort(cursor.getInt(offset + 5));
        entity.setTitleAlias(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCover(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsVip(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPrice(cursor.getInt(offset + 10));
        entity.setReadCount(cursor.getInt(offset + 11));
        entity.setStartTime(cursor.getLong(offset + 12));
        entity.setBuyStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsTheater(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPageSize(cursor.getInt(offset + 15));
        entity.setCachedPage(cursor.getInt(offset + 16));
        entity.setStatus(cursor.getInt(offset + 17));
        entity.setChangeTime(cursor.getLong(offset + 18));
        entity.setImageQuality(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDiskConsume(cursor.getLong(offset + 20));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChapterCacheInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChapterCacheInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChapterCacheInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
