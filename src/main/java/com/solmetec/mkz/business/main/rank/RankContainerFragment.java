/*
 * Tabbed container for the rank lists: a fixed set of six rank tabs, each backed by its own
 * RankListFragment, shown in a ViewPager tied to a TabLayout. setupTabs runs each time the view is
 * created and rebuilds the tabs, the fragments and the pager adapter in one pass, keeping rankTabs
 * and rankFragments in the same order. A tab listener keeps the pager page and each tab's selected
 * flag in step. An optional "current_tab" argument picks the first selected tab by name.
 */
package com.solmetec.mkz.business.main.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.TabLayoutUtils;
import com.solmetec.mkz.bean.RankTabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜大容器
 */

public class RankContainerFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    /**
     * Tab order decides both the page order and the result of findTabIndex.
     */
    private List<RankTabBean> rankTabs = new ArrayList<>();

    public static RankContainerFragment newInstance(String rankTab) {
        RankContainerFragment fragment = new RankContainerFragment();
        Bundle args = new Bundle();
        args.putString("current_tab", rankTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mkz_fragment_rank_container, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        setupTabs();
    }

    /**
     * Built in the same order as rankTabs, so index i of one list matches index i of the other.
     */
    List<RankListFragment> rankFragments = new ArrayList<>();

    private void setupTabs() {
        // All three collections are cleared first so a second call, after the view is recreated,
        // does not add duplicate tabs or pages.
        rankFragments.clear();
        tabLayout.removeAllTabs();
        rankTabs.clear();
        // Tabs hold rank types 0, 2, 4, 1, 3, 5 in that order; each type picks a request in
        // RankListFragment and a count line in RankComicAdapter.
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_popular_tab), 0));
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_ticket_tab), 2));
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_collection_tab), 4));
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_exclusive_tab), 1));
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_latest_tab), 3));
        rankTabs.add(new RankTabBean(getString(R.string.mkz_rank_ascension_tab), 5));
        if (ListUtils.isNotEmpty(rankTabs)) {
            for (RankTabBean tab : rankTabs) {
                TabLayout.Tab layoutTab = tabLayout.newTab();
                layoutTab.setCustomView(R.layout.mkz_category_tab_item);
                tabLayout.addTab(layoutTab);
                // Each fragment is created here once and handed to the pager, which returns these
                // same instances.
                RankListFragment fragment = RankListFragment.newInstance(tab);
                rankFragments.add(fragment);
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Margins are set after the tab layout has run, once its tab views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutUtils.setTabMargins(tabLayout, 13, 13);
            }
        });
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), rankTabs, rankFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Linking the tabs to the pager makes selecting one move the other, with tab titles from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Only newInstance sets arguments, so the no-argument constructor used by RankActivity
        // stays on the first tab.
        if (getArguments() != null) {
            // When no tab name matches, findTabIndex returns 6, getTabAt gives null for that index
            // and the first tab stays selected.
            int index = findTabIndex(getArguments().getString("current_tab"));
            TabLayout.Tab currentTab = tabLayout.getTabAt(index);
            if (currentTab != null) {
                currentTab.select();
            }
        }
    }

    /**
     * Index of the first tab whose name is contained in the given text; the tab count if none is.
     */
    private int findTabIndex(String rankTab) {
        int index = 0;
        for (RankTabBean rankTabBean : rankTabs) {
            // The given text is checked for each tab name, not the reverse. For example, text that
            // holds the third tab's name and no earlier one gives 2.
            if (rankTab.contains(rankTabBean.getRankName())) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Moves the pager to the chosen tab and keeps the selected flag in rankTabs equal to the
     * current tab; the null check covers calls made before the pager is found.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            if (viewPager != null) {
                viewPager.setCurrentItem(tab.getPosition());
                rankTabs.get(tab.getPosition()).setSeleted(true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            rankTabs.get(tab.getPosition()).setSeleted(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * Serves the prebuilt fragments by position, with page titles taken from the matching tab
     * entries.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        List<RankTabBean> tabs;
        List<RankListFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<RankTabBean> tabs, List<RankListFragment> fragments) {
            super(fm);
            this.tabs = tabs;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive, nothing is destroyed.
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getRankName();
        }

        @Override
        public int getCount() {
            // The count follows the fragment list; setupTabs fills it to the same size as the tab
            // list, so titles never run past the end.
            return ListUtils.isNotEmpty(fragments) ? fragments.size() : 0;
        }
    }
}
