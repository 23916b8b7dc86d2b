package com.solmetec.mkz.business.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;

import java.util.List;

/**
 * Rows of up to three comics (cover and title); a tap on a comic opens its detail page.
 */
class CategoryComicAdapter extends BaseListAdapter<List<ComicBean>> implements View.OnClickListener {

    private final int itemWidth;
    private final int itemHeight;

    public CategoryComicAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View[] cells;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_category_comic_row, parent, false);
            cells = new View[]{convertView.findViewById(R.id.layout1), convertView.findViewById(R.id.layout2),
                    convertView.findViewById(R.id.layout3)};
            convertView.setTag(cells);
        } else {
            cells = (View[]) convertView.getTag();
        }
        List<ComicBean> row = getItem(position);
        for (int i = 0; i < cells.length; i++) {
            bindCell(cells[i], i < row.size() ? row.get(i) : null);
        }
        return convertView;
    }

    private void bindCell(View cell, ComicBean comic) {
        if (comic == null) {
            // keeps the column's place in a short last row
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        cell.setTag(comic);
        cell.setOnClickListener(this);
        ImageView coverImage = (ImageView) cell.findViewById(R.id.image);
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        coverImage.setLayoutParams(params);
        ImageLoader2.loadImage(context, ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x"), coverImage);
        ((TextView) cell.findViewById(R.id.name)).setText(comic.getComicName());
    }

    @Override
    public void onClick(View v) {
        ComicBean comic = (ComicBean) v.getTag();
        context.startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));
    }
}
