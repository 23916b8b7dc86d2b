/*
 * Carries one page of read tickets with a total count for PagedData, plus a comic id that callers
 * set themselves. getDataList ignores its int argument and returns the same stored list every
 * time, which is null until it is set.
 */
package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

import com.solmetec.mkz.bean.PagedData;

import java.util.List;

/**
 * Description：阅读卷列表结果
 */

@Keep
public class ReadTicketListResult implements PagedData<ReadTicket> {
    private int count;
    private List<ReadTicket> list;
    private String comicId;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }


    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public List<ReadTicket> getDataList(int i) {
        return list;
    }

    public void setDataList(List<ReadTicket> list) {
        this.list = list;
    }
}
