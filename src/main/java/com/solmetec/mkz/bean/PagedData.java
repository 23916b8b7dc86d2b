package com.solmetec.mkz.bean;

import java.util.List;

/**
 * <pre>
 *     desc   : 数据发送者
 * </pre>
 */

public interface PagedData<T> {
    /**
     * Implementations decide how the int argument is used; CyCommentListResult ignores it.
     */
    int getCount();
    List<T> getDataList(int dataSource);
}
