/*
 * Hosts the bookshelf's four tabs (history, favorites, cache, purchases) in a ViewPager whose
 * child fragments are created lazily and kept in tabFragments. onViewCreated builds the tabs and
 * picks the starting tab from network and cache state or from the "tabs" argument. It also
 * installs a page listener that takes the old tab out of manage mode, resets the manage button,
 * logs analytics and asks the new tab to refresh. The manage button acts on whichever child
 * implements ManageableFragment, with managing and currentTab as the shared state. The static
 * subject lets any code call signalRefresh so the button is checked again.
 */
package com.solmetec.mkz.business.main.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.mkz.business.cache.CacheManager;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;

import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;

import java.util.ArrayList;

/**
 * 描述：书架页面
 */
public class BookshelfFragment extends BaseRxFragment implements View.OnClickListener {

    /**
     * Static, so one stream is shared by every instance; each fragment subscribes in onCreate and
     * is unsubscribed at DESTROY.
     */
    private static final rx.subjects.PublishSubject<Boolean> refreshSubject = rx.subjects.PublishSubject.create();
    private BookshelfPagerAdapter pagerAdapter;
    private RelativeLayout manageLayout;
    private TextView manageText;
    /**
     * True while the current tab is in manage mode; cleared on every page change and flipped by
     * toggleManage.
     */
    private boolean managing;

    private ViewPager pager;
    MkzPageIndicatorLayout tabLayout;
    /**
     * Index of the selected tab (0–3), kept here because the page listener needs the previous
     * value to take that tab out of manage mode.
     */
    private int currentTab;

    /**
     * One slot per tab, filled on first request by the adapter's getItem and reused afterwards.
     */
    private Fragment[] tabFragments = new Fragment[4];

    /**
     * Any caller can push an event; subscribed fragments respond by checking again whether the
     * manage button should show.
     */
    public static void signalRefresh() {
        refreshSubject.onNext(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors and completion are ignored; each event only updates the manage button, which does
        // nothing until onViewCreated has set the adapter.
        refreshSubject.compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                updateManageButton();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_bookshelf, container, false);
        return view;
    }

    @Override
    public void restoreTabs(Bundle arguments) {
        // Only the first entry of the "tabs" list is used; a null bundle or an empty list leaves
        // the tab unchanged.
        if (arguments != null) {
            ArrayList<Integer> tabs = arguments.getIntegerArrayList("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                selectTab(tabs.get(0));
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight((Context) getActivity());

        // From API 21 the root is padded by the status bar height so content starts below the
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getView().setPadding(0, statusBarHeight, 0, 0);
        }


        // The local variable shadows the field until it is stored once the tabs are added.
        MkzPageIndicatorLayout tabLayout = (MkzPageIndicatorLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabTextSize(DeviceUtils.sp2px(getContext(), 16), DeviceUtils.sp2px(getContext(), 18));
        tabLayout.addTab(getString(R.string.mkz_bookshelf_tab_history));
        tabLayout.addTab(getString(R.string.mkz_bookshelf_tab_favorite));
        tabLayout.addTab(getString(R.string.mkz_bookshelf_tab_cache));
        tabLayout.addTab(getString(R.string.mkz_bookshelf_tab_buy));
        this.tabLayout = tabLayout;

        manageLayout = (RelativeLayout) view.findViewById(R.id.bookshelf_manage_layout);
        pager = (ViewPager) view.findViewById(R.id.pager);

        pagerAdapter = new BookshelfPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every tab's page alive once created, so switching
        // tabs does not rebuild them.
        pager.setOffscreenPageLimit(3);

        tabLayout.setViewPager(pager);
        // Offline with ComicCacheStore.isCacheEmpty() true, the cache tab opens and dirty cache is
        // checked; otherwise the first "tabs" argument decides, falling back to tab 0. Example:
        // arguments with tabs [3] open the purchases tab.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && ComicCacheStore.isCacheEmpty()) {
            tabLayout.setCurrentItem(2);
            currentTab = 2;
            showClearCacheDialog();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                ArrayList<Integer> tabs = args.getIntegerArrayList("tabs");
                int tab = 0;
                if (tabs != null && !tabs.isEmpty()) {
                    tab = tabs.get(0);
                }
                tabLayout.setCurrentItem(tab);
                currentTab = tab;
            } else {
                tabLayout.setCurrentItem(0);
                currentTab = 0;
            }
        }

        // The manage layout is attached before tv_manage is looked up, so the lookup also covers
        // views added there.
        addManageButton();
        manageText = (TextView) view.findViewById(R.id.tv_manage);
        manageText.setOnClickListener(this);
        updateManageButton();

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: the old tab leaves manage mode without animation while currentTab
                // still names it, then the new tab starts with managing false.
                resetPageManage(currentTab);
                currentTab = position;
                managing = false;
                updateManageButton();
                trackPageView(position);

                // Entering the cache tab checks for dirty cache entries every time.
                if (currentTab == 2) {
                    showClearCacheDialog();
                }
                // getItem returns the cached instance from tabFragments, creating it only if this
                // tab has not been built yet.
                Fragment fragment = pagerAdapter.getItem(currentTab);
                if (fragment != null && fragment instanceof Refreshable) {
                    Refreshable refreshable = (Refreshable) fragment;
                    refreshable.refreshIfNeeded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Only the history tab is refreshed; on other tabs, or before the view exists, nothing
     * happens.
     */
    public void refreshCurrentPage() {
        if (pagerAdapter == null || pager == null) {
            return;
        }
        Fragment fragment = (Fragment) pagerAdapter.getFragment(pager.getCurrentItem());
        if (fragment instanceof HistoryListFragment) {
            ((HistoryListFragment) fragment).refreshList();
        }
    }

    /**
     * Does nothing before onViewCreated has set the pager, or when the tab is already current.
     */
    public void selectTab(int tab) {

        if (pager == null) {
            return;
        }
        if (currentTab != tab) {
            pager.setCurrentItem(tab);
        }
    }

    private void addManageButton() {
        // Inflating with a non-null root attaches the layout to that new FrameLayout and returns
        // the FrameLayout, so v is the wrapper that gets added to manageLayout.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_bookshelf_manage2,
                new FrameLayout(getContext()));
        //使用父容器标签来设置布局属性
        v.findViewById(R.id.bookshelf_tv_manage_layout).setOnClickListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        manageLayout.addView(v, lp);
    }

    /**
     * Takes the page at position out of manage mode without animation, if it supports managing.
     */
    private void resetPageManage(int position) {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(position);
            if (fragment instanceof ManageableFragment) {
                ((ManageableFragment) fragment).exitManageMode(false);
            }
        }
    }


