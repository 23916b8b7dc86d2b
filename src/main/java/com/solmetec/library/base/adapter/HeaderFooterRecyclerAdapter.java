/*
 * RecyclerView adapter that puts an optional single header before the data items and an optional
 * footer after them, using view types 100 and 101 for those rows. Adapter positions map to list
 * indexes by subtracting one when a header exists; the footer needs no shift because it follows
 * every item. Header and footer rows get FixedViewHolders and go to onBindHeader or onBindFooter.
 * Item rows go to the subclass's onCreateItemViewHolder and bindViewHolder, and then get the click
 * listener if one is set.
 */
package com.solmetec.library.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的BaseAdapter
 */

public abstract class HeaderFooterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> data;

    private boolean hasHeader;
    protected View headerView;

    private boolean hasFooter;
    protected View footerView;

    protected OnItemClickListener itemClickListener;

    public HeaderFooterRecyclerAdapter(List<T> data) {
        if (data != null) {
            this.data = new ArrayList<T>(data);
        }
    }

    public void setData(List<T> data) {
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<T> getData2() {
        return data;
    }

    public void addData(List<T> data, boolean atEnd) {
        if (atEnd) {
            insertData(data, this.data.size());
        } else {
            insertData(data, 0);
        }
    }

    /**
     * Example with a header and three items: inserting two at index 1 reports insertion at adapter
     * positions 2 and 3, then marks the 4 rows from position 2 on as changed (6 rows, minus the
     * header, minus 1). The change notice rebinds the shifted rows, whose click handlers hold the
     * data index from their last bind.
     */
    public void insertData(List<T> data, int posision) {
        this.data.addAll(posision, data);
        notifyItemRangeInserted(getHeaderCount() + posision, data.size());
        notifyItemRangeChanged(getHeaderCount() + posision, getItemCount() - getHeaderCount() - posision);
    }

    /**
     * Only marks the header as present; no notification is sent, though getItemCount and every
     * item's adapter position change.
     */
    public void setHeaderView(View view) {
        hasHeader = true;
        headerView = view;
    }

    public void setFooterView(View view) {
        hasFooter = true;
        footerView = view;
    }

    protected void onBindHeader(VH headerHolder, int pos) {

    }

    protected void onBindFooter(VH footerHolder, int pos) {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders are cast to VH unchecked, so onBindHeader and onBindFooter
        // receive a FixedViewHolder typed as VH.
        if (viewType == 100 && headerView != null) {
            return (VH) new FixedViewHolder(headerView);
        }

        if (viewType == 101 && footerView != null) {
            return (VH) new FixedViewHolder(footerView);
        }

        return onCreateItemViewHolder(parent, viewType);
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position == 0 && hasHeader) {
            onBindHeader(holder, position);
            return;
        }

        if (position == getItemCount() - 1 && hasFooter) {
            onBindFooter(holder, position);
            return;
        }

        // Reached only for item rows, so a 100 or 101 here can come only from getExtraItemType,
        // and such rows are left unbound.
        int type = getItemViewType(position);
        if (type == 100) {
            return;
        }

        if (type == 101) {
            return;
        }

        T value = getItem(position);
        bindViewHolder(holder, value, getDataPosition(position), type);
        bindClickListener(holder, value, getDataPosition(position));

    }

    public int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    /**
     * 获取item
     */
    public T getItem(int position) {
        // Example with a header: adapter position 1 maps to index 0 and returns the first item. An
        // index at or past the list size, such as the footer's position, returns the last item.
        int dataPosition = getDataPosition(position);
        if (dataPosition == 0 && data != null && !data.isEmpty()) { //header、footer 会对position的映射产生偏移
            return data.get(0);
        }

        if (dataPosition >= data.size()) {
            return data.get(data.size() - 1);
        }
        return data.get(dataPosition);
    }

    protected int getDataPosition(int position) {
        return hasHeader ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        if (hasHeader && hasFooter) {
            return data.size() + 2;
        } else if (hasHeader) {
            return data.size() + 1;
        } else if (hasFooter) {
            return data.size() + 1;
        } else {
            return data.size();
        }
    }

    /**
     * Final, so subclasses add their own item types only through getExtraItemType, which is asked
     * only for rows that are neither header nor footer.
     */
    @Override
    public final int getItemViewType(final int position) {
        if (hasHeader && position == 0) {
            return 100;
        }

        if (hasFooter && (position == getItemCount() - 1)) {
            return 101;
        }

        return getExtraItemType(position);
    }

    protected int getExtraItemType(final int position) {
        return 0;
    }

    protected abstract void bindViewHolder(VH holder, T entity, int dataIndex, int itemViewType);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int index);
    }


    /**
     * 为数据项的itemView绑定点击事件
     */
    protected final void bindClickListener(VH holder, final T data, final int dataPosition) {
        // The listener is read at bind time, so rows bound before one is assigned get no click
        // handler until they are rebound. Each handler keeps the item and index from that bind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, data, dataPosition);
                }
            });
        }
    }

    /**
     * header、footer 使用的ViewHolder
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View view) {
            super(view);
        }
    }

}
