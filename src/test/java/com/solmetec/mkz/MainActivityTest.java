package com.solmetec.mkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.category.CategoryTabsFragment;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.MainPageFragment;
import com.solmetec.mkz.business.main.MineFragment;
import com.solmetec.mkz.business.main.bookshelf.BookshelfFragment;
import com.solmetec.mkz.data.SyncDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The main screen: its four tabs, the extras it is reopened with, back to exit, its start-up work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirPagesAndBackTwiceExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof MainPageFragment);
        assertEquals(SyncDataService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        click(main, R.id.tab_category);
        assertTrue(shown(main) instanceof CategoryTabsFragment);
        click(main, R.id.tab_bookshelf);
        assertTrue(shown(main) instanceof BookshelfFragment);
        click(main, R.id.tab_mine);
        assertTrue(shown(main) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
        assertFalse(main.findViewById(R.id.tab_bookshelf).isSelected());

        // reopened with a "tabs" extra (as the app's links do): the named tab comes forward
        controller.newIntent(new Intent(main, MainActivity.class)
                .putIntegerArrayListExtra("tabs", new ArrayList<>(Arrays.asList(0))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MainPageFragment);

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void comicLinkReachesTheDetailScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmtj://mkz/comic/detail?id=1001"));
        ResolveInfo target = app.app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ComicDetailActivity.class.getName(), target.activityInfo.name);
    }
}
