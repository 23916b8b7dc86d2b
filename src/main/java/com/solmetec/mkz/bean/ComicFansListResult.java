/*
 * A fan ranking list plus the current user's own activity value, parsed to int with 0 as the
 * default.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

import java.util.List;

@Keep
public class ComicFansListResult {
    private List<ComicFans> list;
    private String my_active;// 我排名的活跃度

    public List<ComicFans> getList() {
        return list;
    }

    public int getUserScore() {
        return SafeParser.parseInt(my_active, 0);
    }
}
