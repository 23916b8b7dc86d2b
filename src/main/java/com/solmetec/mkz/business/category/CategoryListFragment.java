/*
 * Shows one category's comics as a paged list in which each list row holds up to three covers,
 * filtered by sort order, theme, completion state and price type. The filter starts from the
 * arguments written by newInstance and read in onCreate. createRequest turns the current filter
 * into query parameters, and convertResponse wraps each response in a ComicRowPager that groups
 * the comics into rows. handleData passes every result on to an optional DataLoadListener, and a
 * parent fragment that implements ScrollListener is told the scroll offset and whether to show a
 * go-to-top button. setOrder and updateFilter restart loading from the first page.
 */
package com.solmetec.mkz.business.category;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.CategoryTabBean;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListFragment extends BaseListFragment<List<ComicBean>, ComicRowPager, ComicBeanListResult> {
    /**
     * 主题名
     */
    private static final String ARGS_THEME_NAME = "args_theme_name";
    private static final String ARGS_ORDER = "args_order";
    private static final String ARGS_THEME = "args_theme";
    /**
     * 完结状态
     */
    private static final String ARGS_FINISH_TYPE = "args_finish_type";

    /**
     * 付费类型(0：全部,1：免费2：付费3：VIP)
     */
    private static final String ARGS_PRICE_TYPE = "args_price_type";
    private String themeName;
    private String order;
    private boolean activityReady;
    private int themeId;
    private int finishType;
    private int priceType;
    /**
     * Set only between onAttach and onDetach, and only when the parent fragment implements
     * ScrollListener; while it is null, scroll updates are dropped.
     */
    private ScrollListener parentListener;

    /**
     * With a null tabInfo only the order is stored, so onCreate falls back to theme 0, finish type
     * 0, price type 0 and an empty theme name.
     */
    public static CategoryListFragment newInstance(String order, CategoryTabBean tabInfo) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_ORDER, order);
        if (tabInfo != null) {
            bundle.putString(ARGS_THEME_NAME, tabInfo.getTabName());
            bundle.putInt(ARGS_THEME, tabInfo.getThemeId());
            bundle.putInt(ARGS_FINISH_TYPE, tabInfo.getFinishType());
            bundle.putInt(ARGS_PRICE_TYPE, tabInfo.getPriceType());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDataListener(DataLoadListener dataListener) {
        this.dataListener = dataListener;
    }

    private DataLoadListener dataListener;

    public void setOrder(String order) {
        this.order = order;
        getArguments().putString(ARGS_ORDER, order);
        // Before onActivityCreated the order is only stored (in the arguments too, which onCreate
        // reads), and the first request reads it. After that, every call reloads from the first page.
        if (activityReady) {
            updateFilter(this.order, themeId, finishType, priceType);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          // Read before any view exists, so the first request built by createRequest already sees
          // these values.
          themeName =getArguments().getString(ARGS_THEME_NAME,"");
        order = getArguments().getString(ARGS_ORDER);
        themeId = getArguments().getInt(ARGS_THEME, 0);
        finishType = getArguments().getInt(ARGS_FINISH_TYPE, 0);
        priceType = getArguments().getInt(ARGS_PRICE_TYPE, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ScrollListener)
            parentListener = (ScrollListener) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getListView is only usable after the base class has built the view. The divider header
        // shifts every row down one list position, and onListScrolled and setFooterState count
        // positions with it included.
        View view =super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor( getResources().getColor(R.color.mkz_white));
        View divider = inflater.inflate(R.layout.mkz_layout_divider_item, null);
        getListView().addHeaderView(divider);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityReady = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentListener = null;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return super.createLoadingView(parent);
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        return super.createErrorView(parent);
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_worksnull);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.mkz_empty_category_tip);
        ((TextView) emptyView.findViewById(R.id.empty_action_text)).setText(R.string.mkz_empty_category_action);
        return emptyView;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        ((ListView) refreshView.getRefreshableView()).setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        getListView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected int getPageSize() {
     // Counted in rows: createRequest asks for three comics per row, so a pageSize of 6 asks the
     // server for 18 comics.
     return 6;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean fromCache, int page, int pageSize) {
        // A cache read passes CacheConfig.CACHE_0_300 as the cache argument, and a network load
        // passes no-control.
        String cache = fromCache ? CacheConfig.CACHE_0_300 : "no-control" ;
        Map<String, String> extra = new HashMap<>();
        extra.put("order", order);

        extra.put("theme_id", String.valueOf(themeId));
        extra.put("finish", String.valueOf(finishType));
        // priceType sends at most one of is_free, is_fee and is_vip as 1: 1 sets is_free, 2 sets
        // is_fee and 3 sets is_vip. 0, which the constant's note calls all, or any other value
        // sends all three as 0.
        if(priceType== 1){
            extra.put("is_free","1");
        }
        else{
            extra.put("is_free","0");
        }
        if (priceType == 2) {
            extra.put("is_fee", "1");
        }
        else{
            extra.put("is_fee","0");
        }
        if (priceType == 3) {
            extra.put("is_vip", "1");
        }
        else{
            extra.put("is_vip","0");
        }
        extra.put("audience","0");//受众
        extra.put("copyright","0");//版权
        // The count is pageSize * 3 because ComicRowPager folds every three comics into one row.
        // The request runs on the io scheduler, results arrive on the main thread, and
        // bindToLifecycle ties the request to this fragment.
        return RetrofitApiClient.getInstance(getContext())
                .filterSearchComics(page, pageSize * 3, cache, extra)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected BaseListAdapter<List<ComicBean>> createAdapter() {
        // Three columns with a 3:4 width-to-height cover; the adapter receives the cover width and
        // height in pixels.
        int[] sizes = computeColumnWidths(3, 3, 4);
        return new CategoryComicAdapter(getContext(), sizes[0], sizes[1]);
    }

    private int[] computeColumnWidths(int numColumns, int widthRatio, int heightRatio) {
        int spacingPx = DeviceUtils.dp2px(getContext(), 3.0F);
        // The gaps between columns are subtracted before the width is divided. Example:
        // screenWidth 1080, three columns and a 9px gap give (1080 - 18) / 3 = 354 wide and 354 *
        // 4 / 3 = 472 high.
        int width = (AppInitializer.screenWidth - (spacingPx * (numColumns - 1))) / numColumns;
        int height = width * heightRatio / widthRatio;
        return new int[]{width, height};
    }

    @Override
    protected ComicRowPager convertResponse(ComicBeanListResult response) {
        return new ComicRowPager(response);
    }

    @Override
    public void onScrollStateChanged2(AbsListView absListView, int i) {

    }

    @Override
    protected void onListScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the divider header, so the go-to-top button shows once the first visible
        // position is greater than 1.
        super.onListScrolled(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        if (parentListener != null) {
            int posY = setFooterState(firstVisibleItem);
            parentListener.onPositionChanged(posY, 0);
            boolean showGoTop = firstVisibleItem > 1;
            parentListener.setTopButtonVisible(showGoTop);
        }
    }

    /**
     * Unlike setOrder, this does not write the new values into the arguments.
     */
    public void updateFilter(String order, int themeId, int finishType, int priceType) {
        this.order = order;
        this.themeId = themeId;
        this.finishType = finishType;
        this.priceType = priceType;
        reloadFromStart();
    }

    @Override
    protected void handleData(ComicRowPager data, boolean isReloadFromCache) {
        super.handleData(data, isReloadFromCache);
        if (dataListener != null) {
            dataListener.handleData(data, isReloadFromCache);
        }
        // Selection 0 is the divider header, so a reload from cache shows the list from its very
        // top.
        if(isReloadFromCache){
            getListView().setSelection(0);
        }
    }

    // 估算列表的纵向滚动距离
    private int setFooterState(int bannerPosition) {
        // Estimates the scroll offset. With no child it is 0, at position 0 (the header) it is 0,
        // and at position 1 it is how far the first row's top has moved above the list top.
        // Further down, it adds the first child's height once per row between it and row 1,
        // treating all rows as that tall. Example: position 4, top -50 and height 300 give 50 +
        // 300 * 2 = 650.
        int posY;
        View firstItem = getListView().getChildAt(0);
        if (firstItem == null) {
            posY = 0;
        } else {
            int itemHeight = firstItem.getTop();
            if (bannerPosition == 0) {
                posY = 0;
            } else if (bannerPosition == 1) {
                posY = -itemHeight;
            }
            else {
                posY = -itemHeight + firstItem.getHeight() * (bannerPosition - 2);
            }
        }
        return posY;
    }


    public interface DataLoadListener {
        void handleData(ComicRowPager data, boolean isReloadFromCache);
    }

    /**
     * Adds control of a go-to-top button to PositionListener; onListScrolled drives both.
     */
    public interface ScrollListener extends PositionListener {
        void setTopButtonVisible(boolean isVisible);
    }

}
