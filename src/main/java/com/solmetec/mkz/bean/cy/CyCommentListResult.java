/*
 * A page of comments plus a total count, exposed through the paged-data contract: getCount gives
 * the total and getDataList gives the list.
 */
package com.solmetec.mkz.bean.cy;

import android.support.annotation.Keep;

import com.solmetec.mkz.bean.PagedData;
import com.solmetec.mkz.common.MkzConvertNoData;

import java.util.List;

/**
 * <pre>
 *     desc   : 评论列表
 * </pre>
 */

@Keep
public class CyCommentListResult extends MkzConvertNoData<CyCommentListResult> implements PagedData<CyCommentBean> {
    private int cmt_cnt;
    private List<CyCommentBean> comments;

    public void setCount(int commentCount) {
        cmt_cnt = commentCount;
    }

    @Override
    public int getCount() {
        return cmt_cnt;
    }

    @Override
    public List<CyCommentBean> getDataList(int start) {
        return comments;
    }
}
