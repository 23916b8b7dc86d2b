package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 用户的反馈列表
 */
@Keep
public class UserFeedbackResult {
    private List<UserFeedback> list;

    public List<UserFeedback> getDataList() {
        return list;
    }
}
