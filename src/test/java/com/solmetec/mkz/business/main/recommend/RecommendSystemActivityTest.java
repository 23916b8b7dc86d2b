package com.solmetec.mkz.business.main.recommend;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.dev.DevSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendSystemActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private RecommendSystemActivity open(int type) {
        return Robolectric.buildActivity(RecommendSystemActivity.class,
                RecommendSystemActivity.createIntent(app.app, type)).setup().get();
    }

    @Test
    public void exclusiveListShowsTheExclusiveComicsUnderItsTitle() {
        RecommendSystemActivity activity = open(RecommendSystemActivity.TYPE_EXCLUSIVE);
        assertEquals("独家连载", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        StubApp.waitFor(() -> activity.findViewById(R.id.ll_listview).getVisibility() == View.VISIBLE);
        // two comics and the footer
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tea House Ghosts", ((ComicBean) list.getAdapter().getItem(0)).getComicName());
        assertEquals("Star Courier", ((ComicBean) list.getAdapter().getItem(1)).getComicName());
        assertEquals(View.GONE, activity.findViewById(R.id.white_title_bar).getVisibility());
    }

    @Test
    public void failedLoadShowsTheWhiteTitleBar() {
        DevSettings.setDevHost(app.app, "http://127.0.0.1:1/");
        RecommendSystemActivity activity = open(RecommendSystemActivity.TYPE_VIP_WORKS);
        StubApp.waitFor(() -> activity.findViewById(R.id.white_title_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_listview).getVisibility());
    }
}
