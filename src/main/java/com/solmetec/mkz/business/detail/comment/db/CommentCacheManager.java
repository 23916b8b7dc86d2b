/*
 * Stores and reads comments cached per user and comic through CommentCacheBeanDao. saveComment and
 * updateComment do their database work on Rx's io scheduler and report nothing back, while every
 * read method runs on the caller's thread. All reads and updates go through queryCached, which
 * returns entries newest first and deletes those older than one day, so reading also writes to the
 * database. Each cached CommentBean is kept as Gson JSON and parsed again on every read.
 */
package com.solmetec.mkz.business.detail.comment.db;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.data.MkzDatabase;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps the comments a user has posted on a comic, each stored as Gson JSON in its content with a
 * creation time, for one day.
 */
public class CommentCacheManager {

    /**
     * Work is done inside a Callable handed to Observable.fromCallable. Both result handlers are empty, so callers
     * get no result and no error back.
     */
    public static void saveComment(final String uid, final String comicId, final CommentBean comment) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole CommentBean is serialized; every reader parses it back with Gson.
                String content = new Gson().toJson(comment);
                CommentCacheBean cacheBean = new CommentCacheBean();
                cacheBean.setUid(uid);
                cacheBean.setComicId(comicId);
                // The cache time is the moment of saving, and the one-day expiry in filterExpired
                // counts from here.
                cacheBean.setCreateTime(System.currentTimeMillis());
                cacheBean.setContent(content);
                saveCacheBean(cacheBean);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Runs on the caller's thread; after insert, the DAO writes the new row id back into the bean.
     */
    public static void saveCacheBean(CommentCacheBean commentCacheBean) {
        MkzDatabase.getSession().getCommentCacheBeanDao().insert(commentCacheBean);
    }

    /**
     * Returns top-level comments only, meaning entries whose commentReplyId is empty, in the
     * newest-first order queryCached gives.
     */
    public static List<CommentBean> getCachedComments(String uid, String comicId) {
        List<CommentCacheBean> deleted = queryCached(uid, comicId);
        List<CommentBean> data = new ArrayList<>();
        if (!ListUtils.isNullOrEmpty(deleted)) {
            for (CommentCacheBean commentCacheBean : deleted) {
                CommentBean commentBean = new Gson().fromJson(commentCacheBean.getContent(), CommentBean.class);
                if (TextUtils.isEmpty(commentBean.getCommentReplyId())) {
                    data.add(commentBean);
                }
            }
        }
        return data;
    }

    /**
     * A reply is an entry that carries its parent's commentId plus a non-empty commentReplyId, so
     * this keeps replies under commentId, newest first.
     */
    public static List<CommentBean> getCachedReplies(String uid, String comicId, String commentId) {
        List<CommentCacheBean> deleted = queryCached(uid, comicId);
        List<CommentBean> data = new ArrayList<>();
        if (!ListUtils.isNullOrEmpty(deleted)) {
            for (CommentCacheBean commentCacheBean : deleted) {
                CommentBean commentBean = new Gson().fromJson(commentCacheBean.getContent(), CommentBean.class);
                if (TextUtils.equals(commentBean.getCommentId(), commentId)
                        && !TextUtils.isEmpty(commentBean.getCommentReplyId())) {
                    data.add(commentBean);
                }
            }
        }
        return data;
    }

    /**
     * Filters on uid and comicId together, sorted by createTime descending; an empty or null
     * result comes back as an immutable empty list.
     */
    private static List<CommentCacheBean> queryCached(String uid, String comicId) {
        CommentCacheBeanDao cacheBeanDao = MkzDatabase.getSession().getCommentCacheBeanDao();
        List<CommentCacheBean> commentCacheBeans = cacheBeanDao.queryBuilder()
                .where(CommentCacheBeanDao.Properties.uid.eq(uid),
                        CommentCacheBeanDao.Properties.comicId.eq(comicId))
                .orderDesc(CommentCacheBeanDao.Properties.createTime)
                .list();
        if (ListUtils.isNullOrEmpty(commentCacheBeans)) {
            return Collections.emptyList();
        } else {
            return filterExpired(cacheBeanDao, commentCacheBeans);
        }
    }

    private static List<CommentCacheBean> filterExpired(CommentCacheBeanDao cacheBeanDao, List<CommentCacheBean> commentCacheBeans) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, with now = 100,000,000 the cutoff is
        // 13,600,000, so an entry created at 13,600,001 is kept.
        long expire = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        List<CommentCacheBean> filtered = new ArrayList<>();
        for (CommentCacheBean commentCacheBean : commentCacheBeans) {
            // The comparison is strict, so an entry exactly one day old counts as expired and goes
            // to cacheBeanDao.delete instead of the result.
            if (commentCacheBean.getCreateTime() > expire) {
                filtered.add(commentCacheBean);
            } else {
                // Expired rows are removed during the read itself, so a caller on the main thread
                // performs these deletes there.
                cacheBeanDao.delete(commentCacheBean);
            }
        }
        return filtered;
    }

    /**
     * Fire-and-forget like saveComment: the update runs on the io scheduler and its result and
     * errors are dropped.
     */
    public static void updateComment(final String uid, final String comicId, final CommentBean comment) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                updateCachedComment(uid, comicId, comment);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Rewrites the content of the first matching entry in newest-first order; the break limits the
     * change to one row. TextUtils.equals treats two nulls as equal, so a top-level comment with a
     * null reply id matches another with a null reply id. createTime is left as is, so the expiry
     * is not renewed.
     */
    private static void updateCachedComment(String uid, String comicId, CommentBean comment) {
        List<CommentCacheBean> cacheBeans = queryCached(uid, comicId);
        if (!ListUtils.isNullOrEmpty(cacheBeans)) {
            for (CommentCacheBean cacheBean : cacheBeans) {
                CommentBean cachedComment = new Gson().fromJson(cacheBean.getContent(), CommentBean.class);
                if (TextUtils.equals(cachedComment.getCommentId(), comment.getCommentId())
                        && TextUtils.equals(cachedComment.getCommentReplyId(), comment.getCommentReplyId())) {
                    cacheBean.setContent(new Gson().toJson(comment));
                    CommentCacheBeanDao commentCacheBeanDao = MkzDatabase.getSession().getCommentCacheBeanDao();
                    commentCacheBeanDao.update(cacheBean);
                    break;
                }
            }
        }
    }

    /**
     * Returns an empty list unless uid is the current account's uid. For a liked entry, a
     * non-empty reply id is used when isReply is true; otherwise the commentId is used. With
     * isReply true, a liked top-level comment still contributes its commentId.
     */
    public static List<String> getLikedCommentIds(String uid, String comicId, boolean isReply) {
        List<String> likedIds = new ArrayList<>();
        if (TextUtils.equals(uid, UserAccountManager.getInstance().getUid())) {
            List<CommentCacheBean> cacheBeans = queryCached(uid, comicId);
            if (!ListUtils.isNullOrEmpty(cacheBeans)) {
                for (CommentCacheBean cacheBean : cacheBeans) {
                    CommentBean comment = new Gson().fromJson(cacheBean.getContent(), CommentBean.class);
                    if (comment.isMyLike()) {
                        if (isReply && !TextUtils.isEmpty(comment.getCommentReplyId())) {
                            likedIds.add(comment.getCommentReplyId());
                        } else {
                            likedIds.add(comment.getCommentId());
                        }

                    }
                }
            }
        }
        return likedIds;
    }
}
