/*
 * Shows a centered dialog where the user rates a comic on a star bar and submits the score. When
 * the view is created it reads the previous score record from the arguments. With no earlier score
 * it starts at one star. Otherwise it shows the earlier rating and a tip with the next allowed
 * date, and locks the bar and the confirm button until that time. Confirming sends stars × 20 to
 * the server, and a parent-fragment listener is told only when no score was given before.
 */
package com.solmetec.mkz.business.detail.vote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.base.BaseDialogFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicScoreInfo;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.MkzRatingBar;
import com.solmetec.mkz.business.user.UserAccountManager;

/**
 * <p>漫画评分对话框</p>
 */
public class RatingDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set only from a parent fragment in onAttach and cleared in onDetach.
     */
    private OnRatingSubmittedListener listener;
    private ComicScoreInfo lastScore;
    private String comicId;
    private MkzRatingBar ratingBar;

    /**
     * last must not be null, or onViewCreated closes the dialog right away.
     */
    public static RatingDialogFragment newInstance(String comicId, ComicScoreInfo last) {
        RatingDialogFragment f = new RatingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_last_score", last);
        bundle.putString("args_comic_id", comicId);
        bundle.putInt("gravity", Gravity.CENTER);
        bundle.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnRatingSubmittedListener) {
            listener = (OnRatingSubmittedListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_comic_rating, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //从参数中去取最后评分信息
        lastScore = (ComicScoreInfo) getArguments().getSerializable("args_last_score");
        comicId = getArguments().getString("args_comic_id");
        if (lastScore != null) {
            TextView sureView = (TextView) view.findViewById(R.id.sure);
            TextView tipsView = (TextView) view.findViewById(R.id.tips);
            ratingBar = (MkzRatingBar) view.findViewById(R.id.rating);

            if (lastScore.getScore() > 0) {
                //评过分允许的最小间隔
                final long interval = lastScore.getFrequency() * 1000L;
                //最后评分时间 +最小间隔:第一个可评分时间
                long firstAvailable = lastScore.getUpdateTime() * 1000L + interval;

                String formatDate = TimeUtils.dateFormat("yyyy-M-d").format(firstAvailable);
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(getString(R.string.mkz_detail_score_tips, lastScore.getFrequencyUnit(), formatDate));
                sureView.setText(R.string.mkz_modify);
                // Before that time the bar is read-only and confirm is disabled without a
                // listener, so only cancel responds.
                if (TimeUtils.now() < firstAvailable) {
                    //当前时间小于允许的最小时间
                    ratingBar.setIsIndicator(true);
                    sureView.setEnabled(false);
                    sureView.setTextColor(getResources().getColor(R.color.mkz_gray2));
                } else {
                    sureView.setOnClickListener(this);
                }
                // Scores are stored at 20 per star, so a stored 90 shows as 4.5 stars.
                float showRating = lastScore.getScore() / 20f;
                ratingBar.setRating(showRating);
            } else {
                sureView.setText(R.string.mkz_sure);
                sureView.setOnClickListener(this);
                tipsView.setVisibility(View.GONE);
                // A first rating starts at one star, so submitting without changes sends 20.
                ratingBar.setRating(1f);
            }
            view.findViewById(R.id.cancel).setOnClickListener(this);
        } else {
            // Without a previous score record nothing can be shown, and the dialog closes
            // immediately.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void submitScore(int score) {
        final Dialog progressDialog = DialogToastUtils.showLoadingDialog(getContext(), "", false, null);
        UserAccountManager manager = UserAccountManager.getInstance();
        // Any server reply, successful or not, shows its message and closes the dialog.
        RetrofitApiClient.getInstance(getContext())
                .addScore(manager.getUid(), manager.getSign(), comicId, score)
                .compose(bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        DialogToastUtils.dismissDialog(progressDialog);
                        DialogToastUtils.showToast(getContext(), (Object) baseResult.getMessage(), false);
                        dismissAllowingStateLoss();
                        //判断是否需要回调
                        if (listener != null && lastScore.getScore() <= 0) {
                            listener.onScoreSubmitted();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(progressDialog);
                        DialogToastUtils.showToast(getContext(), Integer.valueOf(R.string.mkz_comment_add_failure), false);
                        dismissAllowingStateLoss();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sure) {
            // The multiply applies before the cast, so a 3.5-star rating is sent as 70.
            int rating = (int) (ratingBar.getRating() * 20);
            submitScore(rating);
        } else if (v.getId() == R.id.cancel) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Implemented by the parent fragment to learn that a first-time rating was sent.
     */
    public interface OnRatingSubmittedListener {
        void onScoreSubmitted();
    }

}
