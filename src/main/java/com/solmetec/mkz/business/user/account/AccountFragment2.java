/*
 * Shows the user's account records in four swipeable pages (m-coin, VIP, month ticket, read
 * ticket) under a shared header that collapses as the pages scroll. A status stream from
 * UserAccountManager triggers header reloads and page refreshes. The header data is one
 * UserSnapshot, zipped from the manager's user, fund, relation and binding info. Child pages
 * report their scroll position through onPositionChanged, which moves contentLayout up by at most
 * tabHeight and allows pull-to-refresh only while the header is fully shown. onPageScrolled and
 * onPageSelected pass the header's current geometry to the page coming into view and keep
 * titleText in step with the current tab.
 */
package com.solmetec.mkz.business.user.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.TagFragmentPagerAdapter;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.UserSnapshot;
import com.solmetec.mkz.base.BaseRefreshFragment;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.views.pageindicator.MkzPageIndicatorLayout;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 * 我的账户（m币 月票 vip 阅读券）
 */
public class AccountFragment2 extends BaseRefreshFragment implements ViewPager.OnPageChangeListener, PositionListener {

    private ViewPager viewPager;
    private AccountPagerAdapter pagerAdapter;
    private UserAccountManager userManager;
    /**
     * Header block that onPositionChanged moves upward; its height plus translationY is the part
     * still on screen.
     */
    private View contentLayout;
    /**
     * Largest upward translation of contentLayout in pixels, read from mkz_account_tab_height.
     */
    private int tabHeight;
    protected TextView titleText;

