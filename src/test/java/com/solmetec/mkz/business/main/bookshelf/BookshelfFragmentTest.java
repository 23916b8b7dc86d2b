package com.solmetec.mkz.business.main.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.HistoryComicBean;
import com.solmetec.mkz.business.cache.CacheDetailActivity;
import com.solmetec.mkz.business.cache.CacheManager;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ChapterCachePage;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.main.bookshelf2.FavoriteAdapter;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The Bookshelf tab (BookshelfFragment, hosted as MainActivity hosts it) and its four pages against
 * the stub server: history, favourites, downloads, bought comics. Stub comics 1001 "Star Courier"
 * (chapters 100101-100103, the last two VIP at 30 gold), 1002 "Tea House Ghosts", 1003 "Iron
 * Garden"; user 3001 has 100 gold.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void setUp() {
        CacheManager.init(app.app);
    }

    /** Opens the shelf and turns to the tab (-1: stays where it opens). */
    private BookshelfFragment open(int tab) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookshelfFragment shelf = new BookshelfFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf).commitNow();
        if (tab >= 0) {
            shelf.selectTab(tab);
        }
        int shown = ((ViewPager) shelf.getView().findViewById(R.id.pager)).getCurrentItem();
        StubApp.waitFor(() -> page(shelf, shown) != null && page(shelf, shown).getView() != null);
        return shelf;
    }

    private static Fragment page(BookshelfFragment shelf, int tab) {
        Class<?>[] types = {HistoryListFragment.class, FavoriteFragment.class, CacheListFragment.class, BuyComicFragment.class};
        for (Fragment f : shelf.getChildFragmentManager().getFragments()) {
            if (types[tab].isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static ListView list(Fragment page) {
        return findList(page.getView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int rows(Fragment page) {
        ListView list = list(page);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    private static View row(Fragment page, int position) {
        ListView list = list(page);
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private RetrofitApiClient client() {
        return RetrofitApiClient.getInstance(app.app);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A downloaded chapter of 1002 whose page images are not on disk. */
    private static void saveDirtyDownload() {
        ComicCacheBean comic = ComicCacheBean.create("visitor",
                new Gson().fromJson("{\"comic_id\":\"1002\",\"title\":\"Tea House Ghosts\",\"cover\":\"http://covers.example/1002.png\"}", ComicBean.class));
        comic.setTotalChapter(1);
        comic.setCachedChapter(1);
        comic.setCacheStatus(40);
        ComicCacheStore.saveComicCache(comic);
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterId("100201");
        ChapterCacheInfo chapter = ChapterCacheInfo.create("visitor", "1002", chapterInfo, "!page-800-x");
        chapter.setStatus(50);
        ComicCacheStore.saveChapterCache(chapter);
        ChapterPage page = new ChapterPage();
        page.setPageId("100201-1");
        page.setImage("http://pages.example/image/page/100201/1.png");
        ChapterCachePage cachePage = ChapterCachePage.create("visitor", "1002", "100201", page);
        cachePage.setImageQuality("!page-800-x");
        ComicCacheStore.updateChapterPages(Collections.singletonList(cachePage));
    }

    /** Offline with downloads it opens on the download page and clears chapters whose pages are gone. */
    @Test
    public void offlineShelfOpensOnDownloadsAndClearsDirtyCache() {
        saveDirtyDownload();
        shadowOf(app.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        BookshelfFragment shelf = open(-1);

        assertEquals(4, ((ViewPager) shelf.getView().findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) shelf.getView().findViewById(R.id.pager)).getCurrentItem());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.app.getString(R.string.mkz_cache_clear_dirty_hint), text(dialog.getWindow().getDecorView(), R.id.msg));
        assertNull(ComicCacheStore.findChapterCache("1002", "100201"));
        assertNull(ComicCacheStore.findComicCache("1002"));
    }

    /** Turning to the download page clears the dirty chapters, and they leave its list. */
    @Test
    public void clearedDirtyChaptersLeaveTheDownloadList() {
        saveDirtyDownload();
        BookshelfFragment shelf = open(0);
        StubApp.waitFor(() -> page(shelf, 2) != null && rows(page(shelf, 2)) == 1);
        shelf.selectTab(2);
        assertNull(ComicCacheStore.findComicCache("1002"));
        StubApp.waitFor(() -> rows(page(shelf, 2)) == 0);
    }

    /** The user's favourites in rows of three; several cancelled at once; refreshFavorites reloads. */
    @Test
    public void favouritesListCancelTogetherAndReload() {
        app.signIn("3001");
        for (String id : new String[]{"1001", "1002", "1003"}) {
            client().addCollection("3001", "sign-3001", id).toBlocking().first();
        }
        BookshelfFragment shelf = open(1);
        FavoriteFragment favourites = (FavoriteFragment) page(shelf, 1);
        StubApp.waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getData() != null
                && ((FavoriteAdapter) favourites.getAdapter()).countItems() == 3);
        // the shelf offers 管理 as soon as the list is in
        assertEquals(View.VISIBLE, shelf.getView().findViewById(R.id.tv_manage).getVisibility());
        assertEquals("Star Courier", text(row(favourites, 0).findViewById(R.id.layout1), R.id.name));
        ImageView updated = row(favourites, 0).findViewById(R.id.layout1).findViewById(R.id.update_image);
        assertEquals(View.VISIBLE, updated.getVisibility());
        assertNotNull(updated.getDrawable());

        shelf.toggleManage();
        favourites.getView().findViewById(R.id.btn_select_all).performClick();
        favourites.getView().findViewById(R.id.btn_delete).performClick();
        StubApp.waitFor(() -> ((FavoriteAdapter) favourites.getAdapter()).countItems() == 0);
        assertTrue(client().getUserCollections("3001", "sign-3001", 1, 30).toBlocking().first().getDataList(1).isEmpty());

        client().addCollection("3001", "sign-3001", "1003").toBlocking().first();
        FavoriteFragment.refreshFavorites();
        StubApp.waitFor(() -> ((FavoriteAdapter) favourites.getAdapter()).countItems() == 1);
    }

    /** With nothing read here, the server's history is shown; continue reading opens the reader; delete removes it there too. */
    @Test
    public void historyFromServerContinuesAndDeletes() {
        app.signIn("3001");
        String sent = new Gson().toJson(Collections.singletonList(
                new HistoryComicBean("1001", "100102", "100102-2", 1600000000L)));
        client().syncHistory("3001", "sign-3001", sent, 3).toBlocking().first();
        BookshelfFragment shelf = open(0);
        Fragment history = page(shelf, 0);
        StubApp.waitFor(() -> rows(history) == 1);
        assertEquals("Star Courier", text(row(history, 0), R.id.name));
        assertEquals("100102", ReadPreferences.getChapterIndexHistory(app.app).get("1001").first);

        row(history, 0).findViewById(R.id.read_layout).performClick();
        StubApp.waitFor(() -> shadowOf(app.app).peekNextStartedActivity() != null);
        Intent read = shadowOf(app.app).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());

        shelf.toggleManage();
        history.getView().findViewById(R.id.btn_select_all).performClick();
        history.getView().findViewById(R.id.btn_delete).performClick();
        StubApp.waitFor(() -> rows(history) == 0);
        assertTrue(client().syncHistory("3001", "sign-3001", "[]", 3)
                .toBlocking().first().isEmpty());
    }

    /** The downloaded comics with their progress, which follows the download; a row opens that comic's download page. */
    @Test
    public void downloadsListFollowsTheDownload() {
        ComicCacheBean comic = ComicCacheBean.create("visitor",
                new Gson().fromJson("{\"comic_id\":\"1003\",\"title\":\"Iron Garden\",\"cover\":\"http://covers.example/1003.png\"}", ComicBean.class));
        comic.setTotalChapter(1);
        comic.setCacheStatus(10);
        ComicCacheStore.saveComicCache(comic);
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterId("100301");
        ChapterCacheInfo chapter = ChapterCacheInfo.create("visitor", "1003", chapterInfo, "!page-800-x");
        chapter.setStatus(10);
        ComicCacheStore.saveChapterCache(chapter);
        ComicBean read = new ComicBean();
        read.setComicId("1003");
        read.setLastReadChapter("1");
        ReadPreferences.replaceHistory(app.app, Collections.singletonList(read));
        BookshelfFragment shelf = open(2);
        Fragment downloads = page(shelf, 2);
        StubApp.waitFor(() -> rows(downloads) == 1);
        assertEquals("Iron Garden", text(row(downloads, 0), R.id.name));
        assertEquals("读到第1话", text(row(downloads, 0), R.id.last_chapter));
        assertEquals(app.app.getString(R.string.mkz_bookshelf_pause_download), text(row(downloads, 0), R.id.cache_button));

        Robolectric.buildService(CacheService.class, CacheService.newIntent(app.app, "1003")).create().startCommand(0, 1);
        StubApp.waitFor(() -> text(row(downloads, 0), R.id.cache_status).equals(app.app.getString(R.string.mkz_cache_status_partial, 1)));

        list(downloads).performItemClick(row(downloads, 0), 0, 0);
        assertEquals(CacheDetailActivity.class.getName(),
                shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The comics the user bought; the auto-buy switch is stored on the server. */
    @Test
    public void boughtComicsAndAutoBuySwitch() {
        app.signIn("3001");
        client().addChapterBuy("3001", "sign-3001", "1001", "100102", 30, 0, 1)
                .toBlocking().first();
        BookshelfFragment shelf = open(3);
        Fragment bought = page(shelf, 3);
        StubApp.waitFor(() -> rows(bought) == 1);
        View row = row(bought, 0);
        assertEquals("Star Courier", text(row, R.id.name));
        assertEquals(app.app.getString(R.string.mkz_bookshelf_restore_auto_buy), text(row, R.id.cancel_auto_buy));

        row.findViewById(R.id.cancel_auto_buy).performClick();
        StubApp.waitFor(() -> client().getComicUserInfo("1001", "3001", "sign-3001")
                .toBlocking().first().isAutoBuy());
    }
}
