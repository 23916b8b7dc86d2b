package com.solmetec.mkz.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

/**
 * A comic's comments ({@link CommentListFragment}); the title shows the comment count.
 */
public class CommentListActivity extends BaseToolBarActivity implements CommentListFragment.OnCountChangedListener {

    private CommentListFragment fragment;

    public static Intent createIntent(Context context, String comicId, int count) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("extra_comic_id", comicId);
        intent.putExtra("extra_comment_count", count);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_comment_list);
        onCountChanged(getIntent().getIntExtra("extra_comment_count", 0));
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (existing instanceof CommentListFragment) {
            fragment = (CommentListFragment) existing;
        } else {
            fragment = CommentListFragment.newInstance(getIntent().getStringExtra("extra_comic_id"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        fragment.setOnCountChangedListener(this);
    }

    @Override
    public void onCountChanged(int count) {
        setTitle(getString(R.string.comments_title_count, count));
    }

    /**
     * The list starts the reply list, the comment box and the login screen from this activity;
     * their results go on to the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
