package com.solmetec.library.base.adapter;

import android.widget.BaseAdapter;

/**
 * 可编辑的adapter
 */

public abstract class EditableAdapter extends BaseAdapter {

    /**
     * 移动item
     *
     * @param from 移动的item原始位置
     * @param to   移动到的位置
     */
    public abstract void moveItem(int from, int to);

    /**
     * 删除item
     *
     * @param position 删除的item位置
     */
    public abstract void removeItem(int position);

    /**
     * 重置操作，返回到未编辑状态
     */
    public abstract void reset();

}
