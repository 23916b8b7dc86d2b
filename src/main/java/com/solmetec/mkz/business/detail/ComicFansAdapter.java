/*
 * Backs a fans ranking list in which row 0 shows the first three fans side by side and each later
 * row shows one fan. Rows map onto the shared data list by offset: row 0 covers indexes 0 to 2 and
 * row p covers index p + 2. getCount, getFansItem, getView and the rank label all rely on that
 * offset. Tapping one of the top three opens that fan's home page through onClick, which reads the
 * ComicFans stored as the view tag. updateFollowState lets outside code change one fan's follow
 * flag and refresh the list.
 */
package com.solmetec.mkz.business.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.ComicFans;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;

public class ComicFansAdapter extends BaseListAdapter<ComicFans> implements View.OnClickListener {

    public ComicFansAdapter(Context context) {
        super(context);
    }

    /**
     * Matches on uid with TextUtils.equals, so two null uids also count as equal. Only the first
     * matching fan is changed and the list is redrawn once; if no fan matches, nothing is redrawn.
     */
    public void updateFollowState(String followerUid, boolean isFollowed) {
        // data can be null before any list is set, and returning here keeps the loop from
        // throwing.
        if (data == null) {
            return;
        }
        for (ComicFans fans : data) {
            if (TextUtils.equals(followerUid, fans.getUid())) {
                fans.setFollow(isFollowed);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // 普通的和top3的obj
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the top-three layout, so only it is type 0.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // 1个top3 + 其余的
        if (data.isEmpty()) {
            return 0;
        }
        // The first three fans share row 0, so a list of n > 3 fans needs 1 + (n - 3) = n - 2
        // rows; for example, 10 fans give 8 rows. With 1 to 3 fans only the top row exists.
        return data.size() > 3 ? data.size() - 2 : 1;
    }

    @Override
    public ComicFans getItem(int position) {
        return getFansItem(position);
    }

    /**
     * Row 0 gives the first fan, while getView reads the top row's other two itself. Row p gives
     * data index p + 2, so row 1 gives index 3, the fourth fan. An index past the end gives null.
     */
    public ComicFans getFansItem(int position) {
        int type = getItemViewType(position);
        ComicFans fans;
        if (type == 0) {
            fans = data.get(0);
        } else if (type == 1) {
            fans = position + 2 < data.size() ? data.get(position + 2) : null;
        } else {
            fans = (ComicFans) super.getItem(position);
        }
        return fans;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        // Positions 0 to 3 all yield 0, and a later position p yields p - 2; for example, position
        // 5 gives 3.
        if (position > 3) {
            // position 从0开始
            id = position - 2;
        }
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // With two view types declared, a recycled view passed in has the same type as this row,
        // so each branch can cast the tag to its own holder.
        int postionType = getItemViewType(position);
        if (postionType == 1) {
            FanViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.mkz_layout_comic_fans_normal_list_item, parent, false);
                holder = new FanViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (FanViewHolder) view.getTag();
            }
            ComicFans comicFans = getFansItem(position);
            // 显示排名
            holder.rankText.setText(String.valueOf(position + 3));

            String avatarUrl = ImageLoader2.buildImageUrl(comicFans.getAvatar(), "!avatar-100");
            ImageLoader2.loadImage(context, avatarUrl, holder.avatar);
            holder.nameText.setText(comicFans.getUsername());
            holder.scoreText.setText(DataFormatUtils.formatNumber(comicFans.getScore()));
        } else {
            // type = 0
            TopThreeViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.mkz_layout_comic_fans_top_list_item, parent, false);
                holder = new TopThreeViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TopThreeViewHolder) view.getTag();
            }

            // This branch runs for position 0, so 3 * position reads indexes 0, 1 and 2 for the
            // three slots.
            ComicFans f0 = (ComicFans) super.getItem(3 * position);
            String avatarUrl = ImageLoader2.buildImageUrl(f0.getAvatar(), "!avatar-100");
            ImageLoader2.loadImage(context, avatarUrl, holder.firstAvatar);
            holder.firstAvatarBg.setImageResource(R.drawable.mkz_bg_fans_list_rank1new);
            holder.firstName.setText(f0.getUsername());
            holder.firstScore.setText(DataFormatUtils.formatNumber(f0.getScore()));
            // Each container carries its fan as the tag, so the shared onClick knows which user
            // was tapped.
            holder.firstContainer.setTag(f0);
            holder.firstContainer.setOnClickListener(this);

            // The second and third slots are filled only when the list holds that many fans. The
            // first is always filled, since getCount returns 0 for an empty list and this row is
            // then never drawn.
            if (data.size() > 1) {
                ComicFans f1 = (ComicFans) super.getItem(3 * position + 1);
                String avatarUrl1 = ImageLoader2.buildImageUrl(f1.getAvatar(), "!avatar-100");
                ImageLoader2.loadImage(context, avatarUrl1, holder.secondAvatar);
                holder.secondAvatarBg.setImageResource(R.drawable.mkz_bg_fans_list_rank2new);
                holder.secondName.setText(f1.getUsername());
                holder.secondScore.setText(DataFormatUtils.formatNumber(f1.getScore()));

                holder.secondBg.setImageResource(R.drawable.bg_fans_r);
                holder.secondContainer.setTag(f1);
                holder.secondContainer.setOnClickListener(this);
            } else {
                // INVISIBLE keeps this view's space in the layout, while the third slot below uses
                // GONE, which gives its space up.
                holder.secondActiveNum.setVisibility(View.INVISIBLE);
            }

            if (data.size() > 2) {
                ComicFans f2 = (ComicFans) super.getItem(3 * position + 2);
                String avatarUrl2 = ImageLoader2.buildImageUrl(f2.getAvatar(), "!avatar-100");
                ImageLoader2.loadImage(context, avatarUrl2, holder.thirdAvatar);
                holder.thirdAvatarBg.setImageResource(R.drawable.mkz_bg_fans_list_rank3new);
                holder.thirdName.setText(f2.getUsername());
                holder.thirdScore.setText(DataFormatUtils.formatNumber(f2.getScore()));

                holder.thirdBg.setImageResource(R.drawable.bg_fans_l);
                holder.thirdContainer.setTag(f2);
                holder.thirdContainer.setOnClickListener(this);
            } else {
                holder.thirdActiveNum.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Holds the views of the top row's three slots, found once per inflated view and reused when
     * the view is recycled.
     */
    private class TopThreeViewHolder {
        final RelativeLayout firstContainer;
        final ImageView firstAvatar;
        final ImageView firstAvatarBg;
        final TextView firstName;
        final TextView firstScore;

        final RelativeLayout secondContainer;
        final ImageView secondBg;
        final ImageView secondAvatar;
        final ImageView secondAvatarBg;
        final TextView secondName;
        final TextView secondScore;

        final RelativeLayout thirdContainer;
        final ImageView thirdBg;
        final ImageView thirdAvatar;
        final ImageView thirdAvatarBg;
        final TextView thirdName;
        final TextView thirdScore;

        final TextView firstActiveNum;
        final TextView secondActiveNum;
        final TextView thirdActiveNum;

        TopThreeViewHolder(View v) {
            firstContainer = v.findViewById(R.id.no1);
            firstAvatar = v.findViewById(R.id.avatar1);
            firstAvatarBg = v.findViewById(R.id.avatar_bg1);
            firstName = v.findViewById(R.id.name1);
            firstScore = v.findViewById(R.id.score1);

            secondContainer = v.findViewById(R.id.no2);
            secondBg = v.findViewById(R.id.bg_r);
            secondAvatar = v.findViewById(R.id.avatar2);
            secondAvatarBg = v.findViewById(R.id.avatar_bg2);
            secondName = v.findViewById(R.id.name2);
            secondScore = v.findViewById(R.id.score2);

            thirdContainer = v.findViewById(R.id.no3);
            thirdBg = v.findViewById(R.id.bg_l);
            thirdAvatar = v.findViewById(R.id.avatar3);
            thirdAvatarBg = v.findViewById(R.id.avatar_bg3);
            thirdName = v.findViewById(R.id.name3);
            thirdScore = v.findViewById(R.id.score3);

            firstActiveNum = v.findViewById(R.id.active_num1);
            secondActiveNum = v.findViewById(R.id.active_num2);
            thirdActiveNum = v.findViewById(R.id.active_num3);
        }
    }

    /**
     * Holds the views of a single ranked row below the top three.
     */
    private class FanViewHolder {
        final TextView rankText;
        final ImageView avatar;
        final TextView nameText;
        final TextView scoreText;

        FanViewHolder(View v) {
            rankText = v.findViewById(R.id.rank);
            avatar = v.findViewById(R.id.avatar);
            nameText = v.findViewById(R.id.name);
            scoreText = v.findViewById(R.id.score);
        }
    }


    @Override
    public void onClick(View v) {
        // Only views whose tag is a ComicFans react; any other view that reaches this listener is
        // ignored.
        if (v.getTag() instanceof ComicFans) {
            ComicFans comicFans = (ComicFans) v.getTag();
            context.startActivity(UserHomeActivity.createIntent(comicFans.getUid(), false));
        }
    }
}
