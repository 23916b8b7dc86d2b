/*
 * Holds the fields of one statistics event, mostly as strings, plus begin and end times as longs,
 * for callers to fill by chained calls and read back. Instances come only from build(), because
 * the constructor is private. Each setter stores its value and returns the same object, so a
 * caller can write MmtjData.build().setCid(a).setPage(b) and pass the result on. Getters return
 * the stored strings as they were set, with unset ones being null, while the two time getters turn
 * their longs into decimal strings.
 */
package com.solmetec.mkz.bean.mmtj;

import android.support.annotation.Keep;

/**
 * 描述：统计数据
 */
@Keep
public class MmtjData {

    private String pageView;
    private String block;
    private String cid; //漫画id
    private String ccid; //章节
    private String ccover; //章节
    private String uid;
    private String sectionName;
    private String displayTypeID; //弹窗id
    private String deviceId;
    private String jsonID; //mtjsondata对应的id
    private String page; //具体那一张
    private String scrollLeft;
    private String scrollTop;
    /**
     * Stored and returned exactly as given; this class neither splits nor sorts the joined ids.
     */
    private String cidsInSection;   //猜你喜欢当前区块从上至下推荐的cid，用逗号隔开(未排序)
    private String cName;   //マンガ名前/bookShelfへの推荐时の漫画名前编辑者变更时出现的
    /**
     * Unlike the other fields these are longs, so an event whose times were never set still
     * reports 0 rather than null.
     */
    private long beginTime;
    private long endTime;
    private String gift; //礼物名称
    private String giftID; // 礼物ID


    /**
     * Private so that build() is the only way to create an instance.
     */
    private MmtjData() {

    }

    public static MmtjData build() {
        return new MmtjData();
    }

    public String getPageView() {
        return pageView;
    }

    public String getBlock() {
        return block;
    }

    public String getCid() {
        return cid;
    }

    public String getCcover() {
        return ccover;
    }

    public String getUid() {
        return uid;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getDisplayTypeID() {
        return displayTypeID;
    }

    /**
     * The getter and setter are spelled DeviceID while the field is deviceId; both read and write
     * that one field.
     */
    public String getDeviceID() {
        return deviceId;
    }

    public String getJsonID() {
        return jsonID;
    }

    public String getPage() {
        return page;
    }

    public String getScrollLeft() {
        return scrollLeft;
    }

    public String getScrollTop() {
        return scrollTop;
    }

    public String getCCid() {
        return ccid;
    }

    /**
     * The getter is spelled getCidSinsection and the setter setCidsInsection; both use the
     * cidsInSection field.
     */
    public String getCidSinsection() {
        return cidsInSection;
    }

    public String getCName() {
        return cName;
    }

    /**
     * Converts with String.valueOf, so a begin time of 1500 reads back as "1500" and an unset one
     * as "0", never null.
     */
    public String getBeginTime() {
        return String.valueOf(beginTime);
    }

    public String getEndTime() {
        return String.valueOf(endTime);
    }

    public String getGift() {
        return gift;
    }

    public String getGiftID() {
        return giftID;
    }

    /**
     * Every setter follows this pattern: assign the field, then return this so calls can be
     * chained on one instance.
     */
    public MmtjData setPageView(String pageView) {
        this.pageView = pageView;
        return this;
    }

    public MmtjData setBlock(String block) {
        this.block = block;
        return this;
    }

    public MmtjData setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public MmtjData setCcover(String ccover) {
        this.ccover = ccover;
        return this;
    }

    public MmtjData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MmtjData setSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public MmtjData setDisplayTypeID(String displayTypeID) {
        this.displayTypeID = displayTypeID;
        return this;
    }

    public MmtjData setDeviceID(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public MmtjData setJsonID(String jsonID) {
        this.jsonID = jsonID;
        return this;
    }

    public MmtjData setPage(String page) {
        this.page = page;
        return this;
    }

    public MmtjData setScrollLeft(String scrollLeft) {
        this.scrollLeft = scrollLeft;
        return this;
    }

    public MmtjData setScrollTop(String scrollTop) {
        this.scrollTop = scrollTop;
        return this;
    }

    public MmtjData setCCid(String ccid) {
        this.ccid = ccid;
        return this;
    }

    public MmtjData setCidsInsection(String cidsInSection) {
        this.cidsInSection = cidsInSection;
        return this;
    }

    public MmtjData setCName(String cName) {
        this.cName = cName;
        return this;
    }

    public MmtjData setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public MmtjData setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public MmtjData setGift(String gift) {
        this.gift = gift;
        return this;
    }

    public MmtjData setGiftID(String giftID) {
        this.giftID = giftID;
        return this;
    }
}