    private void showClearCacheDialog() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When dirty entries exist, a one-button notice is shown and the dirty cache is cleared at
        // once, without waiting for the button; the cache list is then asked to refresh. With zero
        // entries nothing happens.
        int size = CacheManager.getDirtyCacheCount(activity);
        if (size > 0) {
            DialogToastUtils.showDialog(activity, "", activity.getString(R.string.mkz_cache_clear_dirty_hint), false,
                    activity.getString(R.string.mkz_sure), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
            CacheManager.clearDirtyCache(activity);
            CacheListFragment.requestRefresh();
        }
    }

    private void trackPageView(int tab) {
        FragmentActivity activity = getActivity();
        String page;
        // Only tabs 0–3 have a page name. Any other index leaves it empty and skips the MobclickAgent call.
        switch (tab) {
            case 0:
                page = "bookshelfHistory";
                break;
            case 1:
                page = "bookshelfCollection";
                break;
            case 2:
                page = "bookshelfDownload";
                break;
            case 3:
                page = "bookshelfBuy";
                break;
            default:
                page = "";
                break;
        }
        if (!TextUtils.isEmpty(page)) {
            MobclickAgent.onEvent(activity, page);
        }
    }

    /**
     * The button shows only when the current tab's fragment implements ManageableFragment and
     * reports isManageable; otherwise it is INVISIBLE, hidden but still taking its space. Does
     * nothing until the adapter exists.
     */
    private void updateManageButton() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(currentTab);
            if (fragment instanceof ManageableFragment) {
                if (((ManageableFragment) fragment).isManageable()) {
                    manageText.setVisibility(View.VISIBLE);
                    manageText.setText(R.string.mkz_manage);
                    FragmentActivity activity = getActivity();
                    manageText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable
                            (activity, R.drawable.mkz_list_arrange), null);
                } else {
                    manageText.setVisibility(View.INVISIBLE);
                }
            } else {
                manageText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the current tab to refresh each time this fragment resumes, in addition to the
        // refresh on page change.
        Fragment fragment = pagerAdapter.getItem(currentTab);
        if (fragment != null && fragment instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) fragment;
            refreshable.refreshIfNeeded();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the inflated manage layout also arrive here but match no case, so only
        // tv_manage toggles management.
        switch (v.getId()) {
            case R.id.tv_manage:
                toggleManage();
                break;
        }
    }

    public boolean isManaging() {
        return managing;
    }

    /**
     * Does nothing when the current tab cannot be managed; otherwise managing flips and the label,
     * icon and child mode follow it. Entering shows the cancel icon; leaving exits with animation.
     */
    public void toggleManage() {
        Fragment fragment = pagerAdapter.getFragment(currentTab);
        if (fragment instanceof ManageableFragment) {
            ManageableFragment manageableFragment = (ManageableFragment) fragment;
            FragmentActivity activity = getActivity();
            managing = !managing;
            if (managing) {
                manageText.setText(R.string.mkz_cancel);
                manageText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable
                        (activity, R.drawable.mkz_ic_list_cancel), null);
                manageableFragment.enterManageMode();
            } else {
                manageText.setText(R.string.mkz_bookshelf_manage);
                manageText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable
                        (activity, R.drawable.mkz_list_arrange), null);
                manageableFragment.exitManageMode(true);
            }
        }
    }

    /**
     * Returns the fragments held in tabFragments, so the adapter and this fragment work on the
     * same instances.
     */
    private class BookshelfPagerAdapter extends TagFragmentPagerAdapter {

        BookshelfPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position from 0 to 3 maps to a fixed tab type, created once and then cached.
            if (position == 0) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new HistoryListFragment();
                }
            } else if (position == 1) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new FavoriteFragment();
                }
            } else if (position == 2) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new CacheListFragment();
                }
            } else if (position == 3) {
                if (tabFragments[position] == null) {
                    tabFragments[position] = new BuyComicFragment();
                }
            }
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            // Fixed to match the four tabs and the four slots in tabFragments.
            return 4;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
