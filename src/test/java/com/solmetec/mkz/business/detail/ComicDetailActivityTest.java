package com.solmetec.mkz.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.business.detail.chapter.ComicDirFragment;
import com.solmetec.mkz.business.read.ComicUnshelvesActivity;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.CategoryUtils;
import com.solmetec.mkz.common.views.MkzRatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The comic detail screen opened through its own link (ComicDetailActivity.buildIntent), showing
 * stub comic 1001 "Star Courier" (3 chapters, the last two VIP; fans 3002 with 2 tickets voted and
 * 3003 with 10 gold given). Stub user 3001 has 5 monthly tickets and 100 gold, 3003 none and 10.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private ComicDetailActivity open(String comicId) {
        ComicDetailActivity activity = Robolectric.buildActivity(ComicDetailActivity.class,
                ComicDetailActivity.buildIntent(comicId)).setup().get();
        StubApp.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && fragment(activity, ComicDirFragment.class) != null
                && fragment(activity, ComicDetailFragment.class) != null
                && fragment(activity, ComicDetailFragment.class).getView() != null);
        return activity;
    }

    private void signInWithFunds(String uid) {
        app.signIn(uid);
        UserAccountManager.getInstance().refreshFundInfo(app.app);
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() > 0);
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays a recycler out (as a screen would) so its rows exist, and returns it. */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView recycler = root.findViewById(id);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 2000);
        return recycler;
    }

    /** Opens one of the detail tab's dialogs (comic_score / comic_vote / comic_donate) and returns its view. */
    private static View dialog(ComicDetailActivity activity, int button, String tag) {
        ComicDetailFragment detail = fragment(activity, ComicDetailFragment.class);
        detail.getView().findViewById(button).performClick();
        StubApp.waitFor(() -> detail.getChildFragmentManager().findFragmentByTag(tag) != null
                && detail.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return detail.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean serverFavourite(String uid, String comicId) {
        return RetrofitApiClient.getInstance(app.app).getComicUserInfo(comicId, uid, "sign-" + uid)
                .toBlocking().first().isMyFavorite();
    }

    @Test
    public void linkShowsTheComicAndAFavouriteIsStoredThenCancelled() {
        // the main screen loads the category names the tag line shows
        CategoryUtils.categoryNames.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        StubApp.waitFor(() -> CategoryUtils.categoryNames.size() > 0);
        app.signIn("3001");
        ComicDetailActivity activity = open("1001");
        assertEquals("Star Courier", text(activity.findViewById(android.R.id.content), R.id.comic_name));
        assertEquals("|  热血", text(activity.findViewById(android.R.id.content), R.id.comic_label));
        assertEquals("开始阅读", text(activity.findViewById(android.R.id.content), R.id.tv_read));
        StubApp.waitFor(() -> "Lin Yue".equals(text(activity.findViewById(android.R.id.content), R.id.author_name)));

        activity.findViewById(R.id.tv_collect).performClick();
        StubApp.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverFavourite("3001", "1001"));

        activity.findViewById(R.id.tv_collect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        StubApp.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverFavourite("3001", "1001"));
    }

    @Test
    public void buttonsOpenReaderCacheAuthorCommentsAndAGuestIsSentToLogin() {
        ComicDetailActivity activity = open("1001");
        ShadowActivity shadow = shadowOf(activity);
        StubApp.waitFor(() -> "Lin Yue".equals(text(activity.findViewById(android.R.id.content), R.id.author_name)));
        // the comment badge counts 1001's two comments
        assertEquals("2", text(activity.findViewById(android.R.id.content), R.id.tv_comment_count));

        activity.findViewById(R.id.btn_read).performClick();
        ShadowActivity.IntentForResult read = shadow.getNextStartedActivityForResult();
        assertEquals("com.solmetec.mkz.business.read.ReadActivity", read.intent.getComponent().getClassName());
        assertEquals(100, read.requestCode);
        assertEquals("100101", read.intent.getStringExtra("extra_chapter_id"));

        activity.findViewById(R.id.top_menu_cache).performClick();
        assertEquals("com.solmetec.mkz.business.cache.StartCacheActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.author_layout).performClick();
        assertEquals("2001", shadow.getNextStartedActivity().getData().getQueryParameter("uid"));
        activity.findViewById(R.id.comment_layout).performClick();
        assertEquals("com.solmetec.mkz.business.detail.comment.CommentListActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_collect).performClick();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals("com.solmetec.mkz.business.user.LoginActivity", login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);
        fragment(activity, ComicDetailFragment.class).getView().findViewById(R.id.comic_vote).performClick();
        assertEquals(1102, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void detailTabShowsIntroScoreAndTheTopFans() {
        ComicDetailActivity activity = open("1001");
        View detail = fragment(activity, ComicDetailFragment.class).getView();
        assertEquals("简介：The story of Star Courier.", text(detail, R.id.introduction));
        assertEquals("暂无评分", text(detail, R.id.comic_score));
        assertEquals("月票(2)", text(detail, R.id.comic_vote));
        assertEquals("打赏(10)", text(detail, R.id.comic_donate));
        // the arrow shows once the fans have come
        StubApp.waitFor(() -> detail.findViewById(R.id.arrow).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fans_layout).getVisibility());

        detail.findViewById(R.id.fans_layout).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicFansListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("1001", fans.getStringExtra("extra_comic_id"));
    }

    @Test
    public void directoryShowsChaptersWithTheirMarksSortsAndOpensTheReaderAtOne() {
        ComicDetailActivity activity = open("1001");
        View dir = fragment(activity, ComicDirFragment.class).getView();
        RecyclerView recycler = laidOut(dir, R.id.recycler);
        assertTrue(text(dir, R.id.tv_status_txt).endsWith("更新至3"));
        // row 0 is the header, then chapters 1 to 3 in ascending order; 2 and 3 are VIP chapters
        assertEquals("100101", ((ChapterInfo) recycler.getChildAt(1).getTag()).getChapterId());
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById(R.id.left_image).getVisibility());
        assertEquals(View.VISIBLE, recycler.getChildAt(3).findViewById(R.id.left_image).getVisibility());

        recycler.getChildAt(2).performClick();
        ShadowActivity.IntentForResult read = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, read.requestCode);
        assertEquals("100102", read.intent.getStringExtra("extra_chapter_id"));

        dir.findViewById(R.id.tv_sort).performClick();
        assertEquals("倒序", text(dir, R.id.tv_sort));
        laidOut(dir, R.id.recycler);
        assertEquals("100103", ((ChapterInfo) recycler.getChildAt(1).getTag()).getChapterId());
    }

    @Test
    public void bothTabsKeepTheComicWhenTheScreenIsMadeAgain() {
        ActivityController<ComicDetailActivity> controller = Robolectric.buildActivity(ComicDetailActivity.class,
                ComicDetailActivity.buildIntent("1001")).setup();
        StubApp.waitFor(() -> fragment(controller.get(), ComicDirFragment.class) != null);
        // as on turning the device
        controller.recreate();
        ComicDetailActivity activity = controller.get();
        StubApp.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        RecyclerView recycler = laidOut(fragment(activity, ComicDirFragment.class).getView(), R.id.recycler);
        assertEquals("100101", ((ChapterInfo) recycler.getChildAt(1).getTag()).getChapterId());
        assertEquals("月票(2)", text(fragment(activity, ComicDetailFragment.class).getView(), R.id.comic_vote));
    }

    @Test
    public void aFailedReloadShowsTheComicAgain() {
        ComicDetailActivity activity = open("1001");
        app.stub.stop();
        // as a pull to refresh does
        activity.loadData(true);
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        StubApp.waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Star Courier", text(activity.findViewById(android.R.id.content), R.id.comic_name));
    }

    @Test
    public void withdrawnComicShowsTheNoticeAndItsReaderOpensTheNoticeScreen() {
        ComicDetailActivity activity = open("1009");
        assertEquals("漫画已下架", text(fragment(activity, ComicDirFragment.class).getView().findViewById(R.id.error1), R.id.error_txt));
        activity.findViewById(R.id.btn_read).performClick();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        StubApp.waitFor(reader::isFinishing);
        assertEquals(ComicUnshelvesActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVoteSpendsMonthlyTicketsAndCountsOnTheComic() {
        signInWithFunds("3001");
        ComicDetailActivity activity = open("1001");
        View vote = dialog(activity, R.id.comic_vote, "vote");
        assertEquals("我的月票：5", text(vote, R.id.tv_month_ticket));
        laidOut(vote, R.id.vote_recycler).getChildAt(1).performClick();
        vote.findViewById(R.id.btn_vote).performClick();

        View detail = fragment(activity, ComicDetailFragment.class).getView();
        StubApp.waitFor(() -> "月票(4)".equals(text(detail, R.id.comic_vote)));
        assertEquals(3, RetrofitApiClient.getInstance(app.app).getUserFundInfo("3001", "sign-3001")
                .toBlocking().first().getTicket());
    }

    @Test
    public void withoutTicketsTheVoteIsOffAndChargeOpensTheTicketShop() {
        signInWithFunds("3003");
        ComicDetailActivity activity = open("1001");
        View vote = dialog(activity, R.id.comic_vote, "vote");
        assertFalse(vote.findViewById(R.id.btn_vote).isClickable());
        vote.findViewById(R.id.btn_charge).performClick();
        assertEquals("com.solmetec.mkz.business.pay.BuyTicketActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGiftIsPaidInGoldOnlyWhenTheBalanceCoversIt() {
        signInWithFunds("3001");
        ComicDetailActivity activity = open("1001");
        View donate = dialog(activity, R.id.comic_donate, "donate");
        StubApp.waitFor(() -> ((RecyclerView) donate.findViewById(R.id.vote_recycler)).getAdapter() != null);
        laidOut(donate, R.id.vote_recycler).getChildAt(2).performClick();
        donate.findViewById(R.id.btn_donate).performClick();

        StubApp.waitFor(() -> "打赏Cat Toy成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("打赏(60)", text(fragment(activity, ComicDetailFragment.class).getView(), R.id.comic_donate));
        assertEquals(50, RetrofitApiClient.getInstance(app.app).getUserFundInfo("3001", "sign-3001")
                .toBlocking().first().getGold());

        // user 3003 has 10 gold: the 50 gift can't be sent
        signInWithFunds("3003");
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() == 10);
        View poor = dialog(activity, R.id.comic_donate, "donate");
        StubApp.waitFor(() -> ((RecyclerView) poor.findViewById(R.id.vote_recycler)).getAdapter() != null);
        laidOut(poor, R.id.vote_recycler).getChildAt(2).performClick();
        assertFalse(poor.findViewById(R.id.btn_donate).isClickable());
    }

    @Test
    public void aScoreIsStoredAndCanOnlyChangeAWeekLater() {
        app.signIn("3001");
        ComicDetailActivity activity = open("1001");
        View rating = dialog(activity, R.id.comic_score, "score");
        ((MkzRatingBar) rating.findViewById(R.id.rating)).setRating(4f);
        rating.findViewById(R.id.sure).performClick();
        StubApp.waitFor(() -> "scored 80".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(80, RetrofitApiClient.getInstance(app.app).getComicScoreInfo("1001", "3001", "sign-3001")
                .toBlocking().first().getScore());

        StubApp.waitFor(() -> fragment(activity, ComicDetailFragment.class).getChildFragmentManager()
                .findFragmentByTag("score") == null);
        View again = dialog(activity, R.id.comic_score, "score");
        assertEquals(View.VISIBLE, again.findViewById(R.id.tips).getVisibility());
        assertFalse(again.findViewById(R.id.sure).isEnabled());
    }

    @Test
    public void aShareGoesToTheChosenAppAndASuccessIsReported() {
        app.signIn("3001");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.app.getPackageManager()).installPackage(wechat);
        ComicDetailActivity activity = open("1001");

        activity.findViewById(R.id.top_menu_share).performClick();
        StubApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null
                && activity.getSupportFragmentManager().findFragmentByTag("share").getView() != null);
        RecyclerView platforms = laidOut(activity.getSupportFragmentManager().findFragmentByTag("share").getView(), R.id.recycler);
        // WeChat and Moments (installed), no QQ (not installed), Weibo always
        assertEquals(3, platforms.getAdapter().getItemCount());
        assertEquals("微信", text(platforms.getChildAt(0), R.id.name));
        platforms.getChildAt(0).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm", sent.intent.getPackage());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.comics.example/1001/"));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        StubApp.waitFor(() -> {
            for (Map<String, String> record : app.stub.data.records) {
                if ("share/add".equals(record.get("endpoint")) && "3001".equals(record.get("uid"))) {
                    return "1001".equals(record.get("comic_id"));
                }
            }
            return false;
        });
    }
}
