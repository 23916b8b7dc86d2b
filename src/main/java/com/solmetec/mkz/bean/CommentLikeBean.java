package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

/**
 * 用户点赞过的评论(回复)
 */
@Keep
public class CommentLikeBean {
    private String comment_id;
    private String reply_id;

    public String getCommentId() {
        return comment_id;
    }

    public String getReplyId() {
        return reply_id;
    }
}
