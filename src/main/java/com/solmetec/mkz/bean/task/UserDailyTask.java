package com.solmetec.mkz.bean.task;

import android.support.annotation.Keep;

/**
 * 一个每日(新手)任务. status 2: 已完成.
 */
@Keep
public class UserDailyTask {
    private int task_id;
    private String title;
    private String icon;
    private String award;//奖励说明
    private int complete;//需要完成的次数
    private int progress;//已完成的次数
    private int status;

    public int getTask_id() {
        return task_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAward() {
        return award;
    }

    public int getComplete() {
        return complete;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
