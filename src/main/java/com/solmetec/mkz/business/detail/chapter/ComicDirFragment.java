/*
 * Shows a comic's chapter directory as a four-column grid under a header, or, when there are no
 * chapters or the comic's status calls for it, a scroll view with an empty or error view and
 * recommended comics. newInstance packs the arguments, onCreate reads and then clears them, and
 * onSaveInstanceState writes the same keys back, so on recreation the saved bundle takes their
 * place. The chapters field holds the list in display order, and ascending records whether that is
 * the source order; toggleSort reverses it in place, and onChapterClick undoes the reversal before
 * opening the reader. Scroll positions of both the grid and the scroll view go to the host's
 * PositionListener tagged with tabIndex. onScrolled2 lets the parent align this tab's scroll.
 */
package com.solmetec.mkz.business.detail.chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBundle;
import com.solmetec.mkz.business.cache.CacheDetailActivity;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.detail.ScrollCallback;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.views.ChapterItemDecoration;
import com.solmetec.mkz.common.views.MkzScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 漫画详情--目录
 */

public class ComicDirFragment extends BaseFragment implements View.OnClickListener, ChapterAdapter.OnChapterClickListener, ScrollCallback {

    /**
     * These keys serve both as fragment arguments and as saved-state keys; the comic id uses the
     * literal "comic_id" in both places.
     */
    private static final String ARG_SEL_CHAPTER_ID = "arg_select_chapter_id";
    private static final String ARG_TAB_INDEX = "args_tab_index";
    private static final String ARG_SPACE_SCROLL = "args_space_scroll";
    private static final String ARG_AUTO_BUY = "arg_auto_buy";
    private static final String ARG_DETAIL_RESULT = "arg_detail_result";
    protected MkzScrollView scrollView;
    private ChapterAdapter chapterAdapter;
    private RecyclerView recyclerView;
    private View backToTopButton;
    private View errorView;
    private View emptyView;
    private View headerView;
    private TextView sortButton;
    private FrameLayout contentsLayout;
    private LinearLayout recommendLayout;
    RetryListener retryListener;
    private ComicBundle detailResult;
    /**
     * Chapters in display order: the source order when ascending is true, reversed when it is
     * false.
     */
    private List<ChapterInfo> chapters;
    private boolean ascending;
    private boolean autoBuy;
    private String selectedChapterId;
    private String comicId;
    /**
     * Running sum of the grid's vertical scroll deltas in pixels; it is reset to 0 whenever the
     * list is jumped to the top.
     */
    private int scrollOffset;
    private PositionListener parentCallback;
    /**
     * Top padding in pixels applied to the header and error views, leaving room above the content.
     */
    private int spaceScroll;
    private int tabIndex;

    /**
     * The ComicBundle is stored as a Serializable, so the whole detail result travels inside the
     * argument bundle.
     */
    public static ComicDirFragment newInstance(String comicId, String selectChaperId, int spaceScroll, int tabIndex, ComicBundle bundle, boolean autoBuy) {
        ComicDirFragment fragment = new ComicDirFragment();
        Bundle args = new Bundle();
        args.putString("comic_id", comicId);
        args.putString(ARG_SEL_CHAPTER_ID, selectChaperId);
        args.putInt(ARG_SPACE_SCROLL, spaceScroll);
        args.putInt(ARG_TAB_INDEX, tabIndex);
        args.putSerializable(ARG_DETAIL_RESULT, bundle);
        args.putBoolean(ARG_AUTO_BUY, autoBuy);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * 设置是否自动购买
     */
    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    /**
     * 高亮显示指定章节
     */
    public void highlightChapter(String chapterId) {
        // Empty ids are ignored, and so are calls made before onViewCreated builds the adapter.
        if (!TextUtils.isEmpty(chapterId) && chapterAdapter != null) {
            chapterAdapter.setCurrentChapterId(chapterId);
        }
    }

    /**
     * 加载章节数据
     */
    public void showChapters(List<ChapterInfo> chapters) {
        // Must be called after onViewCreated with detailResult set, since the adapter, the views
        // and the comic detail are used without checks.
        if (!chapters.isEmpty()) {
            // Download marks are applied to the caller's list before it is copied, so the copy
            // shares the same ChapterInfo objects.
            DataFormatUtils.markDownloadedChaptersOf(chapters, detailResult.getComicDetail().getComicId());
            this.chapters = new ArrayList<>(chapters);
            // New data arrives in source order and is reversed to match the sort the user
            // currently sees.
            if (!ascending) {
                reverseChapters(this.chapters);
            }
            contentsLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            chapterAdapter.setData(this.chapters);
        } else {
            recyclerView.setVisibility(View.GONE);
            contentsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // With no chapters, status 1 shows the empty view and any other status shows whatever
            // view errorView currently refers to.
            if (detailResult.getComicDetail().getStatus() == 1) {
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            if (!ListUtils.isNullOrEmpty(detailResult.getComics())) {
                renderRecommendations(detailResult.getComics());
            }
        }
    }

    /**
     * 切换展示排序
     */
    public void toggleSort() {
        // Does nothing until chapters exist; the label and icon always follow the new value of
        // ascending.
        if (chapters != null) {
            ascending = !ascending;
            reverseChapters(chapters);
            if (chapterAdapter != null) {
                chapterAdapter.setData(chapters);
            }
            if (ascending) {
                sortButton.setText("正序");
                sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_up, 0);
            } else {
                sortButton.setText("倒序");
                sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_down, 0);
            }
        }
    }

