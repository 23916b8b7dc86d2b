/*
 * Binds ComicBean items into cells inflated from the vip item layout, giving each cover the width
 * and height passed to the constructor. getView keeps the found child views in a holder stored as
 * the view's tag, so lookups and cover sizing run once per inflated view and recycled views only
 * rebind. Each bind loads the cover through ImageLoader2 at the same size and sets the name and
 * feature text; the item list, inflater and context come from BaseListAdapter.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.ComicBean;

import java.util.List;

public class ComicGridAdapter extends BaseListAdapter<ComicBean> {

    /**
     * Cover size in pixels for every cell, fixed for the adapter's lifetime.
     */
    private int itemWidth;
    private int itemHeight;

    public ComicGridAdapter(Context context, List<ComicBean> list, int w, int h) {
        super(context, list);
        this.itemWidth = w;
        this.itemHeight = h;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_vip, parent, false);
            holder = new VipViewHolder(convertView);
            // Sizing only on inflation is enough because recycled views keep these params.
            ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.coverView.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (VipViewHolder) convertView.getTag();
        }

        ComicBean comic = getItem(position);

        ImageLoader2.loadRecommendImage(context, comic.getCover(), 0, holder.coverView,
                itemWidth, itemHeight, false, "!cover-200-x");
        holder.nameView.setText(comic.getComicName());
        holder.descView.setText(comic.getFeature());

        return convertView;
    }

    private class VipViewHolder {
        final ImageView coverView;
        final TextView nameView;
        final TextView descView;

        VipViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.image);
            nameView = (TextView) view.findViewById(R.id.name);
            descView = (TextView) view.findViewById(R.id.desc);
        }
    }
}
