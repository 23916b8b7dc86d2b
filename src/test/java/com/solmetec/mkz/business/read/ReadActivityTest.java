package com.solmetec.mkz.business.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.PageTalkInfo;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.read.adapter.ReadPageAdapter;
import com.solmetec.mkz.business.read.danmaku.DanmakuRemoteDataSource;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheHelper;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader opened the way the app opens it (ReadActivity's own intent builders), reading comics
 * from the stub server: stub comic 1002 is free (4 chapters), 1001 has chapter 1 free and chapters
 * 2 and 3 as VIP chapters at 30 gold, 1009 is withdrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private ComicBean comic(String id) {
        return new Gson().fromJson("{\"comic_id\":\"" + id + "\",\"title\":\"Comic " + id + "\"}", ComicBean.class);
    }

    private ReadActivity open(Intent intent) {
        return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
    }

    private static List<String> pageIds(ReadActivity activity) {
        List<String> ids = new ArrayList<>();
        if (activity.getAdapter() != null) {
            for (ChapterPage page : activity.getAdapter().getData2()) {
                ids.add(page.getPageId());
            }
        }
        return ids;
    }

    /** The first page shown for the chapter, or null. */
    private static ChapterPage page(ReadActivity activity, String chapterId) {
        if (activity.getAdapter() != null) {
            for (ChapterPage page : activity.getAdapter().getData2()) {
                if (chapterId.equals(page.getChapterId())) {
                    return page;
                }
            }
        }
        return null;
    }

    /** Signs in and takes the user's funds from the server, as the app does after a login. */
    private void signInWithFunds(String uid) {
        app.signIn(uid);
        UserAccountManager.getInstance().refreshFundInfo(app.app);
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() > 0);
    }

    private long serverGold(String uid) {
        return RetrofitApiClient.getInstance(app.app).getUserFundInfo(uid, "sign-" + uid).toBlocking().first().getGold();
    }

    @Test
    public void freeChapterShowsItsPagesAndTheNextChapterFollows() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100201-3"));
        assertEquals("100201-1", pageIds(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals("1话", ((TextView) activity.findViewById(R.id.read_status).findViewById(R.id.chapter)).getText().toString());

        // the next chapter is appended as the reader nears the end of this one, or on "next"
        activity.findViewById(R.id.next_chapter).performClick();
        StubApp.waitFor(() -> pageIds(activity).contains("100202-1"));
        assertEquals(pageIds(activity).indexOf("100201-3") + 1, pageIds(activity).indexOf("100202-1"));
        // the recommendations shown after the last chapter
        StubApp.waitFor(() -> activity.presenter.getRecommendList() != null);
        assertEquals("1001", activity.presenter.getRecommendList().get(0).getComicId());
    }

    @Test
    public void chapterPickedFromTheDirectoryThatFailsToLoadShowsTheErrorScreen() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100201-3") && activity.presenter.getCurrentPage() != null);
        app.stub.stop();
        activity.jumpToChapter(3);
        StubApp.waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowsKeepToTheirPagesWhenAFailedPageIsBoundAgainOrAPageIsRemoved() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100201-3") && activity.presenter.getCurrentPage() != null);
        RecyclerView list = activity.findViewById(R.id.scale_recycler);
        ReadPageAdapter adapter = activity.getAdapter();

        // a page whose image failed over half a minute ago, bound again with the network up, has its
        // row bound anew as an image in place of the error row it was given
        ChapterPage first = adapter.getData2().get(0);
        first.setLoadFailure(true);
        ReflectionHelpers.setField(first, "failTime", 0L);
        List<Integer> rebound = new ArrayList<>();
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (payload == null && itemCount == 1) {
                    rebound.add(positionStart);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        adapter.refresh();
        StubApp.waitFor(() -> rebound.contains(1));
        StubApp.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_reload) == null);

        // the row of the removed first page goes, below the header's row
        adapter.removePage(0);
        assertEquals(Collections.singletonList(1), removed);
    }

    @Test
    public void readerTurnedToLandscapeComesBackWithItsPages() {
        Intent intent = ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false);
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        StubApp.waitFor(() -> pageIds(reader.get()).contains("100201-3") && reader.get().presenter.getCurrentPage() != null);
        reader.get().getActiveSettingView().findViewById(R.id.tab_screen).performClick();
        Bundle saved = new Bundle();
        reader.saveInstanceState(saved);
        List<String> savedPages = pageIds(reader.get());
        // the system keeps the saved state as a parcel while it recreates the activity
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(ReadActivity.class.getClassLoader());
        parcel.recycle();

        ReadActivity again = Robolectric.buildActivity(ReadActivity.class, intent).setup(restored).get();
        assertEquals(savedPages, pageIds(again));
        // scrolling on preloads the next pages from the chapter's page list kept in the state
        again.presenter.onScrollDown();
    }

    @Test
    public void guestGetsTheBuyPageForAPaidChapter() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100102", null, true));
        StubApp.waitFor(() -> page(activity, "100102") != null);
        ChapterPage page = page(activity, "100102");
        assertNull(page.getPageId());
        assertEquals(30, page.getPrice());
        assertEquals(1, activity.getAdapter().getExtraItemType(activity.getAdapter().getData2().indexOf(page) + 1));
        assertFalse(pageIds(activity).contains("100102-1"));
    }

    @Test
    public void boughtChapterOpensWithoutBuyingAgain() {
        signInWithFunds("3001");
        assertTrue(RetrofitApiClient.getInstance(app.app).addChapterBuy("3001", "sign-3001", "1001", "100102", 30, 0, 1)
                .toBlocking().first().isSuccess());
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100102", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100102-1"));
        assertEquals(70, serverGold("3001"));
    }

    @Test
    public void autoBuyPaysWhenTheGoldCoversThePrice() {
        signInWithFunds("3001");
        // the last chapter, so that no next chapter is bought as well
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100103", null, true));
        StubApp.waitFor(() -> pageIds(activity).contains("100103-1"));
        assertEquals(70, serverGold("3001"));
        assertEquals(70, UserAccountManager.getInstance().getFundInfo().getGold());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().hasExtra(ReadActivity.EXTRA_CHAPTER_CHANGE_STATUS));
    }

    @Test
    public void serverRefusesAPurchaseTheGoldDoesNotCover() {
        signInWithFunds("3003");
        // the app's cached balance claims more than the server holds
        UserAccountManager.getInstance().updateGold(app.app, 1000);
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100102", null, true));
        StubApp.waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertTrue(pageIds(activity).isEmpty());
        assertEquals(10, serverGold("3003"));
    }

    @Test
    public void vipReadsAVipChapterFree() {
        signInWithFunds("3002");
        assertTrue(UserAccountManager.getInstance().isVip());
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100103", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100103-1"));
        assertEquals(10, serverGold("3002"));
    }

    @Test
    public void readTicketUnlocksAPaidChapter() {
        signInWithFunds("3001");
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1001"), "100103", null, false));
        StubApp.waitFor(() -> page(activity, "100103") != null);
        ChapterPage fee = page(activity, "100103");
        assertNull(fee.getPageId());
        activity.presenter.showPageAt(fee, activity.getAdapter().getData2().indexOf(fee));
        StubApp.waitFor(() -> pageIds(activity).contains("100103-1"));
        assertEquals(100, serverGold("3001"));
    }

    @Test
    public void danmakuIsPostedAndListedForThePage() {
        signInWithFunds("3001");
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        // the list binds the pages below the one on screen as well; the danmaku goes to the one on screen
        StubApp.waitFor(() -> activity.presenter.getCurrentPage() != null && activity.getAdapter().getCurrentPage() != null
                && !"100201-1".equals(activity.getAdapter().getCurrentPage().getPageId()));
        String pageId = activity.presenter.getCurrentPage().getPageId();
        assertEquals("100201-1", pageId);
        activity.showDanmakuInput();
        PopupWindow popup = ReflectionHelpers.getField(activity, "danmakuPopup");
        EditText edit = popup.getContentView().findViewById(R.id.edt_content);
        edit.setText("nice page");
        popup.getContentView().findViewById(R.id.btn_send).performClick();
        StubApp.waitFor(() -> !RetrofitApiClient.getInstance(app.app)
                .getTalkList("1002", "100201", pageId, CacheConfig.NO_CACHE).toBlocking().first().getDataList(1).isEmpty());
        TalkInfo talk = RetrofitApiClient.getInstance(app.app)
                .getTalkList("1002", "100201", pageId, CacheConfig.NO_CACHE).toBlocking().first().getDataList(1).get(0);
        assertEquals("nice page", talk.getContent());
        assertEquals("3001", talk.getUid());
        // the copy kept on the device for a day, which the page list does not repeat
        StubApp.waitFor(() -> TalkInfoCacheHelper.loadEntities("1002", pageId).size() == 1);
        assertEquals("nice page", TalkInfoCacheHelper.loadEntities("1002", pageId).get(0).getContent());
        PageTalkInfo pageInfo = new Gson().fromJson("{\"page_id\":\"" + pageId + "\"}", PageTalkInfo.class);
        assertEquals(1, new DanmakuRemoteDataSource(app.app, "1002")
                .fetchTalkInfos(pageInfo, "100201", CacheConfig.NO_CACHE).toBlocking().first().size());
        // a second one kept on the device, not yet listed by the server, is added after the server's
        TalkInfoCacheHelper.saveTalkInfo("1002", pageId, new TalkInfo("3001", "second", "0", ""));
        StubApp.waitFor(() -> TalkInfoCacheHelper.loadEntities("1002", pageId).size() == 2);
        List<TalkInfo> talks = new DanmakuRemoteDataSource(app.app, "1002")
                .fetchTalkInfos(pageInfo, "100201", CacheConfig.NO_CACHE).toBlocking().first();
        assertEquals(2, talks.size());
        assertEquals("second", talks.get(1).getContent());
    }

    @Test
    public void qualityChosenInTheReaderIsNamedOnItsTabAndThePagesReloadAtIt() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        StubApp.waitFor(() -> activity.presenter.getCurrentPage() != null);
        TextView tab = activity.getActiveSettingView().findViewById(R.id.tab_quality);
        tab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReadQualityDialog dialog = (ReadQualityDialog) activity.getSupportFragmentManager().findFragmentByTag("readQuality");
        RecyclerView rows = dialog.getView().findViewById(R.id.quality_recycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.quality_layout).performClick();
        assertEquals("高清", tab.getText().toString());
        StubApp.waitFor(() -> activity.presenter.getCurrentPage() != null
                && "!page-1200-x".equals(activity.presenter.getCurrentPage().getImageQuality()));
    }

    @Test
    public void volumeKeySettingIsStoredAndAppliedOnTheNextStart() {
        // the comic as the detail page hands it over: 1002's type lets it be read page by page too
        ComicBean detail = RetrofitApiClient.getInstance(app.app).getComicDetail("1002", CacheConfig.NO_CACHE).toBlocking().first();
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, detail, "100201", null, false));
        activity.findViewById(R.id.tab_setting).performClick();
        assertTrue(activity.settingPopup.getContentView().findViewById(R.id.read_set_rbn_read_page).isEnabled());
        ((Switch) activity.settingPopup.getContentView().findViewById(R.id.read_volume_switch)).setChecked(false);
        assertFalse(ReadPreferences.isVolumeSwitchEnabled(app.app));

        ReadActivity again = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        assertFalse(again.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void favouriteFromTheReaderIsStored() {
        signInWithFunds("3001");
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false));
        StubApp.waitFor(() -> pageIds(activity).contains("100201-1"));
        activity.findViewById(R.id.collect).performClick();
        StubApp.waitFor(() -> RetrofitApiClient.getInstance(app.app).getComicUserInfo("1002", "3001", "sign-3001")
                .toBlocking().first().isMyFavorite());
        StubApp.waitFor(() -> activity.findViewById(R.id.collect).getVisibility() == View.GONE);
    }

    @Test
    public void withdrawnComicOpensTheNoticeScreen() {
        ReadActivity activity = open(ReadActivity.startWithLastPage(app.app, comic("1009"), "100901", null, false));
        StubApp.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicUnshelvesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void readRecordsGoToTheRecordsHostAndThePlaceIsKeptForContinueReading() {
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class,
                ReadActivity.startWithLastPage(app.app, comic("1002"), "100201", null, false)).setup();
        StubApp.waitFor(() -> pageIds(reader.get()).contains("100201-1") && reader.get().presenter.getCurrentPage() != null);
        StubApp.waitFor(() -> app.stub.data.records.stream().anyMatch(r -> r.get("endpoint").equals("api/comic/click")));
        reader.pause();
        StubApp.waitFor(() -> app.stub.data.records.stream().anyMatch(r -> r.get("endpoint").equals("api/comic/read")));
        ChapterPage current = reader.get().presenter.getCurrentPage();
        reader.stop();
        assertEquals(current.getChapterId(), ReadPreferences.getLastChapterId(app.app, "1002"));
        assertEquals(current.getPageId(), ReadPreferences.getLastPageId(app.app, "1002"));
    }
}
