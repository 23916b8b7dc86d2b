package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

/**
 * 任务中心推荐的漫画
 */
@Keep
public class RecomTask {
    private String comic_id;

    public String getComic_id() {
        return comic_id;
    }
}
