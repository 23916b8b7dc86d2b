package com.solmetec.mkz.business.main.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComicListActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private ComicListFragment open(int type) {
        Intent intent = new Intent(app.app, ComicListActivity.class).putExtra("extra_recommend_type", type);
        ComicListActivity activity = Robolectric.buildActivity(ComicListActivity.class, intent).setup().get();
        ComicListFragment list = (ComicListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        StubApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void eachTypeListsItsComics() {
        ComicListFragment exclusive = open(2);
        assertEquals("独家连载", exclusive.getActivity().getTitle().toString());
        assertEquals(2, exclusive.getAdapter().getCount());
        assertEquals("Tea House Ghosts", ((ComicBean) exclusive.getAdapter().getItem(0)).getComicName());

        // type 0 has no title and loads the fine list: every comic
        ComicListFragment fine = open(0);
        assertEquals("", fine.getActivity().getTitle().toString());
        assertEquals(3, fine.getAdapter().getCount());
    }
}
