package com.solmetec.mkz.business.main.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.Advert;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.main.search.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipPrefectureActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void vipZoneShowsTheVipAdvertsAndComicsAndLeadsHomeAndToSearch() {
        VipPrefectureActivity activity = Robolectric.buildActivity(VipPrefectureActivity.class).setup().get();
        StubApp.waitFor(() -> ((GridView) activity.findViewById(R.id.vip_recommend_grid)).getAdapter() != null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        GridView recommends = (GridView) activity.findViewById(R.id.vip_recommend_grid);
        assertEquals(2, recommends.getAdapter().getCount());
        assertEquals("Star Courier returns", ((Advert) recommends.getAdapter().getItem(0)).getTitle());
        // the only VIP comic tops the popular section, so its grid is empty; the latest has it too
        View top = activity.findViewById(R.id.vip_top);
        assertEquals("Star Courier", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals(0, ((GridView) activity.findViewById(R.id.vip_popular_grid)).getAdapter().getCount());
        GridView latest = (GridView) activity.findViewById(R.id.vip_latest_grid);
        assertEquals("Star Courier", ((ComicBean) latest.getAdapter().getItem(0)).getComicName());

        activity.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back leads to the main screen rather than wherever the zone was opened from
        activity.findViewById(R.id.white_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