    @Override
    protected void onDataLoaded(Object data) {
        // Expects the UserSnapshot built in createDataObservable; any other type would throw
        // ClassCastException here.
        onAccountLoaded((UserSnapshot) data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserAccountManager.getInstance();
        // The subscription lasts until the fragment is destroyed. Status 1 reloads the header data
        // and every page, while 4 and 5 refresh only the pages listed. The null checks cover
        // events that arrive before onViewCreated has built the adapter.
        UserAccountManager.getInstance().getStatusSubject().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer == 1) {
                            loadData(false);
                            refreshAllPages();
                        } else if (integer == 4) {
                            //刷新m币记录
                            if (pagerAdapter != null) pagerAdapter.refreshPage(0);
                        } else if (integer == 5) {
                            //刷新会员记录和月票记录
                            if (pagerAdapter != null) {
                                pagerAdapter.refreshPage(1);
                                pagerAdapter.refreshPage(2);
                            }
                        } else if (integer == 3) {
                        }
                    }
                });
    }

    @Override
    protected View onCreateContentView() {
        ((ObservableScrollView) pullToRefreshView.getRefreshableView()).setFillViewport(true);
        // The fill-viewport setting above lets this layout stretch to the scroll view's height
        // even when its content is shorter.
        return inflater.inflate(R.layout.mkz_fragment_account_record, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //标题的高度
        final int titleHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);
        final int menuHeight = DeviceUtils.dp2px(getContext(), 21.0F);
        // Passed to every page so it can leave room for the header; e.g. a 120 px tab height on a
        // 3x screen gives 120 + 63 = 183 px.
        final int offset = titleHeight + menuHeight;
        tabHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);

        contentLayout = view.findViewById(R.id.content_layout);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // The page order here must match the tab order added below and the cases in setTabTitle.
        pagerAdapter = new AccountPagerAdapter(getChildFragmentManager(), offset);
        viewPager.setAdapter(pagerAdapter);
        titleText = (TextView) view.findViewById(R.id.account_record_item);
        MkzPageIndicatorLayout pageIndicatorLayout = (MkzPageIndicatorLayout) view.findViewById(R.id.tab_layout);
        pageIndicatorLayout.addTab(getString(R.string.mkz_account_tab_gold));
        pageIndicatorLayout.addTab(getString(R.string.mkz_account_tab_vip));
        pageIndicatorLayout.addTab(getString(R.string.mkz_account_tab_ticket));
        pageIndicatorLayout.addTab(getString(R.string.mkz_account_tab_read_ticket));
        pageIndicatorLayout.setViewPager(viewPager, 0);
        titleText.setText(getString(R.string.mkz_money));
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        // The first call is always reported as visible so the base class does its first load;
        // later calls pass the real visibility.
        super.onVisibilityChanged(isFirstLoad || visibility);
        // Pages already hold data after the first showing, so only a return to the screen
        // refreshes them.
        if (!isFirstLoad && visibility) {
            refreshAllPages();
        }
        isFirstLoad = false;
    }

    private boolean isFirstLoad = true;

    @Override
    protected void loadData(boolean fromCache) {
        // When logged out, pull-to-refresh is turned off and showState(1) is shown instead of a
        // load.
        if (userManager.isLoggedIn()) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.loadData(fromCache);
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showState(1);
        }
    }

    private void refreshAllPages() {
        if (pagerAdapter != null) pagerAdapter.refreshAll();
    }

    @Override
    protected Observable<UserSnapshot> createDataObservable(boolean fromCache) {
        // Observable.just reads the four values when this method runs, not on subscription; zip
        // then emits exactly one UserSnapshot and completes.
        return Observable.zip(
                Observable.just(userManager.getUserInfo()),
                Observable.just(userManager.getFundInfo()),
                Observable.just(userManager.getRelationInfo()),
                Observable.just(userManager.getThirdPartBindInfo()),
                new Func4<UserInfo, UserFundInfo, UserRelationInfo, UserThridPartBindInfo, UserSnapshot>() {
                    @Override
                    public UserSnapshot call(UserInfo userInfo, UserFundInfo userFundInfo, UserRelationInfo userRelationInfo, UserThridPartBindInfo userThridPartBindInfo) {
                        return new UserSnapshot(userInfo, userFundInfo, userRelationInfo, userThridPartBindInfo);
                    }
                });
    }

    @Override
    protected void onLoadError(Throwable e) {
    }

    protected void onAccountLoaded(UserSnapshot account) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currPosition = viewPager.getCurrentItem();
        // A zero pixel offset means no drag is under way, so no page is told. While dragging,
        // position is the left page of the pair on screen. If it is left of the current item the
        // user is heading to it, otherwise to position + 1. E.g. with current 1, dragging toward
        // page 0 gives position 0 and picks page 0, and dragging toward page 2 gives position 1
        // and picks page 2.
        if (positionOffsetPixels > 0) {
            Fragment fragment;
            if (position < currPosition) {
                fragment = pagerAdapter.getFragment(position);
            } else {
                fragment = pagerAdapter.getFragment(position + 1);
            }
            // The visible header height is height + translationY, since translationY lies between
            // -tabHeight and 0; e.g. height 400 and translation -80 give 320.
            if (fragment instanceof ScrollCallback) {
                ((ScrollCallback) fragment).onScrolled2((int) (contentLayout.getHeight()+contentLayout.getTranslationY()),
                        contentLayout.getHeight(), tabHeight);
            }
        }
        setTabTitle(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // The newly selected page gets the same header geometry, so its list can line up with the
        // header as it stands now.
        Fragment fragment = pagerAdapter.getFragment(position);
        setTabTitle(position);
        if (fragment instanceof ScrollCallback) {
            ((ScrollCallback) fragment).onScrolled2((int) (contentLayout.getHeight() +contentLayout.getTranslationY()),
                    contentLayout.getHeight(), tabHeight);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //根据tab设置顶部的title
    protected void setTabTitle(int position){
        // Position 2 shows the month-ticket title rather than its tab label. Any position outside
        // 0..3 falls back to the m-coin title.
        switch (position){
            case 0:
                titleText.setText(getString(R.string.mkz_money));
                break;
            case 1:
                titleText.setText(getString(R.string.mkz_account_tab_vip));
                break;
            case 2:
                titleText.setText(getString(R.string.mkz_account_month_ticket));
                break;
            case 3:
                titleText.setText(getString(R.string.mkz_account_tab_read_ticket));
                break;
            default:
                titleText.setText(getString(R.string.mkz_money));
                break;
        }

    }

    @Override
    public void onPositionChanged(int pos, int maxScrollHeight) {
        // Ignored when logged out, so the header stays fixed and pull-to-refresh stays as loadData
        // set it.
        if (userManager.isLoggedIn()) {
            // Clamps the translation to [-tabHeight, 0]: with tabHeight 120, pos 50 gives -50, pos
            // 300 gives -120, and a negative pos gives 0.
            float translateY = Math.min(0.0F, Math.max(-pos, -tabHeight));
            contentLayout.setTranslationY(translateY);
            // Pull-to-refresh is on only while the header is fully shown, so a pull does not
            // compete with the header collapsing.
            if (translateY >= 0) {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    private static final class AccountPagerAdapter extends TagFragmentPagerAdapter {

        /**
         * Header offset handed to every page fragment created in getItem.
         */
        private int offset;

        public AccountPagerAdapter(FragmentManager fm, int offset) {
            super(fm);
            this.offset = offset;
        }

        void refreshAll(){
            // Fragments that are not an AccountRecordListFragment are skipped by the instanceof
            // check, as is a null for a page not yet created.
            for(int i=0; i<getCount(); i++){
                Fragment fragment = getFragment(i);
                if (fragment instanceof AccountRecordListFragment) {
                    ((AccountRecordListFragment) fragment).refresh();
                }
            }
        }

        void refreshPage(int position){
            Fragment fragment = getFragment(position);
            if (fragment instanceof AccountRecordListFragment) {
                ((AccountRecordListFragment) fragment).refresh();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // The tab index passed equals the position. Any position of 3 or more yields the
            // read-ticket page.
            if (position == 0) {
                fragment = GoldRecordFragment.newInstance(offset, 0);
            } else if (position == 1) {
                fragment = ChargeVipRecordFragment.newInstance(offset, 1);
            } else if (position == 2) {
                fragment = MonthTicketRecordFragment.newInstance(offset, 2);
            } else {
                fragment = ReadTicketRecordFragment.newInstance(offset, 3);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Kept empty so the superclass does not tear down a page when it leaves the offscreen
         * range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
