/*
 * Shows a comic's chapters in a four-column grid, with a header for the chapter count, the serial
 * status and the last update date, plus a button that flips the sort order. setChapters builds
 * everything on its first call from a private copy of the caller's list, reversed so the grid
 * opens in descending order. The copy is shared by the adapter, the sort button and the click
 * handler. Reversing it in place and tracking the descending flag keeps the order shown and the
 * order clicks resolve against in step.
 */
package com.solmetec.mkz.business.read.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.douluo.mkz.R;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阅览界面底部弹出的章节目录视图
 */

public class ReadDirectoryView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView chapterNumbersView;
    private TextView statusView;
    private GridView gridView;
    private TextView sortView;

    /**
     * Copy owned by this view, held in display order; null until the first setChapters, which
     * later calls test for.
     */
    private List<ChapterInfo> chapters;
    /**
     * Update time taken from the chapter data; multiplied by 1000 before formatting, so it is held
     * in seconds.
     */
    private long startTime;

    /**
     * True when the grid shows the reverse of the input order; flipped by each sort click.
     */
    private boolean descending;

    private ChapterClickListener chapterClickListener;
    private SortListener sortListener;

    public ReadDirectoryView(Context context) {
        super(context);
        initView(context);
    }

    public ReadDirectoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadDirectoryView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_directory, this, true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.mkz_read_bg_title_bar);

        chapterNumbersView = (TextView) findViewById(R.id.chapter_numbers);
        statusView = (TextView) findViewById(R.id.comic_status);
        gridView = (GridView) findViewById(R.id.grid_layout);
        sortView = ((TextView) findViewById(R.id.sort));

        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(this);
        gridView.requestFocusFromTouch();
        gridView.setSelection(0);

        sortView.setOnClickListener(this);
    }

    public void setGridClickListener(ChapterClickListener listener) {
        this.chapterClickListener = listener;
    }

    /**
     * Later calls only move the current-chapter highlight and ignore the list and status. The
     * first call needs a non-empty list, because it reads the last element.
     */
    public void setChapters(List<ChapterInfo> chapters, String currChapterId, boolean isFinished) {
        if (this.chapters != null) {
            ((ChapterListAdapter) gridView.getAdapter()).setCurrentChapterId(currChapterId);
        } else {
            // Read before the copy is reversed, so this is the last chapter of the input, which
            // the descending grid shows first.
            ChapterInfo info = chapters.get(chapters.size() - 1);
            startTime = info.getStartTime();
            
            // 通过序列化复制一份章节列表
            Gson jsonUtils = new Gson();
            // Round-tripping through JSON gives an independent list, so the in-place reversals
            // below and in onClick never touch the caller's list.
            String json = jsonUtils.toJson(chapters);
            this.chapters = (List<ChapterInfo>) jsonUtils.fromJson(json, new TypeToken<List<ChapterInfo>>() {
            }.getType());

            descending = true;
            sortView.setText(R.string.mkz_sort_desc);
            sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_detail_sort_down, 0, 0, 0);

            Collections.reverse(this.chapters);
            gridView.setAdapter(new ChapterListAdapter(getContext(), this.chapters, true, currChapterId));
            if (isFinished) {
                statusView.setText(R.string.mkz_status_end);
            } else {
                statusView.setText(R.string.mkz_status_serialize);
            }
            int size = this.chapters.size();
            String time = TimeUtils.dateFormat("yyyy.MM.dd").format(startTime * 1000);
            // Header reads like "共120话  <date>更新", where the count is the number of chapters in
            // the copy.
            chapterNumbersView.setText("共" + size + "话  " + time + "更新");
        }
    }

    /**
     * These chapters, in the current display order, replace the list that the adapter, sort and
     * click handling share. Does nothing before setChapters.
     */
    public void appendChapters(List<ChapterInfo> chapters) {
        if (this.chapters != null) {
            ChapterListAdapter adapter = (ChapterListAdapter) gridView.getAdapter();
            this.chapters = new ArrayList<>(chapters);
            // The input is reversed only when descending, so it is expected in setChapters' input
            // order rather than in display order.
            if (descending) {
                Collections.reverse(this.chapters);
            }
            adapter.setData(this.chapters);
        }
    }

    public void setDirectorySortListener(SortListener listener) {
        this.sortListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort) {
            // The shared list is reversed in place and handed back to the adapter, so the grid and
            // onItemClick keep seeing the same order.
            Collections.reverse(chapters);
            if (gridView.getAdapter() instanceof ChapterListAdapter) {
                ((ChapterListAdapter) gridView.getAdapter()).setData(chapters);
            }

            descending = !descending;
            if (descending) {
                sortView.setText(R.string.mkz_sort_desc);
                sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_detail_sort_down, 0, 0, 0);
            } else {
                sortView.setText(R.string.mkz_sort_asc);
                sortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_detail_sort_up, 0, 0, 0);
            }
            if (sortListener != null) {
                sortListener.onSortChanged(descending);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index passed is the chapter's position in the input order, and the ChapterInfo is
        // the one shown. With 10 chapters in descending order, tapping the first cell reports
        // index 9 together with chapters.get(0).
        if (chapterClickListener != null) {
            // 根据时间倒序正序来计算返回哪个chapterInfo
            chapterClickListener.onChapterClick(descending ? chapters.size() - position - 1 : position, chapters.get(position));
        }
    }

    /**
     * Receives the input-order index and the tapped chapter.
     */
    public interface ChapterClickListener {
        void onChapterClick(int position, ChapterInfo chapterInfo);
    }

    /**
     * Told the new order after each sort click; true means descending.
     */
    public interface SortListener {
        void onSortChanged(boolean descending);
    }
}
