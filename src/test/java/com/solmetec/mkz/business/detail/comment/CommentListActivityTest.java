package com.solmetec.mkz.business.detail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheManager;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.FaceUtils;
import com.solmetec.mkz.data.MkzDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * The comments of stub comic 1001 (two by user 3002, the newer one with a face and one reply),
 * opened through CommentListActivity.createIntent as the detail page opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private CommentListActivity open(int rows) {
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                CommentListActivity.createIntent(app.app, "1001", 2)).setup().get();
        StubApp.waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == rows);
        return activity;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static View row(Activity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    static String content(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.comment_content)).getText().toString();
    }

    /** The floating "write a comment" button the list puts over its content. */
    private static View releaseButton(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void listsCommentsWithFacesAndAPostedCommentJoinsTheList() {
        app.signIn("3001");
        FaceUtils.loadLocalFaces(app.app);
        StubApp.waitFor(() -> FaceUtils.getFaces().size() == 3);
        CommentListActivity activity = open(2);
        assertEquals("评论 (2)", activity.getToolbar().getTitle().toString());
        TextView first = (TextView) row(activity, 0).findViewById(R.id.comment_content);
        assertTrue(first.getText().toString().startsWith("Love the courier"));
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, first.length(), ImageSpan.class).length);
        assertTrue(((CommentBean) list(activity).getAdapter().getItem(0)).getAvatar().startsWith(app.stub.url()));

        releaseButton(activity).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1303, add.requestCode);
        AddCommentActivity addActivity = Robolectric.buildActivity(AddCommentActivity.class, add.intent).setup().get();
        EditText box = (EditText) addActivity.findViewById(R.id.emotion_edit);
        addActivity.findViewById(R.id.emotion_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(addActivity.isFinishing());
        box.setText("Great art [face_2]");
        addActivity.findViewById(R.id.emotion_send).performClick();
        StubApp.waitFor(addActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addActivity).getResultCode());

        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addActivity).getResultIntent());
        assertEquals(3, list(activity).getAdapter().getCount());
        assertTrue(content(activity, 0).startsWith("Great art"));
        // the server lists it too, once and first, though it also sits in the local cache
        assertTrue(content(open(3), 0).startsWith("Great art"));
    }

    @Test
    public void ownUnsyncedCommentsComeFirstOnPageOneAndExpireAfterADay() {
        app.signIn("3001");
        cache("9001", "Written offline", System.currentTimeMillis() - 60_000);
        cache("9002", "Written last week", System.currentTimeMillis() - 7 * 86_400_000L);
        CommentListActivity activity = open(3);
        assertEquals("Written offline", content(activity, 0));
        assertTrue(content(activity, 1).startsWith("Love the courier"));
        assertEquals(1, CommentCacheManager.getCachedComments("3001", "1001").size());
    }

    private void cache(String commentId, String content, long time) {
        CommentBean bean = new CommentBean();
        bean.setCommentId(commentId);
        bean.setUid("3001");
        bean.setContent(content);
        CommentCacheBean cached = new CommentCacheBean();
        cached.setUid("3001");
        cached.setComicId("1001");
        cached.setCreateTime(time);
        cached.setContent(new Gson().toJson(bean));
        MkzDatabase.getSession().getCommentCacheBeanDao().insert(cached);
    }

    @Test
    public void aLikeIsStoredAndTakenBackAndAGuestIsSentToLogin() {
        CommentListActivity guest = open(2);
        row(guest, 1).findViewById(R.id.like_count).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        releaseButton(guest).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        app.signIn("3001");
        CommentListActivity activity = open(2);
        row(activity, 1).findViewById(R.id.like_count).performClick();
        StubApp.waitFor(() -> "1".equals(likes(activity, 1)));
        assertEquals(1, serverLikeCount(1));
        row(activity, 1).findViewById(R.id.like_count).performClick();
        StubApp.waitFor(() -> "0".equals(likes(activity, 1)));
        assertEquals(0, serverLikeCount(1));
    }

    private static String likes(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.like_count)).getText().toString();
    }

    private int serverLikeCount(int position) {
        List<CommentBean> list = RetrofitApiClient.getInstance(app.app)
                .getComments(1, 20, Collections.singletonMap("comic_id", "1001")).toBlocking().first().getDataList(1);
        return list.get(position).getLikeCount();
    }
}
