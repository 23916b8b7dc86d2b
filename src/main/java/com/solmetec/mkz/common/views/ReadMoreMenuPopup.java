/*
 * Builds the reader's "more" menu as a popup at the bottom of the window. Each button tap either
 * goes to the host's MenuClickListener as a numeric code or runs a local action: comments, share,
 * score, vote or reward. The constructor stores the activity, comic, listener and collect state
 * before inflating, because the layout and icon choices read those fields. Vote and reward first
 * send users without a uid to the login screen. The score action is the one asynchronous path: it
 * fetches score info off the main thread and keeps the subscription, so cancelling its loading
 * dialog can stop the request.
 */
package com.solmetec.mkz.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicScoreInfo;
import com.solmetec.mkz.business.social.share.ShareHelper;
import com.solmetec.mkz.business.detail.comment.CommentListActivity;
import com.solmetec.mkz.business.detail.vote.DonateDialogFragment;
import com.solmetec.mkz.business.detail.vote.RatingDialogFragment;
import com.solmetec.mkz.business.detail.vote.VoteDialogFragment;
import com.solmetec.mkz.business.read.views.ReadTitleView;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.HashMap;

public class ReadMoreMenuPopup extends PopupWindow implements View.OnClickListener {

    private BaseRxActivity activity;
    private boolean isSerialComic;
    private ComicBean comic;
    private final ReadTitleView.MenuClickListener listener;
    private int collectState; //收藏状态
    /**
     * Holds the latest score request so the loading dialog's cancel listener can unsubscribe it;
     * each showScoreDialog call overwrites it.
     */
    private Subscription scoreSubscription;

    public ReadMoreMenuPopup(BaseRxActivity activity, boolean isSerialComic, ComicBean comic, ReadTitleView.MenuClickListener listener, int collectState) {
        super(activity);

        this.activity = activity;
        this.isSerialComic = isSerialComic;
        this.comic = comic;
        this.listener = listener;
        this.collectState = collectState;

        // Must run after every field is assigned, since initPopup and bindMenuViews read
        // isSerialComic and collectState.
        initPopup();
    }

    private void initPopup() {

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_popup_read_show_more
                , null);
        LinearLayout show_more_root = (LinearLayout) view.findViewById(R.id.read_show_more_root);
        LinearLayout layout_bottom_left = (LinearLayout) view.findViewById(R.id.read_more_buttom_left);
        LinearLayout layout_bottom_rigth = (LinearLayout) view.findViewById(R.id.read_more_buttom_right);

