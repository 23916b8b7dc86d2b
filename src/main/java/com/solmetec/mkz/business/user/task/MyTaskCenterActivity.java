/*
 * Hosts two task pages in a ViewPager under a tab indicator: page 0 is a TaskCenterFragment and
 * page 1 is a TaskCenterFragment2. On back press the activity returns RESULT_OK with "isallfinish"
 * and "issign", both read from the page-0 fragment, so the caller learns whether all daily tasks
 * are done and whether the user has signed in.
 */
package com.solmetec.mkz.business.user.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;

/**
 * 任务中心
 */

public class MyTaskCenterActivity extends BaseToolBarActivity {

    MkzPageIndicatorLayout pageIndicator;
    private ViewPager viewPager;
    private TaskPagerAdapter pagerAdapter;
    /**
     * Created once and returned as page 0, then replaced by the instance the pager attaches, so
     * onBackPressed reads the flags of the fragment actually shown.
     */
    public TaskCenterFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_task_ceter);
        setContentView(R.layout.mkz_task_center_layout);
        // Created before the adapter is set because getItem(0) returns this instance, and
        // onBackPressed dereferences it.
        taskFragment = new TaskCenterFragment();
        pageIndicator = (MkzPageIndicatorLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.addTab(getString(R.string.mkz_daily_task));
        pageIndicator.addTab(getString(R.string.mkz_new_user_task));
        // Tabs are added in page order, daily tasks at 0 and new-user tasks at 1, and index 0
        // selects the first page.
        pageIndicator.setViewPager(viewPager, 0);
    }

    class TaskPagerAdapter extends TagFragmentPagerAdapter {
        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Skipping the base destroyItem keeps both page fragments attached when one is swiped out
         * of range, so taskFragment stays the live instance.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the base can return a restored fragment instead of calling getItem,
            // so the cast relies on page 0 always being a TaskCenterFragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                taskFragment = (TaskCenterFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return taskFragment;
            }
            return new TaskCenterFragment2();
        }

        @Override
        public int getCount() {
            // Two pages, one for each tab added in onCreate.
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        intent.putExtra("isallfinish", taskFragment.isAllFinished());
        intent.putExtra("issign", taskFragment.isSignedIn());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
