package com.solmetec.mkz.business.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ComicBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Category tab, hosted as MainActivity hosts it, against the stub catalogue: 1001 (theme 1,
 * ongoing, VIP), 1002 (theme 2, finished, free), 1003 (theme 1, ongoing, free); hottest first
 * 1001, 1003, 1002; newest first 1003, 1001, 1002; no paid comic.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabsFragmentTest {

    @Rule
    public final StubApp app = new StubApp();

    private CategoryTabsFragment open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryTabsFragment fragment = new CategoryTabsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static TabLayout tabs(CategoryTabsFragment fragment) {
        return (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
    }

    /** The comic ids the tab's list shows, row by row; waits until it shows some. */
    private static List<String> comics(CategoryTabsFragment fragment, int tab) {
        CategoryListFragment list = fragment.fragments.get(tab);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> ids = new ArrayList<>();
        for (List<ComicBean> row : list.getAdapter().getData()) {
            for (ComicBean comic : row) {
                ids.add(comic.getComicId());
            }
        }
        return ids;
    }

    @Test
    public void theDefaultTabsListTheCatalogueAndOrderAndFilterNarrowIt() {
        CategoryTabsFragment fragment = open();
        TabLayout tabs = tabs(fragment);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[全部, 热血, 恋爱, 搞笑, 连载, 完结, 免费, VIP]", titles.toString());
        assertEquals("[1001, 1003, 1002]", comics(fragment, 0).toString());

        fragment.getView().findViewById(R.id.rb_new).performClick();
        StubApp.waitFor(() -> fragment.fragments.get(0).getAdapter().getData().get(0).get(0).getComicId().equals("1003"));
        assertEquals("[1003, 1001, 1002]", comics(fragment, 0).toString());
        // a page first opened after the choice lists newest first too
        tabs.getTabAt(4).select();
        assertEquals("[1003, 1001]", comics(fragment, 4).toString());

        tabs.getTabAt(7).select();
        assertEquals("[1001]", comics(fragment, 7).toString());
        tabs.getTabAt(5).select();
        assertEquals("[1002]", comics(fragment, 5).toString());

        fragment.getView().findViewById(R.id.ll_search).performClick();
        assertEquals("com.solmetec.mkz.business.main.search.SearchActivity",
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEditedTabSetIsKeptAndACategoryWithNoComicsSaysSo() {
        CategoryTabsFragment fragment = open();
        fragment.getView().findViewById(R.id.ll_edit_tab_menu).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(16, edit.requestCode);
        CategoryTabEditActivity editor = Robolectric.buildActivity(CategoryTabEditActivity.class, edit.intent).setup().get();
        GridView presets = (GridView) editor.findViewById(R.id.all_tabs_grid);
        presets.performItemClick(null, 26, 26); // 付费
        editor.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // MainActivity hands its results to the current tab
        fragment.onActivityResult(16, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(9, tabs(fragment).getTabCount());

        tabs(fragment).getTabAt(8).select();
        CategoryListFragment paid = fragment.fragments.get(8);
        StubApp.waitFor(() -> paid.getView() != null
                && paid.getView().findViewById(R.id.empty_text).isShown());
        assertEquals("这个分类还没有漫画", ((TextView) paid.getView().findViewById(R.id.empty_text)).getText().toString());

        TabLayout restarted = tabs(open());
        assertEquals(9, restarted.getTabCount());
        assertEquals("付费", restarted.getTabAt(8).getText().toString());
    }

    @Test
    public void theEditorKeepsAtLeastFourTabsAndResetUndoesTheEdits() {
        CategoryTabsFragment fragment = open();
        fragment.getView().findViewById(R.id.ll_edit_tab_menu).performClick();
        CategoryTabEditActivity editor = Robolectric.buildActivity(CategoryTabEditActivity.class,
                shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        GridView mine = (GridView) editor.findViewById(R.id.my_tabs_grid);
        for (int i = 0; i < 6; i++) {
            mine.performItemClick(null, 0, 0);
        }
        assertEquals(4, mine.getAdapter().getCount());
        assertEquals("至少保留4个分类", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.tv_reset).performClick();
        assertEquals(8, mine.getAdapter().getCount());
    }
}
