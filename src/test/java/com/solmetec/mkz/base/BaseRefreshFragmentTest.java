package com.solmetec.mkz.base;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BaseRefreshFragmentTest {

    /**
     * Answers each load with the next queued result (a string, or an exception).
     */
    public static class PageFragment extends BaseRefreshFragment<String> {
        final LinkedList<Object> answers = new LinkedList<>();
        final List<String> shown = new ArrayList<>();
        final List<Boolean> refreshFlags = new ArrayList<>();

        @Override
        protected View onCreateContentView() {
            return new TextView(getContext());
        }

        @Override
        protected Observable<String> createDataObservable(boolean refresh) {
            refreshFlags.add(refresh);
            Object answer = answers.poll();
            return answer instanceof Throwable ? Observable.<String>error((Throwable) answer) : Observable.just((String) answer);
        }

        @Override
        protected void onDataLoaded(String data) {
            shown.add(data);
        }

        @Override
        protected void onLoadError(Throwable e) {
            shown.add("error");
        }
    }

    @Before
    public void runOnCallingThread() {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset(); // it keeps the main-thread scheduler an earlier test made
    }

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    // Visible one of content, loading, empty, error (the order BaseStatusFragment adds them).
    private static int visibleState(PageFragment fragment) {
        for (int i = 0; i < 4; i++) {
            if (fragment.contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i + 1;
            }
        }
        return 0;
    }

    @Test
    public void errorThenPullRefreshThenFailedRefresh() {
        PageFragment fragment = new PageFragment();
        fragment.answers.add(new RuntimeException("offline"));
        fragment.answers.add("page 1");
        fragment.answers.add(new RuntimeException("offline"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The first load (on becoming visible) fails: the error view shows.
        assertEquals(4, visibleState(fragment));
        // A pull from the top reloads as a refresh and shows the page.
        fragment.onRefresh(fragment.pullToRefreshView);
        assertEquals(1, visibleState(fragment));
        // A failed refresh keeps the page shown.
        fragment.onRefresh(fragment.pullToRefreshView);
        assertEquals(1, visibleState(fragment));

        assertEquals(java.util.Arrays.asList(false, true, true), fragment.refreshFlags);
        assertEquals(java.util.Arrays.asList("error", "page 1", "error"), fragment.shown);
    }
}
