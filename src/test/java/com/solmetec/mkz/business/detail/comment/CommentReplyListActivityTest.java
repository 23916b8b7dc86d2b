package com.solmetec.mkz.business.detail.comment;

import static com.solmetec.mkz.business.detail.comment.CommentListActivityTest.list;
import static com.solmetec.mkz.business.detail.comment.CommentListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.FaceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The replies of stub comic 1001's newer comment (one reply, "Agreed!"), opened the way the comment
 * list opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyListActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void repliesAreListedLikedAndAPostedReplyIsAddedAndHandedBack() {
        app.signIn("3001");
        FaceUtils.loadLocalFaces(app.app);
        StubApp.waitFor(() -> FaceUtils.getFaces().size() == 3);
        CommentBean comment = RetrofitApiClient.getInstance(app.app)
                .getComments(1, 20, Collections.singletonMap("comic_id", "1001")).toBlocking().first().getDataList(1).get(0);
        CommentReplyListActivity activity = Robolectric.buildActivity(CommentReplyListActivity.class,
                CommentReplyListActivity.createIntent(app.app, "1001", 0, comment)).setup().get();
        // the header (the comment itself) is row 0, the replies follow
        StubApp.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() >= 2);
        assertEquals("回复 (1)", activity.getToolbar().getTitle().toString());
        assertEquals("Agreed!", ((TextView) row(activity, 1).findViewById(R.id.comment_content)).getText().toString());

        // liking the comment from the header, then the reply from its row
        TextView headerLikes = (TextView) activity.findViewById(R.id.header_reply_count).getRootView()
                .findViewWithTag(comment).findViewById(R.id.like_count);
        headerLikes.performClick();
        StubApp.waitFor(() -> "1".equals(headerLikes.getText().toString()));
        row(activity, 1).findViewById(R.id.like_count).performClick();
        StubApp.waitFor(() -> "1".equals(((TextView) row(activity, 1).findViewById(R.id.like_count)).getText().toString()));
        assertEquals(1, replies(comment).getDataList(1).get(0).getLikeCount());

        // one input bar: the face panel adds its face button, and a picked face goes into the reply box
        assertEquals(View.GONE, activity.findViewById(R.id.emotion_edit).getVisibility());
        EditText box = activity.findViewById(R.id.edit);
        box.requestFocus();
        box.setText("Me too ");
        box.setSelection(box.length());
        activity.findViewById(R.id.emotion_face).performClick();
        ((GridView) activity.findViewById(R.id.emotion_grid)).performItemClick(null, 0, 0);
        assertEquals("Me too [face_1]", box.getText().toString());
        activity.findViewById(R.id.send).performClick();
        StubApp.waitFor(() -> "回复 (2)".equals(activity.getToolbar().getTitle().toString()));
        assertEquals(2, replies(comment).getCount());

        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("extra_like_count", 0));
        assertEquals(1, ((java.util.List<?>) result.getSerializableExtra("extra_comment_list")).size());
    }

    @Test
    public void aGuestsLikeOnTheCommentIsSentOnceSignedIn() {
        CommentBean comment = RetrofitApiClient.getInstance(app.app)
                .getComments(1, 20, Collections.singletonMap("comic_id", "1001")).toBlocking().first().getDataList(1).get(0);
        CommentReplyListActivity activity = Robolectric.buildActivity(CommentReplyListActivity.class,
                CommentReplyListActivity.createIntent(app.app, "1001", 0, comment)).setup().get();
        StubApp.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() >= 2);
        TextView headerLikes = (TextView) activity.findViewById(R.id.header_reply_count).getRootView()
                .findViewWithTag(comment).findViewById(R.id.like_count);
        headerLikes.performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        app.signIn("3001");
        shadowOf(activity).receiveResult(login.intent, 32, null);
        StubApp.waitFor(() -> "1".equals(headerLikes.getText().toString()));
        assertEquals(1, RetrofitApiClient.getInstance(app.app).getComments(1, 20, Collections.singletonMap("comic_id", "1001"))
                .toBlocking().first().getDataList(1).get(0).getLikeCount());
    }

    private com.solmetec.mkz.bean.CommentListResult replies(CommentBean comment) {
        Map<String, String> params = new HashMap<>();
        params.put("comic_id", "1001");
        params.put("comment_id", comment.getCommentId());
        return RetrofitApiClient.getInstance(app.app).getCommentReplies(1, 20, params).toBlocking().first();
    }
}
