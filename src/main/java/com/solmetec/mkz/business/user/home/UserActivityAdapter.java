/*
 * Lists a user's activity events in two row layouts, chosen per item by getItemViewType: a comic
 * card for events of type "1" whose extent type is "1", "2" or "3", and a plain text row for
 * everything else. getView asks for the view type and then hands the recycled view to
 * bindComicItem or bindDefaultItem, each of which keeps its holder in the view tag. Both layouts
 * show the avatar built from the uid passed to the constructor, plus the creation time formatted
 * as month-day hour:minute. Tapping a comic card's detail area opens the comic detail screen for
 * that event's comic.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.UserActiveEvent;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.FaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class UserActivityAdapter extends BaseListAdapter<UserActiveEvent> {

    private final SimpleDateFormat dateFormat;
    private final int redColor;
    private final String uid;
    private Context hostContext;

    public UserActivityAdapter(Context context, String uid) {
        super(context);
        this.hostContext = context;
        this.uid = uid;
        dateFormat = TimeUtils.dateFormat("MM-dd HH:mm");
        redColor = ContextCompat.getColor(context, R.color.mkz_red);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        UserActiveEvent item = getItem(position);
        View view;
        // Computed here so the default row can hide its divider under the last item.
        boolean isLast = position == getCount() - 1;
        // Type 1 gets the comic card, and both 0 and -1 fall to the default row.
        switch (type) {
            case 1:
                view = bindComicItem(convertView, parent, item,isLast);
                break;
            default:
                view = bindDefaultItem(convertView, parent, item,isLast);

                break;
        }

        return view;
    }

    private View bindDefaultItem(View convertView, ViewGroup parent, UserActiveEvent item,boolean isLast) {
        DefaultItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_user_activity_default_item, parent, false);
            holder = new DefaultItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DefaultItemHolder) convertView.getTag();
        }

        // The avatar comes from the adapter's uid, not from the event, so it is the same on all
        // rows.
        String avatar = ImageLoader2.buildImageUrl(uid, "!avatar-100");
        ImageLoader2.loadImage(context, avatar, holder.avatarView);
        // This is a plain concatenation with no separator, so the comic name runs straight into
        // the event text.
        String desc = item.getExtentInfo().getComicName() + item.getContent();
        holder.activityView.setText(desc);
        long time = item.getCreateTimeInMill();
        // A creation time of 0 is treated as missing and blanks the field, instead of formatting
        // the epoch.
        if (time == 0) {
            holder.timeView.setText("");
        } else {
            holder.timeView.setText(dateFormat.format(new Date(time)));
        }

        // Visibility is set both ways because this view may be reused from a row that was last.
        if(isLast){
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View bindComicItem(View convertView, ViewGroup parent, UserActiveEvent item,boolean isLast) {
        ComicItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_user_activity_comic_item, parent, false);
            holder = new ComicItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ComicItemHolder) convertView.getTag();
        }
        String avatar = ImageLoader2.buildImageUrl(uid, "!avatar-100");
        ImageLoader2.loadImage(context, avatar, holder.avatarView);
        String desc = "";
        String content = "";
        // Extent types "1", "2" and "3" each get a fixed caption, and for "1" the content also has
        // face ids replaced by their titles. Any other type uses the comic name as its caption.
        switch (item.getExtentInfo().getType()) {
            case "1":
                desc = "发表了评论";
                content = FaceUtils.replaceFaceIdsWithTitles(item.getContent());
                break;
            case "2":
                desc = "打赏了作品";
                content = item.getContent();
                break;
            case "3":
                desc = "给一部作品投月票";
                content = item.getContent();
                break;
            default:
                desc = item.getExtentInfo().getComicName();
                content = item.getContent();
                break;
        }
        holder.activityView.setText(desc);
        holder.contentView.setText(content);
        String cover = ImageLoader2.buildImageUrl(item.getExtentInfo().getCover(), "!cover-200-x");
        ImageLoader2.loadImageWithHolder(context, cover, 0, holder.comicImageView);
        holder.comicNameView.setText(item.getExtentInfo().getComicName());
        holder.descView.setText(item.getExtentInfo().getFeature());
        long time = item.getCreateTimeInMill();
        if (time == 0) {
            holder.timeView.setText("");
        } else {
            holder.timeView.setText(dateFormat.format(new Date(time)));
        }

        // The read count is run through formatNumber and slotted into the popularity string
        // resource.
        holder.readCountView.setText(hostContext.getString(R.string.mkz_popularity_count,
                DataFormatUtils.formatNumber(item.getExtentInfo().getReadCount())));

        // A new listener is set on every bind, so a reused card opens the comic of the item it now
        // shows rather than the one it showed before.
        holder.detailLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComicDetail(item.getExtentInfo().getComicId());
            }
        });

        return convertView;
    }

    private void openComicDetail(String comicId) {
        Intent intent = ComicDetailActivity.buildIntent(comicId);
        context.startActivity(intent);
    }

    /**
     * Returns 1 for comic cards, 0 for default rows of event type "1", and -1 for all other event
     * types. ListView treats -1 as an ignored type and does not recycle those rows, though getView
     * still binds them with the default layout. Example: type "1" with extent "3" maps to 2 in the
     * first switch, and the second switch folds that to 1. Type "1" with extent "7" stays -1 and
     * returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        UserActiveEvent item = getItem(position);
        if (item.getType().equals("1")) {
            int type = -1;
            switch (item.getExtentInfo().getType()) {
                case "1":
                    type = 1;
                    break;
                case "2":
                    type = 0;
                    break;
                case "3":
                    type = 2;
                    break;
                default:
                    break;
            }
            switch (type) {
                case 0:
                case 1:
                case 2:
                    return 1;
                default:
                    return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Views of the comic card, looked up once per inflated view and reused on every rebind.
     */
    private static class ComicItemHolder {

        final ImageView avatarView;
        final TextView activityView;
        final TextView contentView;
        final ImageView comicImageView;
        final TextView comicNameView;
        final TextView descView;
        final TextView timeView;
        final View detailLayoutView;
        final TextView readCountView;

        public ComicItemHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
            activityView = (TextView) convertView.findViewById(R.id.tv_activity);
            contentView = (TextView) convertView.findViewById(R.id.tv_content);
            comicImageView = (ImageView) convertView.findViewById(R.id.comic_img);
            comicNameView = (TextView) convertView.findViewById(R.id.comic_name);
            descView = (TextView) convertView.findViewById(R.id.desc);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            readCountView = (TextView) convertView.findViewById(R.id.read_count);
            detailLayoutView = convertView.findViewById(R.id.detail_layout);

        }
    }

    private static class DefaultItemHolder {

        final ImageView avatarView;
        final TextView activityView;
        final TextView timeView;
        final View dividerView;

        public DefaultItemHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.avatar_img);
            activityView = (TextView) convertView.findViewById(R.id.tv_activity);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            dividerView = convertView.findViewById(R.id.divider);
        }
    }

}
