/*
 * Hosts the two-page home screen: a ViewPager with a recommend page and a weekly-update page,
 * under two alternative title bars, one transparent and one white, whose tab indicators are bound
 * to the same pager. The recommend page reports its scroll offset through onScrolled, and page
 * changes re-run that check, which picks the visible title bar and how the status bar is drawn.
 * The boy/girl toggles and the preference key mkz_choice_sex are shared by onScrolled,
 * onSexChanged and onClick, while restoreTabs forwards a list of tab indices to the matching child
 * page. statusBarHeight is measured in onViewCreated before the adapter is set, then serves as
 * both title padding and scroll threshold.
 */
package com.solmetec.mkz.business.main;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.main.search.SearchActivity;
import com.solmetec.mkz.business.main.update.UpdateWeekFragment;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainPageFragment extends BaseFragment implements View.OnClickListener, RecommendTabFragment.ScrollCallback, MkzPageIndicatorLayout.OnTabClickListener {

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private MkzPageIndicatorLayout tabIndicatorWhite;
    private MkzPageIndicatorLayout tabIndicatorTransparent;
    /**
     * Status bar height in pixels, set by applySystemBarPadding; it is the scroll threshold in
     * onScrolled and is passed to each child page when it is created.
     */
    private int statusBarHeight;


    /**
     * Both bars overlay the pager; each onScrolled call shows one and hides the other.
     */
    private View titleWhiteLayout;
    public View titleTransparentLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_page_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleWhiteLayout = view.findViewById(R.id.title_layout_white);
        titleTransparentLayout = view.findViewById(R.id.title_layout_transparent);
        tabIndicatorWhite = (MkzPageIndicatorLayout) titleWhiteLayout.findViewById(R.id.tab_layout_white);
        tabIndicatorTransparent = (MkzPageIndicatorLayout) titleTransparentLayout.findViewById(R.id.tab_layout);
        // Runs before the adapter is attached, so statusBarHeight is already set when getItem
        // hands it to the child pages.
        applySystemBarPadding();
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Both indicators get the same two tabs in the same order and bind to the same pager, so
        // whichever bar is visible shows the current page.
        tabIndicatorTransparent.addTab(getString(R.string.mkz_tab_recommend));
        tabIndicatorTransparent.addTab(getString(R.string.mkz_tab_update));
        tabIndicatorTransparent.setViewPager(viewPager);

        tabIndicatorWhite.addTab(getString(R.string.mkz_tab_recommend));
        tabIndicatorWhite.addTab(getString(R.string.mkz_tab_update));
        tabIndicatorWhite.setViewPager(viewPager);

        titleWhiteLayout.findViewById(R.id.white_boy_choiced).setOnClickListener(this);
        titleWhiteLayout.findViewById(R.id.white_girl_choiced).setOnClickListener(this);
        titleTransparentLayout.findViewById(R.id.transparent_girl_choiced).setOnClickListener(this);
        titleTransparentLayout.findViewById(R.id.transparent_boy_choiced).setOnClickListener(this);

        // The first entry of the "tabs" argument picks the starting page, for example [1, 3] opens
        // the update page; a null or empty list, or no arguments at all, starts on page 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<Integer> tabs = bundle.getIntegerArrayList("tabs");
            int checked = 2;
            if (tabs == null || tabs.isEmpty()) {
                checked = 0;
            } else {
                checked = tabs.get(0);
            }
            tabIndicatorTransparent.setCurrentItem(checked);
            tabIndicatorWhite.setCurrentItem(checked);
        } else {
            tabIndicatorTransparent.setCurrentItem(0);
            tabIndicatorWhite.setCurrentItem(0);
        }
        tabIndicatorTransparent.setOnTabClickListener(this);

        // On any page selection this reads the scroll offset of the page-0 fragment, whichever
        // page was chosen, and replays it through onScrolled so the title bar fits the new page; a
        // missing or other-type fragment counts as offset 0.
        tabIndicatorTransparent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = pagerAdapter.getFragment(0);
                int scrollerY = 0;
                if (fragment instanceof RecommendTabFragment){
                    RecommendTabFragment recommendFragment = (RecommendTabFragment) fragment;
                    scrollerY = recommendFragment.getScrollY();
                }
                onScrolled(scrollerY);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Mirrors the transparent indicator's handler.
        tabIndicatorWhite.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = pagerAdapter.getFragment(0);
                int scrollerY = 0;
                if (fragment instanceof RecommendTabFragment){
                    RecommendTabFragment recommendFragment = (RecommendTabFragment) fragment;
                    scrollerY = recommendFragment.getScrollY();
                }
                onScrolled(scrollerY);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        titleTransparentLayout.findViewById(R.id.transparent_tab_search).setOnClickListener(this);
        titleWhiteLayout.findViewById(R.id.white_tab_search).setOnClickListener(this);
    }


    @Override
    public void onScrolled(int scrollY) {

        // The white bar shows on any page other than 0, or once the recommend page has scrolled at
        // least statusBarHeight pixels. With a height of 72, offset 50 on page 0 keeps the
        // transparent bar and offset 80 switches to white. getCurrentTabIndex returns -1 before
        // the pager exists, which also selects white.
        if (getCurrentTabIndex() != 0 || scrollY >= statusBarHeight) {
            titleTransparentLayout.setVisibility(View.GONE);
            titleWhiteLayout.setVisibility(View.VISIBLE);
            //修改状态栏颜色
            StatusBarUtils.setStatusBarColor(getActivity().getResources().getColor(R.color.mkz_choice_bg), getActivity());
        } else {
            titleTransparentLayout.setVisibility(View.VISIBLE);
            titleWhiteLayout.setVisibility(View.GONE);
            //修改状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtils.setFullScreenStatusBar(getActivity());
            } else {
                StatusBarUtils.setStatusBarColor(getActivity().getResources().getColor(R.color.mkz_choice_bg), getActivity());
            }
        }
        // On the update page the boy toggle is made INVISIBLE rather than GONE, so it still holds
        // its space in the white bar while the girl toggle is removed. Otherwise, when the white
        // bar is shown, the stored sex (default 1) decides which toggle appears.
        if (getCurrentTabIndex() == 1) {
            titleWhiteLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.INVISIBLE);
            titleWhiteLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
        } else if (titleWhiteLayout.getVisibility() == View.VISIBLE) {
            int choiceSex = PrefsUtils.getDefaultPrefs(getActivity()).getInt("mkz_choice_sex", 1);
            if (choiceSex == 1) {
                titleWhiteLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.VISIBLE);
                titleWhiteLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
            } else {
                titleWhiteLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.GONE);
                titleWhiteLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSexChanged(int sex) {
        // Stored under mkz_choice_sex, which onScrolled reads when it rebuilds the white bar's
        // toggles; 1 shows the boy toggles on both bars and any other value shows the girl
        // toggles.
        PrefsUtils.getDefaultPrefs(getActivity()).edit().putInt("mkz_choice_sex", sex).apply();
        if (sex == 1) {
            titleWhiteLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.VISIBLE);
            titleWhiteLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.GONE);
            titleTransparentLayout.findViewById(R.id.transparent_boy_choiced).setVisibility(View.VISIBLE);
            titleTransparentLayout.findViewById(R.id.transparent_girl_choiced).setVisibility(View.GONE);
        } else {
            titleWhiteLayout.findViewById(R.id.white_girl_choiced).setVisibility(View.VISIBLE);
            titleWhiteLayout.findViewById(R.id.white_boy_choiced).setVisibility(View.GONE);
            titleTransparentLayout.findViewById(R.id.transparent_girl_choiced).setVisibility(View.VISIBLE);
            titleTransparentLayout.findViewById(R.id.transparent_boy_choiced).setVisibility(View.GONE);
        }
    }

    private void applySystemBarPadding() {
        int paddingTop = StatusBarUtils.getStatusBarHeight(getActivity());
        // Top padding equal to the status bar height is added only from Lollipop on, where
        // onScrolled may draw a full-screen status bar that would otherwise cover the title bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleWhiteLayout.setPadding(titleWhiteLayout.getPaddingLeft()
                    , paddingTop
                    , titleWhiteLayout.getPaddingRight()
                    , titleWhiteLayout.getPaddingBottom());
            titleTransparentLayout.setPadding(titleTransparentLayout.getPaddingLeft()
                    , paddingTop
                    , titleTransparentLayout.getPaddingRight()
                    , titleTransparentLayout.getPaddingBottom());
        }

        // Stored on every version, since it is also the scroll threshold and the value handed to
        // the child pages.
        statusBarHeight = paddingTop;
    }

    @Override
    public void restoreTabs(Bundle tab) {
        // The first entry of "tabs" selects the page through the transparent indicator, which
        // drives the shared pager; any remaining entries go on as a new "tabs" list to the child
        // page of the matching class. For [1, 2], page 1 is selected and fragments matching
        // UpdateWeekFragment receive [2]; for [0] the recommend page receives an empty Bundle.
        if (tab != null) {
            ArrayList<Integer> tabs = tab.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                int parent = tabs.get(0);
                tabIndicatorTransparent.setCurrentItem(parent);
                // the remaining entries select tabs inside the child fragment
                ArrayList<Integer> childTabs = new ArrayList<>();
                if (tabs.size() > 1) {
                    childTabs.addAll(tabs.subList(1, tabs.size()));
                }
                Bundle args = new Bundle();
                if (!childTabs.isEmpty()) {
                    args.putIntegerArrayList("tabs", childTabs);
                }
                // Only fragments already added to the child manager are reached, so a page the
                // pager has not created yet receives nothing.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    Class cls;
                    // Page 1 maps to UpdateWeekFragment and every other index falls back to
                    // RecommendTabFragment.
                    switch (parent) {
                        case 1:
                            cls = UpdateWeekFragment.class;
                            break;
                        default:
                            cls = RecommendTabFragment.class;
                            break;
                    }
                    for (Fragment fragment : fragments) {
                        // isAssignableFrom is called on the fragment's class, so a fragment
                        // matches when its runtime class is cls itself or a superclass of cls.
                        if (fragment != null && fragment.getClass().isAssignableFrom(cls)) {
                            ((BaseFragment) fragment).restoreTabs(args);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTabClick(MkzPageIndicatorLayout.TabView childAt, int i) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both search buttons open the same screen and log one analytics event.
            case R.id.white_tab_search:
            case R.id.transparent_tab_search:
                startActivity(SearchActivity.newIntent(getContext()));
                MobclickAgent.onEvent(getActivity(), "homeSearch");
                break;
            case R.id.transparent_girl_choiced:
            case R.id.white_girl_choiced:
                // Sex toggles act only while page 0 is selected; clicks on other pages do nothing.
                if (isFirstTabSelected()) {
                    setRecommendSex(1);
                    showSexToast(getString(R.string.mkz_sex_choiced_boy),
                            getActivity().getResources().getColor(R.color.mkz_boys),
                            R.drawable.mkz_pic_sex_boy);
                }
                break;
            case R.id.transparent_boy_choiced:
            case R.id.white_boy_choiced:
                if (isFirstTabSelected()) {
                    setRecommendSex(2);
                    showSexToast(getString(R.string.mkz_sex_choiced_girl),
                            getActivity().getResources().getColor(R.color.mkz_girls),
                            R.drawable.mkz_pic_sex_girl);
                }
                break;
        }
    }

    private boolean isFirstTabSelected() {
        return getCurrentTabIndex() == 0;
    }

    private void showSexToast(String message, int color, @DrawableRes int imgRes) {
        // interval emits its first tick after 3000 ms and take(1) ends the stream after that tick;
        // the last observeOn moves the dismiss onto the main thread.
        final Dialog dialog = DialogToastUtils.showLoadingDialog(getActivity(), message, false,
                color, null, imgRes);
        // dismiss the hint dialog after three seconds
        Observable.interval(3000L, TimeUnit.MILLISECONDS).take(1).observeOn(Schedulers.io()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                dialog.dismiss();
            }
        });
    }

    private void setRecommendSex(int sex) {
        // Only acts when the page-0 fragment exists and is a RecommendTabFragment; otherwise the
        // call has no effect.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(0);
            if (fragment != null && fragment instanceof RecommendTabFragment) {
                ((RecommendTabFragment) fragment).setChoiceSex(sex);
            }
        }
    }

    /**
     * Creates pages on demand: position 0 builds the recommend page and registers this fragment as
     * its scroll callback, position 1 builds the update page, and both receive statusBarHeight.
     * Each creation also logs an analytics event.
     */
    public class MainPagerAdapter extends TagFragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The empty override means the superclass's destroyItem never runs for any page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
            if (position == 0) {
                MobclickAgent.onEvent(getActivity(), "homeRecommend");
                fragment = RecommendTabFragment.newInstance(statusBarHeight);
                ((RecommendTabFragment)fragment).setScrollCallback(MainPageFragment.this);

            } else if (position == 1) {
                MobclickAgent.onEvent(getActivity(), "homeUpdate");
                fragment = UpdateWeekFragment.newInstance(statusBarHeight);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public int getCurrentTabIndex() {
        // Returns -1 until onViewCreated has found the pager; onScrolled treats -1 like any page
        // other than 0.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    public Fragment getFragment(int position) {
        // pagerAdapter is assigned only in onViewCreated, so this needs the view to exist.
        return pagerAdapter.getFragment(position);
    }

    @Override
    public void onResume() {
        // onPageStart here and onPageEnd in onPause form a pair, so analytics times this page only
        // while it is resumed.
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("MainPageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainPageFragment");
    }
}
