package com.solmetec.mkz.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Feedback opened the way the reader opens it for a page error (FeedbackActivity.createIntent);
 * stub user 3001 has one answered entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private FeedbackActivity open() {
        return Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.createIntent(app.app, "read", "page")).setup().get();
    }

    /** Lets the next tap through the submit button's 2.5 s repeat guard. */
    private static void nextTap() throws ReflectiveOperationException {
        Field last = FeedbackSubmitFragment.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @Test
    public void aGuestsFeedbackIsSentButAnEmptyOneIsRefused() throws Exception {
        FeedbackActivity activity = open();
        nextTap();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("The last page is blank");
        nextTap();
        activity.findViewById(R.id.btn_submit).performClick();
        StubApp.waitFor(activity::isFinishing);
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        // "my feedback" needs an account
        FeedbackActivity guest = open();
        guest.findViewById(R.id.tv_my_feedback).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUsersFeedbackIsListedWithTheReplyAndANewOneJoinsIt() throws Exception {
        app.signIn("3001");
        FeedbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("Please add night mode");
        nextTap();
        activity.findViewById(R.id.btn_submit).performClick();
        StubApp.waitFor(activity::isFinishing);

        FeedbackActivity again = open();
        again.findViewById(R.id.tv_my_feedback).performClick();
        StubApp.waitFor(() -> list(again) != null && list(again).getAdapter() != null && list(again).getAdapter().getCount() >= 3);
        ListView list = list(again);
        // newest first
        assertEquals("Please add night mode", text(list, 0, R.id.tv_feedback_content));
        assertEquals("Thanks, we have sped up the image servers", text(list, 1, R.id.tv_reply));
    }

    private static ListView list(FeedbackActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
