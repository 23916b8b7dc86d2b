package com.solmetec.mkz.business.user.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The task centre: the daily tasks from the stub server, signing in from its first row. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskCenterActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void signingInFromTheTaskListIsRewardedOnceAndReported() {
        app.signIn("3001");
        MyTaskCenterActivity center = Robolectric.buildActivity(MyTaskCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.task_center_lv);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        View row = list.getAdapter().getView(0, null, list);
        TextView action = row.findViewById(R.id.task_center_op);
        assertEquals("签到", action.getText().toString());
        assertFalse(center.taskFragment.isSignedIn());

        action.performClick();
        StubApp.waitFor(() -> center.taskFragment.isSignedIn());
        assertEquals(2, ((UserDailyTask) list.getAdapter().getItem(0)).getStatus());
        assertEquals("已领取", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.task_center_op)).getText().toString());
        // the reward was given once: a second sign-in today is refused
        assertEquals(110, RetrofitApiClient.getInstance(app.app).getUserFundInfo("3001", "sign-3001")
                .toBlocking().first().getGold());
        assertFalse(RetrofitApiClient.getInstance(app.app).signIn("3001", "sign-3001").toBlocking().first().isSuccess());

        center.onBackPressed();
        Intent result = shadowOf(center).getResultIntent();
        assertTrue(result.getBooleanExtra("issign", false));
        assertFalse(result.getBooleanExtra("isallfinish", true));
    }
}
