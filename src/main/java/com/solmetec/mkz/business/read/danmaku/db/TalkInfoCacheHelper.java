/*
 * Reads and writes the local danmaku store. saveTalkInfo copies a sent comment into a
 * TalkInfoCache row and inserts it on the io scheduler without waiting. loadEntities runs on the
 * caller's thread and returns a comic page's rows newest first, deleting any older than 24 hours
 * as it goes.
 */
package com.solmetec.mkz.business.read.danmaku.db;

import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.data.MkzDatabase;

import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class TalkInfoCacheHelper {

    public static void saveTalkInfo(final String comicId, final String pageId, final TalkInfo talkInfo){
        // The insert runs on the io scheduler, and the caller gets no result or completion signal.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                TalkInfoCache talkInfoCache = new TalkInfoCache();
                talkInfoCache.setUid(talkInfo.getUid());
                talkInfoCache.setComicId(comicId);
                talkInfoCache.setPageId(pageId);
                talkInfoCache.setAvatar(talkInfo.getAvatar());
                // TalkInfo exposes a boolean here; it is stored as "1" or "0" text.
                talkInfoCache.setVip(talkInfo.isVip() ? "1" : "0");
                talkInfoCache.setCreateTime(System.currentTimeMillis());
                talkInfoCache.setContent(talkInfo.getContent());
                saveEntity(talkInfoCache);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public static void saveEntity(TalkInfoCache entity){
        LogUtils.debug("save bean = " + entity.getContent());
        TalkInfoCacheDao talkInfoCacheDao = MkzDatabase.getSession().getTalkInfoCacheDao();
        // A plain insert: saving the same text twice creates two rows.
        talkInfoCacheDao.insert(entity);
    }

    public static List<TalkInfoCache> loadEntities(String comicId, String pageId){
        TalkInfoCacheDao talkInfoCacheDao = MkzDatabase.getSession().getTalkInfoCacheDao();
        List<TalkInfoCache> cacheList = talkInfoCacheDao.queryBuilder()
                .where(TalkInfoCacheDao.Properties.comicId.eq(comicId), TalkInfoCacheDao.Properties.pageId.eq(pageId))
                .orderDesc(TalkInfoCacheDao.Properties.createTime)
                .list();
        LogUtils.debug("list size = " + cacheList.size());
        // The empty list is immutable, so callers must not add to it.
        if(ListUtils.isNullOrEmpty(cacheList))
            return Collections.emptyList();

        return filterExpired(talkInfoCacheDao, cacheList);
    }

    private static List<TalkInfoCache> filterExpired(TalkInfoCacheDao talkInfoCacheDao, List<TalkInfoCache> cacheList){
        // 24*60*60*1000 is 86,400,000 ms, within int range, so the product does not overflow
        // before it is subtracted from the long time.
        long difference = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        List<TalkInfoCache> list = new ArrayList<>();
        for (TalkInfoCache dd : cacheList){
            // The comparison is strictly greater, so a row created exactly 24 hours ago is
            // deleted.
            if(dd.getCreateTime() > difference) {
                list.add(dd);
            }else{
                talkInfoCacheDao.delete(dd);
            }
        }
        return list;
    }

}
