package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 用户已购买的章节
 */
@Keep
public class BuyChapter {
    private String chapter_id;

    public String getChapterId() {
        return chapter_id;
    }
}
