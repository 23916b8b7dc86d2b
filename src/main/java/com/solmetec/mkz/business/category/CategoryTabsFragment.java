/*
 * Hosts the category screen: a tab strip and a ViewPager with one CategoryListFragment per
 * category tab, plus hot/new sort buttons, a tab edit menu and a search entry. onCreate builds the
 * tab list from the JSON saved in CategoryPrefs, or from a default set, and marks one tab through
 * its isSeleted flag. onViewCreated must run before setupTabs or rebuildTabs, because both need
 * the views. The tabs and fragments lists are shared by reference with CategoryPagerAdapter, so
 * they are refilled in place and a new adapter is set after each change. The tab listener keeps
 * the isSeleted flags that findSelectedIndex reads, and each change to the tab set is saved back
 * to CategoryPrefs.
 */
package com.solmetec.mkz.business.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.JsonListUtils;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.util.StringUtils2;
import com.solmetec.mkz.bean.CategoryTabBean;
import com.solmetec.mkz.business.main.search.SearchActivity;
import com.solmetec.mkz.common.utils.CategoryUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabsFragment extends BaseFragment implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener, CategoryListFragment.ScrollListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;


    private LinearLayout searchLayout;
    private LinearLayout editTabMenu;

    private RadioButton hotRadio;
    private RadioButton newRadio;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * The adapter's getItem reads this same list object. setupTabs and rebuildTabs refill it in
     * tab order, so after each build index i is the page for tabs.get(i).
     */
    List<CategoryListFragment> fragments = new ArrayList<>();

    private static final String EXTRA_TAB_INFO = "tab_info";
    private CategoryTabBean selectedTab;
    /**
     * Sort order given to each new page: "1" for hot and "2" for new, as set by the radio buttons.
     */
    private String orderType = "1";
    private List<CategoryTabBean> tabs = new ArrayList<>();


    private CategoryListFragment.DataLoadListener dataListener = new CategoryListFragment.DataLoadListener() {
        @Override
        public void handleData(ComicRowPager dataList, boolean isReloadFromCache) {
            if(pagerAdapter != null) {
            }

        }
    };



    /**
     * A null tabInfo leads onCreate to select the first stored tab.
     */
    public static CategoryTabsFragment newInstance(CategoryTabBean tabInfo) {
        CategoryTabsFragment fragment = new CategoryTabsFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable(EXTRA_TAB_INFO, tabInfo);
          fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.debug("onCreate");

        String savedTabJson = CategoryPrefs.getTabsJson(getActivity());
        if (StringUtils2.isNotEmpty(savedTabJson)) {
            tabs = JsonListUtils.parseList(CategoryTabBean.class, savedTabJson);
        }
        // A missing list, or one with fewer than four tabs, is replaced by eight defaults picked
        // by index from CategoryUtils.categoryTabs. The defaults are saved at once, so the next
        // start reads them back; onActivityResult enforces the same four-tab minimum.
        if (ListUtils.isNullOrEmpty(tabs) || tabs.size() < 4) {
            tabs.clear();
            tabs.add(CategoryUtils.categoryTabs.get(0));
            tabs.add(CategoryUtils.categoryTabs.get(1));
            tabs.add(CategoryUtils.categoryTabs.get(2));
            tabs.add(CategoryUtils.categoryTabs.get(3));
            tabs.add(CategoryUtils.categoryTabs.get(28));
            tabs.add(CategoryUtils.categoryTabs.get(27));
            tabs.add(CategoryUtils.categoryTabs.get(29));
            tabs.add(CategoryUtils.categoryTabs.get(30));

            CategoryPrefs.saveTabsJson(getActivity(),JsonListUtils.toJson(tabs));
        }

        if (getArguments() != null) {
            this.selectedTab = (CategoryTabBean) getArguments().getSerializable(EXTRA_TAB_INFO);
            // Matching uses CategoryTabBean.equals: the equal stored entry is flagged and every
            // other entry is unflagged. If nothing matches, the requested tab is appended as the
            // selected last tab and the saved list is rewritten to include it.
            if (selectedTab != null) {
                boolean isfound = false;
                for (CategoryTabBean tab : tabs) {
                    if (selectedTab.equals(tab)) {
                        LogUtils.debug("tabInfo "+selectedTab.getTabName());
                        tab.setSeleted(true);
                        isfound=true;
                    }
                    else {
                        tab.setSeleted(false);
                    }
                }
                if(!isfound){
                    this.selectedTab.setSeleted(true);
                    tabs.add(selectedTab);

                    CategoryPrefs.clearTabs(getActivity());
                    CategoryPrefs.saveTabsJson(getActivity(),JsonListUtils.toJson(tabs));
                }
            }
            else {
                // When no tab is requested, only the first tab is flagged.
                for (int i = 0; i < tabs.size(); i++) {
                    CategoryTabBean tabBean = tabs.get(i);
                    if (i == 0) {
                        tabBean.setSeleted(true);
                    } else {
                        tabBean.setSeleted(false);
                    }
                }
            }
        }
        else {
            for (int i = 0; i < tabs.size(); i++) {
                CategoryTabBean tabBean = tabs.get(i);
                if (i == 0) {
                    tabBean.setSeleted(true);
                } else {
                    tabBean.setSeleted(false);
                }
            }
        }
    }

    /**
     * Re-applies the argument tab to a screen that is already built, so onViewCreated must have
     * run. Unlike onCreate, an unmatched tab is appended with whatever flag it arrived with, and
     * the list is saved only after the pages are rebuilt.
     */
    public void reloadTabsFromArguments(){
     if (getArguments() != null) {
            this.selectedTab = (CategoryTabBean) getArguments().getSerializable(EXTRA_TAB_INFO);
            if (selectedTab != null) {
                boolean isfound = false;
                for (CategoryTabBean tab : tabs) {
                    if (selectedTab.equals(tab)) {
                        tab.setSeleted(true);
                        isfound=true;
                    }
                    else {
                        tab.setSeleted(false);
                    }
                }
                if(!isfound)
                    tabs.add(selectedTab);
            }
            rebuildTabs();
            String tabJson = JsonListUtils.toJson(tabs);

            if (StringUtils2.isNotEmpty(tabJson))
                CategoryPrefs.saveTabsJson(getActivity(), tabJson);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From Lollipop on, the root view is padded down by the status bar height so the header
        // sits below the status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getView().setPadding(0, statusBarHeight, 0, 0);
        }
        tabLayout = view.findViewById(R.id.tab_layout);
        editTabMenu = view.findViewById(R.id.ll_edit_tab_menu);
        editTabMenu.setOnClickListener(this);

        searchLayout = view.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);

        hotRadio=view.findViewById(R.id.rb_hot);
        hotRadio.setOnCheckedChangeListener(this);
        newRadio=view.findViewById(R.id.rb_new);
        newRadio.setOnCheckedChangeListener(this);

        viewPager = view.findViewById(R.id.view_pager);
        setupTabs();
    }

    private void setupTabs() {
        // The flagged index is set on the pager before it has an adapter, and it is applied again
        // through getTabAt(...).select() once the tab strip is bound to the pager.
        int tabsIndex = findSelectedIndex();
        viewPager.setCurrentItem(tabsIndex);

        tabLayout.setSelectedTabIndicatorHeight(0);
        fragments.clear();
        tabLayout.removeAllTabs();
        if (ListUtils.isNotEmpty(tabs)) {
            for (CategoryTabBean tab : tabs) {
                TabLayout.Tab tabcc =  tabLayout.newTab();
                tabcc.setCustomView(R.layout.mkz_category_tab_item);
                tabLayout.addTab( tabcc);

                // Each page is built with the current orderType and its own tab's filter, and all
                // pages share dataListener.
                CategoryListFragment listFragment = CategoryListFragment.newInstance(orderType,tab);
                listFragment.setDataListener(dataListener);
                fragments.add(listFragment);



            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        pagerAdapter = new  CategoryPagerAdapter(getChildFragmentManager(),  tabs,  fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(tabsIndex).select();
    }

    private int findSelectedIndex() {
        // Returns the position of the first flagged tab, so tabs flagged at 2 and 5 give 2. If no
        // tab is flagged, the loop runs off the end and returns tabs.size(), one past the last
        // tab.
        int index = 0;
        for (CategoryTabBean tabBean : tabs) {
            if (tabBean.isSeleted()) {
                break;
            }
           index++;
        }
      return index;
    }

   private void rebuildTabs(){
       // The listener is detached while the tabs are torn down and re-added, so selection
       // callbacks fired by those changes cannot rewrite the isSeleted flags before
       // findSelectedIndex reads them.
       tabLayout.removeOnTabSelectedListener(tabSelectedListener);

       fragments.clear();
       tabLayout.removeAllTabs();
       if (ListUtils.isNotEmpty(tabs)) {
           for (CategoryTabBean tab : tabs) {

               TabLayout.Tab tabcc =  tabLayout.newTab();
               tabcc.setCustomView(R.layout.mkz_category_tab_item);
               tabLayout.addTab( tabcc );

               CategoryListFragment listFragment = CategoryListFragment.newInstance(orderType,tab);
               listFragment.setDataListener(dataListener);
               fragments.add(listFragment);
           }
       }
       int index = findSelectedIndex();

       tabLayout.addOnTabSelectedListener(tabSelectedListener);
       pagerAdapter = new  CategoryPagerAdapter(getChildFragmentManager(),  tabs,  fragments);

       viewPager.setAdapter(pagerAdapter);

       // Setting the page only after the new adapter is set makes the pager open on the flagged
       // tab.
       viewPager.setCurrentItem(index);

   }

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // onTabSelected sets the new tab's flag, and onTabUnselected clears the old one. Each
            // title is found by taking the TabLayout's first child (the row of tab views) and then
            // child 1 of the tab view at that position, read as a TextView.
            if (viewPager != null) {
                viewPager.setCurrentItem(tab.getPosition());
                tabs.get(tab.getPosition()).setSeleted(true);
                TextView tabview= ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1));
                tabview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                for (int i = 0 ; i< tabLayout.getTabCount();i++){
                    TextView tabview2= ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1));
                    if(i!=tab.getPosition()){
                        tabview2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tabs.get(tab.getPosition()).setSeleted(false);
            TextView tabview= ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1));
            tabview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            TextView tabview= ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1));
            tabview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 16 is the one onClick uses for the tab edit screen. The edited list under
                // key_edited_my_tab_list is used only if it holds at least four tabs; it then
                // replaces tabs in place, the pages are rebuilt and the list is saved.
                case 16:
                    if (data != null) {
                        List<CategoryTabBean> list = (List<CategoryTabBean>) data.getSerializableExtra("key_edited_my_tab_list");
                        if (ListUtils.isNotEmpty(list) && list.size() >= 4) {
                            tabs.clear();
                            tabs.addAll(list);
                            rebuildTabs();

                            String tabsJson = JsonListUtils.toJson(tabs);
                            if (StringUtils2.isNotEmpty(tabsJson))
                                CategoryPrefs.saveTabsJson(getActivity(), tabsJson);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_edit_tab_menu:
                  getActivity().startActivityForResult(CategoryTabEditActivity.newIntent(getActivity(), tabs), 16);
                break;
            case R.id.ll_search:
                 startActivity(SearchActivity.newIntent(getContext()));
                MobclickAgent.onEvent(getContext(), "categorySearch");
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.rb_hot:
                // Only a check (b true) changes the order; unchecks are ignored.
                if (b == true) {
                  orderType="1";
                    Log.d("categorylog","RadioBtton hot isChecked="+b);

                    applyOrder();
                }
                break;
            case R.id.rb_new:
                if (b == true) {
                    orderType = "2";
                    Log.d("categorylog","RadioBtton new isChecked="+b);

                   applyOrder();
                }
                break;
        }
    }

    private void applyOrder(){
        // Pages whose activity is not yet created only store the order for their first request,
        // while created pages reload from page one.
        for (Fragment fg : fragments) {
            if(fg instanceof CategoryListFragment)
            ((CategoryListFragment)fg).setOrder(orderType);
        }
    }
    @Override
    public void setTopButtonVisible(boolean isVisible) {

    }

    @Override
    public void onPositionChanged(int posY, int distance) {

    }


  public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
      List<CategoryListFragment> fragments = new ArrayList<>();
      List<CategoryTabBean> tabs;

    public CategoryPagerAdapter(FragmentManager fm,   List<CategoryTabBean> tabs, List<CategoryListFragment> fragments ) {

        super(fm);
         this.tabs =tabs;
         this.fragments =fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt page from the shared list instead of creating a new one.
        return fragments.get(position);
    }

    /**
     * Empty, so the FragmentStatePagerAdapter base never removes a page fragment or saves its
     * state when the pager lets go of it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
     }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone whenever it re-checks
        // positions, so it asks for all pages again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getTabName();
    }

    @Override
    public int getCount() {
        // The page count follows the fragments list and is 0 when that list is null or empty.
        // getPageTitle reads tabs at the same index, so both lists must have the same length.
        return ListUtils.isNotEmpty(this.fragments) ? this.fragments.size() : 0;
    }

}


}
