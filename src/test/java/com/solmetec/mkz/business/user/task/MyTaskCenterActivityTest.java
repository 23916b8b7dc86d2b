package com.solmetec.mkz.business.user.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The task centre: the daily tasks from the stub server, signing in from its first row. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskCenterActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void signingInFromTheTaskListIsRewardedOnceAndReported() {
        app.signIn("3001");
        ActivityController<MyTaskCenterActivity> controller = Robolectric.buildActivity(MyTaskCenterActivity.class).setup();
        MyTaskCenterActivity center = controller.get();
        ListView list = center.findViewById(R.id.task_center_lv);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        View row = list.getAdapter().getView(0, null, list);
        TextView action = row.findViewById(R.id.task_center_op);
        assertEquals("签到", action.getText().toString());
        assertFalse(center.taskFragment.isSignedIn());

        action.performClick();
        StubApp.waitFor(() -> center.taskFragment.isSignedIn());
        // done: 2 from the sign-in's answer, or 1 if the screen's own sign-status answer came after it
        assertNotEquals(0, ((UserDailyTask) list.getAdapter().getItem(0)).getStatus());
        assertEquals("已领取", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.task_center_op)).getText().toString());
        // the reward was given once: a second sign-in today is refused
        assertEquals(110, RetrofitApiClient.getInstance(app.app).getUserFundInfo("3001", "sign-3001")
                .toBlocking().first().getGold());
        assertFalse(RetrofitApiClient.getInstance(app.app).signIn("3001", "sign-3001").toBlocking().first().isSuccess());

        // the account's funds are read again after the sign-in
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() == 110);
        center.onBackPressed();
        Intent result = shadowOf(center).getResultIntent();
        assertTrue(result.getBooleanExtra("issign", false));
        assertFalse(result.getBooleanExtra("isallfinish", true));
        controller.destroy();
    }

    @Test
    public void aFailedTaskListShowsTheErrorViewAndATapOnItAsksAgain() {
        app.signIn("3001");
        app.stub.stop();
        ActivityController<MyTaskCenterActivity> controller = Robolectric.buildActivity(MyTaskCenterActivity.class).setup();
        FrameLayout states = controller.get().taskFragment.getView().findViewById(R.id.content);
        View loading = states.getChildAt(1);
        View error = states.getChildAt(3);
        StubApp.waitFor(() -> error.getVisibility() == View.VISIBLE);

        error.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        StubApp.waitFor(() -> error.getVisibility() == View.VISIBLE);
        controller.destroy();
    }

    @Test
    public void aTaskCountsProgressUntilTheServerCallsItDone() {
        app.signIn("3001");
        ActivityController<MyTaskCenterActivity> controller = Robolectric.buildActivity(MyTaskCenterActivity.class).setup();
        MyTaskCenterActivity center = controller.get();
        ListView list = center.findViewById(R.id.task_center_lv);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);

        // a chapter read: the server has not counted three yet, so the cached task goes up by one
        UserDailyTasks.checkTaskStatus(center, UserDailyTasks.TaskType.READ);
        StubApp.waitFor(() -> UserDailyTasks.getUserDailyTask(center, "203").getProgress() == 1);
        assertEquals(0, UserDailyTasks.getUserDailyTask(center, "203").getStatus());

        // three reads reported to the server: the next check marks the task done
        RetrofitApiClient api = RetrofitApiClient.getInstance(app.app);
        for (int i = 1; i <= 3; i++) {
            api.addChapterRead("3001", "sign-3001", "1002", "10020" + i, "0", 0).toBlocking().first();
        }
        UserDailyTasks.checkTaskStatus(center, UserDailyTasks.TaskType.READ);
        StubApp.waitFor(() -> UserDailyTasks.getUserDailyTask(center, "203").getStatus() == 2);
        assertEquals(3, UserDailyTasks.getUserDailyTask(center, "203").getProgress());
        controller.destroy();
    }

    @Test
    public void aTaskDoneWithNoCachedTasksShowsTheFinishDialog() {
        app.signIn("3001");
        ActivityController<MyTaskCenterActivity> controller = Robolectric.buildActivity(MyTaskCenterActivity.class).setup();
        MyTaskCenterActivity center = controller.get();
        ListView list = center.findViewById(R.id.task_center_lv);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        RetrofitApiClient api = RetrofitApiClient.getInstance(app.app);
        for (int i = 1; i <= 3; i++) {
            api.addChapterRead("3001", "sign-3001", "1002", "10020" + i, "0", 0).toBlocking().first();
        }

        // the daily cache was cleared: the check still reports the finished task
        center.getSharedPreferences(UserDailyTasks.PREF_NAME, 0).edit().clear().commit();
        UserDailyTasks.checkTaskStatus(center, UserDailyTasks.TaskType.READ);
        StubApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.finish_task_title) != null);
        controller.destroy();
    }
}
