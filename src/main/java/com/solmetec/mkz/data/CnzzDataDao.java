package com.solmetec.mkz.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;

import org.a.a.g;

/**
 * DAO for table "CNZZ_DATA".
 */
public class CnzzDataDao extends org.a.a.a_2 {

    /**
     * Column ordinals 0 to 2 must match the cursor offsets in readEntity and the bind indices
     * (ordinal plus one) in bindValues.
     */
    public static final String TABLENAME = "CNZZ_DATA";

    /**
     * Conventional key/value holder object for properties of the DAO.
     */
    public static class Properties {
        public final static g idColumn = new g(0, Long.class, "id", true, "_id");
        public final static g comicIdColumn = new g(1, String.class, "comicId", false, "COMIC_ID");
        public final static g comicNameColumn = new g(2, String.class, "comicName", false, "COMIC_NAME");
    }

    public CnzzDataDao(org.a.a.c.a_2 config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    // untyped entry points of the base DAO, delegating to the typed methods below
    @Override
    protected Object a(Object entity, long rowId) {
        return attachKey((CnzzData) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (CnzzData) entity);
    }

    @Override
    protected void a(org.a.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (CnzzData) entity);
    }

    @Override
    public boolean a(Object entity) {
        return hasKey((CnzzData) entity);
    }

    @Override
    public Object b(Object entity) {
        return getKey((CnzzData) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * Creates the table.
     */
    public static void createTable(org.a.a.a.a_2 db, boolean ifExists) {
        // Passing true adds IF NOT EXISTS, so the upgrade path can call this again without failing
        // on an existing table.
        String constraint = ifExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint
                + "\"CNZZ_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" TEXT," + // 1: comicId
                "\"COMIC_NAME\" TEXT);"); // 2: comicName
    }

    /**
     * Drops the table
     */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CNZZ_DATA\"";
        db.a(sql);
    }

    /**
     * Same binding rules as the SQLiteStatement overload below. Bind index 1 is _id, 2 is COMIC_ID
     * and 3 is COMIC_NAME.
     */
    protected final void bindValues(org.a.a.a.c_2 stmt, CnzzData entity) {
        stmt.c();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.a(2, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.a(3, comicName);
        }
    }

    protected final void bindValues(SQLiteStatement stmt, CnzzData entity) {
        // Bindings are cleared first because the statement is reused. A null field then stays NULL
        // instead of keeping the previous entity's value. With a null id, AUTOINCREMENT assigns
        // the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(2, comicId);
        }

        String comicName = entity.getComicName();
        if (comicName != null) {
            stmt.bindString(3, comicName);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column of _id. A NULL key is returned as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public CnzzData readEntity(Cursor cursor, int offset) {
        CnzzData entity = new CnzzData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // comicName
        );
        return entity;
    }

    /**
     * Runs after an insert. It writes the new row id back into the entity so a later delete can
     * find the row.
     */
    protected final Long attachKey(CnzzData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(CnzzData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    public boolean hasKey(CnzzData entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean a() {
        return true;
    }

}
