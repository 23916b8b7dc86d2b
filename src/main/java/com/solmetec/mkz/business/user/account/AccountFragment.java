/*
 * Shows the signed-in user's account (avatar, name, VIP tag and end date, gold and ticket
 * balances, read-ticket count), or a login prompt with zero values when signed out. loadData picks
 * the path: signed in, it enables pull-to-refresh and defers to the base loader; signed out, it
 * binds null. createDataObservable zips the manager's cached values into one UserSnapshot, which
 * onDataLoaded casts and passes through onAccountLoaded to bindAccountView. Status events from
 * UserAccountManager either reload through loadData or rebind directly from cached values. Child
 * record lists call onPositionChanged to slide the header. Clicks open charge, VIP, ticket, record
 * and task pages.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.UserSnapshot;
import com.solmetec.mkz.base.BaseRefreshFragment;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.pay.BuyTicketActivity;
import com.solmetec.mkz.business.pay.ChargeMoneyActivity;
import com.solmetec.mkz.business.pay.ChargeVipActivity;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.task.MyTaskCenterActivity;
import com.solmetec.mkz.common.callback.PositionListener;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;

public class AccountFragment extends BaseRefreshFragment
        implements View.OnClickListener, PositionListener {

    /**
     * Account singleton, set in onCreate and read by loadData, createDataObservable and
     * onPositionChanged, so none of them may run before onCreate.
     */
    private UserAccountManager userManager;

    private View contentLayout;

    /**
     * Farthest distance in pixels the content layout may slide up in onPositionChanged, taken from
     * the header-height dimension in onViewCreated.
     */
    private int headerHeight;

    //首次加载标记
    private boolean firstLoad = true;

    /**
     * Clickable read-ticket entry that opens the task center; the count itself is written into
     * readTicketCountView.
     */
    private TextView readTicketView;

    private TextView readTicketCountView;

    @Override
    protected void onDataLoaded(Object obj) {
        // The cast throws ClassCastException if anything other than a UserSnapshot arrives here;
        // createDataObservable is the source that emits this type.
        UserSnapshot data = (UserSnapshot) obj;
        onAccountLoaded(data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserAccountManager.getInstance();
        //用户状态的监听
        UserAccountManager.getInstance().getStatusSubject()
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        // Status 1 goes through loadData(false), which rechecks login and resets
                        // the pull mode. Statuses 3, 4, 5 and 6 only rebind from the manager's
                        // cached values without loading. Any other value is ignored.
                        // bindUntilEvent ends the subscription when the fragment is destroyed.
                        if (status == 1) {
                            loadData(false);
                        } else if (status == 4) {
                            refreshAccountView();
                        } else if (status == 5) {
                            refreshAccountView();
                        } else if (status == 3) {
                            refreshAccountView();
                        } else if (status == 6) {
                            refreshAccountView();
                        }
                    }
                });
    }

    @Override
    protected View onCreateContentView() {
        // Fill-viewport makes the account layout stretch to the scroll view's height even when its
        // content is shorter.
        ObservableScrollView scrollView = (ObservableScrollView) pullToRefreshView.getRefreshableView();
        scrollView.setFillViewport(true);
        return inflater.inflate(R.layout.mkz_fragment_account, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //未登录状态下的样式设置
        TextView readTicket = (TextView) view.findViewById(R.id.please_login);
        // setFlags replaces the paint's whole flag set, leaving the underline flag as the only one
        // on the login prompt text.
        TextPaint paint = readTicket.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        int tabHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_height);
        int headerHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_header_height);
        int layoutHeight = tabHeight + headerHeight;
        // The field is set separately from the local variable of the same name above;
        // onPositionChanged reads only the field.
        this.headerHeight = getResources().getDimensionPixelOffset(R.dimen.mkz_account_tab_header_height);
        this.contentLayout = view.findViewById(R.id.content_layout);
        // Tapping the signed-out area opens the login screen, as routed in onClick.
        view.findViewById(R.id.un_login_layout).setOnClickListener(this);
        view.findViewById(R.id.seek_account_record).setOnClickListener(this);
        view.findViewById(R.id.charge_whole_btn).setOnClickListener(this);
        view.findViewById(R.id.buy_month_ticket_whole_btn).setOnClickListener(this);
        view.findViewById(R.id.buy_vip).setOnClickListener(this);
        readTicketView = (TextView) view.findViewById(R.id.read_ticket);
        readTicketCountView = (TextView) view.findViewById(R.id.read_ticket_number);
        readTicketView.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        //第一次启动时，强制刷新数据
        super.onVisibilityChanged(firstLoad ? true : visible);
        firstLoad = false;
    }


    @Override
    protected void loadData(boolean refresh) {
        // When signed out, pull-to-refresh is disabled, state 1 is shown, and
        // bindAccountView(null) swaps in the signed-out layout without any request.
        if (userManager.isLoggedIn()) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            super.loadData(refresh);
        } else {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            showState(1);
            bindAccountView(null);
        }
    }

    @Override
    protected Observable<UserSnapshot> createDataObservable(boolean refresh) {
        // Observable.just captures each getter's value right away, before the refresh calls below
        // start. The emitted snapshot therefore holds whatever the manager had cached at this
        // moment.
        Observable<UserInfo> userInfo = Observable.just(userManager.getUserInfo());
        Observable<UserFundInfo> fundInfo = Observable.just(userManager.getFundInfo());
        Observable<UserRelationInfo> relationInfo = Observable.just(userManager.getRelationInfo());
        Observable<UserThridPartBindInfo> thirdPartBindInfo = Observable.just(userManager.getThirdPartBindInfo());
        // Only a refresh asks the manager to update funds and read tickets. A plain load reuses
        // the cached values.
        if (refresh) {
            userManager.refreshFundInfo(getContext());
            userManager.refreshReadTickets(getContext());
        }
        // Each source emits exactly one item, so zip emits a single UserSnapshot combining the
        // four values and then completes.
        return Observable.zip(userInfo, fundInfo, relationInfo, thirdPartBindInfo, new Func4<UserInfo,
                UserFundInfo, UserRelationInfo, UserThridPartBindInfo, UserSnapshot>() {
            @Override
            public UserSnapshot call(UserInfo userInfo, UserFundInfo userFundInfo, UserRelationInfo
                    relationInfo, UserThridPartBindInfo userThridPartBindInfo) {
                return new UserSnapshot(userInfo, userFundInfo, relationInfo, userThridPartBindInfo);
            }
        });
    }

    @Override
    protected void onLoadError(Throwable e) {

    }

    /**
     * A null snapshot leaves the views exactly as they were; only the signed-out paths in loadData
     * and refreshAccountView bind null on purpose.
     */
    protected void onAccountLoaded(@Nullable UserSnapshot data) {
        if (data != null) {
            bindAccountView(data);
        }
    }

    /**
     * Decides on isUidEmpty rather than isLoggedIn: an empty uid shows the signed-out layout,
     * anything else builds a snapshot from cached values synchronously.
     */
    private void refreshAccountView() {
        UserAccountManager manager = UserAccountManager.getInstance();
        if (manager.isUidEmpty()) {
            bindAccountView(null);
        } else {
            bindAccountView(new UserSnapshot(manager.getUserInfo(), manager.getFundInfo(),
                    manager.getRelationInfo(), manager.getThirdPartBindInfo()));
        }
    }

    private void bindAccountView(@Nullable UserSnapshot data) {
        // getView is null before onViewCreated and after the view is destroyed; status events
        // arriving then are dropped silently.
        if (getView() != null) {
            if (data != null) {
                getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.un_login_layout).setVisibility(View.GONE);
                // The avatar address passes through ImageLoader2.buildImageUrl with the
                // "!avatar-100" suffix before loading into the avatar view.
                ImageLoader2.loadImage(getContext(),
                        ImageLoader2.buildImageUrl(data.getUserInfo().getAvatar(), "!avatar-100"),
                        (ImageView) getView().findViewById(R.id.avatar));
                ((TextView) getView().findViewById(R.id.name)).setText(
                        data.getUserInfo().getUsername());

                if (data.getFundInfo().isVip()) {
                    getView().findViewById(R.id.vip_tag).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.vip_tag).setVisibility(View.GONE);
                }

                ((TextView) getView().findViewById(R.id.money_value)).setText(
                        String.valueOf(data.getFundInfo().getGold()));
                ((TextView) getView().findViewById(R.id.ticket_value)).setText(
                        String.valueOf(data.getFundInfo().getTicket()));
                if (data.getFundInfo().isVip()) {
                    // The end time is multiplied by 1000, turning seconds into milliseconds for
                    // the date format. For example, 1,600,000,000 becomes 1,600,000,000,000. The
                    // multiplication is done in long, so it does not overflow.
                    long vipEndDate = data.getFundInfo().getVipEndTime();
                    String time = TimeUtils.dateFormat("yyyy-MM-dd").format(
                            vipEndDate * 1000);
                    ((TextView) getView().findViewById(R.id.vip_time)).setText(
                            getString(R.string.mkz_vip_time_format, time));
                    ((TextView) getView().findViewById(R.id.buy_vip)).setText("");
                } else {
                    ((TextView) getView().findViewById(R.id.buy_vip)).setText(R.string
                            .mkz_buy_vip_tip);
                    ((TextView) getView().findViewById(R.id.vip_time)).setText(R.string
                            .mkz_account_not_buy_vip);
                }
                // The count is written after a fixed "阅读劵：" prefix; the signed-out branch writes
                // the same prefix with 0.
                readTicketCountView.setText("阅读劵：" + data.getFundInfo().getReadTicketCount());
            } else {
                // The signed-out branch restores every field to its default: default avatar, zero
                // balances, buy-VIP tip and not-VIP text.
                getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.un_login_layout).setVisibility(View.VISIBLE);
                ((ImageView) getView().findViewById(R.id.avatar)).setImageResource(R.drawable
                        .mkz_default_avatar);
                ((TextView) getView().findViewById(R.id.money_value)).setText(String.valueOf(0));
                ((TextView) getView().findViewById(R.id.ticket_value)).setText(String.valueOf(0));
                ((TextView) getView().findViewById(R.id.buy_vip)).setText(R.string
                        .mkz_buy_vip_tip);
                ((TextView) getView().findViewById(R.id.vip_time)).setText(R.string
                        .mkz_account_not_buy_vip);
                readTicketCountView.setText("阅读劵：0");
            }
        }
    }

    @Override
    public void onPositionChanged(int top, int page) {
        // Ignored when signed out, so the header stays in place. The offset is -top clamped to
        // between -headerHeight and 0. For example, with headerHeight 200: top 50 gives -50, top
        // 300 gives -200, and top -10 gives 0. The page argument is not used.
        if (userManager.isLoggedIn()) {
            //根据列表滑动移动头部
            float offset = Math.min(0, Math.max(-top, -headerHeight));
            contentLayout.setTranslationY(offset);
            // Pull-to-refresh is allowed only while the header is fully shown (offset 0).
            // Otherwise it is disabled so the pull does not fight the list scroll.
            if (offset >= 0) {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }


    private void openLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void openChargeMoney() {
        startActivity(new Intent(getContext(), ChargeMoneyActivity.class));
    }

    private void openChargeVip() {
        startActivity(new Intent(getContext(), ChargeVipActivity.class));
    }

    private void openTaskCenter() {
        startActivity(new Intent(getContext(), MyTaskCenterActivity.class));
    }


    private void openBuyTicket() {
        // Buying tickets and opening records require a uid and fall back to the login screen; the
        // charge, VIP and task-center entries have no such check.
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
        } else {
            startActivity(new Intent(getContext(), BuyTicketActivity.class));
        }
    }

    /**
     * 打开 记录详情的页面
     */
    private void openAccountRecord() {
        if (UserAccountManager.getInstance().isUidEmpty()) {
            openLogin();
        } else {
            startActivity(new Intent(getContext(), MyAccountRecordActivity.class));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.un_login_layout) {
            openLogin();
        } else if (v.getId() == R.id.charge_whole_btn) {
            openChargeMoney();
            // The analytics event is sent after the charge screen is started. The VIP branch below
            // does the same with its own event name.
            MobclickAgent.onEvent(getContext(), "myAccountChargeGold");
        } else if (v.getId() == R.id.buy_month_ticket_whole_btn) {
            openBuyTicket();
        } else if (v.getId() == R.id.buy_vip) {
            openChargeVip();
            MobclickAgent.onEvent(getContext(), "myAccountChargeVIP");
        } else if (v.getId() == R.id.seek_account_record) {
            openAccountRecord();
        } else if (v.getId() == R.id.read_ticket) {
            openTaskCenter();
        }
    }
}
