package com.solmetec.mkz.business.push;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.MyPushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 推送消息的适配器
 */

class PushMessageAdapter extends BaseListAdapter<MyPushMessage> {

    /**
     * The only push message types this list shows. setData drops every other type, and
     * getViewTypeCount is derived from this array's length.
     */
    private static final String[] supportedTypes = new String[]{"109", "301", "901"};

    /**
     * Built once from supportedTypes so that filtering each message is a set lookup. It is
     * unmodifiable so the filter rule cannot change at runtime.
     */
    private static final Set<String> supportedTypeSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(supportedTypes)));

    private final OnUserClickListener listener;

    /**
     * One formatter is shared by every row. All its uses are in the bind methods reached from
     * getView.
     */
    private final SimpleDateFormat dateFormat;
    private final int redColor;


    /**
     * Implemented by the host to open a user's page. uid is empty when the message has no "uid"
     * extra.
     */
    public interface OnUserClickListener {
        void onAvatarClick(String uid);
    }

    public PushMessageAdapter(Context context, OnUserClickListener clickListener) {
        super(context);
        dateFormat = TimeUtils.dateFormat("MM-dd HH:mm");
        redColor = ContextCompat.getColor(context, R.color.mkz_red);
        listener = clickListener;
    }


    /**
     * Marks each loaded message read in memory and redraws once. Does nothing when no data is
     * loaded, so there is no needless refresh.
     */
    public void markAllAsRead() {
        if (data != null && !data.isEmpty()) {
            for (MyPushMessage message : data) {
                message.markAsRead();
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides which layout a row has. ListView only recycles a convertView into a row
        // of the same type, so the getTag casts in the bind methods hold.
        final int itemViewType = getItemViewType(position);
        // Lets reply and default rows hide their divider under the final row.
        final boolean last = (position == getCount() - 1);
        final View view;
        switch (itemViewType) {
            case 1:
                view = bindFollowView(position, convertView, parent, last);
                break;
            case 3:
                view = bindReplyView(position, convertView, parent, last);
                break;

            default:
                view = bindDefaultView(position, convertView, parent, last);
                break;
        }
        return view;
    }


    private View bindFollowView(int position, View convertView, ViewGroup parent, final boolean last) {
        final FollowViewHolder followHolder;
        // Holder pattern: findViewById runs once per inflated row, and recycled rows reuse the
        // tagged holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_message_follow_item, parent, false);
            followHolder = new FollowViewHolder();
            followHolder.redDot = convertView.findViewById(R.id.red_dot);
            followHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            followHolder.avatar = (ImageView) convertView.findViewById(R.id.other_avatar_img);
            followHolder.name = (TextView) convertView.findViewById(R.id.tv_other_name);
            followHolder.content = (TextView) convertView.findViewById(R.id.tv_focus_content);
            convertView.setTag(followHolder);
        } else {
            followHolder = (FollowViewHolder) convertView.getTag();
        }
        MyPushMessage item = getItem(position);
        if (!item.isUnread()) {
            followHolder.redDot.setVisibility(View.INVISIBLE);
        } else {
            followHolder.redDot.setVisibility(View.VISIBLE);
        }
        final String extra = item.getExtra("avatar", "");
        // Clear any Glide load still pending from the row's previous item first, or it could
        // overwrite the default avatar.
        if (TextUtils.isEmpty(extra)) {
            Glide.with(context).clear(followHolder.avatar);
            followHolder.avatar.setImageResource(R.drawable.mkz_default_avatar);
        } else {
            String avatar100Url = ImageLoader2.buildImageUrl(extra, "!avatar-100");
            ImageLoader2.loadImage(context, avatar100Url, followHolder.avatar);
        }
        // A new listener is set on every bind, so a recycled row opens the user of its current
        // item, not an earlier one.
        final String uid = item.getExtra("uid", "");
        followHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        String name = item.getExtra("user_name", "");
        followHolder.name.setText(name);
        // The update time is in seconds. Multiplying by 1000L forces long math: 1500000000 s gives
        // 1500000000000 ms, which is past int range.
        followHolder.time.setText(dateFormat.format(new Date(item.getUpdateTime() * 1000L)));
        return convertView;
    }


    private View bindReplyView(int position, View convertView, ViewGroup parent, final boolean last) {
        final ReplyViewHolder replyHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_message_comic_reply_item, parent, false);
            replyHolder = new ReplyViewHolder();
            replyHolder.redDot = convertView.findViewById(R.id.red_dot);
            replyHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            replyHolder.divider = convertView.findViewById(R.id.divider);
            replyHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            replyHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            replyHolder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
            replyHolder.comicName = (TextView) convertView.findViewById(R.id.comic_name);
            replyHolder.comment = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(replyHolder);
        } else {
            replyHolder = (ReplyViewHolder) convertView.getTag();
        }
        MyPushMessage item = getItem(position);
        if (!item.isUnread()) {
            replyHolder.redDot.setVisibility(View.INVISIBLE);
        } else {
            replyHolder.redDot.setVisibility(View.VISIBLE);
        }
        replyHolder.time.setText(dateFormat.format(new Date(item.getUpdateTime() * 1000L)));
        final String userName = item.getExtra("user_name", "");
        // Without a user name, a fixed title is shown instead.
        if (TextUtils.isEmpty(userName)) {
            replyHolder.title.setText("有人回复了您的评论");
        } else {
            SpannableString spannable = new SpannableString(userName);
            // A string's indexOf itself is 0, so the span covers the whole name.
            int index = userName.indexOf(userName);
            spannable.setSpan(new ForegroundColorSpan(redColor), index, index + userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            replyHolder.title.setText(spannable);
        }
        replyHolder.reply.setText(item.getExtra("reply_content", ""));
        final String avatar = item.getExtra("avatar", "");
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(context).clear(replyHolder.avatar);
            replyHolder.avatar.setImageResource(R.drawable.mkz_default_avatar);
        } else {
            String avatar100Url = ImageLoader2.buildImageUrl(avatar, "!avatar-100");
            ImageLoader2.loadImage(context, avatar100Url, replyHolder.avatar);
        }
        final String uid = item.getExtra("uid", "");
        replyHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(uid);
                }
            }
        });
        replyHolder.reply.setText(item.getExtra("reply_content", ""));
        String comicName = item.getExtra("comic_title", "");
        // Wraps the title in 《》 without doubling marks that are already there: "ABC" becomes
        // "《ABC》", "《ABC》" stays as is, and an empty title becomes "《》".
        if (!comicName.startsWith("《")) {
            comicName = "《" + comicName;
        }
        if (!comicName.endsWith("》")) {
            comicName += "》";
        }
        replyHolder.comicName.setText(comicName);
        replyHolder.comment.setText(item.getExtra("comment_content", ""));
        // INVISIBLE rather than GONE keeps the last row the same height as the others.
        if (last) {
            replyHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            replyHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * 其他类型消息的view
     */
    private View bindDefaultView(int position, View convertView, ViewGroup parent, final boolean last) {
        // Used for "901" and for any type getView does not handle itself.
        final DefaultViewHolder defaultHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_message_default_item, parent, false);
            defaultHolder = new DefaultViewHolder();
            defaultHolder.redDot = convertView.findViewById(R.id.red_dot);
            defaultHolder.divider = convertView.findViewById(R.id.divider);
            defaultHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            defaultHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            defaultHolder.feature = (TextView) convertView.findViewById(R.id.tv_message_content);
            convertView.setTag(defaultHolder);
        } else {
            defaultHolder = (DefaultViewHolder) convertView.getTag();
        }
        MyPushMessage item = getItem(position);
        if (!item.isUnread()) {
            defaultHolder.redDot.setVisibility(View.INVISIBLE);
        } else {
            defaultHolder.redDot.setVisibility(View.VISIBLE);
        }
        defaultHolder.time.setText(dateFormat.format(new Date(item.getUpdateTime() * 1000L)));
        if (last) {
            defaultHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            defaultHolder.divider.setVisibility(View.VISIBLE);
        }
        defaultHolder.feature.setText(item.getExtra("comic_feature", ""));
        return convertView;
    }


    /**
     * Every incoming list is filtered first, so the adapter only holds supported types.
     */
    @Override
    public void setData(List<MyPushMessage> list) {
        super.setData(filterMessages(list));
    }

    /**
     * A null or empty input gives an immutable empty list. Otherwise the kept messages stay in
     * their original order, and a null type is dropped because the set lacks it.
     */
    private List<MyPushMessage> filterMessages(List<MyPushMessage> list) {
        List<MyPushMessage> filtered;
        if (list == null || list.isEmpty()) {
            filtered = Collections.emptyList();
        } else {
            filtered = new ArrayList<>();
            for (MyPushMessage message : list) {
                if (supportedTypeSet.contains(message.getType())) {
                    filtered.add(message);
                }
            }
        }
        return filtered;
    }


    @Override
    public int getViewTypeCount() {
        // 3 supported types + 1 = 4, which covers the values 0 to 3 returned by getItemViewType.
        // ListView needs every type to be below this count.
        return supportedTypes.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        MyPushMessage message = getItem(position);
        // A switch on a String throws on null. Lists passed through setData only hold the listed,
        // non-null types.
        switch (message.getType()) {
            case "109":
                return 3;

            case "301":
                return 1;

            case "901":
                return 2;
        }
        // "901" returns 2, which getView does not handle itself, so it gets the default row like
        // 0.
        return 0;
    }

    private static class BaseViewHolder {
        public View redDot;
        public TextView time;
        public TextView title;
        public View divider;
    }

    private static class FollowViewHolder extends BaseViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
    }

    /**
     * Extends TitleViewHolder to get comicName.
     */
    private static class ReplyViewHolder extends TitleViewHolder {
        ImageView avatar;
        TextView reply;
        TextView comment;
    }

    private static class TitleViewHolder extends BaseViewHolder {
        TextView comicName;
    }

    private static class DefaultViewHolder extends BaseViewHolder {
        TextView feature;
    }
}
