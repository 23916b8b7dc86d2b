/*
 * Maps CommentCacheBean objects to rows of the COMMENT_CACHE_BEAN SQLite table for greenDAO's
 * AbstractDao. createTable builds the table with an autoincrement _id key and indexes on UID and
 * COMIC_ID, and dropTable removes it. The two bindValues methods write an entity into insert or
 * update statements, and readKey and the two readEntity methods rebuild entities from a cursor,
 * all using the column order fixed by Properties. After an insert, updateKeyAfterInsert stores the
 * new row id back in the entity, so hasKey then reports true for it.
 */
package com.solmetec.mkz.business.detail.comment.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CommentCacheBeanDao extends AbstractDao<CommentCacheBean, Long> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "COMMENT_CACHE_BEAN";

    /**
     * Each property's ordinal equals its column position in createTable and the cursor offset read
     * in readEntity(Cursor, int).
     */
    public static class Properties {
        /**
         * The only primary-key property; it maps to SQLite's _id column, which the table declares
         * INTEGER PRIMARY KEY AUTOINCREMENT.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property createTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
    }


    public CommentCacheBeanDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // One prefix serves the table and both indexes, so calling with ifNotExists true on an
        // existing schema skips all three instead of failing on the first.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_CACHE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"CONTENT\" TEXT);"); // 4: content
        // These indexes serve lookups that filter on UID and COMIC_ID together, as
        // CommentCacheManager's queries do.
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_UID ON \"COMMENT_CACHE_BEAN\"" +
                " (\"UID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_COMIC_ID ON \"COMMENT_CACHE_BEAN\"" +
                " (\"COMIC_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentCacheBean entity) {
        // Clearing first matters because null fields are skipped below; without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Bind indices are 1-based, so each is the property ordinal plus one. A null id stays
        // unbound (NULL), which lets SQLite assign the next autoincrement rowid.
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
        // createTime is a primitive and always bound, matching its NOT NULL column.
        stmt.bindLong(4, entity.getCreateTime());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentCacheBean entity) {
        // Same binding as the DatabaseStatement variant, for a raw SQLiteStatement; both must stay
        // in step with Properties.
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
        stmt.bindLong(4, entity.getCreateTime());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommentCacheBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first; createTime is read directly because its
        // column is NOT NULL.
        CommentCacheBean entity = new CommentCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
            cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CommentCacheBean entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructing variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CommentCacheBean entity, long rowId) {
        // The rowid SQLite returned for the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CommentCacheBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CommentCacheBean entity) {
        // Unlike getKey, this dereferences entity, so it must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update on these entities, which
        // CommentCacheManager.updateCachedComment relies on.
        return true;
    }
    
}
