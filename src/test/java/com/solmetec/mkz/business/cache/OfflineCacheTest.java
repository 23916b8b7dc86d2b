package com.solmetec.mkz.business.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.douluo.mkz.R;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadRepository;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Offline caching as the user starts it: the chapter choice (StartCacheActivity, opened with its
 * own intent builder), the purchase of paid chapters (BuyCacheChapterActivity), the download by
 * CacheService from the stub server, one comic's cache (CacheDetailActivity) and reading it with the
 * server gone. Stub comic 1002 has 4 free chapters of 3 pages; 1001 has 3, the last two VIP at 30
 * gold. Stub user 3001 has 100 gold, 3003 has 10.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void setUp() {
        // as StartActivity does at launch
        CacheManager.init(app.app);
        // the quality tip was seen before
        PrefsUtils.getDefaultPrefs(app.app).edit().putBoolean("mkz_first_cache", false).commit();
        shadowOf(app.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private StartCacheActivity open(String comicId) {
        StartCacheActivity activity = Robolectric.buildActivity(StartCacheActivity.class,
                StartCacheActivity.createIntentForComicId(app.app, comicId, false, false)).setup().get();
        GridView grid = activity.findViewById(R.id.grid_layout);
        StubApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return activity;
    }

    private StartCacheActivity choose(String comicId, int... positions) {
        return select(open(comicId), positions);
    }

    private static StartCacheActivity select(StartCacheActivity activity, int... positions) {
        GridView grid = activity.findViewById(R.id.grid_layout);
        for (int position : positions) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        activity.findViewById(R.id.btn_cache_selected).performClick();
        return activity;
    }

    private static void confirmDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(message), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
    }

    private Intent startedService() {
        Intent[] started = new Intent[1];
        StubApp.waitFor(() -> (started[0] = shadowOf(app.app).getNextStartedService()) != null);
        return started[0];
    }

    private static void run(Intent intent) {
        Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
    }

    private static int status(String comicId, String chapterId) {
        ChapterCacheInfo chapter = ComicCacheStore.findChapterCache(comicId, chapterId);
        return chapter == null ? -1 : chapter.getStatus();
    }

    /** Chooses chapters of comic 1002 on mobile data and lets the service download them. */
    private void cache1002(int... positions) {
        choose("1002", positions);
        confirmDialog(R.string.mkz_none_wifi_remind);
        run(startedService());
        for (int position : positions) {
            StubApp.waitFor(() -> status("1002", "10020" + (position + 1)) == 50);
        }
    }

    /** Two chapters chosen, the service downloads their pages, the reader gets them with the server gone. */
    @Test
    public void chosenChaptersDownloadAndReadOffline() {
        cache1002(0, 1);

        assertEquals(0, status("1002", "100203"));
        StubApp.waitFor(() -> ComicCacheStore.findComicCache("1002").getCacheStatus() == 40);
        assertEquals(2, ComicCacheStore.findComicCache("1002").getCachedChapter());
        app.stub.stop();
        List<ChapterPage> pages = new ReadRepository(app.app, "1002").getPageList("100201", null).toBlocking().first();
        assertEquals(3, pages.size());
        for (ChapterPage page : pages) {
            String url = ImageLoader2.buildImageUrl(page.getImage(), page.getImageQuality());
            assertNotNull(url, LruDiskCache.find(2).get(new GlideUrl(ImageLoader2.cleanUrl(url))));
        }
    }

    /** 高清 picked in the first cache's quality tip is the quality the chosen chapters are cached at. */
    @Test
    public void qualityPickedInTheTipIsCached() {
        PrefsUtils.getDefaultPrefs(app.app).edit().putBoolean("mkz_first_cache", true).commit();
        StartCacheActivity activity = open("1002");
        RecyclerView rows = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("quality"))
                .getView().findViewById(R.id.quality_recycler);
        StubApp.waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.quality_layout).performClick();
        GridView grid = activity.findViewById(R.id.grid_layout);
        StubApp.waitFor(() -> "!page-1200-x".equals(((ChapterCacheInfo) grid.getAdapter().getItem(0)).getImageQuality()));
        select(activity, 0);
        confirmDialog(R.string.mkz_none_wifi_remind);
        StubApp.waitFor(() -> ComicCacheStore.findChapterCache("1002", "100201") != null);
        assertEquals("!page-1200-x", ComicCacheStore.findChapterCache("1002", "100201").getImageQuality());
    }

    /** A guest choosing paid chapters is sent to log in first. */
    @Test
    public void guestChoosingPaidChaptersMustLogIn() {
        StartCacheActivity activity = choose("1001", 1);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(ComicCacheStore.findComicCache("1001"));
    }

    private Intent buyScreenFor(String uid, long localGold) {
        app.signIn(uid);
        app.app.getSharedPreferences("account", 0).edit().putLong("gold", localGold).commit();
        com.solmetec.mkz.business.user.UserAccountManager.getInstance().loadFromPreferences(app.app);
        StartCacheActivity activity = choose("1001", 1, 2);
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BuyCacheChapterActivity.class.getName(), buy.getComponent().getClassName());
        return buy;
    }

    /** A VIP caches VIP chapters without buying them; a guest is asked to log in for the same chapters. */
    @Test
    public void vipCachesVipChaptersWithoutBuying() {
        app.signIn("3002");
        com.solmetec.mkz.business.user.UserAccountManager.getInstance().refreshFundInfo(app.app);
        StubApp.waitFor(() -> com.solmetec.mkz.business.user.UserAccountManager.getInstance().isVip());
        choose("1001", 1, 2);
        confirmDialog(R.string.mkz_none_wifi_remind);
        run(startedService());
        StubApp.waitFor(() -> status("1001", "100103") == 50);
        assertTrue(boughtOnServer("3002").isEmpty());
    }

    private List<?> boughtOnServer(String uid) {
        return RetrofitApiClient.getInstance(app.app).getUserBoughtChapters("1001", uid, "sign-" + uid,
                CacheConfig.NO_CACHE).toBlocking().first();
    }

    /** The two VIP chapters (60 gold) are bought on the server before caching. */
    @Test
    public void paidChaptersAreBoughtFirst() {
        Activity buy = Robolectric.buildActivity(BuyCacheChapterActivity.class, buyScreenFor("3001", 100)).setup().get();
        assertEquals("60", ((TextView) buy.findViewById(R.id.actual_price)).getText().toString());
        buy.findViewById(R.id.buy).performClick();
        StubApp.waitFor(buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertEquals(2, boughtOnServer("3001").size());
    }

    /** The server's purchase check holds even when the app's stored balance is stale: nothing is bought. */
    @Test
    public void serverRefusesPurchaseBeyondBalance() {
        Activity buy = Robolectric.buildActivity(BuyCacheChapterActivity.class, buyScreenFor("3003", 100)).setup().get();
        buy.findViewById(R.id.buy).performClick();
        StubApp.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(buy.isFinishing());
        assertTrue(boughtOnServer("3003").isEmpty());
    }

    /** One comic's cached chapters with their progress; a finished one opens the reader. */
    @Test
    public void cacheDetailListsChaptersAndReadsOne() {
        cache1002(0, 1);
        CacheDetailActivity detail = Robolectric.buildActivity(CacheDetailActivity.class,
                CacheDetailActivity.getStartIntent(app.app, ComicCacheStore.findComicCache("1002"))).setup().get();
        ListView list = detail.findViewById(R.id.chapter_list);
        StubApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3P/3P 已完成", ((TextView) row.findViewById(R.id.cache_status)).getText().toString());
        assertEquals("1话", ((TextView) row.findViewById(R.id.chapter)).getText().toString());
        list.performItemClick(row, 0, 0);
        StubApp.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        assertEquals(ReadActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A comic kept with no cached chapter shows an empty list rather than loading for ever. */
    @Test
    public void cacheDetailOfAComicWithoutChaptersStopsLoading() {
        ComicCacheBean comic = new ComicCacheBean();
        comic.setComicId("1002");
        comic.setComicName("Comic 1002");
        ComicCacheStore.saveComicCache(comic);
        CacheDetailActivity detail = Robolectric.buildActivity(CacheDetailActivity.class,
                CacheDetailActivity.getStartIntent(app.app, comic)).setup().get();
        ListView list = detail.findViewById(R.id.chapter_list);
        StubApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A paused chapter stays paused in the queue; the start intent resumes it. */
    @Test
    public void pausedChapterWaitsUntilStartedAgain() {
        choose("1002", 0, 1);
        confirmDialog(R.string.mkz_none_wifi_remind);
        Intent start = startedService();
        run(CacheService.createPauseIntent(app.app, "1002", "100202"));
        StubApp.waitFor(() -> status("1002", "100202") == 30);
        run(start);
        StubApp.waitFor(() -> status("1002", "100201") == 50);
        assertEquals(30, status("1002", "100202"));
        StubApp.waitFor(() -> ComicCacheStore.findComicCache("1002").getCacheStatus() == 30);

        run(CacheService.createStartChapterIntent(app.app, "1002", "100202"));
        StubApp.waitFor(() -> status("1002", "100202") == 50);
        StubApp.waitFor(() -> ComicCacheStore.findComicCache("1002").getCacheStatus() == 40);
    }

    /** A chapter whose pages can't be fetched ends as failed, not complete. */
    @Test
    public void chapterTheServerCannotServeFails() {
        cache1002(0);
        ChapterCacheInfo gone = ComicCacheStore.findChapterCache("1002", "100203");
        gone.setChapterId("100299");
        gone.setId(null);
        gone.setStatus(10);
        ComicCacheStore.saveChapterCache(gone);
        run(CacheService.newIntent(app.app, "1002"));
        StubApp.waitFor(() -> status("1002", "100299") == 40);
        StubApp.waitFor(() -> ComicCacheStore.findComicCache("1002").getCacheStatus() == 30);
    }
}
