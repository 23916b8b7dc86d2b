package com.solmetec.mkz.business.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.detail.comment.CommentListActivity;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.FaceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stub user 3001's inbox, three unread messages: 3002 followed (301), comic 1001 updated (901),
 * a reply on comic 1002 (109).
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private static int redDots(PushMessageFragment fragment) {
        int shown = 0;
        for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
            View row = fragment.getAdapter().getView(i, null, new FrameLayout(fragment.getContext()));
            shown += row.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void messagesListedOneOpensItsTargetAndIsMarkedThenAllAreMarked() {
        app.signIn("3001");
        MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        PushMessageFragment fragment = (PushMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("message_list");
        StubApp.waitFor(() -> fragment.getAdapter() != null);
        assertEquals(3, fragment.getAdapter().getCount());
        assertEquals(3, redDots(fragment));

        // tapping the follow message opens the follower's page and marks it read on the server
        fragment.onItemClicked(null, null, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserHomeActivity.createIntent("3002", false).getData(), opened.getData());
        StubApp.waitFor(() -> redDots(fragment) == 2);

        TextView allRead = activity.findViewById(R.id.tv_status);
        assertEquals("全部已读", allRead.getText().toString());
        allRead.performClick();
        StubApp.waitFor(() -> redDots(fragment) == 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("msgRead"));
        // read on the server too: a fresh load shows no unread message
        fragment.refresh();
        StubApp.waitFor(() -> fragment.getAdapter().getCount() == 3 && redDots(fragment) == 0);
    }

    @Test
    public void theCommentListOpenedFromAReplyMessageShowsItsFaces() throws Exception {
        // a new process that opens no comic detail page first
        java.lang.reflect.Field faces = FaceUtils.class.getDeclaredField("faces");
        faces.setAccessible(true);
        faces.set(null, java.util.Collections.emptyMap());
        app.signIn("3001");
        RetrofitApiClient.getInstance(app.app).addComment("3001", "sign-3001", "1002", "Spooky [face_3]").toBlocking().first();
        Robolectric.buildActivity(MainActivity.class).setup();
        StubApp.waitFor(() -> !FaceUtils.getFaces().isEmpty());

        MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        PushMessageFragment fragment = (PushMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("message_list");
        StubApp.waitFor(() -> fragment.getAdapter() != null);
        fragment.onItemClicked(null, null, 2);
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = comments.findViewById(android.R.id.list);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.comment_content);
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
    }
}
