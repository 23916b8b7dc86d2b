package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏的漫画有更新
 */
@Keep
public class CollectUpdateList implements Serializable {
    private int count;
    private List<ComicBean> list;

    public int getCount() {
        return count;
    }

    public List<ComicBean> getList() {
        return list;
    }
}
