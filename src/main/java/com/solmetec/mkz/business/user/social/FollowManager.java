/*
 * Keeps the signed-in account's follow count in step with follow and unfollow actions and
 * broadcasts each change as a UserFollower event. updateFollow builds an event from a uid and flag
 * and passes it to notifyFollowChanged, which adjusts the stored count before emitting to the
 * stream returned by getFollowSubject.
 */
package com.solmetec.mkz.business.user.social;

import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.business.user.UserAccountManager;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class FollowManager {

    /**
     * A PublishSubject delivers only to observers subscribed at the moment of emission, so a
     * listener that subscribes after a change never receives it.
     */
    private static final PublishSubject<UserFollower> followSubject = PublishSubject.create();

    public static void notifyFollowChanged(UserFollower follower) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        int followCount = accountManager.getRelationInfo().getFollowCount();
        // The count moves by exactly one per event, e.g. 5 becomes 6 on a follow and 4 on an
        // unfollow, so each real change must be reported once.
        if (follower.isFollow()) {
            followCount++;
        } else {
            followCount--;
        }
        accountManager.getRelationInfo().setFollowCount(followCount);
        followSubject.onNext(follower);
    }

    public static void updateFollow(String uid, boolean follow) {
        UserFollower userFollower = new UserFollower();
        userFollower.setUid(uid);
        userFollower.setIsFollow(follow);
        notifyFollowChanged(userFollower);
    }

    public static Observable<UserFollower> getFollowSubject() {
        return followSubject;
    }
}
