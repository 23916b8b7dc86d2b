/*
 * Maps CnzzData entities to the CNZZ_DATA table for greenDAO. The table has a nullable
 * autoincrement _id, then COMIC_ID and COMIC_NAME text columns, all read and written by position.
 * The base AbstractDao calls the untyped overrides, which cast and delegate to the typed
 * bindValues, readEntity, readKey, attachKey, getKey and hasKey below. Column order 0..2 must
 * therefore agree across createTable, the Properties ordinals, the bind indexes 1..3 and the
 * cursor offsets. After an insert, the base class hands the new row id to updateKeyAfterInsert,
 * which writes it back into the entity.
 */
package com.solmetec.mkz.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solmetec.mkz.business.cache.data.CacheDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CNZZ_DATA".
 */
public class CnzzDataDao extends AbstractDao {

    public static final String TABLENAME = "CNZZ_DATA";

    /**
     * Conventional key/value holder object for properties of the DAO.
     */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key and maps to the conventional _id column. Each
         * ordinal equals the cursor offset used when reading that column.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property comicIdColumn = new Property(1, String.class, "comicId", false, "COMIC_ID");
        public final static Property comicNameColumn = new Property(2, String.class, "comicName", false, "COMIC_NAME");
    }

    public CnzzDataDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    // untyped entry points of the base DAO, delegating to the typed methods below
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return attachKey((CnzzData) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (CnzzData) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (CnzzData) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasKey((CnzzData) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((CnzzData) entity);
    }

    /**
     * Thin untyped wrappers that pass the same offset to readKey and readEntity.
     */
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        CnzzData data = (CnzzData) entity;
        // Each column is tested with isNull first, so a NULL column becomes a null field rather
        // than a number or empty text.
        data.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        data.setComicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        data.setComicName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Creates the table.
     */
    public static void createTable(Database db, boolean ifExists) {
        // Passing true adds IF NOT EXISTS, so calling this on a database that already has the
        // table, as the upgrade path in MkzDatabase does, does not fail.
        String constraint = ifExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "\"CNZZ_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" TEXT," + // 1: comicId
                "\"COMIC_NAME\" TEXT);"); // 2: comicName
    }

    /**
     * Drops the table
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CNZZ_DATA\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, CnzzData entity) {
        // Bindings are cleared first because a statement can be reused across entities. An index
        // left unbound is NULL, so a null id lets SQLite assign the next autoincrement key.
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

    protected final void bindValues(SQLiteStatement stmt, CnzzData entity) {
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public CnzzData readEntity(Cursor cursor, int offset) {
        // Constructor argument order is id, comicId, comicName, matching offsets 0, 1 and 2.
        CnzzData entity = new CnzzData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // comicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // comicName
        );
        return entity;
    }

    protected final Long attachKey(CnzzData entity, long rowId) {
        // rowId is the key SQLite produced for the insert. Storing it lets a later delete of this
        // same entity find its row.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(CnzzData entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    public boolean hasKey(CnzzData entity) {
        // Unlike getKey, a null entity here throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
