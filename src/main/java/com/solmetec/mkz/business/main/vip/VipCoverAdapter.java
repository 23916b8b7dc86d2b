/*
 * List adapter for VIP comics that shows the regular cover, name and feature text in
 * mkz_layout_item_vip, the same layout VipComicAdapter uses. Each cover view is forced to the
 * width and height given at construction, and that size plus "!cover-400-x" goes to the image
 * loader. Rows are recycled through a holder kept in the row's tag.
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

public class VipCoverAdapter extends BaseListAdapter<ComicBean> {

	private int itemWidth;
	private int itemHeight;

	public VipCoverAdapter(Context context, List<ComicBean> items, int itemWidth, int itemHeight) {
		super(context, items);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverViewHolder viewHolder;
		// Layout params are set only on first inflation, because every row shares one size and
		// recycled rows keep it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mkz_layout_item_vip, parent, false);
			viewHolder = new CoverViewHolder(convertView);
			ViewGroup.LayoutParams params = viewHolder.coverImage.getLayoutParams();
			params.height = itemHeight;
			params.width = itemWidth;
			viewHolder.coverImage.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CoverViewHolder) convertView.getTag();
		}
		// Rebinds the image and both texts on every call, so a recycled row shows the current
		// comic.
		ComicBean item = getItem(position);
		ImageLoader2.loadRecommendImage(context, item.getCover(), 0, viewHolder.coverImage, itemWidth, itemHeight, false, "!cover-400-x");
		viewHolder.nameText.setText(item.getComicName());
		viewHolder.descText.setText(item.getFeature());
		return convertView;
	}

	/**
	 * Holds the three child views, found once for each inflated row.
	 */
	private class CoverViewHolder {
		final ImageView coverImage;
		final TextView nameText;
		final TextView descText;

		CoverViewHolder(View view) {
			coverImage = (ImageView) view.findViewById(R.id.image);
			nameText = (TextView) view.findViewById(R.id.name);
			descText = (TextView) view.findViewById(R.id.desc);
		}
	}
}
