/*
 * Shows the user's profile page inside a pull-to-refresh scroll view. The page holds the name,
 * avatar, VIP expiry, follow and fan counts, gold and ticket balances, a sign-in button, and
 * badges for unread messages and unfinished daily tasks. Cached account data comes from the
 * UserAccountManager singleton, whose status subject (subscribed in onCreate) repaints the page,
 * while network calls fill the badges and the signedIn and taskDone flags. Badge changes are
 * passed to the host through updateHostBadge. Taps open other screens, most with request codes
 * that onActivityResult uses to repaint on return.
 */
package com.solmetec.mkz.business.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.MessageUnreadCount;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.UserSignStatus;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.FeedbackActivity;
import com.solmetec.mkz.business.HelpActivity;
import com.solmetec.mkz.business.callback.Callback;
import com.solmetec.mkz.business.pay.ChargeVipActivity;
import com.solmetec.mkz.business.push.MyMessageActivity;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.SettingActivity;
import com.solmetec.mkz.business.user.account.MyAccountActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.business.user.social.FollowManager;
import com.solmetec.mkz.business.user.social.UserRelationActivity;
import com.solmetec.mkz.business.user.task.MyTaskCenterActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MineFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ObservableScrollView> {

    /**
     * True once the server, a successful signIn or the task center reports today's sign-in. While
     * true, loadUnreadCount skips loadSignStatus and refreshUserState shows the signed-in button
     * style.
     */
    private boolean signedIn = false;
    /**
     * True when every daily task has a nonzero status, or the task center reports all finished.
     * While true, loadUnreadCount skips loadDailyTasks.
     */
    private boolean taskDone = false;
    /**
     * Set by each follow event and cleared in onResume, so several follow changes made elsewhere
     * lead to a single user-info refresh when the page is shown again.
     */
    private boolean followChanged;
    private MkzPullToRefreshScrollView pullToRefreshView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView loginHintText;
    private TextView vipInfoText;
    private View vipTipView;
    private TextView followCountText;
    private TextView fansCountText;
    private TextView goldText;
    private TextView ticketText;
    private View messageBadge;
    private View taskBadge;
    private TextView taskTipText;
    private LinearLayout taskLayout;
    private TextView signInText;
    private TextView seizeSpaceView;
    /**
     * Holds the subscription made by onRefresh so that its own callbacks can unsubscribe after the
     * first status event or error.
     */
    private Subscription refreshSubscription;
    /**
     * Host told whether any red dot is showing: onSuccess when both badges are INVISIBLE,
     * onFailure otherwise. It is null before attach and after detach, and updateHostBadge checks
     * for that.
     */
    private Callback<Fragment> hostCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This subscription lasts until onDestroy, so it spans view re-creation. Each status value
        // first repaints through refreshUserState. Value 1 then resets signedIn and reloads the
        // unread count past the cache, which also re-queries sign status, value 2 hides all
        // badges, and value 3 does nothing more.
        UserAccountManager.getInstance().getStatusSubject()
                .compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer s) {
                refreshUserState();
                if (s == 1) {
                    signedIn = false;
                    loadUnreadCount(false);
                } else if (s == 2) {
                    hideBadges();
                } else if (s == 3) {

                }
            }
        });
        // Each follow event repaints the follow count at once from the cached relation info.
        // Setting followChanged defers the server refresh to the next onResume.
        FollowManager.getFollowSubject().compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<UserFollower>() {
            @Override
            public void call(UserFollower follower) {
                followChanged = true;
                UserRelationInfo info = UserAccountManager.getInstance().getRelationInfo();
                followCountText.setText(String.valueOf(info.getFollowCount()));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is preferred as host callback, with getActivity() as fallback. The cast is
        // unchecked, so a host implementing Callback with another type argument is still accepted.
        if (context instanceof Callback) {
            this.hostCallback = (Callback<Fragment>) context;
        } else {
            Activity activity = getActivity();
            if (activity instanceof Callback) {
                Callback callback = (Callback) activity;
                this.hostCallback = callback;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so badge updates that arrive after detach don't reach the old host.
        this.hostCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before refreshing so later resumes without new follow events don't refresh again.
        if (followChanged) {
            followChanged = false;
            UserAccountManager.getInstance().refreshUserInfo(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pull wrapper is the root returned to the fragment, and the page layout is inflated
        // separately and added into its ObservableScrollView. Pulling starts disabled, and
        // refreshUserState turns it on only for a logged-in user.
        pullToRefreshView = (MkzPullToRefreshScrollView) inflater.inflate(R.layout
                .mkz_fragment_pull_to_refresh, container, false);
        View view = inflater.inflate(R.layout.mkz_fragment_mine, null);
        ((ObservableScrollView) pullToRefreshView.getRefreshableView()).addView(view);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshView.setBackgroundResource(R.color.mkz_gray5);
        return pullToRefreshView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        seizeSpaceView = (TextView) view.findViewById(R.id.seize_space);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) getActivity());
        // From API 21 up, the placeholder is shown at the status bar height so the content sits
        // below a status bar drawn over the page. Below 21 the placeholder keeps its layout
        // settings.
        if (Build.VERSION.SDK_INT >= 21) {
            seizeSpaceView.setVisibility(View.VISIBLE);
            seizeSpaceView.setHeight(statusBarHeight);
        }
        pullToRefreshView.setOnRefreshListener(this);
        //user
        avatarImage = (ImageView) view.findViewById(R.id.avatar_img);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        loginHintText = (TextView) view.findViewById(R.id.tv_login_hint);
        view.findViewById(R.id.mine_layout).setOnClickListener(this);
        //social
        followCountText = (TextView) view.findViewById(R.id.tv_follow);
        fansCountText = (TextView) view.findViewById(R.id.tv_fans);
        goldText = (TextView) view.findViewById(R.id.tv_money);
        ticketText = (TextView) view.findViewById(R.id.tv_month_ticket);
        view.findViewById(R.id.follow_layout).setOnClickListener(this);
        view.findViewById(R.id.fans_layout).setOnClickListener(this);
        view.findViewById(R.id.money_layout).setOnClickListener(this);
        view.findViewById(R.id.month_ticket_layout).setOnClickListener(this);
        //vip
        vipInfoText = (TextView) view.findViewById(R.id.tv_vip_info);
        vipTipView = view.findViewById(R.id.tv_get_vip_tip);
        view.findViewById(R.id.vip_layout).setOnClickListener(this);
        view.findViewById(R.id.account_layout).setOnClickListener(this);
        view.findViewById(R.id.message_layout).setOnClickListener(this);
        view.findViewById(R.id.feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.rate_layout).setOnClickListener(this);
        view.findViewById(R.id.help_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_layout).setOnClickListener(this);
        messageBadge = view.findViewById(R.id.message_badge);
        taskBadge = view.findViewById(R.id.task_badge);
        taskTipText = (TextView) view.findViewById(R.id.task_layout_tips);
        taskLayout = (LinearLayout) view.findViewById(R.id.task_layout);
        signInText = (TextView) view.findViewById(R.id.tv_sign_in);
        taskLayout.setOnClickListener(this);
        signInText.setOnClickListener(this);
        // Order matters: refreshFundInfo asks the account manager to reload, refreshUserState
        // paints the cached values at once, and loadUnreadCount(true) allows a cached response,
        // with the badge and sign-in queries following.
        refreshFundInfo();
        refreshUserState();
        //Refresh unread news
        loadUnreadCount(true);
    }

    /**
     * Does nothing for an empty uid. Otherwise it requests the unread message count and shows the
     * badge for a count above zero. A failed request is ignored, so the badge keeps its old state.
     * INVISIBLE rather than GONE is used because updateHostBadge compares against INVISIBLE
     * exactly.
     */
    private void loadUnreadCount(boolean readFromCache) {
        UserAccountManager account = UserAccountManager.getInstance();
        if (!account.isUidEmpty()) {
            // true gives CacheConfig.MAX_AGE_1_MIN and false gives NO_CACHE. onViewCreated passes
            // true, while status 1 and pull-to-refresh pass false to force a fresh count.
            String cacheControl = readFromCache ? CacheConfig.MAX_AGE_1_MIN : CacheConfig.NO_CACHE;
            RetrofitApiClient.getInstance(getContext()).getUnreadMessageCount(account.getUid(),
                    account.getSign(), cacheControl)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MessageUnreadCount>() {
                @Override
                public void call(MessageUnreadCount result) {
                    if (result.getCount() > 0) {
                        messageBadge.setVisibility(View.VISIBLE);
                    } else {
                        messageBadge.setVisibility(View.INVISIBLE);
                    }
                    updateHostBadge();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // ignored
                }
            });
            // The task and sign-in queries run only while their result is unknown or negative, so
            // a page that already knows both stops re-querying on each reload.
            if (!taskDone) {
                loadDailyTasks();
            }
            if (!signedIn) {
                loadSignStatus();
            }
        }
    }

    /**
     * 根据值设置小红点显示
     *
     * @param isAllMsgRead  true 隐藏小红点；false 显示
     */
    private void setMessageBadgeVisible(boolean isAllMsgRead) {
        // Unlike the other badge updates, this does not call updateHostBadge, so the host keeps
        // its last badge state until the next update.
        if (isAllMsgRead) {
            messageBadge.setVisibility(View.INVISIBLE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 签到状态
     */
    public void loadSignStatus() {
        // Any nonzero status marks the user signed in. Zero leaves signedIn as it was, so a true
        // set earlier by signIn is not undone. For example, status 0 with signedIn false shows the
        // prompt, and status 1 sets signedIn and shows the signed-in style. Errors are ignored.
        UserAccountManager account = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(getActivity()).getSignStatusToday(account.getUid(),
                account.getSign()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserSignStatus>() {
            @Override
            public void call(UserSignStatus userSignStatus) {
                if(userSignStatus.getStatus() != 0){
                    signedIn = true;
                }
                if (!signedIn) {
                    showSignInPrompt();
                } else {
                    showSignedIn();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //ignored
            }
        });
    }

    /**
     * 任务状态的标示,来源于UserDailyTasks类的checkUndoTask()方法
     *
     */
    public void loadDailyTasks() {
        // The task list is scanned until the first task with status 0, which makes taskDone false
        // and stops the loop. An empty list leaves taskDone true. For example, statuses [1, 0, 1]
        // stop at index 1, so the badge and tip become visible. The host is then updated, and
        // errors leave everything unchanged.
        UserDailyTasks.checkUndoTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks userDailyTasks) {
                boolean task = true;
                for (int i = 0; i < userDailyTasks.getData().size(); i++) {
                    if (userDailyTasks.getData().get(i).getStatus() == 0) {
                        task = false;
                        break;
                    }
                }
                taskDone = task;
                if (taskDone) {
                    taskBadge.setVisibility(View.INVISIBLE);
                    taskTipText.setVisibility(View.INVISIBLE);
                } else {
                    taskBadge.setVisibility(View.VISIBLE);
                    taskTipText.setVisibility(View.VISIBLE);
                }
                updateHostBadge();
            }

            @Override
            public void error() {
                // ignore
            }
        });
    }

    private void hideBadges() {
        // Runs for status 2. Since all three views end up INVISIBLE, the host always gets
        // onSuccess here.
        messageBadge.setVisibility(View.INVISIBLE);
        taskBadge.setVisibility(View.INVISIBLE);
        taskTipText.setVisibility(View.INVISIBLE);
        updateHostBadge();
    }

    private void updateHostBadge() {
        if (hostCallback != null) {
            // GONE or any state other than INVISIBLE counts as a showing badge, so both badges
            // must be set to INVISIBLE to clear the host's dot.
            if (messageBadge.getVisibility() == View.INVISIBLE
                    && taskBadge.getVisibility() == View.INVISIBLE) {
                hostCallback.onSuccess(this);
            } else {
                hostCallback.onFailure(this);
            }
        }
    }

    /**
     * 根据登录情况刷新用户信息显示.
     */
    private void refreshUserState() {
        // With an empty uid, every field gets a placeholder. The pending Glide request on the
        // avatar is cleared first so a late avatar load cannot replace the default image.
        // showSignInPrompt turns the task badge and tip on, which is why they are hidden again
        // after it, before the host is notified. A logged-in user gets the cached name, avatar,
        // funds and relations, pulling is enabled, and the sign-in style follows signedIn.
        UserAccountManager account = UserAccountManager.getInstance();
        if (account.isUidEmpty()) {
            nameText.setText(R.string.mkz_click_to_login);
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            Glide.with(this).clear(avatarImage);
            avatarImage.setImageResource(R.drawable.mkz_default_avatar);
            loginHintText.setText(R.string.mkz_login_hint);
            followCountText.setText("-");
            fansCountText.setText("-");
            goldText.setText("-");
            ticketText.setText("-");
            vipInfoText.setText(R.string.mkz_not_vip);
            vipTipView.setVisibility(View.VISIBLE);
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            signInText.setVisibility(View.VISIBLE);
            signedIn = false;
            showSignInPrompt();
            taskBadge.setVisibility(View.INVISIBLE);
            taskTipText.setVisibility(View.INVISIBLE);
            updateHostBadge();
        } else {
            UserInfo info = account.getUserInfo();
            nameText.setText(info.getUsername());
            loginHintText.setText(R.string.mkz_view_home);
            String avatar = info.getAvatar();
            // The "!avatar-100" suffix goes through ImageLoader2.buildImageUrl before loading.
            ImageLoader2.loadImage(getContext(), ImageLoader2.buildImageUrl(avatar, "!avatar-100")
                    , avatarImage);
            updateFundInfo(account.getFundInfo());
            updateRelationInfo(account.getRelationInfo());
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (!signedIn) {
                showSignInPrompt();
            } else {
                showSignedIn();
            }
        }
    }

    private void updateFundInfo(UserFundInfo info) {
        if (info.isVip()) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                    .mkz_ic_me_name_vip, 0);
            // The end time is taken as seconds and multiplied by 1000 for Date, which expects
            // milliseconds. For example, 86,400 becomes 86,400,000. The result is formatted as
            // yyyy-MM-dd into mkz_vip_time_format.
            long endTs = info.getVipEndTime();
            Date date = new Date(endTs * 1000);
            String dateStr = TimeUtils.dateFormat("yyyy-MM-dd").format(date);
            vipInfoText.setText(getString(R.string.mkz_vip_time_format, dateStr));
            vipTipView.setVisibility(View.INVISIBLE);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vipInfoText.setText(R.string.mkz_not_vip);
            vipTipView.setVisibility(View.VISIBLE);
        }
        // Gold and ticket counts are shown whether or not the user is a VIP.
        goldText.setText(String.valueOf(info.getGold()));
        ticketText.setText(String.valueOf(info.getTicket()));
    }

    private void updateRelationInfo(UserRelationInfo info) {
        followCountText.setText(String.valueOf(info.getFollowCount()));
        fansCountText.setText(String.valueOf(info.getFansCount()));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        UserAccountManager account = UserAccountManager.getInstance();
        // The listener is attached before refreshAll so that the next status event from that
        // refresh stops the spinner, whether it is a value or an error. Each callback unsubscribes
        // so later status events don't call onRefreshComplete again. The null check covers an
        // event delivered before subscribe() returns and the field is assigned.
        refreshSubscription = account.getStatusSubject().compose(bindToLifecycle()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer s) {
                if (refreshSubscription != null) {
                    refreshSubscription.unsubscribe();
                }
                pullToRefreshView.onRefreshComplete();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                if (refreshSubscription != null) {
                    refreshSubscription.unsubscribe();
                }
                pullToRefreshView.onRefreshComplete();
            }
        });
        account.refreshAll(getContext());
        // Bypasses the cache so a manual refresh always fetches a new unread count.
        loadUnreadCount(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the open methods: 18 user home, 17 account and 19 VIP repaint
        // the page, 20 messages sets the message badge, and 21 task center restores both flags.
        // Login (16) has no branch here. Each branch requires RESULT_OK.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            refreshUserState();
        } else if (requestCode == 20 && resultCode == Activity
                .RESULT_OK) {
            //根据是否全部信息已读设置小红点
            boolean isAllMsgRead = data.getBooleanExtra("isAllMsgRead", false);
            setMessageBadgeVisible(isAllMsgRead);
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            refreshUserState();
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            refreshUserState();
        } else if (requestCode == 21 && resultCode == Activity
                .RESULT_OK) {//请求任务中心返回后的执行函数
            // The task center's flags overwrite local state outright. The task block runs after
            // the sign-in block because showSignInPrompt turns the task badge and tip on, and the
            // task block then sets their final state. Only the all-done case notifies the host.
            taskDone = data.getBooleanExtra("isallfinish", false);
            signedIn = data.getBooleanExtra("issign", false);
            if (!signedIn) {
                showSignInPrompt();
            } else {
                showSignedIn();
                refreshUserState();
            }
            if (taskDone) {
                taskBadge.setVisibility(View.INVISIBLE);
                taskTipText.setVisibility(View.INVISIBLE);
                updateHostBadge();
            } else {
                taskBadge.setVisibility(View.VISIBLE);
                taskTipText.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Taps are dispatched by view id. Most branches also log a MobclickAgent event, and
        // entries that need an account open login for an empty uid.
        switch (v.getId()) {
            case R.id.account_layout:
                openAccount();
                MobclickAgent.onEvent(getContext(), "myAccount");
                break;
            case R.id.mine_layout:
                //跳转到登录页或者个人主页
                openUserHome();
                break;
            case R.id.tv_sign_in:
                //跳转到登录页或者做一次签到
                if (UserAccountManager.getInstance().isUidEmpty()) {
                    openLogin();
                } else {
                    // showSignedIn tags the button "hasSign" and showSignInPrompt resets the tag
                    // to "", so a tap after a successful sign-in does nothing.
                    if (!"hasSign".equals(signInText.getTag())) {
                        signIn();
                    }
                }
                break;
            case R.id.follow_layout:
                openRelationList(0);
                MobclickAgent.onEvent(getContext(), "myFollow");
                break;
            case R.id.fans_layout:
                openRelationList(1);
                MobclickAgent.onEvent(getContext(), "myFans");
                break;
            case R.id.money_layout:
            // Both balances open the same account screen but log different analytics events.
            case R.id.month_ticket_layout:
                openAccount();
                if (v.getId() == R.id.money_layout) {
                    MobclickAgent.onEvent(getContext(), "myGold");
                } else {
                    MobclickAgent.onEvent(getContext(), "myTicket");
                }
                break;
            case R.id.vip_layout:
                //跳转到登录页或者会员中心
                openVip();
                break;
            case R.id.message_layout:
                //跳转到登录页或者消息列表(Message list)
                openMessages();
                break;
            case R.id.task_layout://跳转任务中心(Task Center)
                openTaskCenter();
                break;
            case R.id.feedback_layout:
                openFeedback();
                MobclickAgent.onEvent(getContext(), "myFeedback");
                break;
            case R.id.rate_layout:
                //评分,跳转应用市场
                rateApp();
                break;
            case R.id.help_layout:
                //跳转帮助页(Help screen)
                openHelp();
                MobclickAgent.onEvent(getContext(), "myHelp");
                break;
            case R.id.setting_layout:
                //跳转setting
                openSettings();
                MobclickAgent.onEvent(getContext(), "mySetting");
                break;
            default:
                break;
        }

    }

    /**
     * On success the user is marked signed in at once and the SIGNIN task is reported to
     * UserDailyTasks. The host activity must be a BaseRxActivity, or the cast throws. Half a
     * second later the account manager reloads fund info so the balances can change. Errors are
     * ignored and the button keeps its prompt.
     */
    public void signIn() {
        UserAccountManager account = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(getActivity()).signIn(account.getUid(), account.getSign())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult status) {
                signedIn = true;
                showSignedIn();
                //签到
                UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(),
                        UserDailyTasks.TaskType.SIGNIN);
                Observable.timer(500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        UserAccountManager.getInstance().refreshFundInfo(getContext());
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //ignored
            }
        });
    }

    /**
     * 跳转到任务中心
     */
    private void openTaskCenter() {
        // Uses request code 21, whose result restores the sign-in and task flags. The analytics
        // event is logged even when login opens instead.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MyTaskCenterActivity.class);
            activity.startActivityForResult(intent, 21);
        }
        MobclickAgent.onEvent(getContext(), "myTaskCenter");
    }

    /**
     * 跳转到消息列表
     */
    private void openMessages() {
        // Uses request code 20, whose result carries isAllMsgRead. The event is logged in both
        // branches.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MyMessageActivity.class);
            activity.startActivityForResult(intent, 20);
        }
        MobclickAgent.onEvent(getContext(), "myMessage");
    }

    /**
     * 跳转到 vip
     */
    private void openVip() {
        // Uses request code 19, whose result repaints the page. Here the event is logged only for
        // a logged-in user.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, ChargeVipActivity.class);
            activity.startActivityForResult(intent, 19);
            MobclickAgent.onEvent(activity, "myChargeVIP");
        }
    }

    private void rateApp() {
        Context context = getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogToastUtils.showToast(context, (Object) "没有安装应用市场", false);
        }
        MobclickAgent.onEvent(context, "myGrade");
    }

    //跳转用户关注列表
    private void openRelationList(int type) {
        // Type 0 opens the follow list and 1 the fan list, both for the current uid. With no uid
        // the tap does nothing, and unlike the other entries it does not open login.
        if (!UserAccountManager.getInstance().isUidEmpty()) {
            Activity activity = getActivity();
            Intent intent = UserRelationActivity.createIntent(activity, type, true, UserAccountManager
                    .getInstance().getUid());
            activity.startActivity(intent);
        }
    }

    private void openLogin() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, LoginActivity.class);
        // Started with request code 16, which onActivityResult does not handle.
        activity.startActivityForResult(intent, 16);
    }

    private void openUserHome() {
        UserAccountManager account = UserAccountManager.getInstance();
        // Gated on isLoggedIn, while several other entries check isUidEmpty. Request code 18
        // repaints the page on return.
        if (account.isLoggedIn()) {
            getActivity().startActivityForResult(UserHomeActivity.createIntent(account.getUid(), false),
                    18);
        } else {
            openLogin();
        }
    }

    private void openAccount() {
        UserAccountManager account = UserAccountManager.getInstance();
        if (account.isLoggedIn()) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MyAccountActivity.class);
            activity.startActivityForResult(intent, 17);
        } else {
            openLogin();
        }
    }

    private void openSettings() {
        // Started from the fragment itself, with no result expected.
        startActivity(SettingActivity.createIntent(getContext()));
    }

    private void openHelp() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 获取用户余额数据
     */
    private void refreshFundInfo() {
        UserAccountManager account = UserAccountManager.getInstance();
        // Reloads all account data through refreshAll, not only funds, and only for a logged-in
        // user.
        if (account.isLoggedIn()) {
            account.refreshAll(getContext());
        }
    }

    private void openFeedback() {
        Activity activity = getActivity();
        // The feedback screen is opened with the intent from FeedbackActivity.createIntent, and no
        // result is expected.
        activity.startActivity(FeedbackActivity.createIntent(activity, "102", null));
    }

    //显示未签到
    private void showSignInPrompt() {
        // Besides styling the button, this turns the task badge and tip on, so callers that want
        // them hidden must hide them afterwards. The empty tag makes the next tap call signIn
        // again.
        signInText.setVisibility(View.VISIBLE);
        signInText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_sign_in, 0, 0, 0);
        signInText.setText(Html.fromHtml("签到领<font color='#FF6718'>壕礼</font>"));
        taskBadge.setVisibility(View.VISIBLE);
        taskTipText.setVisibility(View.VISIBLE);
        signInText.setTextColor(Color.parseColor("#28292D"));
        signInText.setTag("");
    }

    //已经签到
    private void showSignedIn() {
        // The "hasSign" tag is what onClick reads to ignore further taps. The task badge and tip
        // are left as they are.
        signInText.setVisibility(View.VISIBLE);
        signInText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        signInText.setTag("hasSign");
        signInText.setText(Html.fromHtml("签到成功~"));
        signInText.setBackgroundResource(R.drawable.mkz_bg_corn_has_sign_in);
        signInText.setTextColor(Color.parseColor("#999999"));
    }

}