        // Serial comics stack the two bottom groups vertically, each full width and 60dp high.
        // Otherwise they sit side by side with width 0 and weight 1 each, so each takes half of
        // the row.
        if (isSerialComic) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, DeviceUtils.dp2px(activity, 60));
            layout_bottom_left.setLayoutParams(params);
            layout_bottom_rigth.setLayoutParams(params);
            show_more_root.setOrientation(LinearLayout.VERTICAL);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0
                    , DeviceUtils.dp2px(activity, 60), 1);
            layout_bottom_left.setLayoutParams(params);
            layout_bottom_rigth.setLayoutParams(params);
            show_more_root.setOrientation(LinearLayout.HORIZONTAL);
        }

        // Click listeners and the collection icon are bound on the inflated view before it becomes
        // the popup's content.
        bindMenuViews(view);
        setContentView(view);

        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // Together with the background drawable set below, these let the popup take focus and
        // close on a tap outside it.
        setFocusable(true);
        setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.mkz_read_bg_title_bar));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.mkz_ani_push_top);

    }

    private void bindMenuViews(View root) {

        TextView tvCollection = (TextView) root.findViewById(R.id.tab_more_bottom_collection);
        // Only a collectState of 1 shows the filled collection icon; 0 or any other value shows
        // the empty one.
        if (collectState == 1) { //已收藏
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_detail_coll_on, 0, 0);
        } else {
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_coll_off, 0, 0);
        }

        tvCollection.setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_details).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_comment).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_share).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_score).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_ticket).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_reward).setOnClickListener(this);
        root.findViewById(R.id.tab_more_bottom_feedback).setOnClickListener(this);

    }

    /**
     * Anchors to the decor view, so the popup sits on the bottom edge of the whole window no
     * matter which view opened it.
     */
    public void show2() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // Collection, details and feedback go to the host as codes 2, 7 and 3, and the host
        // decides what each code does. The other ids are handled by methods in this class.
        if (v.getId() == R.id.tab_more_bottom_collection) {
            listener.onMenuClick(v, 2);
        } else if (v.getId() == R.id.tab_more_bottom_details) {
            listener.onMenuClick(v, 7);
        } else if (v.getId() == R.id.tab_more_bottom_comment) {
            openComments();
        } else if (v.getId() == R.id.tab_more_bottom_share) {
            shareComic();
        } else if (v.getId() == R.id.tab_more_bottom_score) {
            showScoreDialog();
        } else if (v.getId() == R.id.tab_more_bottom_ticket) {
            showVoteDialog();
        } else if (v.getId() == R.id.tab_more_bottom_reward) {
            showRewardDialog();
        } else if (v.getId() == R.id.tab_more_bottom_feedback) {
            listener.onMenuClick(v, 3);
        }
        // Runs after every tap, matched or not, so the menu always closes once the action has been
        // started.
        dismiss();

    }

    /**
     * 评分
     */
    private void showScoreDialog() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        // Cancelling the loading dialog unsubscribes the pending request, so neither the rating
        // dialog nor the failure toast appears afterwards.
        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(activity, "", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (scoreSubscription != null && !scoreSubscription.isUnsubscribed()) {
                    scoreSubscription.unsubscribe();
                }
            }
        });
        // The request runs on the io scheduler and delivers on the main thread. bindToLifecycle
        // ties the subscription to the host activity's lifecycle.
        scoreSubscription = RetrofitApiClient.getInstance(activity)
                .getComicScoreInfo(comic.getComicId()
                        , accountManager.getUid()
                        , accountManager.getSign())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicScoreInfo>() {
                    @Override
                    public void call(ComicScoreInfo comicScoreInfo) {
                        // Success and error both dismiss the loading dialog first. On success, the
                        // fetched score info is passed to the rating dialog, which is shown with
                        // the tag "score".
                        DialogToastUtils.dismissDialog(loadingDialog);
                        RatingDialogFragment.newInstance(comic.getComicId(), comicScoreInfo).show(activity.getSupportFragmentManager(), "score");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(activity, "获取评论信息失败", false);
                    }
                });

        //(统计开始)
        HashMap<String, String> stringMap = new HashMap<>();
        // Logged as soon as the request starts, so the event is counted whether the request
        // succeeds, fails or is cancelled.
        stringMap.put("comicTitle", comic.getComicName());
        stringMap.put("authorTitle", comic.getAuthorName());
        stringMap.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
        MobclickAgent.onEvent(activity, "detailGrade", stringMap);
        //(统计结束)
    }

    private void openComments() {
        // A status of 0 shows a tip and stops here; any other status opens the comment list for
        // this comic.
        if (comic.getStatus() == 0) {
            DialogToastUtils.showToast(activity, R.string.mkz_comic_down_frame_tip, false);
            return;
        }

        Intent intent = CommentListActivity.createIntent(activity, comic.getComicId(), 0);
        activity.startActivity(intent);
    }

    /**
     * 显示投票人气的dialog
     */
    private void showVoteDialog() {
        // Users without a uid go to the login screen and see no vote dialog. The dialog also needs
        // a non-null comic and a FragmentActivity host, or nothing happens.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
            return;
        }
        if (comic != null && activity instanceof FragmentActivity) {
            VoteDialogFragment.newInstance(comic, "readEndVote").show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
    }

    /**
     * 显示打赏的dialog
     */
    private void showRewardDialog() {
        // Same guard as voting: no uid opens login, and the dialog needs a comic and a
        // FragmentActivity.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
            return;
        }
        if (comic != null && activity instanceof FragmentActivity) {
            DonateDialogFragment.newInstance(comic, "readEndReward").show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
    }

    /**
     * 分享漫画
     */
    private void shareComic() {
        // A null comic does nothing. Otherwise the share opens with a fixed download page and a
        // share event is logged with the comic name, author and first tag name.
        if (comic != null) {
            if (activity instanceof Activity) {
                ShareHelper.shareWithUrl(activity, comic, "http://a.app.qq.com/o/simple.jsp?pkgname=com.solmetec.mkz");
            }

            //(统计开始)
            HashMap<String, String> stringMap = new HashMap<>();
            stringMap.put("comicTitle", comic.getComicName());
            stringMap.put("authorTitle", comic.getAuthorName());
            stringMap.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
            MobclickAgent.onEvent(activity, "readEndShare", stringMap);
            //(统计结束)
        }
    }

    /**
     * 打开登录页面
     */
    private void openLogin() {
        // Starts login without waiting for a result, so the tapped vote or reward is not retried
        // after signing in.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

}
