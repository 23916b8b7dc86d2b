/*
 * Opens the app's greenDAO database file and hands out sessions over it. init must run before
 * getSession, which otherwise dereferences a null master. Each getSession call builds a new
 * session from the same master. The nested OpenHelper holds the schema migrations, applying every
 * step whose threshold the old version is at or below, in order.
 */
package com.solmetec.mkz.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solmetec.mkz.business.cache.data.CacheDaoMaster;
import com.solmetec.mkz.business.cache.data.CacheDaoSession;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfoDao;
import com.solmetec.mkz.business.cache.data.ComicCacheBeanDao;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheDao;

import java.io.File;

import org.greenrobot.greendao.database.Database;

public final class MkzDatabase {

    /**
     * Null until init runs. It is replaced if init is called again.
     */
    private static CacheDaoMaster database;

    public static void init(Context context){
        OpenHelper helper = new OpenHelper(context,"mkz-db");
        // Asking for a writable database opens the file, which runs onCreate or onUpgrade right
        // away on the calling thread.
        SQLiteDatabase db = helper.getWritableDatabase();
        database = new CacheDaoMaster(db);
    }

    public static CacheDaoSession getSession(){
        return database.newSession();
    }

    private static class OpenHelper extends CacheDaoMaster.DatabaseOpenHelper {

        OpenHelper(Context context, String name) {
            super(context,name);
        }

        @Override
        public void onCreate(Database db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Versions 2 and older are rebuilt from scratch, losing all stored rows. Newer
            // versions go through the cumulative steps below.
            if (oldVersion <= 2) {
                // drop all tables
                CacheDaoMaster.dropAllTables(db, true);
                // create tables
                onCreate(db);
            } else {
                // These are separate ifs, not else-if, so an old version runs every later step.
                // For example, oldVersion 6 runs the steps for 6, 7, 8 and 9: comment table,
                // addedInV8 column, CNZZ_DATA and talk-info table.
                if (oldVersion <= 3) {
                    String alterOne = String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", "COMIC_CACHE_BEAN", ComicCacheBeanDao.Properties.addedInV4.columnName);
                    String alterTwo = String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", "CHAPTER_CACHE_INFO", ChapterCacheInfoDao.Properties.addedInV4.columnName);
                    db.execSQL(alterOne);
                    db.execSQL(alterTwo);
                }
                if (oldVersion <= 5) {
                    // probe whether the column already exists; add the columns only if the probe fails
                    int doAlter = 0;
                    try {
                        // The SELECT throws SQLException when the column is missing, so the two
                        // columns are added only then. This keeps the step from failing on a
                        // database that already has them.
                        String sqlStr = String.format("SELECT * FROM %s WHERE %s=123", "CHAPTER_CACHE_INFO", ChapterCacheInfoDao.Properties.addedInV6Text.columnName);
                        db.execSQL(sqlStr);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        doAlter = 1;
                    }
                    if (doAlter == 1) {
                        String alterThree = String.format("ALTER TABLE %s ADD %s TEXT", "CHAPTER_CACHE_INFO", ChapterCacheInfoDao.Properties.addedInV6Text.columnName);
                        String alterFou = String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0", "CHAPTER_CACHE_INFO", ChapterCacheInfoDao.Properties.addedInV6Int.columnName);
                        db.execSQL(alterThree);
                        db.execSQL(alterFou);
                    }
                }
                if (oldVersion <= 6) {
                    CommentCacheBeanDao.createTable(db, true);
                }
                if (oldVersion <= 7){
                    // DEFAULT 1, unlike the other added columns, so existing comic rows get 1.
                    String alter = String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 1", "COMIC_CACHE_BEAN", ComicCacheBeanDao.Properties.addedInV8.columnName);
                    db.execSQL(alter);
                }
                if (oldVersion <= 8){
                    CnzzDataDao.createTable(db,true);
                }
                if (oldVersion <= 9){
                    TalkInfoCacheDao.createTable(db,true);
                }
            }
        }

        private static boolean upgraded = false;
        @Override
        public SQLiteDatabase getReadableDatabase() {
            if (!upgraded) {
                // The directory is created before SQLite is pointed at it for temporary files.
                // mkdir creates only the last path element and returns false if it already exists.
                String dirPath = "/data/data/com.solmetec.mkz/databases/main";
                File mFile = new File(dirPath);
                mFile.mkdir();
                super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '" + dirPath + "'");
                upgraded = true;
                return super.getReadableDatabase();
            }
            else {
                return super.getReadableDatabase();
            }
        }
    }
}
