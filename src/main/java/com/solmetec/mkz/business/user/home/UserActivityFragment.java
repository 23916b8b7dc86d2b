/*
 * Shows a user's activity timeline as a paged list that sits below a top space of topPadding
 * pixels and keeps its scroll position in step with a host. newInstance packs the arguments,
 * onCreate reads them back, onAttach takes the host as a PositionListener, and onViewCreated adds
 * a placeholder header of that height plus a title header. Each list scroll caches the height of
 * the first visible row in itemHeights, and computeScrollOffset sums those heights to report a
 * pixel offset to the listener. In the other direction the host moves the list through
 * onScrolled2.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.UserActiveEvent;
import com.solmetec.mkz.bean.UserActiveEventList;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.Observable;

public class UserActivityFragment extends BaseListFragment<UserActiveEvent, UserActiveEventList,
        UserActiveEventList> implements ScrollCallback {

    private static final String ARGS_SPACE_SCROLL = "args_space_scroll";

    private static final String ARGS_AVATAR = "args_avatar";

    private static final String ARGS_UID = "args_uid";

    private static final String ARGS_ENABLE_DIVIDER = "args_enable_divider";

    private static final String ARGS_HEADER_TITLE = "args_header_title";

    private PositionListener listener;

    /**
     * Top space in pixels, used as the placeholder header height and as the top padding of the
     * error, loading and empty views and of the header copy.
     */
    private int topPadding;

    private String avatarUrl;

    private String uid;

    private boolean enableDivider;

    private String headerTitle;

    /**
     * Sent as the second argument of each PositionListener call.
     */
    private int headerIndex;

    /**
     * Second copy of the title header for the empty state; createEmptyView sets it and showState
     * makes it visible.
     */
    private View headerView;

    /**
     * Maps a list position to the height first measured for its row; an entry is written once and
     * never updated, and a missing entry reads as -1.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    /**
     * Packs the arguments into a Bundle so they come back with the fragment and are read in
     * onCreate; topPadding is in pixels because it goes straight into setPadding and layout
     * params.
     */
    public static UserActivityFragment newInstance(int topPadding, String avatarUrl, String uid,
                                                   boolean enableDivider, String headerTitle) {
        UserActivityFragment userActivityFragment = new UserActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_SPACE_SCROLL, topPadding);
        bundle.putString(ARGS_AVATAR, avatarUrl);
        bundle.putString(ARGS_UID, uid);
        bundle.putBoolean(ARGS_ENABLE_DIVIDER, enableDivider);
        bundle.putString(ARGS_HEADER_TITLE, headerTitle);
        userActivityFragment.setArguments(bundle);
        return userActivityFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topPadding = getArguments().getInt(ARGS_SPACE_SCROLL);
            avatarUrl = getArguments().getString(ARGS_AVATAR);
            uid = getArguments().getString(ARGS_UID);
            enableDivider = getArguments().getBoolean(ARGS_ENABLE_DIVIDER);
            headerTitle = getArguments().getString(ARGS_HEADER_TITLE);
        }
    }

    /**
     * Uses the context if it implements PositionListener, otherwise the hosting activity; if
     * neither does, listener stays null and no positions are reported.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PositionListener) {
            listener = (PositionListener) context;
        } else if (getActivity() instanceof PositionListener) {
            listener = (PositionListener) getActivity();
        }
    }

    /**
     * Clearing the reference means a detached fragment no longer reports to its old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Pads the state view by topPadding so its content starts below the same top space as the list
     * rows.
     */
    @Override
    protected View createErrorView(ViewGroup parent) {
        View view = super.createErrorView(parent);
        view.setPadding(0, topPadding, 0, 0);
        return view;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        View view = super.createLoadingView(parent);
        view.setPadding(0, topPadding, 0, 0);
        return view;
    }

    /**
     * Gives the base empty view its own image and, when the image sits in a LinearLayout, a 65dp
     * top margin. With enableDivider the configured view is replaced by a blank View and the
     * header copy is not attached. Otherwise the header copy loses its divider, gets the title, is
     * added hidden to contentLayout, and the empty texts are set.
     */
    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        view.setPadding(0, topPadding, 0, 0);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_default_dynamicnull);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            lp.topMargin = DeviceUtils.dp2px(getContext(), 65.0F);
            imageView.setLayoutParams(lp);
        }
        headerView = View.inflate(getContext(), R.layout.mkz_layout_user_activity_header, null);
        headerView.setPadding(0, topPadding, 0, 0);
        if (enableDivider) {
            view = new View(getContext());
        } else {
            headerView.findViewById(R.id.header_divider).setVisibility(View.GONE);
            TextView textView = (TextView) headerView.findViewById(R.id.user_author_title);
            textView.setText(headerTitle);
            headerView.setVisibility(View.GONE);
            contentLayout.addView(headerView);
            TextView title = (TextView) view.findViewById(R.id.empty_text);
            title.setText(R.string.mkz_empty_activity_tip);
            TextView content = (TextView) view.findViewById(R.id.empty_action_text);
            content.setText(R.string.mkz_empty_activity_action);
        }
        return view;
    }

    /**
     * Only a state of 3 makes the header copy visible; other states leave it as it is.
     */
    @Override
    protected void showState(int state) {
        super.showState(state);
        if (state == 3 && headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two headers are added in order, so list positions 0 and 1 are the placeholder and the title
     * header and position 2 is the first timeline row, which onScrolled2 relies on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);

        // Width 1 and height topPadding: it only reserves vertical space equal to the top padding.
        View placeHolder = new View(getContext());
        placeHolder.setLayoutParams(new AbsListView.LayoutParams(1, topPadding));
        getListView().addHeaderView(placeHolder);
        View header = View.inflate(getContext(), R.layout.mkz_layout_user_activity_header, null);
        if (enableDivider) {
            header.findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.header_divider).setVisibility(View.GONE);
        }
        TextView textView = (TextView) header.findViewById(R.id.user_author_title);
        textView.setText(headerTitle);
        getListView().addHeaderView(header);
    }

    /**
     * Nine events are requested per page.
     */
    @Override
    protected int getPageSize() {
        return 9;
    }

    /**
     * A uid equal to the signed-in account's uses the user timeline call with the account sign;
     * any other uid uses the person timeline call without it. uid must be non-null here, since
     * equals is called on it.
     */
    @Override
    protected Observable<UserActiveEventList> createRequest(boolean isRefresh,
                                                     int page, int pageSize) {
        if (uid.equals(UserAccountManager.getInstance().getUid())) {
            return RetrofitApiClient.getInstance(getContext()).getUserTimeline(uid,
                    UserAccountManager.getInstance().getSign(), page, pageSize);
        }
        return RetrofitApiClient.getInstance(getContext()).getPersonTimeline(uid, page, pageSize);
    }

    @Override
    protected BaseListAdapter<UserActiveEvent> createAdapter() {
        return new UserActivityAdapter(getContext(), avatarUrl);
    }

    /**
     * The response already has the page type, so it passes through unchanged.
     */
    @Override
    protected UserActiveEventList convertResponse(UserActiveEventList response) {
        return response;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View child = view.getChildAt(0);
        if (child != null) {
            // Only the first height measured for a position is kept; later scrolls at the same
            // position do not overwrite it.
            int height = itemHeights.get(firstVisibleItem, -1);
            if (height == -1) {
                itemHeights.put(firstVisibleItem, child.getHeight());
            }
        }
        if (listener != null) {
            listener.onPositionChanged(computeScrollOffset(firstVisibleItem), headerIndex);
        }
    }

    /**
     * Estimates how far the list has scrolled: the part of the first visible child above the top
     * plus the cached heights of all earlier positions. Example: at firstVisibleItem 2, with child
     * top -30 and cached heights 100 and 200 for positions 0 and 1, the result is 30 + 300 = 330.
     * A position never seen at the top has no entry and adds nothing, and with no child the result
     * is 0.
     */
    private int computeScrollOffset(int firstVisibleItem) {
        int scrollOffset = 0;
        View view = getListView().getChildAt(0);
        if (view != null) {
            scrollOffset = -view.getTop();
            for (int i=0; i<firstVisibleItem; i++) {
                int height = itemHeights.get(i, -1);
                if (height != -1) {
                    scrollOffset = scrollOffset + height;
                }
            }
        }
        return scrollOffset;
    }

    /**
     * With an empty list, offset 0 is reported. Otherwise position 2 is placed offset pixels from
     * the top either when scrollY is less than limit past offset (for example offset 100, scrollY
     * 150, limit 200 gives 50 < 200) or when the list's first visible position is 0.
     */
    @Override
    public void onScrolled2(int offset, int scrollY, int limit) {
        if (isListEmpty() && listener != null) {
            listener.onPositionChanged(0, headerIndex);
        } else if (refreshView != null) {
            if (scrollY - offset < limit) {
                getListView().setSelectionFromTop(2, offset);
            } else if (getListView().getFirstVisiblePosition() < 1) {
                getListView().setSelectionFromTop(2, offset);
            }
        }
    }
}
