/*
 * Supplies danmaku data over the network through RetrofitApiClient, with the comic id fixed at
 * construction for the page-count and comment-list requests. The per-page fetch merges the
 * server's comments with the unexpired comments saved locally for the same comic and page, so
 * those local comments also appear in the list.
 */
package com.solmetec.mkz.business.read.danmaku;

import android.content.Context;

import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.PageTalkInfo;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCache;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheHelper;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class DanmakuRemoteDataSource implements  DanmakuContract.DanmakuDataSource {
    private Context context;
    private String comicId;
    public DanmakuRemoteDataSource(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
    }

    /**
     * Uses the comicId argument rather than the field, so a send may name a different comic than
     * the one this source fetches.
     */
    @Override
    public Observable<BaseResult> sendTalk(String uid, String avatar, String comicId, String chapterId, String pageId, String content, int Position, int font) {
        return RetrofitApiClient.getInstance(context).addTalk(uid,avatar,comicId,chapterId,pageId,content,Position,font);
    }


    @Override
    public Observable<List<TalkInfo>> fetchTalkInfos(final PageTalkInfo pageTalkInfo, String chapterId, String cachePolicy) {

        return RetrofitApiClient.getInstance(context).getTalkList(comicId,chapterId, pageTalkInfo.getPageId(),cachePolicy)
                .map(new Func1<PageDataList<TalkInfo>, List<TalkInfo>>() {
            @Override
            public List<TalkInfo> call(PageDataList<TalkInfo> talkInfoPageDataList) {
                List<TalkInfo> talkInfoList = talkInfoPageDataList.getDataList(10);
                // Server items are tagged here; the merge below tags again to cover the case where
                // the server sent none.
                if (talkInfoList.size() > 0) {
                    talkInfoList.get(0).pageId = pageTalkInfo.getPageId();
                }
                LogUtils.debug("talkInfoList size = " + talkInfoList.size());
                List<TalkInfo> tempList = new ArrayList<>();
                // Loading the cache also deletes rows older than 24 hours, so this map step writes
                // to the database.
                List<TalkInfoCache> cacheList = TalkInfoCacheHelper.loadEntities(comicId, pageTalkInfo.getPageId());
                if (!ListUtils.isNullOrEmpty(cacheList)) {
                    {
                        boolean contain;
                        // Matching is by exact text, whoever sent it. For server ["a","b"] and
                        // cache ["b","c"], only "c" is carried over, which gives ["a","b","c"].
                        for (TalkInfoCache dd : cacheList) {
                            contain = false;
                            // A cached entry is added only when no server item has the same content
                            for (TalkInfo talkInfo : talkInfoList) {
                                if (talkInfo.getContent().contentEquals(dd.getContent())) {
                                    contain = true;
                                    break;
                                }
                            }
                            if (!contain) {
                                tempList.add(new TalkInfo(dd));
                            }
                        }
                        LogUtils.debug("talkInfoList  1 size" + talkInfoList.size());
                        // Cached entries go after the server items. Item 0, a cached entry when
                        // the server sent none, gets the page id the presenter relies on.
                        talkInfoList.addAll(tempList);
                        if (talkInfoList.size() > 0) {
                            talkInfoList.get(0).pageId = pageTalkInfo.getPageId();
                        }
                    }
                }
                // With no server items and no cache entries, an empty list is returned and the
                // presenter skips this page.
                return talkInfoList;
            }
        });
    }

    @Override
    public Observable<List<PageTalkInfo>> fetchPageTalkInfo(String chapterId, String cachePolicy){
        return RetrofitApiClient.getInstance(context).getTalkCount(comicId,chapterId,cachePolicy);
    }

}
