/*
 * Hosts a two-tab pager for a user's relations: the first tab holds a FollowerListFragment and the
 * second a UserFollowerFragment, both built for the uid passed in the intent. createIntent packs
 * the initial tab, the is-self flag and the uid, and onCreate reads them back to choose tab titles
 * and the starting page.
 */
package com.solmetec.mkz.business.user.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;

public class UserRelationActivity extends BaseRxActivity implements View.OnClickListener {

    //type区分参数 0关注 1粉丝
    public static Intent createIntent(Context context, int type, boolean isSelf, String uid) {
        Intent intent = new Intent(context, UserRelationActivity.class);
        intent.putExtra("tab_id", type);
        intent.putExtra("arg_is_self", isSelf);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_user_relation);

        findViewById(R.id.white_back).setOnClickListener(this);

        MkzPageIndicatorLayout tabLayout = (MkzPageIndicatorLayout) findViewById(R.id.tab_layout);

        // Exactly two titles are added, matching getCount, so each tab lines up with a pager page.
        if (getIntent().getBooleanExtra("arg_is_self", false)) {
            tabLayout.addTab(getString(R.string.mkz_my_follow));
            tabLayout.addTab(getString(R.string.mkz_my_fans));
        } else {
            tabLayout.addTab(getString(R.string.mkz_other_follow));
            tabLayout.addTab(getString(R.string.mkz_other_fans));
        }

        String uid = getIntent().getStringExtra("uid");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new UserRelationPagerAdapter(getSupportFragmentManager(), uid));
        tabLayout.setViewPager(pager);
        // A tab id of 0 opens the first tab and any other value, such as 1 or 5, opens the second.
        int id = getIntent().getIntExtra("tab_id",0);
        if(id == 0){
            tabLayout.setCurrentItem(id);
        } else {
            tabLayout.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.white_back) {
            finish();
        }
    }

    /**
     * Builds fragments on demand by position and passes the same uid to both pages.
     */
    private static class UserRelationPagerAdapter extends TagFragmentPagerAdapter {

        private String uid;

        public UserRelationPagerAdapter(FragmentManager fm, String uid) {
            super(fm);
            this.uid = uid;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FollowerListFragment.newInstance(uid);
            } else if (position == 1) {
                return UserFollowerFragment.newInstance(uid);
            }
            // Reached only for positions outside 0 and 1, which the pager never requests while
            // getCount returns 2.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
