package com.solmetec.mkz.business.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.main.search.SearchActivity;
import com.solmetec.mkz.business.read.ReadPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    @Rule
    public final StubApp app = new StubApp();

    /** The home tab as MainActivity shows it: its first page is the recommend feed. */
    private View openHome(FragmentActivity activity) {
        MainPageFragment home = new MainPageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        StubApp.waitFor(() -> home.getFragment(0) != null && home.getFragment(0).getView() != null
                && ((GridView) home.getFragment(0).getView().findViewById(R.id.fine_grid_layout)).getAdapter() != null);
        return home.getFragment(0).getView();
    }

    @Test
    public void homeShowsTheFeedSectionsAndSearchOpensTheSearchScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View feed = openHome(activity);

        // fine: every comic; exclusive: the two exclusive ones; the adverts' banners show
        GridView fine = (GridView) feed.findViewById(R.id.fine_grid_layout);
        assertEquals(3, fine.getAdapter().getCount());
        assertEquals("Star Courier", ((ComicBean) fine.getAdapter().getItem(0)).getComicName());
        // in the feed's scroll view the grid is as tall as all its rows, so each comic shows
        assertEquals(3, fine.getChildCount());
        assertEquals(2, ((GridView) feed.findViewById(R.id.exclusive_grid_layout)).getAdapter().getCount());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.cooperation_banner_layout).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ll_favorite).getVisibility());
        // nothing read yet: no continue-reading tip
        assertEquals(View.GONE, feed.findViewById(R.id.ll_continue_read_tip).getVisibility());

        activity.findViewById(R.id.transparent_tab_search).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A tap on a fine comic opens its detail and MmtjReporter's click report reaches the tracker's report URL. */
    @Test
    public void feedClickOpensTheComicAndIsReported() throws Exception {
        StubApp.resetStatic(app.analytics.EventTracker.class, "instance");
        com.solmetec.mkz.common.utils.MmtjManager.getInstance().init();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView fine = (GridView) openHome(activity).findViewById(R.id.fine_grid_layout);
        fine.performItemClick(null, 2, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("1003", detail.getData().getQueryParameter("id"));
        StubApp.waitFor(() -> {
            synchronized (app.stub.data) {
                for (java.util.Map<String, String> record : app.stub.data.records) {
                    if ("report".equals(record.get("endpoint")) && record.values().toString().contains("1003")) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void continueReadingTipNamesTheLastComicReadAndCanBeClosed() {
        ComicBean comic = new Gson().fromJson("{\"comic_id\":\"1002\",\"title\":\"Tea House Ghosts\"}", ComicBean.class);
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId("100202");
        chapter.setTitle("Chapter 2");
        ReadPreferences.saveReadHistory(app.app, comic, chapter, "p1", "Chapter 2", 1500000000L);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View feed = openHome(activity);
        View tip = feed.findViewById(R.id.ll_continue_read_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // title and chapter cut to 10 characters
        assertEquals("Tea House ...", ((TextView) feed.findViewById(R.id.tv_continue_read_comic_name)).getText().toString());

        feed.findViewById(R.id.iv_hide_continue_read).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // a new reading refreshes the tip only after a history sync
        RecommendTabFragment.refreshContinueRead();
        assertEquals(View.GONE, tip.getVisibility());
    }
}
