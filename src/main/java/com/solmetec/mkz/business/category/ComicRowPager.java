/*
 * Regroups a paged comic result into rows of up to three so that one list row shows three covers.
 */
package com.solmetec.mkz.business.category;

import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.bean.PagedData;

import java.util.ArrayList;
import java.util.List;

public class ComicRowPager implements PagedData<List<ComicBean>> {

    private ComicBeanListResult result;

    public ComicRowPager(ComicBeanListResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // Rounds the comic count up to whole rows: 7 comics give (7 - 1) / 3 + 1 = 3 rows, and 0
        // gives 0.
        return result.getCount() == 0 ? 0 : (result.getCount() - 1) / 3 + 1;
    }

    // 每三个漫画合成一行
    @Override
    public List<List<ComicBean>> getDataList(int pageIndex) {
        List<List<ComicBean>> rowList = new ArrayList<>();
        List<ComicBean> list = result.getDataList(pageIndex);
        int size = list.size();

        for (int i = 0; i < size; i += 3) {
            List<ComicBean> rowItem = new ArrayList<>();
            rowItem.add(list.get(i));
            if (i + 1 < size) {
                rowItem.add(list.get(i + 1));
            }
            if (i + 2 < size) {
                rowItem.add(list.get(i + 2));
            }
            rowList.add(rowItem);
        }

        return rowList;
    }
}
