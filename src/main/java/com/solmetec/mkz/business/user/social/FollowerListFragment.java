/*
 * Shows a paged list of users for the uid passed in the arguments, ten per page, and lets the
 * viewer follow or unfollow each entry. When that uid equals the logged-in uid, the list comes
 * from getUserFollowing with every entry marked followed, and the fragment subscribes to
 * FollowManager's follow subject so follow changes are added to or removed from the list as they
 * happen. For any other uid the list comes from getPersonFollowers, with the viewer's own follow
 * marks laid over it when a uid and sign exist. Follow and unfollow call the API behind a loading
 * dialog, update the entry on success and pass the change to FollowManager.notifyFollowChanged. A
 * login status event of 1 clears the adapter and reloads from the first page.
 */
package com.solmetec.mkz.business.user.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.bean.UserFollowerListResult;
import com.solmetec.mkz.bean.social.FollowResult;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.UserFollowManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描述：成员关注列表fragment
 */
public class FollowerListFragment extends BaseListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements UserFollowerAdapter.FollowerActionListener {

    /**
     * Set by createEmptyView so that updateFollowList can check whether the empty view is visible
     * when a follow arrives; it stays null until the base class builds that view.
     */
    private View emptyView2;
    /**
     * Fixed once in onCreate. It picks the empty-view texts, turns on the follow-subject
     * subscription and decides whether unfollow removes the row or only redraws it.
     */
    boolean isSelf = false;
    private String userId;

