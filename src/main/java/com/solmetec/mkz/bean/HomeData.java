/*
 * Plain container for the home screen: one advert list, one cooperation advert, five comic lists
 * and three strings for a header title, a footer title and a footer link. Values go in through
 * setters and come back unchanged through getters, with no checks, copies or defaults, so a field
 * never set reads as null.
 */
package com.solmetec.mkz.bean;

import java.util.List;

/**
 * <pre>
 *     desc   : home 界面数据
 * </pre>
 */

public class HomeData {

    private List<Advert> advertList;                    //头部广告
    private List<ComicBean> recommendComics;             //推荐
    private List<ComicBean> rankComics;                  //排行榜
    private CooperationAdvert cooperationAdvert;        //合作广告
    private List<ComicBean> newComics;                   //最新更新
    private List<ComicBean> hotComics;                   //热血经典
    private List<ComicBean> finishedComics;              //大神完本全彩

    /**
     * The header and footer strings are kept exactly as given; nothing here trims them or checks
     * that the footer link is well formed.
     */
    private String headerTitle;
    private String footerTitle;
    private String footerLink;

    /**
     * Each setter keeps the caller's list reference, so later changes the caller makes to that
     * list show through the matching getter.
     */
    public void setAdvertList(List<Advert> advertList) {
        this.advertList = advertList;
    }

    public void setRecommendComics(List<ComicBean> recommendComics) {
        this.recommendComics = recommendComics;
    }

    public void setRankComics(List<ComicBean> rankComics) {
        this.rankComics = rankComics;
    }

    public void setCooperationAdvert(CooperationAdvert cooperationAdvert) {
        this.cooperationAdvert = cooperationAdvert;
    }

    public void setNewComics(List<ComicBean> newComics) {
        this.newComics = newComics;
    }

    public void setHotComics(List<ComicBean> hotComics) {
        this.hotComics = hotComics;
    }

    public void setFinishedComics(List<ComicBean> finishedComics) {
        this.finishedComics = finishedComics;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setFooterTitle(String footerTitle) {
        this.footerTitle = footerTitle;
    }

    public void setFooterLink(String footerLink) {
        this.footerLink = footerLink;
    }

    /**
     * Each getter hands back the stored reference itself, so a caller that edits the returned list
     * also changes what this object holds.
     */
    public List<Advert> getAdvertList() {
        return advertList;
    }

    public List<ComicBean> getRecommendComics() {
        return recommendComics;
    }

    public List<ComicBean> getRankComics() {
        return rankComics;
    }

    public CooperationAdvert getCooperationAdvert() {
        return cooperationAdvert;
    }

    public List<ComicBean> getNewComics() {
        return newComics;
    }

    public List<ComicBean> getHotComics() {
        return hotComics;
    }

    public List<ComicBean> getFinishedComics() {
        return finishedComics;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public String getFooterLink() {
        return footerLink;
    }
}
