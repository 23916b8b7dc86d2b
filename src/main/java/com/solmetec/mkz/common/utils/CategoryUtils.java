package com.solmetec.mkz.common.utils;

import android.util.SparseArray;

import com.solmetec.mkz.bean.CategoryTabBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 分类: names of the comic categories by id, filled from the server's label list (MainActivity).
 */
public final class CategoryUtils {

    public static final SparseArray<String> categoryNames = new SparseArray<>();

    /**
     * The preset category tabs that the category screen and its tab editor offer: a title and the
     * filter it sends (theme id, 0 for all; finish 0 all, 1 ongoing, 2 finished; price 0 all,
     * 1 free, 2 paid, 3 VIP). The default tabs are 0-3 and 27-30.
     */
    public static final List<CategoryTabBean> categoryTabs = Collections.unmodifiableList(Arrays.asList(
            new CategoryTabBean("全部", 0, 0, 0),
            new CategoryTabBean("热血", 1, 0, 0),
            new CategoryTabBean("恋爱", 2, 0, 0),
            new CategoryTabBean("搞笑", 3, 0, 0),
            new CategoryTabBean("冒险", 4, 0, 0),
            new CategoryTabBean("奇幻", 5, 0, 0),
            new CategoryTabBean("校园", 6, 0, 0),
            new CategoryTabBean("古风", 7, 0, 0),
            new CategoryTabBean("悬疑", 8, 0, 0),
            new CategoryTabBean("都市", 9, 0, 0),
            new CategoryTabBean("科幻", 10, 0, 0),
            new CategoryTabBean("武侠", 11, 0, 0),
            new CategoryTabBean("玄幻", 12, 0, 0),
            new CategoryTabBean("恐怖", 13, 0, 0),
            new CategoryTabBean("励志", 14, 0, 0),
            new CategoryTabBean("治愈", 15, 0, 0),
            new CategoryTabBean("少女", 16, 0, 0),
            new CategoryTabBean("少年", 17, 0, 0),
            new CategoryTabBean("萌系", 18, 0, 0),
            new CategoryTabBean("历史", 19, 0, 0),
            new CategoryTabBean("体育", 20, 0, 0),
            new CategoryTabBean("美食", 21, 0, 0),
            new CategoryTabBean("职场", 22, 0, 0),
            new CategoryTabBean("修真", 23, 0, 0),
            new CategoryTabBean("日常", 24, 0, 0),
            new CategoryTabBean("完结免费", 0, 2, 1),
            new CategoryTabBean("付费", 0, 0, 2),
            new CategoryTabBean("完结", 0, 2, 0),
            new CategoryTabBean("连载", 0, 1, 0),
            new CategoryTabBean("免费", 0, 0, 1),
            new CategoryTabBean("VIP", 0, 0, 3)));
}
