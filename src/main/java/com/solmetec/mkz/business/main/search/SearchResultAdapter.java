package com.solmetec.mkz.business.main.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.ComicBean;

/**
 * Search result rows: cover, name, author and feature of each comic.
 */
public class SearchResultAdapter extends BaseListAdapter<ComicBean> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_search_result_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComicBean comic = getItem(position);
        ImageLoader2.loadImageWithHolder(context, ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x"), 0, holder.cover);
        holder.name.setText(comic.getComicName());
        holder.author.setText(comic.getAuthorName());
        holder.feature.setText(comic.getFeature());
        return convertView;
    }

    private class ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView author;
        final TextView feature;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            feature = (TextView) view.findViewById(R.id.feature);
        }
    }
}
