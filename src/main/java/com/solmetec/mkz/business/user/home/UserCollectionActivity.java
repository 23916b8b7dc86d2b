/*
 * Shows a user's favorite comics in a single-page ViewPager, whose only page is a
 * UserFavoriteFragment for the uid passed in the intent. The title reads as the user's own
 * collection when that uid equals the signed-in account's uid, and as another user's collection
 * otherwise. Clicking the back view finishes the activity.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.mkz.business.user.UserAccountManager;

public class UserCollectionActivity extends BaseRxActivity implements View.OnClickListener {

    /**
     * Builds the launch intent, putting the uid under the "uid" extra that onCreate reads back.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, UserCollectionActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_user_collection);
        findViewById(R.id.white_back).setOnClickListener(this);
        titleView  = (TextView) findViewById(R.id.user_collect_title_name);
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        // TextUtils.equals is null-safe, and when both uids are null they count as equal.
        if (TextUtils.equals(uid,UserAccountManager.getInstance().getUid())) {
            titleView.setText(R.string.mkz_user_my_collect);
        } else {
            titleView.setText(R.string.mkz_user_other_collect);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        CollectionPagerAdapter adapter = new CollectionPagerAdapter(getSupportFragmentManager(), uid);
        pager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.white_back) {
            finish();
        }
    }

    private static class CollectionPagerAdapter extends TagFragmentPagerAdapter {

        private String uid;

        public CollectionPagerAdapter(FragmentManager fm, String uid) {
            super(fm);
            this.uid = uid;
        }

        @Override
        public Fragment getItem(int position) {
            // Every call makes a new fragment for the same uid, and with getCount at 1 only
            // position 0 is requested.
            return UserFavoriteFragment.newInstance(uid);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
