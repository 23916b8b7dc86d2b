/*
 * Keeps a process-wide, least-recently-used map from page keys to danmaku lists, created lazily
 * through a holder class on the first getInstance call. The LruCache is sized 1024 with no sizeOf
 * override, so it holds up to 1024 keys and evicts the least recently used beyond that.
 */
package com.solmetec.mkz.business.read.danmaku.db;

import android.support.v4.util.LruCache;

import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

public class TalkInfoMemoryCache {

    private LruCache<String, List<TalkInfo>> cache = new LruCache<>(1024);

    private TalkInfoMemoryCache(){

    }

    public static TalkInfoMemoryCache getInstance(){
        return TalkInfoMemoryCache.SingletonHolder.INSTANCE;
    }

    public List<TalkInfo> getTalkInfos(String key){
        LogUtils.debug("getTalkInfos key =" + key);
        return cache.get(key);
    }

    public void putTalkInfos(String key, List<TalkInfo> talkInfos){
        LogUtils.debug("putTalkInfos key =" + key);
        cache.put(key, talkInfos);
    }

    /**
     * Builds a comment from the current account's uid, VIP flag and avatar, and appends it in
     * place to the key's list. It creates a one-item list when the key is missing or empty. The
     * returned object is the same one stored.
     */
    public TalkInfo appendTalkInfo(String key, String content){
        UserAccountManager userAccountManager = UserAccountManager.getInstance();
        TalkInfo talkInfo = new TalkInfo(userAccountManager.getUid(), content, userAccountManager.getFundInfo().getIsVip(), userAccountManager.getUserInfo().getAvatar());
        LogUtils.debug("putTalkInfos key =" + key);
        if(ListUtils.isNullOrEmpty(cache.get(key))){
            List<TalkInfo> talkInfoList = new ArrayList<>();
            talkInfoList.add(talkInfo);
            putTalkInfos(key, talkInfoList);
        }else{
            cache.get(key).add(talkInfo);
        }
        return  talkInfo;
    }

    private static class SingletonHolder {
        private static TalkInfoMemoryCache INSTANCE = new TalkInfoMemoryCache();
    }
}
