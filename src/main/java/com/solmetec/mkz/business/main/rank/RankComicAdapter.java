/*
 * Builds each row of a rank list: cover, name, labels, feature, author, a place marker and a count
 * line. Places 1 to 3 show medal images and later places show their number as text. The rank type,
 * set by the owning fragment through setRankType, picks which count is shown and with which
 * string. Rows are recycled through a holder kept in the view tag.
 */
package com.solmetec.mkz.business.main.rank;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.List;

/**
 * Ranked comic list items; the count line depends on the rank type.
 */

public class RankComicAdapter extends BaseListAdapter<ComicBean> {
    /**
     * Stays 0 until setRankType is called, so an adapter that is never told its type shows the
     * weekly click count.
     */
    private int rankType;

    /**
     * One LayoutParams object is shared by every label, so all labels get the same 5dp right
     * margin.
     */
    private LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public RankComicAdapter(Context context) {
        super(context);
        labelParams.rightMargin = DeviceUtils.dp2px(context, 5);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_rank_item, parent, false);
            holder = new RankViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        ComicBean comic = getItem(position);
        String imgUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
        ImageLoader2.loadImageWithHolder(context, imgUrl, 0, holder.cover);
        holder.name.setText(comic.getComicName());

        // Labels from a recycled row are removed before the new comic's labels are added.
        holder.labelLayout.removeAllViews();
        List<String> labels = DataFormatUtils.parseTagNames(comic.getLabel());
        // An empty label list hides the whole label row, and it is shown again when a later comic
        // has labels.
        if (ListUtils.isNullOrEmpty(labels)) {
            holder.labelLayout.setVisibility(View.GONE);
        } else {
            holder.labelLayout.setVisibility(View.VISIBLE);
            for (String label : labels) {
                TextView labelView = new TextView(context);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                labelView.setTextColor(context.getResources().getColor(R.color.mkz_black3));
                labelView.setText(label);
                labelView.setLayoutParams(labelParams);
                holder.labelLayout.addView(labelView);
            }
        }
        holder.feature.setText(comic.getFeature());
        holder.author.setText(comic.getAuthorName());
        // Both the image and the text views are set on every bind because a recycled row may have
        // shown the other kind. For example position 0 shows the first medal, while position 3
        // hides the image and shows "4".
        if (position == 0) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankImage.setImageResource(R.drawable.mkz_ic_rank1);
        } else if (position == 1) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankImage.setImageResource(R.drawable.mkz_ic_rank2);
        } else if (position == 2) {
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankImage.setImageResource(R.drawable.mkz_ic_rank3);
        } else {
            holder.rankImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(position + 1));
        }
        // Types 0, 3 and any other value, including the 5 used by the ascension tab, show the
        // weekly click string with the read count. Type 1 shows total clicks, 2 shows the month
        // ticket count and 4 shows the collection count.
        if (rankType == 0) {
            holder.count.setText(context.getString(R.string.mkz_week_click, DataFormatUtils.formatNumber(comic.getReadCount())));
        } else if (rankType == 1) {
            holder.count.setText(context.getString(R.string.mkz_total_click, DataFormatUtils.formatNumber(comic.getReadCount())));
        } else if (rankType == 2) {
            holder.count.setText(context.getString(R.string.mkz_month_ticket_num, DataFormatUtils.formatNumber(comic.getTicketNum())));
        } else if (rankType == 3) {
            holder.count.setText(context.getString(R.string.mkz_week_click, DataFormatUtils.formatNumber(comic.getReadCount())));
        } else if (rankType == 4) {
            holder.count.setText(context.getString(R.string.mkz_total_collection_num, DataFormatUtils.formatNumber(comic.getCollectionNum())));
        } else {
            holder.count.setText(context.getString(R.string.mkz_week_click, DataFormatUtils.formatNumber(comic.getReadCount())));
        }
        return convertView;
    }

    /**
     * This does not refresh rows already drawn, so it has to be called before the list is bound,
     * as RankListFragment.createAdapter does.
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    private class RankViewHolder {
        final ImageView cover;
        final TextView count;
        final TextView name;
        final LinearLayout labelLayout;
        final TextView feature;
        final TextView author;

        final ImageView rankImage;
        final TextView rankText;

        RankViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            count = (TextView) view.findViewById(R.id.count);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
            feature = (TextView) view.findViewById(R.id.feature);

            rankImage = (ImageView) view.findViewById(R.id.rank_img);
            rankText = (TextView) view.findViewById(R.id.rank_text);
        }
    }
}
