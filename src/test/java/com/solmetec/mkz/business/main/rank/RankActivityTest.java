package com.solmetec.mkz.business.main.rank;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private static String names(RankListFragment page) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((ComicBean) page.getAdapter().getItem(i)).getComicName());
        }
        return names.toString();
    }

    @Test
    public void eachTabListsItsRankingWithBadgesAndItsCount() {
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, RankActivity.newIntent(app.app)).setup().get();
        RankContainerFragment container = (RankContainerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        RankListFragment popular = container.rankFragments.get(0);
        StubApp.waitFor(() -> popular.getAdapter() != null);
        assertEquals("Tea House Ghosts, Star Courier, Iron Garden", names(popular));
        View first = popular.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rank_img).getVisibility());
        assertEquals("周点击 8000", ((TextView) first.findViewById(R.id.count)).getText().toString());

        // the month-ticket tab loads when it is chosen, most tickets first
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RankListFragment tickets = container.rankFragments.get(1);
        StubApp.waitFor(() -> tickets.getAdapter() != null);
        assertEquals("Iron Garden, Star Courier, Tea House Ghosts", names(tickets));
        View top = tickets.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("月票 50", ((TextView) top.findViewById(R.id.count)).getText().toString());

        // the favourites tab counts the stored favourites (user 3002 keeps 1001 and 1003)
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RankListFragment favourites = container.rankFragments.get(2);
        StubApp.waitFor(() -> favourites.getAdapter() != null);
        View most = favourites.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("收藏 1", ((TextView) most.findViewById(R.id.count)).getText().toString());
    }
}
