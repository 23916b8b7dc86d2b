/*
 * Feeds a list of ComicBean rows, each with a wide cover, name, feature and formatted read count.
 * The constructor keeps the caller's list itself, not a copy, so the caller changes that list and
 * calls notifyDataSetChanged to refresh rows. getView reuses convertView through a holder kept in
 * the view tag and sizes the cover only when a row is first inflated. It then builds the lateral
 * cover URL with ImageLoader2 and shows it with ImageLoader.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.common.utils.DataFormatUtils;

import java.util.List;

public class RecommendAdapter2 extends BaseAdapter {

    private List<ComicBean> comics;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private LayoutInflater inflater;

    public RecommendAdapter2(Context context, List<ComicBean> comics, int w, int h) {
        this.comics = comics;
        this.context = context;
        this.itemWidth = w;
        this.itemHeight = h;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows; getItem and getView index the list directly, so
        // they rely on position staying below this count.
        return ListUtils.isNotEmpty(comics) ? comics.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a different comic once items are inserted or the
        // list is cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("mkz_log", "recommend Adapter getView position = " + position);
        RecommendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_recommend_item_layout, parent, false);
            holder = new RecommendViewHolder(convertView);

            ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;

            holder.coverView.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        ComicBean bean = comics.get(position);
        // The cover URL is built from the lateral cover plus a style suffix, not from getCover as
        // in ComicGridAdapter.
        String coverUrl = ImageLoader2.buildImageUrl(bean.getCoverLateral(), "!banner-600-x");
        ImageLoader.display(holder.coverView, coverUrl, R.drawable.mkz_bg_loading_img,
                R.drawable.mkz_bg_loading_img, null, 20);
        holder.titleView.setText(bean.getComicName());
        holder.featureView.setText(bean.getFeature());
        // The read count is formatted by DataFormatUtils and placed into the popularity string
        // resource.
        holder.readCountView.setText(context.getString(R.string.mkz_recommend_popularity_count,
                DataFormatUtils.formatNumber(bean.getReadCount())));
        return convertView;
    }

    private class RecommendViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView featureView;
        final TextView readCountView;


        RecommendViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.tv_name);
            featureView = (TextView) view.findViewById(R.id.tv_feature);
            readCountView = (TextView) view.findViewById(R.id.read_count);
        }
    }
}
