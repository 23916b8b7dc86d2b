/*
 * Builds one greenDAO session over the cache database. For each of the six DAO classes, it clones
 * the master's config, gives the clone its own identity scope of the requested type, wraps it in a
 * DAO bound to this session and registers that DAO under its entity class. Because each session
 * works on clones, the master's map is left untouched and separate sessions do not share identity
 * caches. clearIdentityScopes empties every scope at once, which ComicCacheStore calls after bulk
 * deletes that bypass entity tracking.
 */
package com.solmetec.mkz.business.cache.data;

import com.solmetec.mkz.business.detail.comment.db.CommentCacheBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCache;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheDao;
import com.solmetec.mkz.data.CnzzData;
import com.solmetec.mkz.data.CnzzDataDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class CacheDaoSession extends AbstractDaoSession {

    /**
     * Configs are kept as fields so that clearIdentityScopes can reach each table's scope after
     * construction.
     */
    private final DaoConfig chapterCacheInfoDaoConfig;
    private final DaoConfig comicCacheBeanDaoConfig;
    private final DaoConfig chapterCachePageDaoConfig;
    private final DaoConfig commentCacheBeanDaoConfig;
    private final DaoConfig talkInfoCacheDaoConfig;
    private final DaoConfig cnzzDataDaoConfig;

    private final ChapterCacheInfoDao chapterCacheInfoDao;
    private final ComicCacheBeanDao comicCacheBeanDao;
    private final ChapterCachePageDao chapterCachePageDao;
    private final CommentCacheBeanDao commentCacheBeanDao;
    private final TalkInfoCacheDao talkInfoCacheDao;
    private final CnzzDataDao cnzzDataDao;

    public CacheDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope, so the scope is attached to this session's
        // copy and not to the shared entry in the master's map.
        chapterCacheInfoDaoConfig = daoConfigMap.get(ChapterCacheInfoDao.class).clone();
        chapterCacheInfoDaoConfig.initIdentityScope(type);

        comicCacheBeanDaoConfig = daoConfigMap.get(ComicCacheBeanDao.class).clone();
        comicCacheBeanDaoConfig.initIdentityScope(type);

        chapterCachePageDaoConfig = daoConfigMap.get(ChapterCachePageDao.class).clone();
        chapterCachePageDaoConfig.initIdentityScope(type);

        commentCacheBeanDaoConfig = daoConfigMap.get(CommentCacheBeanDao.class).clone();
        commentCacheBeanDaoConfig.initIdentityScope(type);

        talkInfoCacheDaoConfig = daoConfigMap.get(TalkInfoCacheDao.class).clone();
        talkInfoCacheDaoConfig.initIdentityScope(type);

        cnzzDataDaoConfig = daoConfigMap.get(CnzzDataDao.class).clone();
        cnzzDataDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, and each DAO gets this session as
        // its owner.
        chapterCacheInfoDao = new ChapterCacheInfoDao(chapterCacheInfoDaoConfig, this);
        comicCacheBeanDao = new ComicCacheBeanDao(comicCacheBeanDaoConfig, this);
        chapterCachePageDao = new ChapterCachePageDao(chapterCachePageDaoConfig, this);
        commentCacheBeanDao = new CommentCacheBeanDao(commentCacheBeanDaoConfig, this);
        talkInfoCacheDao = new TalkInfoCacheDao(talkInfoCacheDaoConfig, this);
        cnzzDataDao = new CnzzDataDao(cnzzDataDaoConfig, this);

        // registerDao maps each entity class to its DAO, so that generic session calls such as
        // insert(entity) can find the right DAO from the object's class.
        registerDao(ChapterCacheInfo.class, chapterCacheInfoDao);
        registerDao(ComicCacheBean.class, comicCacheBeanDao);
        registerDao(ChapterCachePage.class, chapterCachePageDao);
        registerDao(CommentCacheBean.class, commentCacheBeanDao);
        registerDao(TalkInfoCache.class, talkInfoCacheDao);
        registerDao(CnzzData.class, cnzzDataDao);
    }
    
    /**
     * Later loads then read rows from the database again. Entity objects that callers already hold
     * are not changed.
     */
    public void clearIdentityScopes() {
        chapterCacheInfoDaoConfig.clearIdentityScope();
        comicCacheBeanDaoConfig.clearIdentityScope();
        chapterCachePageDaoConfig.clearIdentityScope();
        commentCacheBeanDaoConfig.clearIdentityScope();
        talkInfoCacheDaoConfig.clearIdentityScope();
        cnzzDataDaoConfig.clearIdentityScope();
    }

    public ChapterCacheInfoDao getChapterCacheInfoDao() {
        return chapterCacheInfoDao;
    }

    public ComicCacheBeanDao getComicCacheBeanDao() {
        return comicCacheBeanDao;
    }

    public ChapterCachePageDao getChapterCachePageDao() {
        return chapterCachePageDao;
    }

    public CommentCacheBeanDao getCommentCacheBeanDao() {
        return commentCacheBeanDao;
    }

    public TalkInfoCacheDao getTalkInfoCacheDao() {
        return talkInfoCacheDao;
    }

    public CnzzDataDao getCnzzDataDao() {
        return cnzzDataDao;
    }

}
