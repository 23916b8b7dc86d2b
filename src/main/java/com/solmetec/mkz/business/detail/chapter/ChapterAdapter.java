/*
 * Binds a list of chapter records to RecyclerView rows on top of the header/footer base adapter,
 * and marks the row whose chapter id equals currentChapterId. The base class creates and binds
 * item rows through onCreateItemViewHolder and bindViewHolder, which hand off to the overridable
 * createChapterHolder and bindChapterItem. Each row view carries its ChapterInfo as a tag, and the
 * adapter itself is every row's click listener. onClick reads that tag back and forwards it to the
 * registered OnChapterClickListener. Changing the current chapter id rebinds every row so the
 * highlight moves.
 */
package com.solmetec.mkz.business.detail.chapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;

import java.util.List;

/**
 * 章节列表适配器。
 */

public class ChapterAdapter extends HeaderFooterRecyclerAdapter<ChapterInfo, RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * 布局填充对象
     */
    private LayoutInflater inflater;
    /**
     * 当前章节ID
     */
    private String currentChapterId;
    /**
     * 点击监听
     */
    private OnChapterClickListener listener;

    /**
     * The list is handed to the base adapter; currentChapterId may be null, and TextUtils.equals
     * then matches only chapters whose id is also null.
     */
    public ChapterAdapter(Context context, List<ChapterInfo> list, String currentChapterId) {
        super(list);
        inflater = LayoutInflater.from(context);
        this.currentChapterId = currentChapterId;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentChapterId(String currentChapterId) {
        // Rebinds only on a real change; TextUtils.equals treats two nulls as equal, so setting
        // null when already null does nothing.
        if (!TextUtils.equals(currentChapterId, this.currentChapterId)) {
            this.currentChapterId = currentChapterId;
            notifyDataSetChanged();
        }
    }

    public String getCurrentChapterId() {
        return currentChapterId;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, ChapterInfo data, int position, int viewType) {
        // The cast relies on every item holder coming from createChapterHolder, which always
        // builds a ChapterItemHolder.
        bindChapterItem((ChapterItemHolder) viewHolder, data, position, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createChapterHolder(parent, viewType);
    }

    protected void bindChapterItem(ChapterItemHolder holder, ChapterInfo data, int position, int viewType) {
        // The tag is what onClick reads back to learn which chapter was tapped.
        holder.itemView.setTag(data);
        holder.numText.setText(data.getShowNumber());
        //判断是否当前章节
        holder.itemView.setSelected(TextUtils.equals(currentChapterId, data.getChapterId()));

        // The left icon follows a fixed precedence: bought, then VIP, then priced, otherwise
        // hidden, so a bought VIP chapter shows the bought icon.
        if (data.hasBought()) {//已经购买的章节
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
        } else if (data.isVip()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_vip);
        } else if (data.getPrice() > 0) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_off);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }
        // The start time is treated as seconds and scaled to milliseconds with a long multiplier;
        // a chapter started three days ago gives 259,200,000 ms, below the 604,800,000 ms week, so
        // it counts as new.
        boolean isNew = TimeUtils.now() - data.getStartTime() * 1000L < DateUtils.WEEK_IN_MILLIS;
        // The current chapter wins over the new marker, so a new chapter that is also current
        // shows the viewed icon and viewed background.
        if (TextUtils.equals(currentChapterId, data.getChapterId())) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_ic_has_look);
            holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(
                    R.color.mkz_viewed_comic));
        } else if (isNew) {//新上架的章节
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_oval_red);
            holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(
                    R.color.mkz_normal_comic));
        } else {//其他情况不显示
            holder.rightImage.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundColor(holder.rootLayout.getResources().getColor(
                    R.color.mkz_normal_comic));
        }
        //已下载的章节显示下载标记
        if (data.isDownload()) {
            holder.rightDownImage.setVisibility(View.VISIBLE);
            holder.rightDownImage.setImageResource(R.drawable.mkz_ic_has_download);
        } else {
            holder.rightDownImage.setVisibility(View.GONE);
        }
    }

    protected ChapterItemHolder createChapterHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.mkz_layout_item_directory, parent, false);
        // One listener serves all rows; the row's tag tells onClick which chapter was tapped.
        view.setOnClickListener(this);
        return new ChapterItemHolder(view);
    }

    public boolean isSpecialViewType(int position) {
        // True only when the view type at this position is 100 or 101.
        return getItemViewType(position) == 100 || getItemViewType(position) == 101;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The instanceof check also rejects a null tag, and without a listener the click is
        // ignored.
        if (tag instanceof ChapterInfo && listener != null) {
            listener.onChapterClick(v, (ChapterInfo) tag);
        }
    }

    public interface OnChapterClickListener {
        void onChapterClick(View itemView, ChapterInfo item);
    }
}
