/*
 * Pages the comics of the author with the given uid into a list whose rows hold up to three comics
 * each, below a blank spacer of spaceScroll pixels and an author header. onCreate reads the
 * arguments set in newInstance, and onViewCreated inflates the header, which convertResponse later
 * retitles with the total comic count. While the list scrolls, it caches the height of each
 * first-visible row and reports the derived pixel offset, with its tab index, to the host's
 * PositionListener. onScrolled2 lets the host move this list so that its first data row sits at a
 * given offset.
 */
package com.solmetec.mkz.business.user.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.AuthorComic;
import com.solmetec.mkz.bean.AuthorComicListResult;
import com.solmetec.mkz.bean.AuthorComicResult;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.Observable;

import java.util.List;

public class UserWorksFragment extends BaseListFragment<List<AuthorComic>, AuthorComicListResult, AuthorComicResult>
        implements ScrollCallback {

    public static UserWorksFragment newInstance(int spaceScroll, int index, String uid) {

        Bundle args = new Bundle();
        args.putInt(ARGS_SPACE_SCROLL, spaceScroll);
        args.putInt(ARGS_TAB_INDEX, index);
        args.putString(ARGS_UID, uid);
        UserWorksFragment fragment = new UserWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARGS_SPACE_SCROLL = "args_space_scroll";
    private static final String ARGS_TAB_INDEX = "args_tab_index";
    private static final String ARGS_UID = "args_uid";

    private int spaceScroll;
    private int tabIndex;
    private String uid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            spaceScroll = args.getInt(ARGS_SPACE_SCROLL);
            tabIndex = args.getInt(ARGS_TAB_INDEX);
            uid = args.getString(ARGS_UID);
        }
    }

    @Override
    protected AuthorComicListResult convertResponse(AuthorComicResult data) {
        // headerView is only set in onViewCreated, so a response must not arrive before the view
        // exists. A count of 0 leaves the header title as inflated.
        TextView titleView = (TextView) headerView.findViewById(R.id.user_author_title);
        if (data.getCount() > 0) {
            String title = getString(R.string.mkz_author_comic, data.getCount());
            titleView.setText(title);
        }
        return new AuthorComicListResult(data);
    }

    private PositionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the attaching context or else from the activity. If neither
        // implements PositionListener, scroll offsets are not reported.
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

    private View headerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        headerView = View.inflate(getContext(), R.layout.mkz_layout_user_author_header, null);
        // The spacer header sits at list position 0 and the author header at position 1, so the
        // first comic row is position 2, the target used by onScrolled2.
        View space = new View(getContext());
        space.setLayoutParams(new AbsListView.LayoutParams(1, spaceScroll));
        getListView().addHeaderView(space);
        getListView().addHeaderView(headerView);
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected View createLoadingView(ViewGroup contentContainer) {
        View view = super.createLoadingView(contentContainer);
        // Padding by spaceScroll keeps these state views below the same area that the spacer
        // header covers in the list.
        view.setPadding(0, spaceScroll, 0, 0);
        return view;
    }

    @Override
    protected View createErrorView(ViewGroup contentContainer) {
        View view = super.createErrorView(contentContainer);
        view.setPadding(0, spaceScroll, 0, 0);
        return view;
    }

    @Override
    protected View createEmptyView(ViewGroup contentContainer) {
        View view = super.createEmptyView(contentContainer);
        view.setPadding(0, spaceScroll, 0, 0);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_default_worksnull);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The top margin is applied only when the image's params are LinearLayout params, since
        // only that type is cast here.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).topMargin = DeviceUtils.dp2px(getContext(), 20);
            imageView.setLayoutParams(params);
        }
        TextView hintText = (TextView) view.findViewById(R.id.empty_text);
        hintText.setText(R.string.mkz_empty_comic_tip);
        TextView actionText = (TextView) view.findViewById(R.id.empty_action_text);
        actionText.setText(R.string.mkz_empty_comic_action);

        return view;
    }

    @Override
    protected int getPageSize() {
        return 9;
    }

    @Override
    protected Observable<AuthorComicResult> createRequest(boolean refresh, int page, int pageSize) {
        // Asks for three times the page size, which is 27 comics for a page size of 9, since each
        // adapter row shows up to three comics.
        return RetrofitApiClient.getInstance(getContext()).searchByAuthor(uid, page, pageSize * 3);
    }

    @Override
    protected BaseListAdapter<List<AuthorComic>> createAdapter() {
        int[] sizes = computeCellSize(3, 3, 4);
        return new AuthorComicAdapter(getContext(), sizes[0], sizes[1]);
    }

    /**
     * Splits the screen width into equal columns with 10dp gaps and derives the height from the
     * ratio. Example: a 1080 px screen at 3x density gives 30 px gaps, a width of (1080 - 60) / 3
     * = 340, and a height of 340 * 4 / 3 = 453 after integer division.
     */
    private int[] computeCellSize(int columns, int ratioW, int ratioH) {
        int spacing = DeviceUtils.dp2px(getContext(), 10);
        int width = (AppInitializer.screenWidth - spacing * (columns - 1)) / columns;
        int height = width * ratioH / ratioW;
        return new int[]{width, height};
    }

    /**
     * Maps a list position to its measured row height. A get result of -1 marks a position never
     * seen as the first visible row.
     */
    private SparseIntArray itemHeights = new SparseIntArray();

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View listItem = view.getChildAt(0);
        // A height is stored only the first time a position is first visible, so later changes to
        // that row's height are not picked up.
        if (listItem != null && itemHeights.get(firstVisibleItem, -1) == -1) {
            itemHeights.put(firstVisibleItem, listItem.getHeight());
        }
        if (listener != null) {
            listener.onPositionChanged(computeScrollOffset(firstVisibleItem), tabIndex);
        }
    }

    /**
     * Sums the cached heights of the rows above the first visible one and adds how far that row
     * has scrolled past the top. Example: cached heights of 300 and 200 for positions 0 and 1,
     * with position 2 first visible at top -50, give 50 + 300 + 200 = 550. Unmeasured rows add
     * nothing.
     */
    private int computeScrollOffset(int firstVisibleItem) {

        int offset = 0;
        View childAt = getListView().getChildAt(0);
        if (childAt != null) {
            offset -= childAt.getTop();
            for (int i = 0; i < firstVisibleItem; i++) {
                int height = itemHeights.get(i, -1);
                if (height != -1) {
                    offset += height;
                }
            }
        }
        return offset;
    }

    @Override
    public void onScrolled2(int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
        // An empty list reports an offset of 0 for this tab.
        if (isListEmpty() && listener != null) {
            listener.onPositionChanged(0, tabIndex);
        } else {
            if (refreshView != null) {
                // When the visible range is narrower than visibleItemCount, or while the spacer
                // header is still showing, the first comic row (position 2) is placed at a top
                // offset equal to the firstVisibleItem argument, in pixels.
                if (lastVisibleItem - firstVisibleItem < visibleItemCount) {
                    getListView().setSelectionFromTop(2, firstVisibleItem);
                } else if (getListView().getFirstVisiblePosition() < 1) {
                    getListView().setSelectionFromTop(2, firstVisibleItem);
                }
            }
        }

    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // Any row click calls reloadFromStart().
        reloadFromStart();
    }
}
