package com.solmetec.library.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ================================================
 * List 空值检测以及数据结合的交集、并集、对称差集
 * ================================================
 */
public final class ListUtils {

    /**
     * 交集
     * @param total 总集合
     * @param part  部分集合
     */
    public static <T> List<T> intersect(List<T> total, List<T> part) {
        // Collections.copy needs a destination at least as long as the source, hence the
        // null-filled list of the same size.
        List<T> list = new ArrayList(Arrays.asList(new Object[total.size()]));
        Collections.copy(list, total);
        list.retainAll(part);
        return list;
    }

    /**
     * 并集
     * @param total 总集合
     * @param part  部分集合
     */
    public static <T> List<T> union(List<T> total, List<T> part) {
        List<T> list = new ArrayList(Arrays.asList(new Object[total.size()]));
        Collections.copy(list, total);
        // Elements of total also in part are dropped, then part is appended: [1,2,2,3] with [2,4]
        // gives [1,3,2,4].
        list.removeAll(part);
        list.addAll(part);
        return list;
    }

    /**
     * 对称差集 (并集减去交集)
     * @param listA 集合 A
     * @param listB 集合 B
     */
    public static <T> List<T> symmetricDifference(List<T> listA, List<T> listB) {
        List<T> list = union(listA, listB);
        // Continuing that example, intersect is [2,2], leaving [1,3,4].
        list.removeAll(intersect(listA, listB));
        return list;
    }

    /**
     * 判断List 是否为空或null
     */
    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 判断List 是否不为空或null
     */
    public static <T> boolean isNotEmpty(List<T> list) {
        return !isNullOrEmpty(list);
    }

}
