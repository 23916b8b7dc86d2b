/*
 * Binds ComicBean entries to recommendation item views that show the comic's lateral cover, name
 * and feature text. The cover size comes from the constructor and is applied once when a row is
 * inflated. Recycled rows reuse the holder stored in their tag.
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

/**
 * 漫画推荐
 */
public class RecommendAdapter extends BaseListAdapter<ComicBean> {
    /**
     * Cover size in pixels, used both for the ImageView's layout params and as the loader's target
     * size.
     */
    private int itemWidth;
    private int itemHeight;

    public RecommendAdapter(Context context, List<ComicBean> datas, int width, int height) {
        super(context, datas);
        itemWidth = width;
        itemHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_recommend, parent, false);
            holder = new RecommendViewHolder(convertView);
            // Applied only to new views; a recycled row keeps the params set here.
            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.height = itemHeight;
            params.width = itemWidth;
            holder.coverView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        ComicBean comicBean = getItem(position);
        // Unlike the exclusive and latest adapters, this one loads getCoverLateral with its own
        // style suffix, so the constructor's size is the target for that image.
        ImageLoader2.loadRecommendImage(context,comicBean.getCoverLateral(),0,holder.coverView,itemWidth,itemHeight, false, "!cover-400-x");
        holder.nameView.setText(comicBean.getComicName());
        holder.introView.setText(comicBean.getFeature());
        return convertView;
    }

    /**
     * 首页推荐 推荐 item 样式
     */
    private class RecommendViewHolder{
        final ImageView coverView;
        final TextView nameView;
        final TextView introView;

        RecommendViewHolder(View parent){
            coverView = (ImageView) parent.findViewById(R.id.image);
            nameView = (TextView) parent.findViewById(R.id.name);
            introView = (TextView) parent.findViewById(R.id.introduction);
        }
    }
}
