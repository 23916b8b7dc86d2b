package com.solmetec.mkz.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An author's comics as rows of three (like business.category.ComicRowPager).
 */
public class AuthorComicListResult implements PagedData<List<AuthorComic>> {

    private AuthorComicResult result;

    public AuthorComicListResult(AuthorComicResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // Rows, not comics: 7 comics give 3 rows.
        return result.getCount() == 0 ? 0 : (result.getCount() - 1) / 3 + 1;
    }

    // 每三个漫画合成一行
    @Override
    public List<List<AuthorComic>> getDataList(int pageIndex) {
        List<List<AuthorComic>> rowList = new ArrayList<>();
        List<AuthorComic> list = result.getList();
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i += 3) {
            rowList.add(new ArrayList<>(list.subList(i, Math.min(i + 3, size))));
        }
        return rowList;
    }
}
