/*
 * Shows a paged list of the users who follow a given uid, ten per page, and lets the viewer follow
 * or unfollow them from the list. Requests differ by whether the list belongs to the signed-in
 * user, and UserFollowManager merges or marks each page with follow state. A follow or unfollow
 * updates the row, records the uid in UserFollowManager and broadcasts through FollowManager. When
 * the list is the viewer's own, that broadcast comes back through the subscription made in
 * onCreate and refreshes matching rows.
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
import rx.schedulers.Schedulers;

public class UserFollowerFragment extends BaseListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements UserFollowerAdapter.FollowerActionListener {

    /**
     * Set only from the arguments bundle; createRequest calls equals on it, so the fragment must
     * be created with a uid, as newInstance does.
     */
    private String uid;
    boolean isSelf = false ;
    public static UserFollowerFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        UserFollowerFragment fragment = new UserFollowerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            uid = this.getArguments().getString("uid");
            isSelf = TextUtils.equals(uid,UserAccountManager.getInstance().getUid());
        }
        // Follow broadcasts are observed only on the viewer's own list, where rows reflect the
        // viewer's own follow state.
        if(isSelf){
            // bindToLifecycle ends the subscription with the fragment, and observeOn moves
            // delivery to the main thread before the adapter is touched.
            FollowManager.getFollowSubject().compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserFollower>() {
                        @Override
                        public void call(UserFollower empty) {
                            UserFollowerFragment.this.onFollowChanged(empty);
                        }
                    });
        }
        UserAccountManager.getInstance().getStatusSubject()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        // A status of 1 discards the current adapter and reloads from the first
                        // page, so rows built under the previous account state are not reused.
                        if( status == 1 ){
                            UserFollowerFragment.this.setAdapter(null);
                            UserFollowerFragment.this.reloadFromStart();
                        }
                    }
                });
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = super.createEmptyView(container);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.empty_img);
        iv.setImageResource(R.drawable.mkz_default_peoplenull);
        // The text is set again inside the branches, so only the branch values are shown.
        TextView tv1 = (TextView) emptyView.findViewById(R.id.empty_text);
        tv1.setText(R.string.mkz_no_fans);
        TextView tv2 = (TextView) emptyView.findViewById(R.id.empty_action_text);
        if (isSelf) {
            tv1.setText(R.string.mkz_no_fans);
            tv2.setText(R.string.mkz_no_fans_action);
        } else {
        	tv1.setText(R.string.mkz_others_no_fans);
            tv2.setText(R.string.mkz_others_no_fans_action);
        }
        return emptyView;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected Observable<UserFollowerListResult> createRequest(boolean isRefresh, int feedId, int pageSize) {
        String meUid = UserAccountManager.getInstance().getUid();
        String sign = UserAccountManager.getInstance().getSign();
        Observable<UserFollowerListResult> request;
        // For the viewer's own list the signed request is used and its result passed through
        // mergeFollowers. For someone else's list the unsigned request is used, and follow marks
        // are added only when both uid and sign are present, so a signed-out viewer gets the raw
        // list.
        if(uid.equals(meUid)) {
            request = RetrofitApiClient.getInstance(getContext()).getUserFans(uid, sign, feedId, pageSize);
            request = UserFollowManager.getInstance().mergeFollowers(request,getContext());
        }else{
            if(TextUtils.isEmpty(meUid) || TextUtils.isEmpty(sign)) {
                request = RetrofitApiClient.getInstance(getContext()).getPersonFans(uid, feedId, pageSize);
            } else {
                request = RetrofitApiClient.getInstance(getContext()).getPersonFans(uid, feedId, pageSize);
                request = UserFollowManager.getInstance().markFollowers(request,getContext());
            }
        }
        return request;
    }

    @Override
    protected BaseListAdapter<UserFollower> createAdapter() {
        return new UserFollowerAdapter(getContext(), this);
    }

    @Override
    protected UserFollowerListResult convertResponse(UserFollowerListResult response) {
        return response;
    }

    @Override
    public void onAvatarClick(String uid) {
        Intent i = UserHomeActivity.createIntent(uid, false);
        getContext().startActivity(i);
    }

    @Override
    public void onFollowClick(UserFollower follower) {
        // A signed-out viewer is sent to the login screen instead; a followed row asks for
        // confirmation before unfollowing, while following happens at once.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            getContext().startActivity(intent);
        } else if (follower.isFollow()) {
            confirmUnfollow(follower);
        } else {
            follow(follower);
        }
    }

    private void onFollowChanged(UserFollower empty) {
        // Skipped while the list is empty; getAdapter is cast to UserFollowerAdapter, which is
        // what createAdapter returns.
        if (!isListEmpty()) {
            UserFollowerAdapter adapter = (UserFollowerAdapter) getAdapter();
            adapter.updateFollower(empty);
        }
    }

    /**
     * Shows a loading dialog, sends the follow request on the io scheduler and handles the reply
     * on the main thread, tied to the fragment lifecycle.
     */
    private void follow(final UserFollower follower) {
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        final Context context = getContext();
        final Dialog dialog = DialogToastUtils.showLoadingDialog(context, "", false, null);
        RetrofitApiClient.getInstance(context).addFollow(accountManager.getUid(), accountManager.getSign(), follower.getUid())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult response) {
                        DialogToastUtils.dismissDialog(dialog);
                        // The server message is shown whether or not the request succeeded.
                        DialogToastUtils.showToast(context, response.getMessage(), false);
                        if (response.isSuccess()) {
                            // The row object is changed in place, so on the viewer's own list the
                            // FollowManager event below reaches updateFollower with the same
                            // instance and triggers its identity branch.
                            follower.setIsFollow(true);
                            getAdapter().notifyDataSetChanged();

                            UserFollowManager.getInstance().addFollowedUid(follower.getUid());
                            // This also raises the account's follow count by one through
                            // FollowManager.
                            FollowManager.notifyFollowChanged(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // On error only the dialog is dismissed; the row keeps its previous follow
                        // state.
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }

    private void confirmUnfollow(final UserFollower follower) {
        // Only the confirming button triggers unfollow; the other button has no listener and just
        // closes the dialog.
        DialogToastUtils.showDefaultDialog(getActivity(), null, getString(R.string.mkz_cancel_follow_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unfollow(follower);
            }
        }, null);
    }

    /**
     * Mirrors follow with the cancel request; on success the flag is cleared, the uid removed from
     * UserFollowManager and the follow count lowered by one through FollowManager.
     */
    private void unfollow(final UserFollower follower) {
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        final Context context = getContext();
        final Dialog dialog = DialogToastUtils.showLoadingDialog(context, "", false, null);
        RetrofitApiClient.getInstance(context).cancelFollow(accountManager.getUid(), accountManager.getSign(), follower.getUid())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult response) {
                        DialogToastUtils.dismissDialog(dialog);
                        DialogToastUtils.showToast(context, response.getMessage(), false);
                        if (response.isSuccess()) {
                            follower.setIsFollow(false);
                            getAdapter().notifyDataSetChanged();

                            UserFollowManager.getInstance().removeFollowedUid(follower.getUid());
                            FollowManager.notifyFollowChanged(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }
}
