/*
 * Shows a paged list of one comic's fans, 15 per page, by filling in BaseListFragment's hooks for
 * the request, the response conversion, the adapter and item clicks. The list restarts from the
 * first page when the account status emits 1. A follow or unfollow anywhere in the app updates the
 * matching row's state. On a refreshed page, the logged-in user's score is passed to the hosting
 * activity if that activity implements ScoreListener.
 */
package com.solmetec.mkz.business.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.ComicFansListResult2;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.ComicFans;
import com.solmetec.mkz.bean.ComicFansListResult;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.business.user.social.FollowManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;

import java.util.HashMap;
import java.util.Map;

public class ComicFansFragment extends BaseListFragment<ComicFans,ComicFansListResult2,ComicFansListResult> {

    public static ComicFansFragment newInstance(String comicId){
        ComicFansFragment fragment=new ComicFansFragment();
        Bundle bundle=new Bundle();
        bundle.putString("args_comic_id",comicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set only when the hosting activity implements ScoreListener; otherwise it stays null and
     * score updates are skipped.
     */
    private ScoreListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() instanceof ScoreListener) {
            listener = (ScoreListener) getActivity();
        }
    }

    private String comicId;
    private UserAccountManager userManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the bundle built by newInstance; without arguments this line throws.
        comicId=getArguments().getString("args_comic_id");
        userManager=UserAccountManager.getInstance();

        //用户状态变为 1 时，重置适配器并重新加载页面内容
        UserAccountManager.getInstance().getStatusSubject()
                .compose(this.<Integer>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Status 1 clears the adapter and reloads from the first page; both
                        // subscriptions end at DESTROY.
                        if (integer == 1) {
                            setAdapter(null);
                            reloadFromStart();
                        }
                    }
                });

        //当本地用户发生关注或取关动作，当前页面中有该用户的关注状态的更新
        FollowManager.getFollowSubject().compose(this.<UserFollower>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new rx.functions.Action1<UserFollower>() {
                    @Override
                    public void call(UserFollower userFollower) {
                        // Follow changes are applied only once a ComicFansAdapter exists, matching
                        // the row by uid.
                        if (getAdapter() instanceof ComicFansAdapter) {
                            ((ComicFansAdapter) getAdapter()).updateFollowState(userFollower.getUid(), userFollower.isFollow());
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.mkz_bg_fans_rank_list_divider));
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected Observable<ComicFansListResult> createRequest(boolean isRetry, int pageNum, int pageSize) {
        // Guests send an empty map; logged-in users add uid and sign, as in the detail tab's
        // top-fans request.
        Map<String,String> sign=new HashMap<>();
        if(userManager.isLoggedIn()){
            sign.put("uid",userManager.getUid());
            sign.put("sign",userManager.getSign());
        }
        // pageNum and pageSize come from the base class, with pageSize taken from getPageSize.
        return RetrofitApiClient.getInstance(getContext()).getActivityTopFans(comicId,pageNum,pageSize,sign)
                .compose(this.<ComicFansListResult>bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    protected void handleResponse(ComicFansListResult result, boolean refresh) {
        super.handleResponse(result, refresh);
        //如果已经登陆，并且设置了监听器，则有可能更新本地用户的评分信息
        if(userManager.isLoggedIn()&& refresh && listener!=null){
            listener.updateScore(result.getUserScore());
        }
    }

    @Override
    protected BaseListAdapter<ComicFans> createAdapter() {
        return new ComicFansAdapter(getContext());
    }

    @Override
    protected ComicFansListResult2 convertResponse(ComicFansListResult response) {
        // Only the fan list is carried into the converted result, which is why handleResponse
        // reads the user score from the raw response.
        return new ComicFansListResult2(response.getList());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // A null item at the clicked position is ignored.
        ComicFans fans= getAdapter().getItem(position);
        if(fans!=null){
            startActivity(UserHomeActivity.createIntent(fans.getUid(),false));
        }
    }

    /**
     * Implemented by the hosting activity to receive the current user's score from the first page
     * of results.
     */
    public interface ScoreListener{
        void updateScore(int postScore);
    }
}
