/*
 * Maps ChapterCachePage to the CHAPTER_CACHE_PAGE table for greenDAO. createTable builds the table
 * and four lookup indexes, the bind methods write an entity's fields to statement parameters 1–8,
 * and the read methods turn cursor columns back into entities. Column positions are shared by all
 * of these: the table definition, the Properties ordinals, the bind indexes (ordinal plus one) and
 * the cursor offsets must stay in the same order, so adding or moving a column means changing all
 * of them together. The untyped overrides required by the raw AbstractDao cast their argument and
 * hand off to the typed methods.
 */
package com.solmetec.mkz.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * CHAPTER_CACHE_PAGE表：
 * 用于存放已缓存的章节页
 */
public class ChapterCachePageDao extends AbstractDao {

    /**
     * Must match the name written into createTable and dropTable.
     */
    public static final String TABLENAME = "CHAPTER_CACHE_PAGE";

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKey((ChapterCachePage) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindStatementValues(stmt, (ChapterCachePage) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement statement, Object entity) {
        // The cast makes Java pick the typed final overload; without it, this call would resolve
        // to itself.
        bindValues(statement, (ChapterCachePage) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasKey((ChapterCachePage) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((ChapterCachePage) entity);
    }

    /**
     * Returns the row key at this offset through readKey.
     */
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /**
     * Returns a new entity built by readEntity(Cursor, int).
     */
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Refills an existing instance in place rather than creating one; offsets match the
        // Properties ordinals.
        ChapterCachePage page = (ChapterCachePage) entity;
        page.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        page.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        page.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        page.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        page.setPageId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        page.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        page.setImageQuality(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // STATUS is declared NOT NULL, so it is read without a null check.
        page.setStatus(cursor.getInt(offset + 7));
    }

    public ChapterCachePageDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, IF NOT EXISTS is added to the table and to every index, so running
        // this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an AUTOINCREMENT primary key, so inserting with id null lets SQLite assign the
        // key. Every other column except STATUS accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_CACHE_PAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"UID\" TEXT," +
                "\"COMIC_ID\" TEXT," +
                "\"CHAPTER_ID\" TEXT," +
                "\"PAGE_ID\" TEXT," +
                "\"IMAGE\" TEXT," +
                "\"IMAGE_QUALITY\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL );");
        // Each of the four identity columns gets its own single-column index, which serves lookups
        // by user, comic, chapter or page.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_UID ON \"CHAPTER_CACHE_PAGE\"" +
                " (\"UID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_COMIC_ID ON \"CHAPTER_CACHE_PAGE\"" +
                " (\"COMIC_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_CHAPTER_ID ON \"CHAPTER_CACHE_PAGE\"" +
                " (\"CHAPTER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_PAGE_ID ON \"CHAPTER_CACHE_PAGE\"" +
                " (\"PAGE_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's indexes along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_CACHE_PAGE\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement statement, ChapterCachePage entity) {
        // Clearing first leaves every unbound parameter NULL, so a reused statement never keeps
        // the previous entity's values. A null id is left unbound, and SQLite then assigns the key
        // on insert.
        statement.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            statement.bindString(2, uid);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            statement.bindString(3, comicId);
        }

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            statement.bindString(4, chapterId);
        }

        String pageId = entity.getPageId();
        if (pageId != null) {
            statement.bindString(5, pageId);
        }

        String image = entity.getImage();
        if (image != null) {
            statement.bindString(6, image);
        }

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            statement.bindString(7, imageQuality);
        }
        // status is a primitive and is always bound.
        statement.bindLong(8, entity.getStatus());


    }

    /**
     * Makes the same bindings as bindValues for the platform SQLiteStatement; the two methods must
     * be kept in step.
     */
    protected final void bindStatementValues(android.database.sqlite.SQLiteStatement stmt, ChapterCachePage entity) {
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

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(5, pageId);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindString(7, imageQuality);
        }
        stmt.bindLong(8, entity.getStatus());

    }

    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public ChapterCachePage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset+7 in constructor order; NULL text
        // columns become null fields.
        return new ChapterCachePage(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.getInt(offset + 7)
        );
    }

    protected final Long updateKey(ChapterCachePage entity, long rowId) {
        // Runs after an insert so the entity carries the row id SQLite assigned; later updates and
        // deletes find the row through it.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(ChapterCachePage entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Unlike getKey, this expects a non-null entity.
     */
    public boolean hasKey(ChapterCachePage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run updates on these entities.
        return true;
    }

    /**
     * Properties of entity ChapterCachePage.
     */
    public static class Properties {
        /**
         * Ordinals 0–7 follow the column order used by createTable, the bind methods and
         * readEntity; only id is marked as the primary key.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property uidColumn = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicIdColumn = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property chapterIdColumn = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property pageIdColumn = new Property(4, String.class, "pageId", false, "PAGE_ID");
        public final static Property imageColumn = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property imageQualityColumn = new Property(6, String.class, "imageQuality", false, "IMAGE_QUALITY");
        public final static Property statusColumn = new Property(7, int.class, "status", false, "STATUS");
    }

}
