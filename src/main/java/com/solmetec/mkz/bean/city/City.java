/*
 * One node in a tree of places. Each node has an id, a name, a pinyin string and child nodes,
 * mapped from the JSON keys title and son. convertMunicipalityCity builds a copy with one level of
 * the tree removed.
 */
package com.solmetec.mkz.bean.city;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 城市
 * </pre>
 */
@Keep
public class City implements Serializable {

    private int id;
    @SerializedName("title")
    private String name;
    private String pinyin;
    @SerializedName("son")
    private List<City> childList;

    public City(int id, String name, String pinyin, List<City> childList) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.childList = childList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public List<City> getChildList() {
        return childList;
    }

    /**
     * Builds a new node with the same id, name and pinyin whose children are all the
     * grandchildren, in order. For example, two children holding 3 and 4 nodes give 7 children.
     * This node is not changed, and a child with a null child list makes addAll throw.
     */
    public City convertMunicipalityCity() {
        List<City> newChildList = new ArrayList<>();
        if (childList != null) {
            for (City c : childList) {
                newChildList.addAll(c.getChildList());
            }
        }
        return new City(id, name, pinyin, newChildList);
    }
}
