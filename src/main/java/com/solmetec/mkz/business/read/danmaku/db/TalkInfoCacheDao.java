/*
 * Maps TalkInfoCache to the SQLite table TALK_INFO_CACHE through greenDAO's AbstractDao, which
 * calls the hooks here for inserts, queries and deletes. createTable and dropTable manage the
 * schema. bindValues writes an entity's fields into statement parameters 1 to 8, and both
 * readEntity forms read columns offset+0 to offset+7 back. The auto-increment _id is the key: an
 * entity without an id gets one from SQLite on insert, and updateKeyAfterInsert copies it back
 * into the entity.
 */
package com.solmetec.mkz.business.read.danmaku.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TALK_INFO_CACHE".
*/
public class TalkInfoCacheDao extends AbstractDao<TalkInfoCache, Long> {

    public static final String TABLENAME = "TALK_INFO_CACHE";

    /**
     * Properties of entity TalkInfoCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable, the bind indexes and the cursor offsets
         * in readEntity(). Change all of them together.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property pageId = new Property(3, String.class, "pageId", false, "PAGE_ID");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property isVip = new Property(5, String.class, "is_vip", false, "IS_VIP");
        public final static Property avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        /**
         * A primitive long, matching the NOT NULL CREATE_TIME column and its unconditional bind
         * and read.
         */
        public final static Property createTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
    }


    public TalkInfoCacheDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means SQLite does not reuse the ids of deleted rows, so ids of
        // expired entries removed by TalkInfoCacheHelper are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"TALK_INFO_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"PAGE_ID\" TEXT," + // 3: pageId
                "\"CONTENT\" TEXT," + // 4: content
                "\"IS_VIP\" TEXT," + // 5: isVip
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 7: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TALK_INFO_CACHE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on these entities.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TalkInfoCache entity) {
        // Statements are reused across entities, so bindings are cleared first. A null field then
        // stays unbound, which SQLite treats as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite assigns the next row id.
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
 
        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String isVip = entity.isVip();
        if (isVip != null) {
            stmt.bindString(6, isVip);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        // createTime is always bound because its column is NOT NULL.
        stmt.bindLong(8, entity.getCreateTime());
    }

    /**
     * Binds the same fields as the DatabaseStatement version, but into a raw Android statement;
     * the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TalkInfoCache entity) {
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
 
        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String isVip = entity.isVip();
        if (isVip != null) {
            stmt.bindString(6, isVip);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the same code read this entity's columns from any starting position in a
        // cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public TalkInfoCache readEntity(Cursor cursor, int offset) {
        // Builds a new entity, mapping SQL NULL to null for every column except CREATE_TIME, which
        // is read as a plain long.
        TalkInfoCache entity = new TalkInfoCache(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pageId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isVip
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.getLong(offset + 7) // createTime
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, using the same column mapping as the constructor form.
     */
    @Override
    protected void readEntity(Cursor cursor, TalkInfoCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVip(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TalkInfoCache entity, long rowId) {
        // rowId is SQLite's row id, which for this INTEGER PRIMARY KEY is the _id value; it is
        // written into the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TalkInfoCache entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(TalkInfoCache entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

}
