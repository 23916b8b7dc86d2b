package com.solmetec.mkz.business.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.CommentAddResult;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheManager;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.emtion.EmotionFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Writes a comment on a comic: the face picker's bar is the comment box. A posted comment is kept
 * in the local comment cache and handed back to the comment list as "comment".
 */
public class AddCommentActivity extends BaseToolBarActivity {

    private String comicId;
    private String content = "";
    private boolean posting;

    public static Intent createIntent(Context context, String comicId) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("extra_comic_id", comicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.comments_title_add);
        setContentView(R.layout.mkz_activity_add_comment);
        comicId = getIntent().getStringExtra("extra_comic_id");
        Bundle args = new Bundle();
        args.putBoolean("bind_to_edittext", true);
        args.putBoolean("hide bar's editText and btn", false);
        EmotionFragment emotionFragment = EmotionFragment.newInstance(EmotionFragment.class, args);
        emotionFragment.bindToContentView(findViewById(R.id.fl_emotionview_main));
        emotionFragment.setEmotionListener(new EmotionFragment.EmotionListener() {
            @Override
            public void onInputTextChanged(String str) {
                content = str;
            }

            @Override
            public void onInputHintChanged(String str) {
            }

            @Override
            public void onSend() {
                postComment();
            }

            @Override
            public void onNeedLogin() {
                startActivity(new Intent(AddCommentActivity.this, LoginActivity.class));
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_emotionview_main, emotionFragment).commit();
    }

    private void postComment() {
        final String text = content.trim();
        if (TextUtils.isEmpty(text)) {
            DialogToastUtils.showToast(this, R.string.comments_empty, false);
            return;
        }
        if (posting) {
            return;
        }
        posting = true;
        final UserAccountManager account = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(this).addComment(account.getUid(), account.getSign(), comicId, text)
                .compose(this.<CommentAddResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentAddResult>() {
                    @Override
                    public void call(CommentAddResult result) {
                        posting = false;
                        DialogToastUtils.showToast(AddCommentActivity.this, (Object) result.getMessage(), false);
                        if (result.isSuccess() && result.getData() != null) {
                            CommentBean comment = result.getData();
                            comment.setUid(account.getUid());
                            String nickname = account.getUserInfo().getNickname();
                            comment.setUsername(TextUtils.isEmpty(nickname) ? account.getUserInfo().getUsername() : nickname);
                            comment.setAvatar(account.getUserInfo().getAvatar());
                            comment.setContent(text);
                            comment.setIsVip(account.isVip());
                            comment.setIsIdentify(account.getUserInfo().isIdentify());
                            // kept until the server lists it (the list merges the cache on page 1)
                            CommentCacheManager.saveComment(account.getUid(), comicId, comment);
                            setResult(Activity.RESULT_OK, new Intent().putExtra("comment", comment));
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        posting = false;
                        DialogToastUtils.showToast(AddCommentActivity.this, R.string.comments_post_failure, false);
                    }
                });
    }
}