    /**
     * The uid is stored under the key "uid", which onCreate reads back; arguments are restored by
     * the framework when the fragment is recreated.
     */
    public static FollowerListFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        FollowerListFragment fragment = new FollowerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("uid");
            // TextUtils.equals treats two nulls as equal, so a missing uid argument combined with
            // no logged-in uid also gives isSelf true.
            isSelf = TextUtils.equals(userId, UserAccountManager.getInstance().getUid());
        }

        if (isSelf) {
            // bindToLifecycle ties the subscription to the fragment's lifecycle, and observeOn
            // puts updateFollowList on the main thread because it touches the adapter and views.
            FollowManager.getFollowSubject().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserFollower>() {
                @Override
                public void call(UserFollower follower) {
                    updateFollowList(follower);
                }
            });
        }

        UserAccountManager.getInstance().getStatusSubject().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // 1: user has logged in
                if (integer.intValue() == 1) {
                    // Dropping the adapter before reloadFromStart discards rows whose follow marks
                    // were built for the previous login state.
                    setAdapter(null);
                    reloadFromStart();
                }
            }
        });
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        // Kept so updateFollowList can test its visibility later.
        emptyView2 = emptyView;
        ImageView emptyImg = emptyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_peoplenull);
        TextView tvEmptyTip = emptyView.findViewById(R.id.empty_text);
        TextView tvEmptyAction = emptyView.findViewById(R.id.empty_action_text);

        if (isSelf) {
            tvEmptyTip.setText(R.string.mkz_empty_follow_tip);
            tvEmptyAction.setText(R.string.mkz_no_follow_action);
        } else {
            tvEmptyTip.setText(R.string.mkz_others_empty_follow_tip);
            tvEmptyAction.setText(R.string.mkz_others_no_follow_action);
        }

        return emptyView;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected Observable<UserFollowerListResult> createRequest(boolean refresh, int page, int count) {
        Observable<UserFollowerListResult> result = null;
        final String myUid = UserAccountManager.getInstance().getUid();
        String mySign = UserAccountManager.getInstance().getSign();

        // There are three request paths. On one's own list every entry is forced to followed.
        // Without a uid or sign, the other user's list comes back with no follow marks. Otherwise
        // markFollowers overlays the viewer's own follow state.
        if (userId.equals(myUid)) {
            // The rewrite runs inside fromCallable, so it happens only when the result is
            // subscribed to. The new result carries only the list; any other field of the server
            // response is left at the defaults of a fresh UserFollowerListResult.
            result = RetrofitApiClient.getInstance(getContext()).getUserFollowing(userId, mySign, page, count).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
                @Override
                public Observable<UserFollowerListResult> call(UserFollowerListResult listResult) {
                    return Observable.fromCallable((Callable<UserFollowerListResult>) () -> {
                        List<UserFollower> followerList = listResult.getDataList(10);
                        for (UserFollower follower : followerList) {
                            follower.setIsFollow(true);
                        }
                        UserFollowerListResult newResult = new UserFollowerListResult();
                        newResult.setList(followerList);
                        return newResult;
                    });
                }
            });
        } else if (TextUtils.isEmpty(myUid) || TextUtils.isEmpty(mySign)) {
            result = RetrofitApiClient.getInstance(getContext()).getPersonFollowers(userId, page, count);
        } else {
            Observable<UserFollowerListResult> observable = RetrofitApiClient.getInstance(getContext()).getPersonFollowers(userId, page, count);
            result = UserFollowManager.getInstance().markFollowers(observable, getContext());
        }
        return result;
    }

    @Override
    protected BaseListAdapter<UserFollower> createAdapter() {
        return new UserFollowerAdapter(getContext(), this);
    }

    @Override
    protected UserFollowerListResult convertResponse(UserFollowerListResult response) {
        // Identity conversion, because the request type and the result type are the same class.
        return response;
    }

    @Override
    public void onAvatarClick(String uid) {
        Intent intent = UserHomeActivity.createIntent(uid, false);
        getContext().startActivity(intent);
    }

    @Override
    public void onFollowClick(UserFollower follower) {
        // A viewer with no uid is sent to LoginActivity instead of calling the API, since follow
        // and unfollow both need the uid and sign; after login, the status subscription set up in
        // onCreate reloads the list.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            Context context = getContext();
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (follower.isFollow()) {
            confirmUnfollow(follower);
        } else {
            follow(follower);
        }
    }

    /**
     * Applies a follow change from FollowManager to the viewer's own list. When the list is empty,
     * a fresh UserFollowerAdapter is installed so the cast in the else branch is never needed. For
     * example, the first follow on an empty list creates the adapter, adds the user and, if the
     * empty view is showing, calls showState(1).
     */
    private void updateFollowList(UserFollower follower) {
        UserFollowerAdapter adapter;
        if (isListEmpty()) {
            adapter = new UserFollowerAdapter(getContext(), this);
            setAdapter(adapter);
        } else {
            adapter = (UserFollowerAdapter) getAdapter();
        }

        // A followed user is added to the list. An unfollowed user is removed, and showState(3) is
        // called once no rows remain.
        if (follower.isFollow()) {
            adapter.addFollower(follower);
            if (emptyView2 != null && emptyView2.getVisibility() == View.VISIBLE) {
                showState(1);
            }
        } else {
            adapter.removeFollower(follower);
            if (adapter.isEmpty()) {
                showState(3);
            }
        }

    }


    /**
     * Sends addFollow with the viewer's uid and sign and the target's uid. The dialog is dismissed
     * on both the result path and the error path. The server message is toasted for any result,
     * but the entry changes only when isSuccess is true; the error path does nothing beyond
     * closing the dialog.
     */
    private void follow(UserFollower follower) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        Context context = getContext();
        Dialog dialog = DialogToastUtils.showLoadingDialog(context, "", false, null);
        RetrofitApiClient.getInstance(context).addFollow(accountManager.getUid(), accountManager.getSign(), follower.getUid())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult result) {
                        DialogToastUtils.dismissDialog(dialog);
                        DialogToastUtils.showToast(context, (Object) result.getMessage(), false);
                        if (result.isSuccess()) {
                            follower.setIsFollow(true);
                            // Redraws so the row's follow button shows the new state.
                            getAdapter().notifyDataSetChanged();

                            // Records the uid with UserFollowManager, which markFollowers works
                            // with when it marks other users' lists.
                            UserFollowManager.getInstance().addFollowedUid(follower.getUid());
                            // Passes the changed follower to FollowManager, whose follow subject
                            // onCreate subscribes to when isSelf is true.
                            FollowManager.notifyFollowChanged(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }


    /**
     * Only the positive button of the confirmation dialog calls unfollow; the other listener is
     * null, so that button just closes the dialog.
     */
    private void confirmUnfollow(final UserFollower follower) {
        DialogToastUtils.showDefaultDialog(getActivity(), null, getString(R.string.mkz_cancel_follow_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollow(follower);
                    }
                }, null);
    }

    /**
     * Works like follow, but the success path branches on isSelf: on the own list the row is
     * removed and the uid is dropped from UserFollowManager, while on another user's list the row
     * stays and is only redrawn with its mark cleared.
     */
    private void unfollow(UserFollower follower) {
        UserAccountManager accountManager = UserAccountManager.getInstance();

        Context context = getContext();
        Dialog dialog = DialogToastUtils.showLoadingDialog(context, "", false, null);
        RetrofitApiClient.getInstance(context).cancelFollow(accountManager.getUid(), accountManager.getSign(), follower.getUid())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult result) {
                        DialogToastUtils.dismissDialog(dialog);
                        DialogToastUtils.showToast(context, (Object) result.getMessage(), false);
                        if (result.isSuccess()) {
                            follower.setIsFollow(false);
                            if (isSelf) {
                                ((UserFollowerAdapter) getAdapter()).removeFollower(follower);
                                UserFollowManager.getInstance().removeFollowedUid(follower.getUid());
                            } else {
                                getAdapter().notifyDataSetChanged();
                            }
                            FollowManager.notifyFollowChanged(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }
}
