/*
 * Binds a list of purchased comics into rows showing the cover, title, latest chapter, purchased
 * chapter count and an auto-buy button. Each row view is recycled through a BuyComicHolder kept in
 * the view's tag. The one listener given to the constructor is attached to every row's button when
 * its holder is built. The button carries a Pair of row position and bean, so the listener can
 * find the item and call toggleAutoBuy, which flips the local flag and redraws the list.
 */
package com.solmetec.mkz.business.main.bookshelf2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.BuyComic;
import com.solmetec.mkz.common.utils.DataFormatUtils;

public class BuyComicAdapter extends BaseListAdapter<BuyComic> {
    /**
     * Shared click handler for every row's auto-buy button; it receives the button view, whose tag
     * holds the position and bean pair set in getView.
     */
    private View.OnClickListener clickListener;

    public BuyComicAdapter(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
    }

    /**
     * Only the in-memory flag changes here and nothing is sent elsewhere, so saving the choice is
     * left to the caller. The position must be a valid index for getItem.
     */
    public void toggleAutoBuy(int position) {
        BuyComic buyComic = getItem(position);
        buyComic.setAutoBuy(!buyComic.isAutoBuy());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyComicHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_buy_comic, parent, false);
            holder = new BuyComicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BuyComicHolder) convertView.getTag();
        }

        BuyComic buyComic = getItem(position);
        String imageUrl = ImageLoader2.buildImageUrl(buyComic.getCover(), "!cover-200-x");
        ImageLoader2.loadImageWithHolder(context, imageUrl, 0, holder.imageView);

        holder.name.setText(buyComic.getTitle());
        String chapter = context.getString(R.string.mkz_update_chapter_to,
                DataFormatUtils.addChapterSuffix(buyComic.getUpdateChapterTitle()));
        holder.updateChapter.setText(chapter);

        String buyText = context.getString(R.string.mkz_bookshelf_buy_count, buyComic.getBuyChapterCount());
        holder.buyCount.setText(buyText);

        // The button offers the action opposite to the current state: with auto-buy on it offers
        // cancelling in black, and with it off it offers restoring in red on the canceled
        // background.
        boolean autoBuy = buyComic.isAutoBuy();
        if(autoBuy) {
            holder.cancelAutoBuy.setTextColor(context.getResources().getColor(R.color.mkz_black3));
            holder.cancelAutoBuy.setText(R.string.mkz_bookshelf_cancel_auto_buy);
            holder.cancelAutoBuy.setBackgroundResource(R.drawable.mkz_bg_corner_buy_auto);
        } else {
            holder.cancelAutoBuy.setTextColor(context.getResources().getColor(R.color.mkz_red));
            holder.cancelAutoBuy.setText(R.string.mkz_bookshelf_restore_auto_buy);
            holder.cancelAutoBuy.setBackgroundResource(R.drawable.mkz_bg_corner_buy_auto_canceled);
        }

        // The tag is replaced on every bind, so a recycled view always reports the position and
        // bean of the row it currently shows.
        Pair<Integer, BuyComic> tag = new Pair<>(position, buyComic);
        holder.cancelAutoBuy.setTag(tag);
        return convertView;
    }

    private class BuyComicHolder {
        final ImageView imageView;
        final TextView name;
        final TextView updateChapter;
        final TextView buyCount;
        final TextView cancelAutoBuy;

        BuyComicHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.image);
            name = (TextView) root.findViewById(R.id.name);
            updateChapter = (TextView) root.findViewById(R.id.update_chapter);
            buyCount = (TextView) root.findViewById(R.id.buy_count);
            cancelAutoBuy = (TextView) root.findViewById(R.id.cancel_auto_buy);
            // The listener is attached once per inflated view, not on every bind.
            cancelAutoBuy.setOnClickListener(clickListener);
        }
    }
}
