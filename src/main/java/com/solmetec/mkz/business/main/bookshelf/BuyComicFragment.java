/*
 * Lists the comics the user has bought, using BaseListFragment's paging. createRequest asks for
 * pages of 15 with the account's uid and sign, and convertResponse passes results through
 * unchanged. A login prompt is stacked over the list, and login state decides which of the two is
 * visible. Login-status events and signalRefresh only set flags; refreshIfNeeded, called by the
 * bookshelf on resume and tab change, consumes them and reloads. Each row's auto-buy control calls
 * the server to flip the setting, asking for confirmation only when turning it off.
 */
package com.solmetec.mkz.business.main.bookshelf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.BuyComicListResult;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.BuyComic;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf2.BuyComicAdapter;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;

/**
 * <p/>
 * 描述：已购漫画列表页面
 */
public class BuyComicFragment extends BaseListFragment<BuyComic, BuyComicListResult, BuyComicListResult> implements
        View.OnClickListener, Refreshable {

    /**
     * Static, so signalRefresh marks every live instance; each subscription ends at DESTROY.
     */
    private static final rx.subjects.PublishSubject<Boolean> refreshSubject = rx.subjects.PublishSubject.create();
    /**
     * Set by signalRefresh and cleared when refreshIfNeeded reloads.
     */
    private boolean pendingRefresh;

    private View contentView2;
    private View loginView;
    /**
     * Set when the account status stream reports 1 or 2; other values are ignored. Cleared in
     * refreshIfNeeded.
     */
    public boolean loginChanged;

    public static void signalRefresh() {
        refreshSubject.onNext(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccountManager.getInstance().getStatusSubject()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        if (state.intValue() == 1 || state.intValue() == 2) {
                            loginChanged = true;
                        }
                    }
                });
        refreshSubject.compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                pendingRefresh = true;
            }
        });
    }

    @Override
    protected void loadData(boolean clear) {
        // Without a login no request is made, so createRequest never runs without an account.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            super.loadData(clear);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The list and the login prompt share one FrameLayout; the prompt is added last and so
        // sits on top, and visibility decides which one shows.
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView2 = super.onCreateView(inflater, container, savedInstanceState);
        loginView = inflater.inflate(R.layout.mkz_layout_list_login_default, rootView, false);

        loginView.findViewById(R.id.login).setOnClickListener(this);
        TextView loginHintTextView = (TextView) loginView.findViewById(R.id.tv_login_hint);
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.mkz_white));
        loginHintTextView.setText("登录查看已购买的漫画");
        rootView.addView(contentView2);
        rootView.addView(loginView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(getContext().getResources().getDrawable(R.drawable.mkz_bg_divider1));
        getListView().setDividerHeight(2);
        getListView().setSelector(R.color.mkz_transparent);
        // Pull-to-refresh is off, so reloads come only through refreshIfNeeded.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);


        // Sets the starting state; later login changes are applied by refreshOnLogin.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            contentView2.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        } else {
            contentView2.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Reuses the base empty view and swaps in an image and texts for purchases; this relies on
        // that view containing these three ids.
        View view = super.createEmptyView(container);
        ImageView img = (ImageView) view.findViewById(R.id.empty_img);
        img.setImageResource(R.drawable.mkz_default_buynull);
        TextView textView = (TextView) view.findViewById(R.id.empty_text);
        textView.setText(R.string.mkz_load_data_buy_list_empty);
        TextView emptyActionText = (TextView) view.findViewById(R.id.empty_action_text);
        emptyActionText.setText(R.string.mkz_please_buy_comic);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected Observable<BuyComicListResult> createRequest(boolean refresh, int page, int pageSize) {
        UserAccountManager manager = UserAccountManager.getInstance();
        return RetrofitApiClient.getInstance(getContext()).getUserComics(manager.getUid(),
                manager.getSign(), page, pageSize);
    }

    @Override
    protected BaseListAdapter<BuyComic> createAdapter() {
        return new BuyComicAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The tag is expected to hold the row position and the comic. Turning auto-buy off
                // asks for confirmation first; turning it on goes straight to the request.
                if (view.getTag() instanceof Pair) {
                    final BuyComic comic = ((Pair<Integer, BuyComic>) view.getTag()).second;
                    if (comic.isAutoBuy()) {
                        DialogToastUtils.showDialog(getActivity(), null, getString(R.string.mkz_confirm_cancel_auto_buy), true,
                                getString(R.string.mkz_sure), getString(R.string.mkz_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelAutoBuy(view);
                                    }
                                }, null);
                    } else {
                        cancelAutoBuy(view);
                    }
                }
            }
        });
    }

    private void cancelAutoBuy(View view) {
        final UserAccountManager accountManager = UserAccountManager.getInstance();

        // Both values come from the clicked view's tag, a Pair of position and comic.
        final int position = (int) ((Pair) view.getTag()).first;
        final BuyComic comic = ((Pair<Integer, BuyComic>) view.getTag()).second;

        final Dialog dialog = DialogToastUtils.showLoadingDialog(getContext(), "", false, null);
        // Sends "0" when auto-buy is currently on and "1" when it is off. Example: a comic with
        // auto-buy on sends "0" and, on success, shows the cancel message. bindToLifecycle drops
        // the result if the fragment goes away first.
        RetrofitApiClient.getInstance(getContext()).setAutoBuy(accountManager.getUid(), accountManager.getSign(),
                comic.getComicId(), comic.isAutoBuy() ? "0" : "1")
                .compose(bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // The message is chosen before toggleAutoBuy runs, so isAutoBuy still
                        // holds the old value and names the change just made.
                        if (comic.isAutoBuy()) {
                            DialogToastUtils.showToast(getContext(),
                                    R.string.mkz_cancel_auto_buy_success, false);
                        } else {
                            DialogToastUtils.showToast(getContext(), R.string.mkz_restore_auto_buy_success, false);
                        }
                        DialogToastUtils.dismissDialog(dialog);
                        if (getAdapter() instanceof BuyComicAdapter) {
                            ((BuyComicAdapter) getAdapter()).toggleAutoBuy(position);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the loading dialog closes with no message and the row keeps
                        // its old state.
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }


    @Override
    protected BuyComicListResult convertResponse(BuyComicListResult response) {
        return response;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        super.onItemClicked(parent, view, position);
        // Opens the detail screen with the comic id and its current auto-buy flag.
        BuyComic buyComic = (BuyComic) getAdapter().getItem(position);
        startActivity(ComicDetailActivity.buildIntentWithAutoBuy(buyComic.getComicId(), buyComic.isAutoBuy()));
    }

    @Override
    public void refreshIfNeeded() {
        // The login change is handled first; pendingRefresh is then checked on its own.
        if (loginChanged) {
            loginChanged = false;
            refreshOnLogin();
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            // Clearing data and setting page back to 1 before loadData(false) restarts paging from
            // the first page; loadData still skips the request when logged out.
            clearData();
            page = 1;
            loadData(false);
        }
    }

    /**
     * When logged in, shows the list and reloads it from page 1; when logged out, shows the prompt
     * and leaves the loaded items as they are.
     */
    private void refreshOnLogin() {
        boolean logined = UserAccountManager.getInstance().isLoggedIn();
        if (logined) {
            contentView2.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            clearData();
            page = 1;
            loadData(false);
        } else {
            contentView2.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }
    }

}
