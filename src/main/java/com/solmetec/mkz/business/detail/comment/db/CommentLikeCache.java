/*
 * Process-wide singleton that keeps lists of CommentLikeBean keyed by comment id in an LruCache,
 * created lazily through a holder class on the first getInstance call.
 */
package com.solmetec.mkz.business.detail.comment.db;

import android.support.v4.util.LruCache;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.CommentLikeBean;

import java.util.List;

public class CommentLikeCache {
    /**
     * The default LruCache size per entry is 1, so this holds at most 512 comment ids before
     * evicting the least recently used.
     */
    private LruCache<String, List<CommentLikeBean>> cache = new LruCache<>(512);

    private CommentLikeCache() {

    }

    public static CommentLikeCache getInstance() {
        return SingletonHolder.instance;
    }

    public List<CommentLikeBean> getCommentLikeBeanList(String commentId) {
        LogUtils.debug("getCommentLikeBeanList key =" + commentId);
        // Returns null when the id was never stored or has been evicted.
        return cache.get(commentId);
    }

    public void putCommentLikeBeanList(String commentId, List<CommentLikeBean> data) {
        LogUtils.debug("putCommentLikeBeanList key =" + commentId);
        cache.put(commentId, data);
    }

    public void clear(){
        // Drops every entry.
        cache.evictAll();
    }

    private static class SingletonHolder {
        private static CommentLikeCache instance = new CommentLikeCache();
    }
}
