package com.solmetec.mkz.business.cache;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择下载章节的格子: one cell per chapter. Status 0 is selectable, 1 selected; a chapter already
 * in the download list (10 to 50) can't be chosen again. A chapter that still has to be bought
 * carries the paid mark.
 */
public class ChapterCacheAdapter extends BaseListAdapter<ChapterCacheInfo> {

    public ChapterCacheAdapter(Context context, List<ChapterCacheInfo> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_chapter_cache_grid, parent, false);
        }
        ChapterCacheInfo info = getItem(position);
        TextView chapterText = (TextView) convertView.findViewById(R.id.chapter);
        chapterText.setText(info.getShowNumber());
        int colour;
        if (info.getStatus() == ChapterCacheInfo.LOCAL_STATUS_CHECKED) {
            colour = R.color.shelf_chapter_selected;
        } else if (info.getStatus() == ChapterCacheInfo.LOCAL_STATUS_NONE) {
            colour = R.color.shelf_chapter_normal;
        } else {
            colour = R.color.shelf_chapter_cached;
        }
        chapterText.setBackgroundColor(ContextCompat.getColor(context, colour));
        boolean paid = !info.hasBought() && info.getPrice() != 0;
        chapterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, paid ? R.drawable.mkz_ic_cache_vip : 0, 0);
        return convertView;
    }

    /**
     * The chapters that can still be chosen (status 0 or 1).
     */
    public int getSelectableCount() {
        int count = 0;
        for (ChapterCacheInfo info : data) {
            if (info.getStatus() == ChapterCacheInfo.LOCAL_STATUS_NONE
                    || info.getStatus() == ChapterCacheInfo.LOCAL_STATUS_CHECKED) {
                count++;
            }
        }
        return count;
    }

    public List<ChapterCacheInfo> getSelectedChapters() {
        List<ChapterCacheInfo> selected = new ArrayList<>();
        if (data != null) {
            for (ChapterCacheInfo info : data) {
                if (info.getStatus() == ChapterCacheInfo.LOCAL_STATUS_CHECKED) {
                    selected.add(info);
                }
            }
        }
        return selected;
    }

    public void selectAll() {
        setAll(ChapterCacheInfo.LOCAL_STATUS_NONE, ChapterCacheInfo.LOCAL_STATUS_CHECKED);
    }

    public void unselectAll() {
        setAll(ChapterCacheInfo.LOCAL_STATUS_CHECKED, ChapterCacheInfo.LOCAL_STATUS_NONE);
    }

    private void setAll(int from, int to) {
        for (ChapterCacheInfo info : data) {
            if (info.getStatus() == from) {
                info.setStatus(to);
            }
        }
        notifyDataSetChanged();
    }

    public void reverseOrder() {
        Collections.reverse(data);
        notifyDataSetChanged();
    }
}
