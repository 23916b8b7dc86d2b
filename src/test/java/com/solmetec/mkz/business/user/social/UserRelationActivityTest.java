package com.solmetec.mkz.business.user.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.UserFollowManager;
import com.solmetec.mkz.base.BaseListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Following and fans lists opened through UserRelationActivity.createIntent, signed in as stub user
 * 3001 (follows 3002; fans: 3002). 3002 follows 3001 and 3003; 3002's fans are 3001 and 3003.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRelationActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    @Before
    public void signIn() {
        app.signIn("3001");
        UserFollowManager.getInstance().clearFollowed();
    }

    private static BaseListFragment<UserFollower, ?, ?> page(UserRelationActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (position == 0 ? fragment instanceof FollowerListFragment : fragment instanceof UserFollowerFragment) {
                @SuppressWarnings("unchecked")
                BaseListFragment<UserFollower, ?, ?> list = (BaseListFragment<UserFollower, ?, ?>) fragment;
                StubApp.waitFor(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String followLabel(BaseListFragment<UserFollower, ?, ?> list, int row) {
        View view = list.getAdapter().getView(row, null, new FrameLayout(list.getContext()));
        return ((TextView) view.findViewById(R.id.tv_follow)).getText().toString();
    }

    @Test
    public void ownListsMarkWhomIFollow() {
        UserRelationActivity activity = Robolectric.buildActivity(UserRelationActivity.class,
                UserRelationActivity.createIntent(app.app, 1, true, "3001")).setup().get();
        BaseListFragment<UserFollower, ?, ?> fans = page(activity, 1);
        assertEquals("3002", fans.getAdapter().getItem(0).getUid());
        assertEquals("已关注", followLabel(fans, 0));
        // the fans page loads the follow list and resets the kept follow state from it
        assertEquals(java.util.Arrays.asList("3002"), UserFollowManager.getInstance().getFollowedUids());

        BaseListFragment<UserFollower, ?, ?> following = page(activity, 0);
        assertEquals(1, following.getAdapter().getCount());
        assertEquals("Reader Two", following.getAdapter().getItem(0).getUsername());
    }

    @Test
    public void followingFromAnotherUsersFansListMarksTheRowAndCountsIt() {
        UserRelationActivity activity = Robolectric.buildActivity(UserRelationActivity.class,
                UserRelationActivity.createIntent(app.app, 1, false, "3002")).setup().get();
        BaseListFragment<UserFollower, ?, ?> fans = page(activity, 1);
        assertEquals(2, fans.getAdapter().getCount());
        UserFollower reader3 = fans.getAdapter().getItem(1);
        assertEquals("3003", reader3.getUid());
        assertEquals("关注", followLabel(fans, 1));
        int following = UserAccountManager.getInstance().getRelationInfo().getFollowCount();

        ((UserFollowerAdapter.FollowerActionListener) fans).onFollowClick(reader3);
        StubApp.waitFor(() -> reader3.isFollow());
        assertEquals("已关注", followLabel(fans, 1));
        assertTrue(UserFollowManager.getInstance().getFollowedUids().contains("3003"));
        assertEquals(following + 1, UserAccountManager.getInstance().getRelationInfo().getFollowCount());
    }
}
