/*
 * Page of comments built directly from a list and a total count; getDataList returns that list for
 * every page number.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 评论列表。
 */
@Keep
public class CommentListResult implements PagedData<CommentBean> {
    private List<CommentBean> list;
    private int count;

    public CommentListResult(List<CommentBean> list, int count) {
        this.count = count;
        this.list = list;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<CommentBean> getDataList(int pageNo) {
        return list;
    }
}