    public boolean hasChapters() {
        return chapters != null && !chapters.isEmpty();
    }

    /**
     * 反转章节列表
     */
    private void reverseChapters(List<ChapterInfo> chapters) {
        // Reverses in place, so callers that need the original order pass a copy.
        Collections.reverse(chapters);
    }

    /**
     * 监测章节缓存
     */
    private void observeChapterCache() {
        // The subscription ends at fragment DESTROY, and events are delivered on the main thread
        // because the handler refreshes the adapter.
        CacheService.chapterCacheObservable().compose(this.<ChapterCacheInfo>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ChapterCacheInfo>() {
                    @Override
                    public void call(ChapterCacheInfo cacheBean) {
                        // Only a finished chapter download for this comic triggers a refresh;
                        // other comics and other statuses are ignored.
                        if (TextUtils.equals(detailResult.getComicDetail().getComicId(), cacheBean.getComicId()) && cacheBean.getStatus() == ChapterCacheInfo.CACHE_STATUS_COMPLETE) {
                            DataFormatUtils.markDownloadedChaptersOf(chapters, detailResult.getComicDetail().getComicId());
                            if (chapterAdapter != null) {
                                chapterAdapter.setData(chapters);
                            }
                        }
                    }
                });
    }

    /**
     * 监测漫画缓存并更新章节状态
     */
    private void observeComicCache() {
        CacheDetailActivity.comicObservable().compose(this.<ComicCacheBean>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ComicCacheBean>() {
            @Override
            public void call(ComicCacheBean cacheBean) {
                // Unlike the chapter observer, any event for this comic refreshes the download
                // marks, whatever its status.
                if (TextUtils.equals(cacheBean.getComicId(), detailResult.getComicDetail().getComicId())) {
                    DataFormatUtils.markDownloadedChaptersOf(chapters, detailResult.getComicDetail().getComicId());
                    if (chapterAdapter != null) {
                        chapterAdapter.setData(chapters);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scroll positions are reported only when the host activity implements PositionListener.
        if (context instanceof PositionListener) {
            parentCallback = (PositionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are cleared at the end of this method, so on recreation the saved bundle,
        // written with the same keys, stands in for them.
        if (getArguments() == null && savedInstanceState != null) {
            setArguments(savedInstanceState);
        }
        if (getArguments() != null) {
            detailResult = (ComicBundle) getArguments().getSerializable(ARG_DETAIL_RESULT);
            selectedChapterId = getArguments().getString(ARG_SEL_CHAPTER_ID);
            autoBuy = getArguments().getBoolean(ARG_AUTO_BUY, false);
            spaceScroll = getArguments().getInt(ARG_SPACE_SCROLL);
            tabIndex = getArguments().getInt(ARG_TAB_INDEX);
            comicId = getArguments().getString("comic_id");
            // The chapter list and the cache observers are set up only when the detail result
            // carries chapters; otherwise chapters stays null and toggleSort and hasChapters do
            // nothing.
            if (detailResult != null && detailResult.getChapters() != null) {
                chapters = new ArrayList<>(detailResult.getChapters());
                DataFormatUtils.markDownloadedChaptersOf(chapters, detailResult.getComicDetail().getComicId());
                // With no preselected chapter the list starts ascending; with one, it starts
                // reversed so the newest chapters come first.
                if (selectedChapterId == null) {
                    ascending = true;
                } else {
                    ascending = false;
                    reverseChapters(chapters);
                }

                observeChapterCache();
                observeComicCache();
            }

        }
        // Clearing here means later reads of getArguments() see null, and state survives only
        // through onSaveInstanceState.
        setArguments(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("comic_id", comicId);
        outState.putString(ARG_SEL_CHAPTER_ID, selectedChapterId);
        outState.putInt(ARG_SPACE_SCROLL, spaceScroll);
        outState.putInt(ARG_TAB_INDEX, tabIndex);
        outState.putSerializable(ARG_DETAIL_RESULT, detailResult);
        outState.putBoolean(ARG_AUTO_BUY, autoBuy);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_detail_dir, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        contentsLayout = (FrameLayout) view.findViewById(R.id.contents_list_layout);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        emptyView = view.findViewById(R.id.datail_dir_error);
        //由于有Header所以需要特殊处理
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return chapterAdapter.isSpecialViewType(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addItemDecoration(new ChapterItemDecoration(layoutManager.getSpanCount(), DeviceUtils.dp2px(getContext(), 10), true, 1, 0));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offsets are accumulated from deltas because the grid gives no absolute scroll
                // position; for example three scrolls of 120, 80 and -50 px give 150.
                scrollOffset += dy;
                if (parentCallback != null) {
                    parentCallback.onPositionChanged(scrollOffset, tabIndex);
                }

                // The threshold is in dp so it holds across densities; on a 3x screen the button
                // appears once the sum passes 1560 px.
                if (DeviceUtils.px2dp(getContext(), scrollOffset) > 520) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        /***
         * 上滑到顶部按钮布局
         */
        Context context = getContext();
        // The back-to-top button is built in code and pinned to the bottom-right corner of the
        // grid container, with 15 dp right and 38 dp bottom margins.
        ImageView backToTop = new ImageView(context);
        FrameLayout.LayoutParams backToTopLp = new FrameLayout.LayoutParams(
                DeviceUtils.dp2px(context, 50),
                DeviceUtils.dp2px(context, 60)
        );
        backToTopLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        backToTopLp.rightMargin = DeviceUtils.dp2px(context, 15);
        backToTopLp.bottomMargin = DeviceUtils.dp2px(context, 38);
        backToTop.setImageResource(R.drawable.mkz_ic_detail_gotop);
        backToTop.setOnClickListener(this);
        backToTop.setVisibility(View.INVISIBLE);
        backToTopButton = backToTop;
        contentsLayout.addView(backToTop, backToTopLp);
        scrollView = (MkzScrollView) view.findViewById(R.id.scroll);
        recommendLayout = (LinearLayout) view.findViewById(R.id.recommend_layout);
        scrollView.setOnScrollChangedListener(new MkzScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (parentCallback!=null){
                    // Positions are reported only while the scroll stays within the recommend
                    // block's height minus the visible height; for example an 800 px block in a
                    // 500 px view reports scrollY up to 300.
                    int finalHeight=recommendLayout.getMeasuredHeight()-scrollView.getHeight();
                    if (scrollView.getScrollY()<=finalHeight){
                        parentCallback.onPositionChanged(scrollView.getScrollY(),tabIndex);
                   }
                }
            }
        });

        if (detailResult != null) {
            String lastTime = "";
            // The header always shows the last chapter of the source list, not of the possibly
            // reversed display list.
            if (detailResult != null && !ListUtils.isNullOrEmpty(detailResult.getChapters())) {
                int position = detailResult.getChapters().size();
                // The start time is in seconds and is multiplied by 1000 to get the milliseconds
                // the formatter expects; the long literal keeps the product from overflowing int.
                long lastMils = detailResult.getChapters().get(position - 1).getStartTime() * 1000L;
                lastTime = TimeUtils.dateFormat("yyyy.MM.dd").format(lastMils);
            }
            headerView = LayoutInflater.from(context).inflate(R.layout.mkz_comic_detail_dir_header, null);
            headerView.setPadding(0, spaceScroll, 0, 0);
            TextView tvFinish = (TextView) headerView.findViewById(R.id.tv_finish_txt);
            TextView tvStatus = (TextView) headerView.findViewById(R.id.tv_status_txt);
            tvFinish.setText(detailResult.getComicDetail().isFinish() ? getString(R.string.mkz_update_finish) : getString(R.string.mkz_status_serialize));
            if (!ListUtils.isNullOrEmpty(detailResult.getChapters())) {
                int position = detailResult.getChapters().size();
                tvStatus.setText(getString(R.string.mkz_latest_chapter_dir, lastTime, detailResult.getChapters().get(position - 1).getShowNumber()));
            }
            sortButton = (TextView) headerView.findViewById(R.id.tv_sort);
            sortButton.setOnClickListener(this);
            if(ascending) {
                // The initial label must match the order chosen in onCreate, because toggleSort
                // only flips it from here on.
                sortButton.setText("正序");sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_up, 0);
            } else {
                sortButton.setText("倒序");sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_down, 0);
            }

            // The adapter is built only when a detail result exists; otherwise chapterAdapter
            // stays null and the methods that check it skip their updates.
            chapterAdapter = new ChapterAdapter(getContext(), chapters, selectedChapterId);
            chapterAdapter.setHeaderView(headerView);
            chapterAdapter.setOnChapterClickListener(this);
            recyclerView.setAdapter(chapterAdapter);
            errorView = view.findViewById(R.id.error);
            errorView.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
            // The error view is pushed down by spaceScroll plus 30 dp so it sits below the space
            // left at the top.
            errorView.setPadding(0, spaceScroll + DeviceUtils.dp2px(getContext(), 30), 0, 0);
            // Status 1 shows the grid unless the source chapter list is empty, in which case the
            // scroll view shows the empty view.
            if (detailResult.getComicDetail().getStatus() == 1) {
                scrollView.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
                if (detailResult.getChapters().isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    contentsLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            } else if (detailResult.getComicDetail().getStatus() == 0) {
                errorView.setVisibility(View.GONE);
                errorView = view.findViewById(R.id.error1);
                errorView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE hides the action button but keeps its space in the
                // layout.
                errorView.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
                errorView.setPadding(0, spaceScroll + DeviceUtils.dp2px(getContext(), 30), 0, 0);
                ((ImageView) errorView.findViewById(R.id.error_image)).setImageResource(R.drawable.mkz_pic_default_magicnull);
                ((TextView) errorView.findViewById(R.id.error_txt)).setText(R.string.mkz_comic_offline);
                ((TextView) errorView.findViewById(R.id.error_hint)).setText(R.string.mkz_comic_offline_hint);
                scrollView.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
            } else if (detailResult.getComicDetail().getStatus() == 2) {
                scrollView.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载推荐数据
     */
    public void showRecommendations(List<ComicBean> comics) {
        // Null or empty lists are ignored here, leaving any recommendations already shown in
        // place.
        if (!ListUtils.isNullOrEmpty(comics)) {
            renderRecommendations(comics);
        }
    }

    /**
     * 渲染推荐模块
     */
    private void renderRecommendations(List<ComicBean> comics) {
        // Needs the fragment's view to exist, since getView() is used directly.
        View view = getView();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.recommend_scroll_layout);
        View tView = view.findViewById(R.id.recommend_layout);
        if (ListUtils.isNullOrEmpty(comics)) {
            tView.setVisibility(View.GONE);
        } else {
            tView.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int space = DeviceUtils.dp2px(getContext(), 10);
            // Covers are 96x128 dp, and each item is 24 dp taller than the image to fit the title
            // below it.
            int width = DeviceUtils.dp2px(getContext(), 96);
            int height = DeviceUtils.dp2px(getContext(), 128);
            int extra = DeviceUtils.dp2px(getContext(), 24);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height + extra);
            lp.rightMargin = space;
            for (ComicBean comicBean : comics) {
                View itemView = inflater.inflate(R.layout.mkz_layout_detail_recommend_item, linearLayout, false);
                // The bean is stored as the view's tag so onClick can tell a recommendation click
                // apart from the other buttons.
                itemView.setTag(comicBean);
                itemView.setOnClickListener(this);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.comic_img);
                ViewGroup.LayoutParams itemLp = imageView.getLayoutParams();
                itemLp.width = width;
                itemLp.height = height;
                imageView.setLayoutParams(itemLp);
                ImageLoader2.loadImageWithHolder(getContext(), ImageLoader2.buildImageUrl(comicBean.getCover(), "!cover-200-x"), 0, imageView);
                ((TextView) itemView.findViewById(R.id.comic_name)).setText(comicBean.getComicName());
                linearLayout.addView(itemView, lp);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so scroll callbacks never reach an activity the fragment has left.
        parentCallback = null;
    }

    @Override
    public void onScrolled2(int oldY, int scrollY, int scrollHeight) {
        // When the grid is showing, it stays put if both the parent's move and its own offset
        // reach scrollHeight; otherwise it jumps to the top and reports 0.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            // For example, with scrollHeight 300, a parent move from 0 to 300 and scrollOffset
            // 450, the grid keeps its position.
            if (scrollY - oldY >= scrollHeight && scrollOffset >= scrollHeight) {
                return;
            }

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
            if (parentCallback != null) {
                parentCallback.onPositionChanged(0, tabIndex);
            }
            scrollOffset = 0;
        } else if (scrollView != null) {
            // The scroll view follows the parent's delta while that delta is below scrollHeight,
            // and otherwise is clamped to scrollHeight if it has not reached it yet.
            int offset = scrollY - oldY;
            if (offset < scrollHeight) {
                scrollView.scrollTo(0, offset);
                if (parentCallback != null) {
                    parentCallback.onPositionChanged(scrollView.getScrollY(), tabIndex);
                }
            } else if (scrollView.getScrollY() < scrollHeight) {
                scrollView.scrollTo(0, scrollHeight);
                if (parentCallback != null) {
                    parentCallback.onPositionChanged(scrollView.getScrollY(), tabIndex);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed first by tag, then by id, then by identity with the back-to-top
        // button.
        if (v.getTag() instanceof ComicBean) {
            ComicBean reference = (ComicBean) v.getTag();
            startActivity(ComicDetailActivity.buildIntent(reference.getComicId()));
            HashMap<String, String> map = new HashMap<>();
            map.put("comicTitle", reference.getComicName());
            map.put("authorTitle", reference.getAuthorName());
            // The analytics event records the recommended comic's title, author and first tag
            // name.
            map.put("themeTitle", DataFormatUtils.firstTagName(reference.getLabel()));
            com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "detailRecommend", map);
        } else if (v.getId() == R.id.tv_sort) {
            toggleSort();
        } else if (v == backToTopButton) {
            // Jumping to the top resets scrollOffset and tells the parent, matching the reset done
            // in onScrolled2.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
            if (parentCallback != null) {
                parentCallback.onPositionChanged(0, tabIndex);
            }
            scrollOffset = 0;
            backToTopButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChapterClick(View v, ChapterInfo data) {
        String chapterId=data.getChapterId();
        String currentId=chapterAdapter.getCurrentChapterId();
        String lastId=null;
        // The reader gets the last page read only when the highlighted chapter is clicked again,
        // so it can resume there; any other chapter opens with no page.
        if (TextUtils.equals(currentId,chapterId)){
            lastId=ReadPreferences.getLastPageId(getContext(),detailResult.getComicDetail().getComicId());
        }
        // A copy is reversed back to source order when needed, so the reader always gets chapters
        // in source order while the displayed list is left as it is.
        final ArrayList<ChapterInfo> orderedChapters = new ArrayList<>(chapters);
        if (!ascending) {
            reverseChapters(orderedChapters);
        }
        Intent intent= ReadActivity.startWithChapters(getContext(), detailResult.getComicDetail(), true, orderedChapters, data.getChapterId(), lastId, detailResult.getComics(), autoBuy);
        // Started from the host activity with request code 100, so the result goes to the
        // activity's onActivityResult and not to this fragment.
        getActivity().startActivityForResult(intent,100);
    }

    /**
     * Called by the action button on the retry error view, so the host can reload the directory.
     */
    public interface RetryListener {
        void onRetry();
    }
}
