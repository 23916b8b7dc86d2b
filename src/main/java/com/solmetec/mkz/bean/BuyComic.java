package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 已购漫画
 */
@Keep
public class BuyComic {
    private String comic_id;
    private String title;
    private String cover;
    private String chapter_title;//最新章节
    private int buy_chapter_count;//已购章节数
    private String auto_status;//是否自动购买 1自动

    public String getComicId() {
        return comic_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdateChapterTitle() {
        return chapter_title;
    }

    public int getBuyChapterCount() {
        return buy_chapter_count;
    }

    public boolean isAutoBuy() {
        return "1".equals(auto_status);
    }

    public void setAutoBuy(boolean autoBuy) {
        this.auto_status = autoBuy ? "1" : "0";
    }
}
