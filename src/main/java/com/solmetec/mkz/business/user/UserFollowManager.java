/*
 * Keeps one static in-memory list of followed user ids and uses it to flag entries of a candidate
 * user list as followed. mergeFollowers always fetches the current user's following list, zips it
 * with the candidate result, marks matches and replaces the cached ids. markFollowers fetches only
 * when the cache is empty and otherwise marks from the cache without a request. addFollowedUid,
 * removeFollowedUid and clearFollowed let callers keep the cache in step with follow, unfollow and
 * logout actions.
 */
package com.solmetec.mkz.business.user;

import android.content.Context;

import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.bean.UserFollowerListResult;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @desc 用户追漫的管理类，用于将候选用户标记为已追漫用户
 */
public final class UserFollowManager {

    /**
     * Static, so it is shared through the singleton for the life of the process; SettingActivity
     * clears it on logout.
     */
    private static List<String> followedUids = new ArrayList<>();

    /**
     * The holder class creates the instance on the first getInstance call, relying on class
     * initialization.
     */
    private static class Holder {
        final static UserFollowManager INSTANCE = new UserFollowManager();
    }

    public static UserFollowManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addFollowers(List<UserFollower> followers) {
        // With an empty cache every incoming uid is added without checks, so duplicates in the
        // input stay; otherwise each uid is added only if absent. Example: cache [a] plus
        // followers [a, b] gives [a, b]; empty cache plus [a, a] gives [a, a].
        if (ListUtils.isNullOrEmpty(followedUids)) {
            for (UserFollower follower : followers) {
                followedUids.add(follower.getUid());
            }
        } else {
            for (UserFollower follower : followers) {
                boolean contain = false;
                for (String uid : followedUids) {
                    if (uid.equals(follower.getUid())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    followedUids.add(follower.getUid());
                }
            }
        }
    }

    public List<String> getFollowedUids() {
        // Returns the shared list itself, so a caller's changes alter the cache.
        return followedUids;
    }

    /**
     * @desc 获取已追用户列表，标记候选用户中已追的用户，并用其重置{@link #followedUids}
     */
    public Observable<UserFollowerListResult> mergeFollowers(Observable<UserFollowerListResult> source, Context context) {
        // zip pairs the candidate result with the following-list result (page 1, size 1000) and
        // emits only when both have arrived; an error from either ends the stream.
        return Observable.zip(source,
                RetrofitApiClient.getInstance(context). getUserFollowing(UserAccountManager.getInstance().getUid(), UserAccountManager.getInstance().getSign(), 1, 1000),
                new Func2<UserFollowerListResult, UserFollowerListResult, UserFollowerListResult>() {
                    @Override
                    public UserFollowerListResult call(UserFollowerListResult customerFollower, UserFollowerListResult followerListResult) {
                        List<UserFollower> customerFollowers = customerFollower.getDataList(10);
                        List<UserFollower> userFollowers = followerListResult.getDataList(10);
                        // A candidate is marked as followed when its uid matches any followed
                        // user's uid; the work grows with candidates times followed users.
                        for (UserFollower customerFollower1 : customerFollowers) {
                            for (UserFollower userFollower : userFollowers) {
                                if (customerFollower1.getUid().equals(userFollower.getUid())) {
                                    customerFollower1.setIsFollow(true);
                                }
                            }
                        }
                        // The cache is cleared before refilling, so it ends up matching the
                        // fetched following list.
                        followedUids.clear();
                        addFollowers(userFollowers);
                        UserFollowerListResult result = new UserFollowerListResult();
                        result.setList(customerFollowers);
                        return result;
                    }
                }).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
                    @Override
                    public Observable<UserFollowerListResult> call(final UserFollowerListResult response) {
                        // Re-emits the merged result unchanged as a one-item Observable.
                        return Observable.fromCallable(new Callable<UserFollowerListResult>() {
                            @Override
                            public UserFollowerListResult call() throws Exception {
                                return response;
                            }
                        });
                    }
                });
    }

    /**
     * @desc 用于标记候选用户是已追用户
     */
    public Observable<UserFollowerListResult> markFollowers(final Observable<UserFollowerListResult> source, Context context) {
        Observable<UserFollowerListResult> result;
        // The branch is chosen when markFollowers is called, not when the returned Observable is
        // subscribed, so ids cached in between are not used.
        if (ListUtils.isNullOrEmpty(followedUids)) {
            result = Observable.zip(source,
                    RetrofitApiClient.getInstance(context).getUserFollowing(UserAccountManager.getInstance().getUid(), UserAccountManager.getInstance().getSign(), 1, 1000),
                    new Func2<UserFollowerListResult, UserFollowerListResult, UserFollowerListResult>() {
                        @Override
                        public UserFollowerListResult call(UserFollowerListResult customerFollower, UserFollowerListResult followerListResult) {
                            List<UserFollower> customerFollowers = customerFollower.getDataList(10);
                            List<UserFollower> userFollowers = followerListResult.getDataList(10);
                            for (UserFollower customerFollower1 : customerFollowers) {
                                for (UserFollower userFollower : userFollowers) {
                                    if (customerFollower1.getUid().equals(userFollower.getUid())) {
                                        customerFollower1.setIsFollow(true);
                                    }
                                }
                            }
                            // Unlike mergeFollowers this does not clear first; the fetched ids are
                            // added to whatever the cache holds when the zip fires.
                            addFollowers(userFollowers);
                            UserFollowerListResult result = new UserFollowerListResult();
                            result.setList(customerFollowers);
                            return result;
                        }
                    }).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
                @Override
                public Observable<UserFollowerListResult> call(final UserFollowerListResult response) {
                    return Observable.fromCallable(new Callable<UserFollowerListResult>() {
                        @Override
                        public UserFollowerListResult call() throws Exception {
                            return response;
                        }
                    });
                }
            });
        } else {
            // The cache already holds ids, so candidates are marked locally without the
            // following-list request.
            result = source.flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
                @Override
                public Observable<UserFollowerListResult> call(final UserFollowerListResult response) {
                    return Observable.fromCallable(new Callable<UserFollowerListResult>() {
                        @Override
                        public UserFollowerListResult call() throws Exception {
                            List<UserFollower> ll = response.getDataList(10);
                            for (UserFollower userFollower : ll) {
                                for (String uid : followedUids) {
                                    if (userFollower.getUid().equals(uid)) {
                                        userFollower.setIsFollow(true);
                                    }
                                }
                            }
                            // A fresh result object carries only the marked list set on it.
                            UserFollowerListResult result = new UserFollowerListResult();
                            result.setList(ll);
                            return result;
                        }
                    });
                }
            });
        }
        return result;
    }

    /**
     * @desc 将已追用户添加到本地记录
     */
    public void addFollowedUid(String uid) {
        // Uids already present are skipped to avoid duplicates.
        if (!followedUids.contains(uid)) {
            followedUids.add(uid);
        }
    }

    public void removeFollowedUid(String uid) {
        if (followedUids.contains(uid)) {
            // remove(Object) drops only the first matching entry.
            followedUids.remove(uid);
        }
    }

    public void clearFollowed() {
        if (!ListUtils.isNullOrEmpty(followedUids)) {
            followedUids.clear();
        }
    }
}
