package com.solmetec.mkz.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.douluo.mkz.R;
import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicFans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans' ranking of stub comic 1001 (3002: 2 tickets voted, activity 20; 3003: 10 gold given,
 * activity 10), opened through ComicFansListActivity.createIntent as the detail tab opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicFansListActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void rankingFromTheServerFillsTheTopRow() {
        ComicFansListActivity activity = Robolectric.buildActivity(ComicFansListActivity.class,
                ComicFansListActivity.createIntent(app.app, "1001", "Star Courier")).setup().get();
        ComicFansFragment fragment = (ComicFansFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        StubApp.waitFor(() -> fragment.getAdapter() != null && fragment.getAdapter().getCount() == 1);
        assertEquals("粉丝榜", activity.getTitle().toString());

        View top = fragment.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("User 3002", ((TextView) top.findViewById(R.id.name1)).getText().toString());
        assertEquals("20", ((TextView) top.findViewById(R.id.score1)).getText().toString());
        assertEquals("User 3003", ((TextView) top.findViewById(R.id.name2)).getText().toString());
        assertEquals(View.GONE, top.findViewById(R.id.active_num3).getVisibility());
    }

    @Test
    public void rowsAfterTheTopThreeHoldOneFanEachFromTheFourth() {
        ComicFansAdapter adapter = new ComicFansAdapter(app.app);
        List<ComicFans> fans = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            fans.add(new Gson().fromJson("{\"uid\":\"" + i + "\"}", ComicFans.class));
        }
        adapter.setData(fans);
        assertEquals(3, adapter.getCount());
        assertEquals("4", adapter.getFansItem(1).getUid());
        assertEquals("5", adapter.getFansItem(2).getUid());
        assertNull(adapter.getFansItem(3));
    }
}
