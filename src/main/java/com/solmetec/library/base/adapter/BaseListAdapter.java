/*
 * Base for ListView adapters: keeps its own copy of the item list, plus the Context and a
 * LayoutInflater for subclasses, and answers count, item and id queries from that copy. setData
 * swaps in a new copy and refreshes the list, and a null list counts as zero rows.
 */
package com.solmetec.library.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 的BaseAdapter
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        if (data != null) {
            // Copying means later edits to the caller's list are not seen until setData is called.
            this.data = new ArrayList<>(data);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        if (list == null) {
            data = null;
        } else {
            data = new ArrayList<>(list);
        }
        notifyDataSetChanged();
    }

    public void clear2() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data, as left by the one-argument constructor, reports an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items shift.
        return position;
    }

    protected int getColor2(int colorId) {
        return context.getResources().getColor(colorId);
    }
}
