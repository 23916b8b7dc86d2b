/*
 * Binds each list row to a list of up to three comics, filling a left, middle and right cell from
 * one recycled row layout. getView takes the row's holder from the view tag, then bindCell either
 * shows a comic in a cell or hides the cell when its slot is empty. Each shown cell carries its
 * comic as the view tag and this adapter as its click listener. onClick reads that tag back and
 * starts the comic detail screen for the comic's id. Cover and mask images take the fixed pixel
 * size given to the constructor.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.AuthorComic;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.List;

class AuthorComicAdapter extends BaseListAdapter<List<AuthorComic>> implements View.OnClickListener {

    private LinearLayout.LayoutParams cellLayoutParams;
    /**
     * Given in pixels by the caller and applied to each cover and mask image, together with
     * itemHeight.
     */
    private final int itemWidth;
    private final int itemHeight;
    private int strokeWidth;
    private int spacing;
    private int redColor;

    public AuthorComicAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        cellLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cellLayoutParams.rightMargin = DeviceUtils.dp2px(context, 3);
        spacing = DeviceUtils.dp2px(context, 6);
        strokeWidth = DeviceUtils.dp2px(context, 1);
        redColor = ContextCompat.getColor(context, R.color.mkz_red);
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComicRowHolder holder;
        // On first use of this row view, inflate it and cache the holder in its tag, so later
        // reuses skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_user_home_comic_item, parent, false);
            holder = new ComicRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ComicRowHolder) convertView.getTag();
        }
        List<AuthorComic> item = getItem(position);
        // Sizes one to three fill cells from left to right, and each slot without a comic is
        // passed null, which hides that cell.
        int cellCount = item.size();
        if (cellCount == 1) {
            bindCell(holder.leftCell, item.get(0));
            bindCell(holder.middleCell, null);
            bindCell(holder.rightCell, null);
        } else if (cellCount == 2) {
            bindCell(holder.leftCell, item.get(0));
            bindCell(holder.middleCell, item.get(1));
            bindCell(holder.rightCell, null);
        } else if (cellCount == 3) {
            bindCell(holder.leftCell, item.get(0));
            bindCell(holder.middleCell, item.get(1));
            bindCell(holder.rightCell, item.get(2));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // bindCell set this tag to the cell's comic at the same time as this listener, so it holds
        // the comic the clicked cell last showed.
        Object tag = v.getTag();
        AuthorComic item = (AuthorComic) tag;
        Intent intent = ComicDetailActivity.buildIntent(item.getComicId());
        context.startActivity(intent);
    }

    private void bindCell(ComicRowHolder.ComicCellHolder cellHolder, AuthorComic comic) {

        // The tag and listener are reset on every bind because the cell view is reused across
        // rows, and a stale tag would open the previous row's comic.
        if (comic != null) {
            cellHolder.cellView.setVisibility(View.VISIBLE);
            cellHolder.cellView.setTag(comic);
            cellHolder.cellView.setOnClickListener(this);

            // The same params object, resized to itemWidth by itemHeight, is given to both cover
            // and mask, so the mask always matches the cover.
            ViewGroup.LayoutParams params = cellHolder.coverImage.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            cellHolder.coverImage.setLayoutParams(params);
            cellHolder.maskImage.setLayoutParams(params);

            // Before loading, the cover address gets the style suffix passed to buildImageUrl.
            String coverUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
            ImageLoader2.loadImageWithHolder(context, coverUrl, 0, cellHolder.coverImage);
            cellHolder.nameView.setText(comic.getTitle());
        } else {
            // INVISIBLE rather than GONE keeps the cell's space, so a row with fewer comics keeps
            // its cells in the same columns as a full row.
            cellHolder.cellView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Holds the three cell holders of one row, found by the layout1, layout2 and layout3 ids in
     * left-to-right order.
     */
    private class ComicRowHolder {

        final ComicCellHolder leftCell;

        final ComicCellHolder middleCell;

        final ComicCellHolder rightCell;

        ComicRowHolder(View view) {
            this.leftCell = new ComicCellHolder(view.findViewById(R.id.layout1));
            this.middleCell = new ComicCellHolder(view.findViewById(R.id.layout2));
            this.rightCell = new ComicCellHolder(view.findViewById(R.id.layout3));
        }

        /**
         * Looks up every view of one cell once. bindCell writes only cellView, coverImage,
         * maskImage and nameView.
         */
        private class ComicCellHolder {

            final View cellView;
            final ImageView selectImage;
            final ImageView coverImage;
            final ImageView maskImage;
            final ImageView maskUndercarriageImage;
            final ImageView updateImage;
            final TextView updateChapterView;
            final TextView nameView;
            final TextView undercarriageView;

            ComicCellHolder(View view) {
                this.cellView = view;
                this.selectImage = (ImageView) view.findViewById(R.id.select_image);
                this.coverImage = (ImageView) view.findViewById(R.id.image);
                this.maskImage = (ImageView) view.findViewById(R.id.mask_image);
                this.maskUndercarriageImage = (ImageView) view.findViewById(R.id.mask_image_undercarriage);
                this.updateImage = (ImageView) view.findViewById(R.id.update_image);
                this.updateChapterView = (TextView) view.findViewById(R.id.update_chapter);
                this.nameView = (TextView) view.findViewById(R.id.name);
                this.undercarriageView = (TextView) view.findViewById(R.id.undercarriage);
            }
        }
    }
}
