package com.solmetec.mkz.business.cache.data;

import com.solmetec.mkz.business.detail.comment.db.CommentCacheBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCache;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheDao;
import com.solmetec.mkz.data.CnzzData;
import com.solmetec.mkz.data.CnzzDataDao;

import java.util.Map;

import org.a.a.b.d_2;

/**
 * Holds one DAO per table. Each DAO gets its config from the master's map, with the identity scope
 * type applied before the DAO is built.
 */
public class CacheDaoSession extends org.a.a.c_2 {

    private final org.a.a.c.a_2 chapterCacheInfoDaoConfig;
    private final org.a.a.c.a_2 comicCacheBeanDaoConfig;
    private final org.a.a.c.a_2 chapterCachePageDaoConfig;
    private final org.a.a.c.a_2 commentCacheBeanDaoConfig;
    private final org.a.a.c.a_2 talkInfoCacheDaoConfig;
    private final org.a.a.c.a_2 cnzzDataDaoConfig;

    private final ChapterCacheInfoDao chapterCacheInfoDao;
    private final ComicCacheBeanDao comicCacheBeanDao;
    private final ChapterCachePageDao chapterCachePageDao;
    private final CommentCacheBeanDao commentCacheBeanDao;
    private final TalkInfoCacheDao talkInfoCacheDao;
    private final CnzzDataDao cnzzDataDao;

    public CacheDaoSession(org.a.a.a.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        // Map.get returns null for a DAO class the master did not register, so the chained call
        // throws here when the session is created.
        chapterCacheInfoDaoConfig = daoConfigMap.get(ChapterCacheInfoDao.class).a();
        chapterCacheInfoDaoConfig.a(type);

        comicCacheBeanDaoConfig = daoConfigMap.get(ComicCacheBeanDao.class).a();
        comicCacheBeanDaoConfig.a(type);

        chapterCachePageDaoConfig = daoConfigMap.get(ChapterCachePageDao.class).a();
        chapterCachePageDaoConfig.a(type);

        commentCacheBeanDaoConfig = daoConfigMap.get(CommentCacheBeanDao.class).a();
        commentCacheBeanDaoConfig.a(type);

        talkInfoCacheDaoConfig = daoConfigMap.get(TalkInfoCacheDao.class).a();
        talkInfoCacheDaoConfig.a(type);

        cnzzDataDaoConfig = daoConfigMap.get(CnzzDataDao.class).a();
        cnzzDataDaoConfig.a(type);

        // The DAOs are built only after every config has been given the scope type, so each one
        // starts with the type chosen by newSession.
        chapterCacheInfoDao = new ChapterCacheInfoDao(chapterCacheInfoDaoConfig, this);
        comicCacheBeanDao = new ComicCacheBeanDao(comicCacheBeanDaoConfig, this);
        chapterCachePageDao = new ChapterCachePageDao(chapterCachePageDaoConfig, this);
        commentCacheBeanDao = new CommentCacheBeanDao(commentCacheBeanDaoConfig, this);
        talkInfoCacheDao = new TalkInfoCacheDao(talkInfoCacheDaoConfig, this);
        cnzzDataDao = new CnzzDataDao(cnzzDataDaoConfig, this);

        // Each entity class is paired with its DAO, so session-level operations can find the DAO
        // for an entity by its type.
        a(ChapterCacheInfo.class, chapterCacheInfoDao);
        a(ComicCacheBean.class, comicCacheBeanDao);
        a(ChapterCachePage.class, chapterCachePageDao);
        a(CommentCacheBean.class, commentCacheBeanDao);
        a(TalkInfoCache.class, talkInfoCacheDao);
        a(CnzzData.class, cnzzDataDao);
    }
    
    /**
     * This clears the cached instances of every table, not only the one a caller changed.
     * ComicCacheStore calls it after each bulk delete query.
     */
    public void clearIdentityScopes() {
        chapterCacheInfoDaoConfig.c();
        comicCacheBeanDaoConfig.c();
        chapterCachePageDaoConfig.c();
        commentCacheBeanDaoConfig.c();
        talkInfoCacheDaoConfig.c();
        cnzzDataDaoConfig.c();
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
