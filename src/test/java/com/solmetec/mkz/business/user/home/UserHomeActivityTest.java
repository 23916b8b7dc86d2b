package com.solmetec.mkz.business.user.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.UserFollowManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.stub.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * User pages opened through UserHomeActivity.createIntent (the xmtj://mkz/user link), signed in as
 * stub user 3001, who follows 3002; 3002 follows 3001 and 3003 and has collected 1001 and 1003.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void signIn() {
        app.signIn("3001");
        UserFollowManager.getInstance().clearFollowed();
    }

    private static String text(UserHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> fansOf(String uid) {
        List<String> fans = new ArrayList<>();
        for (UserFollower follower : RetrofitApiClient.getInstance(app.app).getPersonFans(uid, 1, 10)
                .toBlocking().first().getDataList(1)) {
            fans.add(follower.getUid());
        }
        return fans;
    }

    @Test
    public void anotherUsersPageShowsProfileCountsAndCollectionsAndFollowsAndUnfollows() {
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent("3002", false)).setup().get();
        StubApp.waitFor(() -> text(activity, R.id.tv_follow).length() > 0
                && ((LinearLayout) activity.findViewById(R.id.recommend_scroll_layout)).getChildCount() == 2);
        assertEquals("Reader Two", text(activity, R.id.tv_name));
        assertEquals("2", text(activity, R.id.fans_num));
        assertEquals("2", text(activity, R.id.focus_num));
        assertEquals("已关注", text(activity, R.id.tv_follow));
        assertEquals("收藏(2)", text(activity, R.id.user_collect_title));
        UserActivityFragment timeline = (UserActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_info);
        StubApp.waitFor(() -> timeline.getAdapter() != null);
        assertEquals(2, timeline.getAdapter().getCount());
        assertEquals("1001", timeline.getAdapter().getItem(0).getExtentInfo().getComicId());

        // unfollowing asks first; only the confirm button sends it
        activity.findViewById(R.id.btn_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        StubApp.waitFor(() -> "关注".equals(text(activity, R.id.tv_follow)));
        assertEquals(false, fansOf("3002").contains("3001"));
        assertEquals(false, UserFollowManager.getInstance().getFollowedUids().contains("3002"));

        activity.findViewById(R.id.btn_follow).performClick();
        StubApp.waitFor(() -> "已关注".equals(text(activity, R.id.tv_follow)));
        assertTrue(fansOf("3002").contains("3001"));
    }

    @Test
    public void authorPageListsTheAuthorsWorks() {
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent("2001", true)).setup().get();
        StubApp.waitFor(() -> {
            Fragment works = activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_info);
            return works instanceof UserWorksFragment && ((UserWorksFragment) works).getAdapter() != null;
        });
        UserWorksFragment works = (UserWorksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_info);
        assertEquals("Lin Yue", text(activity, R.id.tv_name));
        assertEquals("官方认证作者", text(activity, R.id.tv_info));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.type_img).getVisibility());
        assertEquals("作品(1)", ((TextView) works.getView().findViewById(R.id.user_author_title)).getText().toString());
        assertEquals("Star Courier", works.getAdapter().getItem(0).get(0).getTitle());
    }

    @Test
    public void ownPageOffersEditingAndTheCollectionScreenListsTheUsersFavourites() {
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent("3001", false)).setup().get();
        StubApp.waitFor(() -> "1".equals(text(activity, R.id.fans_num)));
        assertEquals("编辑资料", text(activity, R.id.tv_follow));
        assertEquals("Reader One", text(activity, R.id.tv_name));

        UserCollectionActivity collection = Robolectric.buildActivity(UserCollectionActivity.class,
                UserCollectionActivity.createIntent(app.app, "3002")).setup().get();
        assertEquals("TA的收藏", ((TextView) collection.findViewById(R.id.user_collect_title_name)).getText().toString());
        UserFavoriteFragment favourites = (UserFavoriteFragment) collection.getSupportFragmentManager().getFragments().get(0);
        StubApp.waitFor(() -> favourites.getAdapter() != null);
        assertEquals(2, favourites.getAdapter().getItem(0).size());
    }

    @Test
    public void aGuestIsSentToLoginToFollow() {
        app.app.getSharedPreferences("account", 0).edit().clear().commit();
        UserAccountManager.getInstance().loadFromPreferences(app.app);
        UserHomeActivity guest = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent("3002", false)).setup().get();
        StubApp.waitFor(() -> "关注".equals(text(guest, R.id.tv_follow)));
        guest.findViewById(R.id.btn_follow).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownThePageShowsTheErrorAndATapLoadsItAgain() throws Exception {
        int port = Integer.parseInt(app.stub.url().replaceAll(".*:(\\d+)/$", "$1"));
        app.stub.stop();
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class,
                UserHomeActivity.createIntent("3002", false)).setup().get();
        StubApp.waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());

        app.stub = StubServer.start(port);
        activity.findViewById(R.id.error).performClick();
        StubApp.waitFor(() -> "Reader Two".equals(text(activity, R.id.tv_name)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
    }
}
