/*
 * Holds one channel screen's data: top and bottom advert lists and three comic lists, stored and
 * returned by reference. The main comic list is split when read: its first entry is the lead comic
 * and the next three are the sub comics.
 */
package com.solmetec.mkz.bean;

import java.util.List;

/**
 * Description: 专区数据
 */
public class ChannelData {

    private List<Advert> topAdverts;
    private List<Advert> bottomAdverts;
    private List<ComicBean> firstComics;        //top
    private List<ComicBean> comics;           //sub
    private List<ComicBean> extraComics;

    public void setTopAdverts(List<Advert> topAdverts) {
        this.topAdverts = topAdverts;
    }

    public void setBottomAdverts(List<Advert> bottomAdverts) {
        this.bottomAdverts = bottomAdverts;
    }

    public void setFirstComics(List<ComicBean> firstComics) {
        this.firstComics = firstComics;
    }

    public void setComics(List<ComicBean> comics) {
        this.comics = comics;
    }

    public void setExtraComics(List<ComicBean> extraComics) {
        this.extraComics = extraComics;
    }

    public List<Advert> getTopAdverts() {
        return topAdverts;
    }

    public List<Advert> getBottomAdverts() {
        return bottomAdverts;
    }

    public List<ComicBean> getFirstComics() {
        return firstComics;
    }

    /**
     * subList(1,4) is a live view of indices 1 to 3, so three comics; a list with fewer than four
     * entries throws IndexOutOfBoundsException.
     */
    public List<ComicBean> getSubComics() {
        return comics.subList(1,4);
    }

    public ComicBean getLeadComic(){
        // Index 0 of the same list; an empty list throws IndexOutOfBoundsException.
        return comics.get(0);
    }

    public List<ComicBean> getExtraComics() {
        return extraComics;
    }

}
