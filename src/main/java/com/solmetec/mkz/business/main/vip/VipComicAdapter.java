/*
 * List adapter for VIP comics that shows the lateral cover, name and feature text in
 * mkz_layout_item_vip. Each cover view is given the width and height passed at construction, and
 * the same size plus "!cover-400-x" goes to the image loader. Rows are recycled through a holder
 * kept in the row's tag. It differs from VipCoverAdapter only in reading getCoverLateral instead
 * of getCover.
 */
package com.solmetec.mkz.business.main.vip;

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

public class VipComicAdapter extends BaseListAdapter<ComicBean> {

	private int itemWidth;
	private int itemHeight;

	public VipComicAdapter(Context context, List<ComicBean> items, int itemWidth, int itemHeight) {
		super(context, items);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComicViewHolder viewHolder;
		// Sizing happens only on first inflation, because recycled rows already carry the same
		// fixed params.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mkz_layout_item_vip, parent, false);
			viewHolder = new ComicViewHolder(convertView);
			ViewGroup.LayoutParams params = viewHolder.coverImage.getLayoutParams();
			params.height = itemHeight;
			params.width = itemWidth;
			viewHolder.coverImage.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ComicViewHolder) convertView.getTag();
		}
		// Rebinds the image and both texts on every call, so a recycled row never shows stale
		// content.
		ComicBean item = getItem(position);
		ImageLoader2.loadRecommendImage(context, item.getCoverLateral(), 0, viewHolder.coverImage, itemWidth, itemHeight, false, "!cover-400-x");
		viewHolder.nameText.setText(item.getComicName());
		viewHolder.descText.setText(item.getFeature());
		return convertView;
	}

	/**
	 * Holds the three child views, found once for each inflated row.
	 */
	private class ComicViewHolder {
		final ImageView coverImage;
		final TextView nameText;
		final TextView descText;

		ComicViewHolder(View view) {
			coverImage = (ImageView) view.findViewById(R.id.image);
			nameText = (TextView) view.findViewById(R.id.name);
			descText = (TextView) view.findViewById(R.id.desc);
		}
	}
}
