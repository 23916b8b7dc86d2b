/*
 * Sets up the greenDAO schema, at version 10, for six cache tables. Static helpers create or drop
 * every table in one fixed order, and the nested open helper runs the create step when a database
 * file is first made. The constructor wraps the database and registers each DAO class, so that
 * each class's config lands in daoConfigMap. newSession passes that map to CacheDaoSession, which
 * builds its per-session configs from it. Both the open helper and the master constructor pass the
 * same version 10.
 */
package com.solmetec.mkz.business.cache.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solmetec.mkz.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheDao;
import com.solmetec.mkz.data.CnzzDataDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/ 
public class CacheDaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE skips a table that is already present; with false, an
        // existing table makes the statement fail. A new table must be added here, in
        // dropAllTables, in the constructor and in CacheDaoSession.
        ChapterCacheInfoDao.createTable(db, ifNotExists);
        ComicCacheBeanDao.createTable(db, ifNotExists);
        ChapterCachePageDao.createTable(db, ifNotExists);
        CommentCacheBeanDao.createTable(db, ifNotExists);
        TalkInfoCacheDao.createTable(db, ifNotExists);
        CnzzDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, missing tables are skipped; with false, dropping a table that is
        // absent fails.
        ChapterCacheInfoDao.dropTable(db, ifExists);
        ComicCacheBeanDao.dropTable(db, ifExists);
        ChapterCachePageDao.dropTable(db, ifExists);
        CommentCacheBeanDao.dropTable(db, ifExists);
        TalkInfoCacheDao.dropTable(db, ifExists);
        CnzzDataDao.dropTable(db, ifExists);
    }
    
    public static abstract class DatabaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public DatabaseOpenHelper(Context context, String name) {
            // SQLiteOpenHelper compares this version with the one stored in the file to decide
            // whether to create or upgrade.
            super(context, name, 10);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 10");
            // onCreate only runs for a file with no schema yet, so plain CREATE without IF NOT
            // EXISTS is enough.
            createAllTables(db, false);
        }
    }

    public CacheDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase and delegates to the Database
        // constructor.
        this(new StandardDatabase(db));
    }

    public CacheDaoMaster(Database db) {
        super(db, 10);
        // CacheDaoSession looks up configs by these classes. A DAO class left unregistered gives a
        // null lookup there. ChapterCachePageDao and CnzzDataDao extend the raw AbstractDao, hence
        // the raw Class casts.
        registerDaoClass(ChapterCacheInfoDao.class);
        registerDaoClass(ComicCacheBeanDao.class);
        registerDaoClass((Class) ChapterCachePageDao.class);
        registerDaoClass(CommentCacheBeanDao.class);
        registerDaoClass(TalkInfoCacheDao.class);
        registerDaoClass((Class) CnzzDataDao.class);
    }
    
    public CacheDaoSession newSession() {
        // The Session identity scope caches each entity loaded by key within this session and
        // hands back the same object on later loads.
        return new CacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public CacheDaoSession newSession(IdentityScopeType type) {
        // Passing IdentityScopeType.None turns that per-session entity caching off.
        return new CacheDaoSession(db, type, daoConfigMap);
    }
    
}
