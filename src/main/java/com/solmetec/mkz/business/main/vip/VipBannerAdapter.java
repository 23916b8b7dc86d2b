/*
 * List adapter for VIP banner adverts, where each row is an image with a title. Every image view
 * is forced to the width and height given at construction, and that same size goes to the image
 * loader with the "!cover-400-x" suffix. Rows are recycled through a holder kept in the row's tag.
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
import com.solmetec.mkz.bean.Advert;

import java.util.List;

public class VipBannerAdapter extends BaseListAdapter<Advert> {
	private int itemWidth;
	private int itemHeight;

	public VipBannerAdapter(Context context, List<Advert> items, int itemWidth, int itemHeight) {
		super(context, items);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerViewHolder viewHolder;
		// Size is applied only when a row is first inflated. Recycled rows keep the params already
		// set, which works because every row uses the same size.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mkz_layout_item_vip_banner, parent, false);
			viewHolder = new BannerViewHolder(convertView);
			ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
			params.width = itemWidth;
			params.height = itemHeight;
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BannerViewHolder) convertView.getTag();
		}
		// Runs for every row, new or recycled, so a reused view always gets the current advert's
		// image and title.
		Advert item = getItem(position);
		ImageLoader2.loadRecommendImage(context, item.getImageUrl(), 0, viewHolder.imageView, itemWidth, itemHeight, false, "!cover-400-x");
		viewHolder.titleView.setText(item.getTitle());
		return convertView;
	}

	/**
	 * Holds the two child views, looked up once for each inflated row.
	 */
	private class BannerViewHolder {
		final ImageView imageView;
		final TextView titleView;

		BannerViewHolder(View convertView) {
			imageView = (ImageView) convertView.findViewById(R.id.image);
			titleView = (TextView) convertView.findViewById(R.id.name);
		}
	}
}
