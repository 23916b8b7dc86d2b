/*
 * Shows the logged-in user's submitted feedback as a paged list by filling in the request,
 * response-conversion, adapter and empty-view hooks of BaseListFragment. createRequest asks
 * RetrofitApiClient for one page using the account's uid and sign. convertResponse reduces the
 * result to its data list, and FeedbackAdapter renders each UserFeedback row with its type label,
 * content, formatted time and an optional reply. When no user is logged in, requestData skips the
 * request and shows the empty state instead.
 */
package com.solmetec.mkz.business;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.UserFeedback;
import com.solmetec.mkz.bean.UserFeedbackNoCountResult;
import com.solmetec.mkz.bean.UserFeedbackResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.data.FeedbackType;

import rx.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的反馈列表
 */

public class FeedbackListFragment extends BaseListFragment<UserFeedback, UserFeedbackNoCountResult, UserFeedbackResult> {

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = refreshView.getRefreshableView();
        // Only the pull-from-end refresh mode is enabled on this list.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A zero divider height and a transparent selector (color 0 has alpha 0) remove the gaps
        // and the press highlight between rows.
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));
    }

    @Override
    protected Observable<UserFeedbackResult> createRequest(boolean loadMore, int page, int pageSize) {
        // Both uid and sign come from the shared account singleton and are sent along with the
        // page number and page size.
        UserAccountManager accountManager = UserAccountManager.getInstance();
        String sign = accountManager.getSign();
        String uid = accountManager.getUid();
        return RetrofitApiClient.getInstance(getContext()).getUserFeedback(uid,sign, page, pageSize);
    }

    @Override
    protected void requestData(boolean retry) {
        // Without a login there are no credentials for createRequest, so the base request is never
        // started and the empty view is shown directly.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            super.requestData(retry);
        } else {
            showEmptyState();
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Reuses the base empty view and only swaps its image, message and action text for
        // feedback-specific ones; the three ids must exist in that layout.
        View view = super.createEmptyView(parent);
        ImageView imageView = view.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_default_feednull);
        TextView textView = view.findViewById(R.id.empty_text);
        textView.setText(R.string.mkz_no_feedback);
        TextView actionTextView = view.findViewById(R.id.empty_action_text);
        actionTextView.setText(R.string.mkz_please_feedback);
        return view;
    }

    @Override
    protected BaseListAdapter<UserFeedback> createAdapter() {
        return new FeedbackAdapter(getContext());
    }

    @Override
    protected UserFeedbackNoCountResult convertResponse(UserFeedbackResult result) {
        // Keeps only the response's data list and wraps it in the no-count result type this
        // fragment's base class is parameterised with.
        return new UserFeedbackNoCountResult(result.getDataList());
    }

    private static class FeedbackAdapter extends BaseListAdapter<UserFeedback> {

        /**
         * One formatter per adapter, reused for every row.
         */
        private final SimpleDateFormat dateFormat = TimeUtils.dateFormat("yyyy.MM.dd HH:mm");

        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackViewHolder holder;
            // ViewHolder pattern: a new row is inflated and its five views are looked up once,
            // then stored as the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mkz_my_feedback_item, null);
                TextView typeView = convertView.findViewById(R.id.tv_feedback_type);
                TextView contentView = convertView.findViewById(R.id.tv_feedback_content);
                TextView timeView = convertView.findViewById(R.id.tv_feedback_time);
                TextView replyView = convertView.findViewById(R.id.tv_reply);
                View replyLayout = convertView.findViewById(R.id.reply_layout);

                holder = new FeedbackViewHolder();
                holder.typeView = typeView;
                holder.contentView = contentView;
                holder.timeView = timeView;
                holder.replyLayout = replyLayout;
                holder.replyView = replyView;
                convertView.setTag(holder);
            } else {
                holder = (FeedbackViewHolder) convertView.getTag();
            }

            UserFeedback userFeedback = getItem(position);
            FeedbackType feedbackType = FeedbackType.fromValue(userFeedback.getType());
            holder.typeView.setText(feedbackType.labelRes);

            String content = userFeedback.getContent();
            holder.contentView.setText(content);

            long createTime = userFeedback.getCreateTime();
            // createTime is treated as seconds and scaled to the milliseconds Date expects, e.g.
            // 1500000000 becomes 1500000000000.
            Date date = new Date(createTime * 1000);
            holder.timeView.setText(dateFormat.format(date));

            String replyContent = userFeedback.getReplyContent();
            // Rows without a reply (null or empty) hide the whole reply block; the else branch
            // must set VISIBLE again because a recycled row may have been hidden earlier.
            if (TextUtils.isEmpty(replyContent)) {
                holder.replyLayout.setVisibility(View.GONE);
            } else {
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyView.setText(replyContent);
            }
            return convertView;
        }
    }

    /**
     * Holds the row views found once at inflation, attached to each row as its tag.
     */
    private static class FeedbackViewHolder {
        TextView typeView;
        TextView contentView;
        TextView timeView;
        View replyLayout;
        TextView replyView;
    }

}
