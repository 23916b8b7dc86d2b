/*
 * Paged follower list parsed from JSON. getCount returns the parsed total, getDataList returns the
 * list for any page, and setList replaces the list.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserFollowerListResult implements PagedData<UserFollower>{

    private int count;
    private List<UserFollower> list;


    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<UserFollower> getDataList(int loadPage) {
        return list;
    }

    public void setList(List<UserFollower> list) {
        this.list = list;
    }
}
