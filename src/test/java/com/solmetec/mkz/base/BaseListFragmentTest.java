package com.solmetec.mkz.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.bean.PagedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
public class BaseListFragmentTest {

    static class Page implements PagedData<String> {
        final int count;
        final List<String> list;

        Page(int count, String... items) {
            this.count = count;
            this.list = new ArrayList<>(Arrays.asList(items));
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public List<String> getDataList(int dataSource) {
            return list;
        }
    }

    /**
     * Two items a page; answers each request with the next queued page (or exception).
     */
    public static class ListFragment extends BaseListFragment<String, Page, Page> {
        final LinkedList<Object> answers = new LinkedList<>();
        final List<Integer> requested = new ArrayList<>();

        @Override
        protected Page convertResponse(Page response) {
            return response;
        }

        @Override
        protected Observable<Page> createRequest(boolean isRefresh, int page, int pageSize) {
            requested.add(page);
            Object answer = answers.poll();
            if (answer == null) {
                return Observable.never();
            }
            return answer instanceof Throwable ? Observable.<Page>error((Throwable) answer) : Observable.just((Page) answer);
        }

        @Override
        protected int getPageSize() {
            return 2;
        }

        @Override
        protected BaseListAdapter<String> createAdapter() {
            return new BaseListAdapter<String>(getContext()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = new TextView(parent.getContext());
                    view.setText(getItem(position));
                    return view;
                }
            };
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

    private static ListFragment open(Object... answers) {
        ListFragment fragment = new ListFragment();
        fragment.answers.addAll(Arrays.asList(answers));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    // Visible one of content, loading, empty, error (the order BaseStatusFragment adds them).
    private static int visibleState(ListFragment fragment) {
        for (int i = 0; i < 4; i++) {
            if (fragment.contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int footerShowing(ListFragment fragment) {
        ListView list = fragment.getListView();
        int[] ids = {R.id.loading, R.id.no_more, R.id.loading_error};
        for (int i = 0; i < ids.length; i++) {
            if (list.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                return ids[i];
            }
        }
        return 0;
    }

    @Test
    public void fullPageLoadsTheNextWhenTheFooterComesIntoViewUntilTheEnd() {
        ListFragment fragment = open(new Page(3, "a", "b"), new Page(3, "c"));

        assertEquals(Arrays.asList(1, 2), fragment.requested);
        assertEquals(1, visibleState(fragment));
        assertEquals(3, fragment.getAdapter().getCount());
        assertEquals(R.id.no_more, footerShowing(fragment));
    }

    @Test
    public void pagingAwayAndBackDoesNotLoadAgain() {
        ListFragment fragment = open(new Page(3, "a", "b"), new Page(3, "c"), new Page(3, "c"));

        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals(Arrays.asList(1, 2), fragment.requested);
        assertEquals(3, fragment.getAdapter().getCount());
    }

    @Test
    public void emptyPageShowsTheEmptyView() {
        ListFragment fragment = open(new Page(0));

        assertEquals(Arrays.asList(1), fragment.requested);
        assertEquals(3, visibleState(fragment));
        assertEquals(0, footerShowing(fragment));
    }

    @Test
    public void errorsShowTheErrorViewOrFooterAndATapRetries() {
        ListFragment fragment = open(new RuntimeException("offline"), new Page(4, "a", "b"),
                new RuntimeException("offline"));
        assertEquals(4, visibleState(fragment));

        // Tapping the error view reloads page 1; page 2 then fails and the footer shows the error.
        fragment.contentLayout.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 1, 2), fragment.requested.subList(0, 3));
        assertEquals(1, visibleState(fragment));
        assertEquals(R.id.loading_error, footerShowing(fragment));

        // Tapping the footer asks for page 2 again.
        fragment.answers.add(new Page(4, "c", "d"));
        fragment.getListView().findViewById(R.id.loading_error).performClick();
        assertEquals(Integer.valueOf(2), fragment.requested.get(fragment.requested.size() - 1));
        assertEquals(4, fragment.getAdapter().getCount());
        assertEquals(R.id.no_more, footerShowing(fragment));

        // A failed pull-to-refresh keeps the list and says so in a toast.
        fragment.answers.add(new RuntimeException("offline"));
        fragment.onPullDownToRefresh(fragment.refreshView);
        assertEquals(1, visibleState(fragment));
        assertEquals(4, fragment.getAdapter().getCount());
        assertEquals(fragment.getString(R.string.mkz_load_data_error_toast), ShadowToast.getTextOfLatestToast());
    }
}
