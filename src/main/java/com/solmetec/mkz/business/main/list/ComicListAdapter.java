/*
 * Builds each row of the recommended comic list: cover, name, a row of label chips, feature text,
 * author and a read button. Rows are recycled through a ViewHolder kept in the view tag. The read
 * button stores its row position in its own tag, and the adapter, as the shared click listener,
 * reads it back to open the reader. Label chips are rebuilt on every bind.
 */
package com.solmetec.mkz.business.main.list;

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
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.List;

/**
 * Comic list items with labels and a read button.
 */

public class ComicListAdapter extends BaseListAdapter<ComicBean> implements View.OnClickListener {

    /**
     * A single LayoutParams object is given to every label chip, so changing it later changes the
     * margin of all chips at once.
     */
    private LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int labelPaddingH;
    private int labelPaddingV;

    public ComicListAdapter(Context context) {
        super(context);
        // Sizes are converted from dp once per adapter: 3dp gap after each chip, 6dp side padding
        // and 1dp top and bottom padding.
        labelParams.rightMargin = DeviceUtils.dp2px(context, 3);
        labelPaddingH = DeviceUtils.dp2px(context, 6);
        labelPaddingV = DeviceUtils.dp2px(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle, and its holder is stored in
        // the tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_comic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComicBean comic = getItem(position);
        // The cover URL is the comic's cover with the "!cover-200-x" suffix applied by
        // ImageLoader2.
        String imgUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
        ImageLoader2.loadImageWithHolder(context, imgUrl, 0, holder.cover);
        holder.name.setText(comic.getComicName());

        // Recycled rows still hold the previous comic's chips, so they are cleared before new ones
        // are added.
        holder.labelLayout.removeAllViews();
        List<String> labels = DataFormatUtils.parseTagNames(comic.getLabel());
        // With no labels the layout is left empty but stays visible, unlike the rank list.
        if (!ListUtils.isNullOrEmpty(labels)) {
            for (String label : labels) {
                TextView labelView = new TextView(context);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                labelView.setTextColor(context.getResources().getColor(R.color.mkz_black3));
                labelView.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
                labelView.setBackgroundResource(R.drawable.mkz_bg_conner_label);
                labelView.setText(label);
                labelView.setLayoutParams(labelParams);
                holder.labelLayout.addView(labelView);
            }
        }
        holder.feature.setText(comic.getFeature());
        holder.author.setText(comic.getAuthorName());
        // The position in the tag is what onClick uses to find the comic, and it is rewritten on
        // each bind because the button may belong to a recycled row.
        holder.readLayout.setTag(position);
        holder.readLayout.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored, so this listener acts only on read buttons
        // bound above.
        if (v.getTag() instanceof Integer) {
            ComicBean comic = getItem((Integer) v.getTag());
            // The reader opens with the auto-buy flag set to false.
            context.startActivity(ReadActivity.startWithAutoBuy(context, comic, false));
        }
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    private class ViewHolder {
        final ImageView cover;
        final TextView name;
        final LinearLayout labelLayout;
        final TextView feature;
        final TextView author;
        final View readLayout;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
            feature = (TextView) view.findViewById(R.id.feature);
            author = (TextView) view.findViewById(R.id.author);
            readLayout = view.findViewById(R.id.read_layout);
        }
    }
}
