/*
 * Backs the bookshelf history list: getView binds each ComicBean into a recycled row, showing a
 * cover mask and an off-shelf label when status is 0, the last-read and latest-update text, and
 * either a read area or a selection checkbox depending on edit mode. Selection is kept as a set of
 * comic ids rather than positions. onClick toggles it, selectAll and clearSelection change it in
 * bulk, and setEditMode resets it. Read-area taps and selection changes reach the host through the
 * two listener interfaces.
 */
package com.solmetec.mkz.business.main.bookshelf2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.StringUtils2;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.common.utils.DataFormatUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 书架->历史记录
 */

public class HistoryAdapter extends BaseListAdapter<ComicBean> implements View.OnClickListener {

    /**
     * Receives the comic whose read area was tapped outside edit mode.
     */
    public interface ItemClickListener {
        void onItemClick2(ComicBean bean);
    }

    /**
     * Called after every selection toggle, and also each time a row is bound in edit mode, so the
     * host can refresh counts from getSelectedIds.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    private boolean editMode;
    /**
     * Holds comic ids, not positions; items in the data that share an id share one entry, so
     * selecting one marks them all.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HistoryAdapter(Context context, boolean editMode, SelectionListener selectionListener) {
        super(context);
        this.editMode = editMode;
        this.selectionListener = selectionListener;
    }

    /**
     * Switching mode in either direction drops any earlier selection and redraws every row, so
     * checkboxes appear or vanish.
     */
    public void setEditMode(boolean state) {
        editMode = state;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void selectAll() {
        // Ids already in the set are ignored, so calling this twice leaves the selection
        // unchanged.
        for (ComicBean bean : data) {
            selectedIds.add(bean.getComicId());
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        // Returns a copy, so callers can't change the adapter's selection through the returned
        // set.
        return new HashSet<>(selectedIds);
    }

    public void setSelectedIds(Set<String> ids) {
        selectedIds.clear();
        // Takes its own copy of ids, and a null ids throws from the HashSet constructor; this
        // method does not call notifyDataSetChanged, so rows show the new set at their next bind.
        selectedIds = new HashSet<>(ids);
    }

    private class HistoryViewHolder {
        final View selectLayout;
        final ImageView selectImage;
        final ImageView maskImage;
        final TextView undercarriage;
        final ImageView cover;
        final TextView nameView;
        final TextView lastChapterView;
        final TextView updateChapterView;
        final View readLayout;

        HistoryViewHolder(View itemView) {
            selectLayout = itemView.findViewById(R.id.select_layout);
            selectImage = (ImageView) itemView.findViewById(R.id.select_image);
            maskImage = (ImageView) itemView.findViewById(R.id.mask_image);
            cover = (ImageView) itemView.findViewById(R.id.image);
            undercarriage = (TextView) itemView.findViewById(R.id.undercarriage);
            nameView = (TextView) itemView.findViewById(R.id.name);
            lastChapterView = (TextView) itemView.findViewById(R.id.last_chapter);
            updateChapterView = (TextView) itemView.findViewById(R.id.update_chapter);
            readLayout = itemView.findViewById(R.id.read_layout);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        // Rows are recycled: a null convertView gets a fresh inflate and a holder stored as its
        // tag, otherwise the cached holder is reused, so every view below must be set on each call
        // to overwrite the previous row's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_comic_history, parent, false);
            holder = new HistoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        ComicBean item = getItem(position);
        if (item.getStatus() == 0){ //无效漫画
            ImageLoader2.loadImageWithHolder(context, ImageLoader2.buildImageUrl(item.getCover(),"!cover-200-x"), 0, holder.cover);
            holder.maskImage.setVisibility(View.VISIBLE); //显示封面遮罩
            holder.undercarriage.setVisibility(View.VISIBLE); //显示已下架
            holder.readLayout.setVisibility(View.GONE); //隐藏阅读信息
        } else {
            ImageLoader2.loadImageWithHolder(context, ImageLoader2.buildImageUrl(item.getCover(),"!cover-200-x"), 0, holder.cover);
            holder.maskImage.setVisibility(View.GONE); //隐藏封面遮罩
            holder.undercarriage.setVisibility(View.GONE); //隐藏已下架
            holder.readLayout.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(item.getComicName());
        // Prefers the chapter title; otherwise uses lastReadChapter, with the numeric-only string
        // when it is all digits (e.g. "12") and with the title-style string for any other text.
        if (StringUtils2.isNotEmpty(item.getChapterTitle())) {
            holder.lastChapterView.setText(context.getString(R.string.mkz_bookshelf_has_read2, item.getChapterTitle()));
        } else if (StringUtils.isNumeric(item.getLastReadChapter()))  {
            holder.lastChapterView.setText(context.getString(R.string.mkz_bookshelf_has_read1, item.getLastReadChapter()));
        } else {
            holder.lastChapterView.setText(context.getString(R.string.mkz_bookshelf_has_read2, item.getLastReadChapter()));
        }
        if (item.isFinish()) {
            holder.updateChapterView.setText(R.string.mkz_update_finish);
        } else if (TextUtils.isEmpty(item.getLastChapterTitle())) {
            // Cleared explicitly so a recycled row doesn't keep the previous comic's update text.
            holder.updateChapterView.setText("");
        } else {
            holder.updateChapterView.setText(context.getString(R.string.mkz_update_chapter_to, DataFormatUtils.addChapterSuffix(item.getLastChapterTitle())));
        }
        if (editMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            if (selectedIds.contains(item.getComicId())) {
                holder.selectImage.setImageResource(R.drawable.mkz_book_choose_on);
            } else {
                holder.selectImage.setImageResource(R.drawable.mkz_book_choose_off_n);
            }
            holder.selectLayout.setTag(item);
            holder.selectLayout.setOnClickListener(this);
            // In edit mode the read area is hidden even for comics whose status is not 0.
            holder.readLayout.setVisibility(View.GONE);

            // Fires for every row bound in edit mode, whether or not the selection changed.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            // Recomputed here because an earlier edit-mode bind of this recycled row may have
            // hidden it; comics with status 0 stay hidden.
            holder.readLayout.setVisibility(item.getStatus() == 0 ? View.GONE : View.VISIBLE);
            // The tag's type tells onClick which action to take: an Integer position here, a
            // ComicBean in edit mode.
            holder.readLayout.setTag(position);
            holder.readLayout.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // An Integer tag means a read-area tap, and the item is looked up by that position at
        // click time; a ComicBean tag toggles that comic's id, then notifies the listener and
        // redraws so the checkbox image flips.
        if (v.getTag() instanceof Integer) {
            ComicBean item = getItem(((Integer)v.getTag()));

            if (itemClickListener != null) {
                itemClickListener.onItemClick2(item);
            }
        } else if (v.getTag() instanceof ComicBean) {
            String comicId = ((ComicBean) v.getTag()).getComicId();
            if (selectedIds.contains(comicId)) {
                selectedIds.remove(comicId);
            } else {
                selectedIds.add(comicId);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
    }
}
