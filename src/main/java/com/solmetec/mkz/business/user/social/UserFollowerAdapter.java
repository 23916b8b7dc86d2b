/*
 * Renders a list of users with avatar, name, profile line and a follow toggle, and lets callers
 * add, remove or update entries by uid. Clicks are not handled here but forwarded to a
 * FollowerActionListener, which decides what to do. The list methods keep at most one entry per
 * uid when entries come in through addFollower and refresh the view only when the list or a follow
 * flag actually changes.
 */
package com.solmetec.mkz.business.user.social;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UserFollowerAdapter extends BaseListAdapter<UserFollower> {

    /**
     * Receives avatar and follow-button clicks for every row; it is dereferenced inside click
     * handlers, so a null listener fails only on the first click.
     */
    private final FollowerActionListener listener;

    public UserFollowerAdapter(Context context, FollowerActionListener listener) {
        super(context);
        this.data = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Removes at most the first entry whose uid matches; entries in the list must have non-null
     * uids because equals is called on them. No refresh happens when nothing matched.
     */
    public void removeFollower(UserFollower empty) {
        boolean found = false;
        for (Iterator<UserFollower> it = data.iterator(); it.hasNext(); ) {
            UserFollower item = it.next();
            if (item.getUid().equals(empty.getUid())) {
                it.remove();
                found = true;
                break;
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adding an entry whose uid is already present is a no-op, which keeps the uid-based remove
     * and update methods unambiguous.
     */
    public void addFollower(UserFollower empty) {
        for (UserFollower follower : data) {
            if (follower.getUid().equals(empty.getUid())) {
                // already in the list
                return;
            }
        }
        data.add(empty);
        notifyDataSetChanged();
    }

    public void updateFollower(UserFollower empty) {
        boolean changed = false;
        for (UserFollower follower : data) {
            if (follower.getUid().equals(empty.getUid())) {
                // When the caller passes the very instance held in the list, its flag has already
                // been changed in place, so comparing flags would find no difference; identity is
                // therefore treated as a change to force a redraw.
                if (follower == empty) {
                    changed = true;
                } else {
                    // For a different instance with the same uid, only the follow flag is copied,
                    // and only when it differs, so repeated identical events cause no redraw.
                    changed = follower.isFollow() != empty.isFollow();
                    if (changed) {
                        follower.setIsFollow(empty.isFollow());
                    }

                }
                break;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the view-holder pattern: a recycled row keeps its ViewHolder in the view tag, so every
     * visual property must be set on each call or a recycled row would show another user's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_follow_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserFollower follower = getItem(position);
        // The avatar URL gets a size suffix and is loaded at 44dp converted to pixels for the
        // current screen density.
        String avatarUrl = ImageLoader2.buildImageUrl(follower.getAvatar(), "!avatar-100");
        ImageLoader2.loadImageSized(context, avatarUrl, holder.avatarImg, DeviceUtils.dp2px(context, 44.0f));

        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(follower.getUid());
            }
        };
        // Both the content and action areas open the same user's profile through the listener.
        holder.contentLayout.setOnClickListener(avatarClick);
        holder.actionLayout.setOnClickListener(avatarClick);

        // Official authors show a badge and a fixed caption instead of the generated personal
        // details.
        if (follower.isIdentity()) {
            holder.typeImg.setVisibility(View.VISIBLE);
            holder.infoText.setText(R.string.mkz_user_official_author);
        } else {
            holder.typeImg.setVisibility(View.GONE);
            String infoText = buildInfoText(follower);
            holder.infoText.setText(infoText);
        }
        holder.nameText.setText(follower.getUsername());
        if(follower.isVip()){
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_cache_vip, 0);
        }else{
        	// Clearing the drawable is required because a recycled row may still carry the VIP
        	// icon from a previous user.
        	holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (follower.isFollow()) {
            holder.followButton.setBackgroundResource(R.drawable.mkz_user_home_followed_bg);
            holder.followText.setText(R.string.mkz_followed);
            holder.followText.setTextColor(ContextCompat.getColor(this.context, R.color.mkz_gray7));
            holder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);
        } else {
            holder.followButton.setBackgroundResource(R.drawable.mkz_user_home_edit_bg);
            holder.followText.setText(R.string.mkz_follow);
            holder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus,0,0,0);
            holder.followText.setTextColor(ContextCompat.getColor(this.context, R.color.mkz_black1));
        }
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick(follower);
            }
        });

        return convertView;
    }

    /**
     * Assembles up to two sentences: a residence sentence when the city name is non-blank, with
     * whitespace stripped, then an age, zodiac and gender sentence. Sex "1" or "2" maps to a
     * gender word and any other value gives none. A zero birthday skips age and zodiac, so a user
     * with sex "2", no birthday and no city gets only the gender word plus a full stop, and a user
     * with none of these gets an empty string.
     */
    private String buildInfoText(UserFollower follower) {
        StringBuilder builder = new StringBuilder();
        String addr = follower.getCityname();
        if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(addr.trim())) {
            builder.append("现居");
            builder.append(StringUtils.removeWhitespace(addr));
            builder.append("。");
        }
        String genderText = null;
        if (TextUtils.equals("1", follower.getSex())) {
            genderText = "男生";
        } else if (TextUtils.equals("2", follower.getSex())) {
            genderText = "女生";
        }
        long birthday = follower.getBirthdayTimeInMillions();
        if (birthday != 0) {
            builder.append(TimeUtils.yearsSince(birthday)).append("岁");
            String zodiac = DataFormatUtils.getZodiacSignByTime(birthday);
            builder.append(zodiac);
            if (TextUtils.isEmpty(genderText)) {
                builder.append("。");
            } else {
                builder.append(genderText).append("。");
            }
        } else if (!TextUtils.isEmpty(genderText)) {
            builder.append(genderText).append("。");
        }
        return builder.toString();
    }

    private static class ViewHolder {
        View contentLayout;
        View actionLayout;
        ImageView avatarImg;
        ImageView typeImg;
        TextView nameText;
        TextView infoText;
        View followButton;
        TextView followText;

        /**
         * Looks every child view up once per inflated row so later bindings avoid repeated
         * findViewById calls.
         */
        public ViewHolder(View convertView) {
            contentLayout = convertView.findViewById(R.id.layout1);
            actionLayout = convertView.findViewById(R.id.layout2);
            avatarImg = (ImageView) convertView.findViewById(R.id.avatar_img);
            typeImg = (ImageView) convertView.findViewById(R.id.type_img);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            infoText = (TextView) convertView.findViewById(R.id.tv_info);
            followButton = convertView.findViewById(R.id.btn_follow);
            followText = (TextView) convertView.findViewById(R.id.tv_follow);
        }
    }

    public interface FollowerActionListener {
        void onAvatarClick(String id);

        void onFollowClick(UserFollower follower);
    }
}
