/*
 * Shows the comics a user has favorited in rows, requesting three times the page size per page and
 * passing the rows to a FavoriteAdapter whose image size comes from the screen width. A static
 * PublishSubject links every instance: refreshFavorites emits on it, and each instance subscribed
 * in onCreate reloads from the start when its uid is the signed-in account's. After each page,
 * handleData adds the ids of comics with status 0 to the adapter's selected ids and then regroups.
 * The host scrolls the list through onScrolled2, and pull-to-refresh is disabled.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.business.category.ComicRowPager;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.business.main.bookshelf2.FavoriteAdapter;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;

import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import java.util.List;

/**
 * 用户喜欢的漫画
 */
public class UserFavoriteFragment extends BaseListFragment<List<ComicBean>, ComicRowPager,
        ComicBeanListResult> implements ScrollCallback {

    private static final String ARGS_UID = "args_uid";

    /**
     * Static, so one emission reaches every live instance; as a PublishSubject it does not replay
     * past emissions to instances that subscribe later.
     */
    private static final PublishSubject<Boolean> favoriteRefreshSubject = PublishSubject.create();

    private String uid;

    private PositionListener listener;

    /**
     * Maps a list position to the height first measured for its row at the top of the list.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    /**
     * Only the uid goes into the arguments; onCreate reads it back.
     */
    public static UserFavoriteFragment newInstance(String uid) {
        UserFavoriteFragment userFavoriteFragment = new UserFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_UID, uid);
        userFavoriteFragment.setArguments(bundle);
        return userFavoriteFragment;
    }

    /**
     * 通知收藏列表刷新
     */
    public static void refreshFavorites() {
        // The value carries no meaning; subscribers only compare their uid with the signed-in
        // account.
        favoriteRefreshSubject.onNext(true);
    }

    /**
     * Replaces the base empty view's image and texts with the favorites ones, with a 20dp top
     * margin when the image sits in a LinearLayout.
     */
    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_default_collnull);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            lp.topMargin = DeviceUtils.dp2px(getContext(), 20.0F);
            imageView.setLayoutParams(lp);
        }
        TextView title = (TextView) emptyView.findViewById(R.id.empty_text);
        title.setText(R.string.mkz_load_data_favorite_empty);
        TextView content = (TextView) emptyView.findViewById(R.id.empty_action_text);
        content.setText(R.string.mkz_load_data_favorite_empty_tip);
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        // With pulling disabled, the subscription in onCreate is how this class reloads the list.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString(ARGS_UID);
        }
        // bindUntilEvent ends the subscription at DESTROY, so a destroyed fragment no longer
        // reacts to refreshFavorites.
        favoriteRefreshSubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Only the signed-in user's own favorites reload; another person's list
                        // ignores the event. TextUtils.equals treats two nulls as equal.
                        if (TextUtils.equals(UserAccountManager.getInstance().getUid(), uid)) {
                            reloadFromStart();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the context as host if it is a PositionListener, otherwise the activity; otherwise
        // listener stays null.
        if (context instanceof PositionListener) {
            listener = (PositionListener) context;
        } else if (getActivity() instanceof PositionListener) {
            listener = (PositionListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected int getPageSize() {
        return 9;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean isRefresh,
                                                     int page, int pageSize) {
        // Requests pageSize * 3 comics, 27 with the page size of 9. The user's own favorites use
        // the signed call with the account sign, and others use the person call.
        if (TextUtils.equals(uid, UserAccountManager.getInstance().getUid())) {
            return RetrofitApiClient.getInstance(getContext()).getUserCollections(uid,
                    UserAccountManager.getInstance().getSign(), page, pageSize * 3);
        }
        return RetrofitApiClient.getInstance(getContext())
                .getPersonCollections(uid, page, pageSize * 3);
    }

    @Override
    protected BaseListAdapter<List<ComicBean>> createAdapter() {
        // Three images per row at a 3:4 width-to-height ratio.
        int[] sizes = computeImageSize(3, 3, 4);
        return new FavoriteAdapter(getContext(), sizes[0], sizes[1], true);
    }

    /**
     * Splits the screen width into numPerRow columns separated by 10dp gaps and derives the height
     * from the ratio with integer division. Example: a 1080px screen where 10dp is 30px, three per
     * row: width (1080 - 60) / 3 = 340, height 340 * 4 / 3 = 453.
     */
    private int[] computeImageSize(int numPerRow, int widthRatio, int heightRatio) {
        int space = DeviceUtils.dp2px(getContext(), 10.0F);
        int width = (AppInitializer.screenWidth - space * (numPerRow - 1)) / numPerRow;
        int height = width * heightRatio / widthRatio;
        return new int[]{width, height};
    }

    @Override
    protected ComicRowPager convertResponse(ComicBeanListResult response) {
        // Wraps the flat result in ComicRowPager, which supplies the List<ComicBean> rows the
        // adapter shows.
        return new ComicRowPager(response);
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View child = view.getChildAt(0);
        if (child != null) {
            // Only the first height measured for a position is kept; later scrolls do not
            // overwrite it.
            int height = itemHeights.get(firstVisibleItem, -1);
            if (height == -1) {
                itemHeights.put(firstVisibleItem, child.getHeight());
            }
        }
    }

    @Override
    protected void handleData(ComicRowPager page, boolean isRefresh) {
        super.handleData(page, isRefresh);
        FavoriteAdapter adapter = (FavoriteAdapter) getAdapter();
        // Every row held by the adapter is scanned, not only the new page, so comics from earlier
        // pages are checked again.
        for (List<ComicBean> items : adapter.getData()) {
            for (ComicBean item : items) {
                if (item.getStatus() == 0) {
                    adapter.getSelectedIds().add(item.getComicId());
                }
            }
        }
        // Runs after all ids are added, so the regrouping sees the complete selection.
        adapter.regroupRemaining();
    }

    /**
     * When scrollY is less than limit past offset, or the first visible position is 0, position 2
     * is placed offset pixels from the top. Nothing happens while refreshView is null.
     */
    @Override
    public void onScrolled2(int offset, int scrollY, int limit) {
        if (refreshView != null) {
            if (scrollY - offset < limit) {
                getListView().setSelectionFromTop(2, offset);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, offset);
            }
        }
    }

}
