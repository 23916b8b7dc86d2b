/*
 * Holds the views of one chapter grid cell, looked up once from the item view so the adapter can
 * bind each position without searching the layout again.
 */
package com.solmetec.mkz.business.detail.chapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;

/**
 * 漫画章节item Holder
 */

public class ChapterItemHolder extends RecyclerView.ViewHolder {

    final ImageView leftImage;
    final ImageView rightImage;
    final ImageView rightDownImage;
    final TextView numText;
    final FrameLayout rootLayout;

    /**
     * Each lookup is cast to a fixed widget type, so the item layout must hold these five ids with
     * matching view classes.
     */
    public ChapterItemHolder(View itemView) {
        super(itemView);
        leftImage = (ImageView) itemView.findViewById(R.id.left_image);
        rightImage = (ImageView) itemView.findViewById(R.id.right_image);
        rightDownImage = (ImageView) itemView.findViewById(R.id.right_down_image);
        numText = (TextView) itemView.findViewById(R.id.num);
        rootLayout = (FrameLayout) itemView.findViewById(R.id.root);
    }
}
