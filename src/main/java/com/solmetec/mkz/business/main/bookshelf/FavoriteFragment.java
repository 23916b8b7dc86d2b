package com.solmetec.mkz.business.main.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.business.category.ComicRowPager;
import com.solmetec.mkz.business.main.bookshelf2.FavoriteAdapter;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * 描述：书架收藏页面. The signed-in user's favourites in rows of three; the manage mode cancels
 * several at once. The detail and reader screens call refreshFavorites after a change.
 */
public class FavoriteFragment extends BaseListFragment<List<ComicBean>, ComicRowPager, ComicBeanListResult>
        implements View.OnClickListener, FavoriteAdapter.FavoriteListener, ManageableFragment, Refreshable {

    /**
     * Static, so the detail and reader screens can ask every live instance to reload.
     */
    private static final PublishSubject<Boolean> refreshSubject = PublishSubject.create();
    /**
     * The signed-in user's favourite comic ids, as last loaded.
     */
    private static final Set<String> favoriteIds = Collections.synchronizedSet(new HashSet<String>());

    private View contentView2;
    private View loginView;
    private View manageBar;
    private TextView selectAllText;
    private TextView deleteText;
    private boolean loginChanged;

    /**
     * 通知收藏列表刷新
     */
    public static void refreshFavorites() {
        refreshSubject.onNext(true);
    }

    /**
     * Loads the signed-in user's favourite ids again (nothing for a guest).
     */
    public static void initFavoriteIds() {
        final UserAccountManager manager = UserAccountManager.getInstance();
        if (!manager.isLoggedIn()) {
            favoriteIds.clear();
            return;
        }
        RetrofitApiClient.getInstance(MkzApplication.getInstance())
                .getUserCollections(manager.getUid(), manager.getSign(), 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ComicBeanListResult>() {
                    @Override
                    public void call(ComicBeanListResult result) {
                        keepFavoriteIds(result.getDataList(1), true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private static void keepFavoriteIds(List<ComicBean> comics, boolean clear) {
        if (clear) {
            favoriteIds.clear();
        }
        if (comics != null) {
            for (ComicBean comic : comics) {
                favoriteIds.add(comic.getComicId());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSubject.compose(this.<Boolean>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (getView() != null && UserAccountManager.getInstance().isLoggedIn()) {
                            reloadFromStart();
                        }
                    }
                });
        UserAccountManager.getInstance().getStatusSubject()
                .compose(this.<Integer>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // Login (1) and logout (2) switch between the list and the login view on
                        // the next refreshIfNeeded.
                        if (state == 1 || state == 2) {
                            loginChanged = true;
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView2 = super.onCreateView(inflater, container, savedInstanceState);
        loginView = inflater.inflate(R.layout.mkz_layout_list_login_default, rootView, false);
        loginView.findViewById(R.id.login).setOnClickListener(this);
        ((TextView) loginView.findViewById(R.id.tv_login_hint)).setText(R.string.shelf_favorite_login_hint);
        rootView.addView(contentView2);
        rootView.addView(loginView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        showLoginState();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_collnull);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.mkz_load_data_favorite_empty);
        ((TextView) emptyView.findViewById(R.id.empty_action_text)).setText(R.string.mkz_load_data_favorite_empty_tip);
        return emptyView;
    }

    @Override
    protected void loadData(boolean clear) {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            super.loadData(clear);
        }
    }

    @Override
    protected int getPageSize() {
        // Rows of three: 9 rows ask for 27 comics.
        return 9;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean isRefresh, int page, int pageSize) {
        UserAccountManager manager = UserAccountManager.getInstance();
        return RetrofitApiClient.getInstance(getContext()).getUserCollections(manager.getUid(),
                manager.getSign(), page, pageSize * 3);
    }

    @Override
    protected ComicRowPager convertResponse(ComicBeanListResult response) {
        keepFavoriteIds(response.getDataList(1), page == 1);
        return new ComicRowPager(response);
    }

    @Override
    protected void handleData(ComicRowPager data, boolean firstPage) {
        super.handleData(data, firstPage);
        BookshelfFragment.signalRefresh();
    }

    @Override
    protected BaseListAdapter<List<ComicBean>> createAdapter() {
        int space = DeviceUtils.dp2px(getContext(), 10.0F);
        int width = (AppInitializer.screenWidth - space * 2) / 3;
        return new FavoriteAdapter(getContext(), this, width, width * 4 / 3);
    }

    @Override
    public void onSelectionChanged() {
        refreshSelectState();
    }

    @Override
    public void onUpdateMarked() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean isManageable() {
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        return UserAccountManager.getInstance().isLoggedIn() && adapter != null
                && adapter.getData() != null && adapter.countItems() > 0;
    }

    @Override
    public void enterManageMode() {
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setSelectMode(true);
        if (manageBar == null) {
            View bar = LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_bookself_mange, new FrameLayout(getContext()));
            bar.setBackgroundColor(Color.argb(200, 255, 255, 255));
            bar.findViewById(R.id.btn_select_all).setOnClickListener(this);
            bar.findViewById(R.id.btn_delete).setOnClickListener(this);
            selectAllText = (TextView) bar.findViewById(R.id.tv_select_all);
            deleteText = (TextView) bar.findViewById(R.id.tv_cache_selected);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            contentLayout.addView(bar, params);
            manageBar = bar;
        }
        manageBar.setVisibility(View.VISIBLE);
        refreshSelectState();
    }

    @Override
    public void exitManageMode(boolean animation) {
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false);
        }
        if (manageBar != null) {
            manageBar.setVisibility(View.GONE);
        }
    }

    private void refreshSelectState() {
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        if (adapter == null || selectAllText == null) {
            return;
        }
        boolean all = adapter.getSelectedIds().size() == adapter.countItems();
        selectAllText.setText(all ? R.string.mkz_cache_unselect_all : R.string.mkz_cache_select_all);
        selectAllText.setCompoundDrawablesWithIntrinsicBounds(all ? R.drawable.mkz_book_choose_on
                : R.drawable.mkz_book_choose_off_n, 0, 0, 0);
        deleteText.setCompoundDrawablesWithIntrinsicBounds(adapter.getSelectedIds().isEmpty()
                ? R.drawable.mkz_ic_book_delete_off : R.drawable.mkz_book_delete, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        if (v.getId() == R.id.login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.btn_select_all && adapter != null) {
            if (adapter.getSelectedIds().size() == adapter.countItems()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
            refreshSelectState();
        } else if (v.getId() == R.id.btn_delete && adapter != null) {
            cancelSelected(adapter);
        }
    }

    /**
     * Cancels the selected favourites on the server; the rows go only when it answers success.
     */
    private void cancelSelected(final FavoriteAdapter adapter) {
        final List<String> ids = new ArrayList<>(adapter.getSelectedIds());
        if (ids.isEmpty()) {
            DialogToastUtils.showToast(getActivity(), R.string.mkz_toast_no_comic, false);
            return;
        }
        UserAccountManager manager = UserAccountManager.getInstance();
        RetrofitApiClient.getInstance(getContext())
                .cancelCollectionsBatch(manager.getUid(), manager.getSign(), TextUtils.join(",", ids))
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if (!result.isSuccess()) {
                            DialogToastUtils.showToast(getActivity(), result.getMessage(), false);
                            return;
                        }
                        favoriteIds.removeAll(ids);
                        adapter.regroupRemaining();
                        refreshSelectState();
                        if (adapter.countItems() == 0) {
                            exitManageMode(false);
                            showState(3);
                        }
                        BookshelfFragment.signalRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(getActivity(), R.string.mkz_toast_no_network, false);
                    }
                });
    }

    @Override
    public void refreshIfNeeded() {
        if (loginChanged) {
            loginChanged = false;
            showLoginState();
            if (UserAccountManager.getInstance().isLoggedIn()) {
                reloadFromStart();
            }
        }
    }

    private void showLoginState() {
        boolean loggedIn = UserAccountManager.getInstance().isLoggedIn();
        contentView2.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }
}
