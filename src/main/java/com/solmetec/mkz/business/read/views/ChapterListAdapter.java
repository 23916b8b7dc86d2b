/*
 * Builds the rows of the reading screen's chapter directory from a list of ChapterInfo, marking
 * the chapter being read, its paid or VIP state, recent updates and downloads. The current chapter
 * id is shared by setCurrentChapterId and getView, so changing it redraws the list and moves the
 * selected row and the "read" badge together. Night mode is fixed at construction and restyles a
 * row only when that row is first inflated.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;

import java.util.List;

/**
 * 阅读界面，目录适配器
 */
public class ChapterListAdapter extends BaseListAdapter<ChapterInfo> {

    /**
     * Matched with TextUtils.equals against each row's chapter id, so a null id selects only a row
     * whose id is also null.
     */
    private String currentChapterId;
    private boolean nightMode;

    public ChapterListAdapter(Context context, List<ChapterInfo> datas, boolean nightMode, String currentChapterId) {
        super(context, datas);
        this.nightMode = nightMode;
        this.currentChapterId = currentChapterId;
    }

    public void setCurrentChapterId(String currentChapterId) {
        // Skips notifyDataSetChanged when the id is unchanged, so repeated calls with the same
        // chapter cause no redraw.
        if (!TextUtils.equals(currentChapterId, this.currentChapterId)) {
            this.currentChapterId = currentChapterId;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterItemHolder holder = null;

        // A freshly inflated row gets a new holder with the night colors applied once. A recycled
        // row reuses its tagged holder and keeps the styling it got at inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_directory, parent, false);
            holder = new ChapterItemHolder(convertView);
            if (nightMode) {
                holder.rootView.setBackgroundResource(R.drawable.mkz_bg_conner_chapter_read);
                holder.numberText.setTextColor(context.getResources().getColor(R.color.mkz_white));
            }
            convertView.setTag(holder);
        } else if (convertView.getTag() instanceof ChapterItemHolder) {
            holder = (ChapterItemHolder) convertView.getTag();
        } else {
            holder = new ChapterItemHolder(convertView);
        }

        // Every badge is rebound below on each call, because a recycled row may still show the
        // state of the chapter it displayed before.
        ChapterInfo chapterInfo = getItem(position);
        holder.numberText.setText(chapterInfo.getShowNumber());

        // 是否阅读的章节
        holder.rootView.setSelected(TextUtils.equals(currentChapterId, chapterInfo.getChapterId()));

        // 阅读币的章节
        if (chapterInfo.hasBought()) {
            // Badge priority: bought wins over VIP, and VIP wins over a positive price.
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
        } else if (chapterInfo.isVip()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_vip);
        } else if (chapterInfo.getPrice() > 0) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_off);
        } else {
            // Reached only for chapters that are not bought, not VIP and priced at 0 or below.
            holder.leftImage.setVisibility(View.GONE);
        }

        // 是否最新更新的
        boolean latest = TimeUtils.now() - (chapterInfo.getStartTime() * 1_000L) < 7 * 24 * 3_600L * 1000;
        // 是否当前阅读的章节
        if (TextUtils.equals(currentChapterId, chapterInfo.getChapterId())) {
            // The current chapter's badge wins, so a chapter that is both current and recent shows
            // the read icon rather than the red dot.
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_ic_has_look);
        } else if (latest) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_oval_red);
        } else {
            holder.rightImage.setVisibility(View.GONE);
        }

        // 是否下载过的
        if (chapterInfo.isDownload()) {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.downloadImage.setImageResource(R.drawable.mkz_ic_has_download);
        } else {
            // Hidden explicitly so a recycled row does not keep the download icon of an earlier
            // chapter.
            holder.downloadImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once by id and stored as the row's tag so later
     * getView calls skip findViewById.
     */
    private class ChapterItemHolder {
        final View rootView;
        final ImageView leftImage;
        final ImageView rightImage;
        final ImageView downloadImage;
        final TextView numberText;

        ChapterItemHolder(View view) {
            rootView = view.findViewById(R.id.root);
            leftImage = (ImageView) view.findViewById(R.id.left_image);
            rightImage = (ImageView) view.findViewById(R.id.right_image);
            downloadImage = (ImageView) view.findViewById(R.id.right_down_image);
            numberText = (TextView) view.findViewById(R.id.num);
        }
    }
}
