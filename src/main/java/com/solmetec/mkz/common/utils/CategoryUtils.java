package com.solmetec.mkz.common.utils;

import android.util.SparseArray;

/**
 * 分类: names of the comic categories by id, filled from the server's label list (MainActivity).
 */
public final class CategoryUtils {

    public static final SparseArray<String> categoryNames = new SparseArray<>();
}
