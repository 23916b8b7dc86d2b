/*
 * Shows a strip of seven day tabs above a ViewPager of seven UpdateDayFragment pages and keeps the
 * two in step. Tapping a tab moves the pager, and a page change reselects the tab and hands
 * today's Calendar day to that page through setFooterState. refreshDays relabels the tabs from
 * todayWeek when the view is created, on a system date-change broadcast, and when a child page
 * reports through onTodayChanged that the day has moved. The receiver is registered in onCreate
 * and unregistered in onDestroy, so it lives as long as the fragment rather than its view.
 */
package com.solmetec.mkz.business.main.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.Calendar;

public class UpdateWeekFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, UpdateDayFragment.WeekChangeListener {

    private BroadcastReceiver dateChangedReceiver;

    /**
     * @param spaceHeight 状态栏的高度
     */
    public static UpdateWeekFragment newInstance(int spaceHeight) {
        UpdateWeekFragment fragment = new UpdateWeekFragment();
        Bundle args = new Bundle();
        args.putInt("arg_space_height", spaceHeight);
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager pager;

    private View weekLayout;
    /**
     * Tabs 0 to 6 match pager pages 0 to 6; tab 0 is labelled today and tab 1 yesterday.
     */
    private View dayLayout0, dayLayout1, dayLayout2, dayLayout3, dayLayout4, dayLayout5, dayLayout6;
    private TextView dayText0, dayText1, dayText2, dayText3, dayText4, dayText5, dayText6;
    /**
     * The tab marked selected; the first bindDay of tab 0 sets it, and selectDayView needs it
     * non-null.
     */
    private View selectedDayLayout;
    /**
     * Today's Calendar day, 1 (Sunday) to 7 (Saturday); refreshDays sets it, and every page the
     * adapter creates receives it.
     */
    private int todayWeek;
    private int spaceHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The view check keeps the receiver off the tab views while the fragment has no
                // view. After relabelling, the visible page is given the new day so it can reload.
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) && getView() != null) {
                    refreshDays();
                    if (pager != null && pager.getAdapter() instanceof TagFragmentPagerAdapter) {
                        Fragment fragment = ((TagFragmentPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
                        if (fragment instanceof UpdateDayFragment) {
                            ((UpdateDayFragment) fragment).setFooterState(todayWeek);
                        }
                    }
                }
            }
        };
        if(getArguments() != null){
            spaceHeight = getArguments().getInt("arg_space_height");
        }
        getContext().registerReceiver(dateChangedReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.mkz_fragment_update, container, false);
        weekLayout = layout.findViewById(R.id.week_layout);
        // Top padding of spaceHeight (the status bar height) plus the home title bar's 44dp is
        // applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setPadding(0, spaceHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_comic_detail_tab_height), 0, 0);
        }else {
            spaceHeight = DeviceUtils.dp2px(getContext(), getResources().getDimensionPixelOffset(R.dimen.mkz_comic_detail_tab_height));
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dayLayout0 = view.findViewById(R.id.week_layout0);
        dayLayout1 = view.findViewById(R.id.week_layout1);
        dayLayout2 = view.findViewById(R.id.week_layout2);
        dayLayout3 = view.findViewById(R.id.week_layout3);
        dayLayout4 = view.findViewById(R.id.week_layout4);
        dayLayout5 = view.findViewById(R.id.week_layout5);
        dayLayout6 = view.findViewById(R.id.week_layout6);
        dayText0 = (TextView) view.findViewById(R.id.week0);
        dayText1 = (TextView) view.findViewById(R.id.week1);
        dayText2 = (TextView) view.findViewById(R.id.week2);
        dayText3 = (TextView) view.findViewById(R.id.week3);
        dayText4 = (TextView) view.findViewById(R.id.week4);
        dayText5 = (TextView) view.findViewById(R.id.week5);
        dayText6 = (TextView) view.findViewById(R.id.week6);

        dayLayout0.setOnClickListener(this);
        dayLayout1.setOnClickListener(this);
        dayLayout2.setOnClickListener(this);
        dayLayout3.setOnClickListener(this);
        dayLayout4.setOnClickListener(this);
        dayLayout5.setOnClickListener(this);
        dayLayout6.setOnClickListener(this);

        // Must run after the tab views are found, since bindDay writes to them, and before the
        // adapter is set, since each page is created with the todayWeek this computes.
        refreshDays();

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new WeekPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(dateChangedReceiver);
    }

    private void refreshDays() {
        todayWeek = TimeUtils.currentCalendar().get(Calendar.DAY_OF_WEEK);

        bindDay(dayLayout0, dayText0, 0);
        bindDay(dayLayout1, dayText1, 1);
        bindDay(dayLayout2, dayText2, 2);
        bindDay(dayLayout3, dayText3, 3);
        bindDay(dayLayout4, dayText4, 4);
        bindDay(dayLayout5, dayText5, 5);
        bindDay(dayLayout6, dayText6, 6);
    }

    /**
     * Picks the mkz_week_name entry for tabs 2 to 6. With todayWeek 4, tab 2 gives 6 - (2 + 7 - 4)
     * % 7 = 1, and tab 3 gives 6 - 6 = 0.
     */
    private int getWeekNameIndex(int index) {
        return 6 - (index + 7 - todayWeek) % 7;
    }

    private void bindDay(View layout, TextView textView, int position) {
        if (position == 0) {
            textView.setText(R.string.mkz_today);
            // Tab 0 becomes selected only while nothing is selected yet, so a later refreshDays
            // keeps the user's current tab.
            if (selectedDayLayout == null) {
                layout.setSelected(true);
                selectedDayLayout = layout;
            }
        } else if (position == 1) {
            textView.setText(R.string.mkz_yesterday);
        } else {
            textView.setText(getResources().getStringArray(R.array.mkz_week_name)[getWeekNameIndex(position)]);
        }
    }

    private void selectDayView(View view) {
        selectedDayLayout.setSelected(false);
        selectedDayLayout = view;
        selectedDayLayout.setSelected(true);
    }

    /**
     * Positions outside 0 to 6 change no tab. The page fragment, if the adapter returns one, gets
     * todayWeek, which reloads it only when its selected day differs.
     */
    private void selectPage(int position) {
        switch (position) {
            case 0:
                selectDayView(dayLayout0);
                break;
            case 1:
                selectDayView(dayLayout1);
                break;
            case 2:
                selectDayView(dayLayout2);
                break;
            case 3:
                selectDayView(dayLayout3);
                break;
            case 4:
                selectDayView(dayLayout4);
                break;
            case 5:
                selectDayView(dayLayout5);
                break;
            case 6:
                selectDayView(dayLayout6);
                break;
            default:
                break;
        }
        if (pager.getAdapter() instanceof TagFragmentPagerAdapter) {
            Fragment fragment = ((TagFragmentPagerAdapter) pager.getAdapter()).getFragment(position);
            if (fragment instanceof UpdateDayFragment) {
                ((UpdateDayFragment) fragment).setFooterState(todayWeek);
            }
        }
    }

    /**
     * ViewPager fires onPageSelected only when the page actually changes, so selecting the tapped
     * view here also covers a tap on the tab already shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_layout0: {
                pager.setCurrentItem(0);
                selectDayView(v);
            }
            break;
            case R.id.week_layout1: {
                pager.setCurrentItem(1);
                selectDayView(v);
            }
            break;
            case R.id.week_layout2: {
                pager.setCurrentItem(2);
                selectDayView(v);
            }
            break;
            case R.id.week_layout3: {
                pager.setCurrentItem(3);
                selectDayView(v);
            }
            break;
            case R.id.week_layout4: {
                pager.setCurrentItem(4);
                selectDayView(v);
            }
            break;
            case R.id.week_layout5: {
                pager.setCurrentItem(5);
                selectDayView(v);
            }
            break;
            case R.id.week_layout6: {
                pager.setCurrentItem(6);
                selectDayView(v);
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTodayChanged(int weekIndex, int today) {
        // Refreshes the tabs only when the child's day differs from the one they were last
        // labelled with; weekIndex is not used.
        if (todayWeek != today) {
            refreshDays();
        }
    }

    /**
     * Creates each page as an UpdateDayFragment for its position and the current todayWeek; the
     * count of 7 matches the seven tabs.
     */
    private class WeekPagerAdapter extends TagFragmentPagerAdapter {

        WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return UpdateDayFragment.newInstance(position, todayWeek);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive instead of being destroyed.
        }
    }
}
