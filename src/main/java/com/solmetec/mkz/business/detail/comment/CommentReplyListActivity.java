package com.solmetec.mkz.business.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.CommentBean;

import java.io.Serializable;
import java.util.List;

/**
 * One comment and its replies ({@link CommentListFragment2}), with the reply box and the face
 * picker. On leaving, the comment list gets back the comment's position, like count and the
 * replies posted here.
 */
public class CommentReplyListActivity extends BaseToolBarActivity implements CommentListFragment2.ReplyCountListener {

    private CommentListFragment2 fragment;
    private int position;

    public static Intent createIntent(Context context, String comicId, int position, CommentBean comment) {
        return createReplyIntent(context, comicId, position, comment, false);
    }

    /**
     * @param scrollToReplies whether the list opens scrolled to the replies
     */
    public static Intent createReplyIntent(Context context, String comicId, int position, CommentBean comment,
                                           boolean scrollToReplies) {
        Intent intent = new Intent(context, CommentReplyListActivity.class);
        intent.putExtra("extra_comic_id", comicId);
        intent.putExtra("extra_list_position", position);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("extra_scroll_sub", scrollToReplies);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_comment_reply_list);
        position = getIntent().getIntExtra("extra_list_position", 0);
        CommentBean comment = (CommentBean) getIntent().getSerializableExtra("extra_comment");
        onReplyCountChanged(comment.getReplyCount());
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (existing instanceof CommentListFragment2) {
            fragment = (CommentListFragment2) existing;
        } else {
            fragment = new CommentListFragment2();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onReplyCountChanged(int replyCount) {
        setTitle(getString(R.string.comments_title_reply_count, replyCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("extra_list_position", position);
        if (fragment != null) {
            data.putExtra("extra_like_count", fragment.getLikeCount());
            List<CommentBean> replies = fragment.getReplyList();
            if (replies != null) {
                data.putExtra("extra_comment_list", (Serializable) replies);
            }
        }
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }
}
