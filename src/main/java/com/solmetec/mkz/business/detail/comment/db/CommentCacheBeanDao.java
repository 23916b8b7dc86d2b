package com.solmetec.mkz.business.detail.comment.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;

import org.a.a.a.c_2;
import org.a.a.g;

/**
 * Entity DAO for the COMMENT_CACHE_BEAN table, holding comments cached per user and comic.
 */
public class CommentCacheBeanDao extends org.a.a.a_2<CommentCacheBean, Long> {

    public static final String TABLENAME = "COMMENT_CACHE_BEAN";

    /**
     * Each property's ordinal equals its column position in createTable and the cursor offset read
     * in d(Cursor, int).
     */
    public static class Properties {
        public final static g id = new g(0, Long.class, "id", true, "_id");
        public final static g uid = new g(1, String.class, "uid", false, "UID");
        public final static g comicId = new g(2, String.class, "comicId", false, "COMIC_ID");
        public final static g createTime = new g(3, long.class, "createTime", false, "CREATE_TIME");
        public final static g content = new g(4, String.class, "content", false, "CONTENT");
    }


    public CommentCacheBeanDao(org.a.a.c.a_2 config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATE_TIME is NOT NULL because createTime is a primitive long. UID and COMIC_ID are
        // nullable TEXT.
        db.a("CREATE TABLE " + constraint + "\"COMMENT_CACHE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"CONTENT\" TEXT);"); // 4: content
        // The two indexes cover the UID and COMIC_ID columns that CommentCacheManager filters on.
        db.a("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_UID ON \"COMMENT_CACHE_BEAN\"" +
                " (\"UID\" ASC);");
        db.a("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_COMIC_ID ON \"COMMENT_CACHE_BEAN\"" +
                " (\"COMIC_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_CACHE_BEAN\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void a(c_2 stmt, CommentCacheBean entity) {
        stmt.c();
 
        // Bind positions are 1-based, so each one is the property ordinal plus 1. A null field is
        // left unbound and so stays NULL.
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.a(2, uid);
        }
 
        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.a(3, comicId);
        }
        // createTime is a primitive, so it is always bound, which matches the NOT NULL column.
        stmt.a(4, entity.getCreateTime());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.a(5, content);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void a(SQLiteStatement stmt, CommentCacheBean entity) {
        stmt.clearBindings();
 
        // clearBindings above resets every slot to NULL, so a field skipped here does not keep a
        // value from a previous entity.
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
    public Long c(Cursor cursor, int offset) {
        // The key comes from column offset+0 (_id). It is null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommentCacheBean d(Cursor cursor, int offset) {
        // The offsets must follow the Properties ordinals: id 0, uid 1, comicId 2, createTime 3,
        // content 4.
        CommentCacheBean entity = new CommentCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
            cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long a(CommentCacheBean entity, long rowId) {
        // Writes the generated row id back into the entity so that later key lookups find it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long b(CommentCacheBean entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean a(CommentCacheBean entity) {
        // An entity counts as having a key only once its id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean a() {
        return true;
    }
    
}
