package com.solmetec.mkz.business.main.update;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.common.utils.CategoryUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UpdateWeekFragmentTest {

    @Rule
    public final StubApp app = new StubApp();

    /** The day tab for the given Calendar weekday: tab 0 is today, tab 1 yesterday ... */
    private static int tabOf(int dayOfWeek) {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7;
    }

    private static UpdateDayFragment openDay(FragmentActivity activity, int tab) {
        activity.findViewById(activity.getResources().getIdentifier("week_layout" + tab, "id", activity.getPackageName())).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        StubApp.waitFor(() -> ((TagFragmentPagerAdapter) pager.getAdapter()).getFragment(tab) != null
                && ((TagFragmentPagerAdapter) pager.getAdapter()).getFragment(tab).getView() != null);
        assertEquals(true, activity.findViewById(activity.getResources().getIdentifier("week_layout" + tab, "id", activity.getPackageName())).isSelected());
        return (UpdateDayFragment) ((TagFragmentPagerAdapter) pager.getAdapter()).getFragment(tab);
    }

    @Test
    public void eachDayListsItsUpdatesAndADayWithoutOneSaysSo() {
        // the main screen loads the category names the rows' chips show
        CategoryUtils.categoryNames.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        StubApp.waitFor(() -> CategoryUtils.categoryNames.size() > 0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateWeekFragment week = UpdateWeekFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, week).commitNow();
        // the strip starts below the home title bar, the status bar (none here) plus 44dp
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.mkz_comic_detail_tab_height), week.getView().getPaddingTop());
        assertEquals("今天", ((TextView) activity.findViewById(R.id.week0)).getText().toString());
        assertEquals("昨天", ((TextView) activity.findViewById(R.id.week1)).getText().toString());

        // Monday: the two comics updated on Mondays, most read first
        UpdateDayFragment monday = openDay(activity, tabOf(Calendar.MONDAY));
        StubApp.waitFor(() -> monday.getAdapter() != null);
        assertEquals(2, monday.getAdapter().getCount());
        assertEquals("Star Courier", ((ComicBean) monday.getAdapter().getItem(0)).getComicName());
        assertEquals("Iron Garden", ((ComicBean) monday.getAdapter().getItem(1)).getComicName());
        View row = monday.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("热血", ((TextView) row.findViewById(R.id.update_comic_label)).getText().toString());
        assertEquals("Chapter 3", ((TextView) row.findViewById(R.id.update_comic_latest)).getText().toString());

        // Tuesday: nothing
        UpdateDayFragment tuesday = openDay(activity, tabOf(Calendar.TUESDAY));
        StubApp.waitFor(() -> tuesday.getView() != null && tuesday.getView().findViewById(R.id.empty_text).isShown());
        assertEquals("今天还没有更新", ((TextView) tuesday.getView().findViewById(R.id.empty_text)).getText().toString());
        View mondayTab = activity.findViewById(activity.getResources().getIdentifier("week_layout" + tabOf(Calendar.MONDAY), "id", activity.getPackageName()));
        assertEquals(false, mondayTab.isSelected());
    }
}
