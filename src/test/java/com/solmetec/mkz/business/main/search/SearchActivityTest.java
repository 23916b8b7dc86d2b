package com.solmetec.mkz.business.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private SearchActivity open() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.newIntent(app.app)).setup().get();
        StubApp.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.hot_layout)).getChildCount() == 3);
        return activity;
    }

    private static String hot(SearchActivity activity, int index) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.hot_layout)).getChildAt(index)).getText().toString();
    }

    private static ListView results(SearchActivity activity) {
        return findList(activity.findViewById(R.id.search_result_layout));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void search(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(keyword);
        activity.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void keywordShowsMatchesEntersHistoryAndIsRecordedForTheHotList() {
        SearchActivity activity = open();
        // most read first before anything was searched
        assertEquals("Tea House Ghosts", hot(activity, 0));

        search(activity, " iron ");
        StubApp.waitFor(() -> results(activity).getAdapter() != null && results(activity).getAdapter().getCount() > 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals("Iron Garden", ((ComicBean) results(activity).getAdapter().getItem(0)).getComicName());
        assertEquals(Arrays.asList("iron"), SearchHistoryCache.getHistory(app.app));

        // the server records the keyword for its hot list ("1": no recommendations were needed)
        StubApp.waitFor(() -> app.stub.data.records.size() == 1);
        assertEquals("iron", app.stub.data.records.get(0).get("keyword"));
        assertEquals("1", app.stub.data.records.get(0).get("status"));
    }

    @Test
    public void emptyKeywordIsNotSentNorKeptAndAMissShowsThePopularComics() {
        SearchActivity activity = open();
        search(activity, "  ");
        // no request, nothing kept: the list shows its empty state
        assertNull(SearchHistoryCache.getHistory(app.app));
        assertEquals(0, app.stub.data.records.size());

        search(activity, "nothing like this");
        StubApp.waitFor(() -> results(activity).getAdapter() != null && results(activity).getAdapter().getCount() > 3);
        // header + the popular comics in place of the matches, the miss is kept in history, newest first
        assertEquals(1, results(activity).getHeaderViewsCount());
        assertEquals("Tea House Ghosts", ((ComicBean) results(activity).getAdapter().getItem(1)).getComicName());
        search(activity, "star");
        List<String> history = SearchHistoryCache.getHistory(app.app);
        assertEquals(Arrays.asList("star", "nothing like this"), history);
    }
}
