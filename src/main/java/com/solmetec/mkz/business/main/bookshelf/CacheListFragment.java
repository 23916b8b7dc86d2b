/*
 * Shows the comics saved for offline reading as a list, with a bar of disk usage and free space,
 * and a manage panel for selecting and deleting comics. loadCacheList reads all cached comics on
 * an IO thread and hands them to showCacheList, which rebuilds the adapter, then to
 * loadComicDetails, which fetches each comic's detail and copies its status into the matching row.
 * Refresh requests from requestRefresh or an account status of 1 only set pendingRefresh, and
 * refreshIfNeeded turns that flag into one reload. enterManageMode, the select and delete buttons,
 * item clicks and exitManageMode share the adapter's select mode and the allSelected flag, and
 * these drive the panel's labels and icons.
 */
package com.solmetec.mkz.business.main.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.library.cache.StorageDirs;
import com.solmetec.library.util.FileUtils;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.business.cache.CacheDetailActivity;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.main.bookshelf2.CacheAdapter;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CacheListFragment extends BaseStatusFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ManageableFragment, Refreshable {

    /**
     * Callable from anywhere. Each instance subscribed in onCreate, until it is destroyed, marks
     * itself for a reload rather than reloading at once.
     */
    public static void requestRefresh() {
        refreshSubject.onNext(true);
    }

    /**
     * Static, so one subject serves every instance of this fragment. It only reaches instances
     * whose onCreate has already subscribed.
     */
    private static final PublishSubject<Boolean> refreshSubject = PublishSubject.create();

    private ListView listView;
    private TextView usageText;
    private TextView remainText;
    private CacheAdapter adapter;
    private TextView selectAllText;
    private TextView deleteText;
    /**
     * Means the next tap on the select-all button will select everything, so it is true when the
     * label reads select-all. toggleSelectAll and refreshSelectState keep label, icon and flag in
     * step.
     */
    private boolean allSelected = true;
    private View footerView;
    private View manageView;
    private LinearLayout memoryView;

    /**
     * Set by refresh requests and account status 1, and cleared only by refreshIfNeeded, so many
     * requests in a row cause one reload.
     */
    private boolean pendingRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshSubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        pendingRefresh = true;
                    }
                });

        UserAccountManager.getInstance().getStatusSubject()
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        // Status 1 defers the reload to the next refreshIfNeeded, status 2 reloads
                        // at once, and any other value is ignored.
                        if (status == 1) {
                            pendingRefresh = true;
                        } else if (status == 2) {
                            loadCacheList();
                        }
                    }
                });
        HistoryListFragment.loginStateSubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The adapter is null before the first load and after an empty list, so there is
                // nothing to update then. Otherwise the reading history is read again so rows
                // reflect it.
                if (adapter != null) {
                    adapter.setReadInfo(ReadPreferences.getComicHistory(getContext()));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.mkz_fragment_cache_list, container, false);
        // The memory bar is inflated against root for its layout params but attached below, so it
        // can be pinned to the bottom with a fixed height.
        memoryView = (LinearLayout) inflater.inflate(R.layout.mkz_layout_cache_memory, root, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(getContext(), 21));
        params.gravity = Gravity.BOTTOM;
        // The base status view goes in first, so the memory bar, added second, is drawn on top of
        // it along the bottom edge.
        root.addView(super.onCreateView(inflater, container, savedInstanceState));
        root.addView(memoryView, params);
        return root;
    }

    @Override
    protected View createContentView(ViewGroup root) {
        // Built in code, not inflated, and kept in a field because onViewCreated, showCacheList
        // and exitManageMode all add or remove the footer on it.
        listView = new ListView(getContext());
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.mkz_bg_divider1));
        listView.setDividerHeight(2);
        listView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, since downloads or deletions elsewhere may have changed the
        // numbers while the fragment was hidden.
        showDiskUsage();
    }

    @Override
    protected View createEmptyView(ViewGroup root) {
        View view = super.createEmptyView(root);
        ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_downnull);
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.mkz_cache_empty_tip);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.mkz_please_cache_tip);
        return view;
    }

    @Override
    protected void retry() {
        // Called by the base class when the user retries, for example after the error state that
        // loadCacheList shows on failure.
        loadCacheList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(this);
        usageText = (TextView) view.findViewById(R.id.tv_size_usage);
        remainText = (TextView) view.findViewById(R.id.tv_size_remain);
        // The footer is created once and reused. showCacheList decides whether it is attached.
        footerView = createFooterView();
        loadCacheList();
        loadChapterCacheInfo();
    }

    private void showDiskUsage() {
        // Captured before leaving the main thread so the IO callable does not call getContext
        // itself. A detached fragment returns early with no work.
        final Context context = getContext();
        if (context == null) return;
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                String[] sizes = new String[2];
                // The size comes only from this cache. If none is found it counts as zero bytes.
                LruDiskCache cache = LruDiskCache.find(2);
                long cacheBytes = 0L;
                if (cache != null) {
                    cacheBytes = cache.getSize();
                }
                long remainBytes = StorageDirs.getFreeSpace2(context);
                // Anything under one kilobyte shows as "0KB". For example 512 bytes gives "0KB",
                // while 2048 bytes is passed to FileUtils.formatSize.
                String usage = (cacheBytes < 1024L) ? "0KB" : FileUtils.formatSize(cacheBytes);
                String remain = FileUtils.formatSize(remainBytes);
                // Slot 0 holds usage and slot 1 holds free space, the order the main-thread
                // subscriber reads them.
                sizes[0] = usage;
                sizes[1] = remain;
                return sizes;
            }
        }).compose(this.<String[]>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] strings) {
                        usageText.setText(getString(R.string.mkz_disk_usage, strings[0]));
                        remainText.setText(getString(R.string.mkz_disk_remain, strings[1]));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadChapterCacheInfo() {
        // Observed for as long as the fragment's lifecycle binding allows. Every event goes to
        // handleCacheStatus, and events with status 50 also refresh the disk figures, because the
        // comic's files on disk may have changed.
        CacheService.chapterCacheObservable()
                .compose(this.<ChapterCacheInfo>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ChapterCacheInfo>() {
            @Override
            public void call(ChapterCacheInfo info) {
                handleCacheStatus(info);
                if (info.getStatus() == 50) {
                    showDiskUsage();
                }
            }
        });
    }

    /**
     * Only status 50 does anything. The comic's stored cache record is read again on an IO thread
     * and pushed into its row. If the record is gone or no adapter exists, nothing changes, and
     * read errors are dropped.
     */
    private void handleCacheStatus(final ChapterCacheInfo cacheInfo) {
        if (cacheInfo.getStatus() == 50) {
            Observable.fromCallable(new Callable<ComicCacheBean>() {
                @Override
                public ComicCacheBean call() throws Exception {
                    return ComicCacheStore.getComicCache(cacheInfo.getComicId());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ComicCacheBean>() {
                @Override
                public void call(ComicCacheBean cache) {
                    if (cache != null && adapter != null) {
                        adapter.updateBean(cache);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    private void loadCacheList() {
        Observable.fromCallable(new Callable<List<ComicCacheBean>>() {
            @Override
            public List<ComicCacheBean> call() throws Exception {
                // Runs on an IO thread. A thrown exception reaches the error handler below, which
                // shows state 4 instead of a list.
                return ComicCacheStore.loadAllComicCaches();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ComicCacheBean>>() {
                    @Override
                    public void call(List<ComicCacheBean> list) {
                        // The list is shown first so rows appear at once. Detail requests then
                        // only patch each row's status as responses arrive.
                        showCacheList(list);
                        loadComicDetails(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showState(4);
                    }
                });
    }

    private void loadComicDetails(List<ComicCacheBean> list) {
        // One detail request per cached comic, merged into one stream. A single failed request
        // ends the stream; the list already on screen is kept.
        Observable.from(list)
                .flatMap(new Func1<ComicCacheBean, Observable<ComicDetail>>() {
                    @Override
                    public Observable<ComicDetail> call(ComicCacheBean bean) {
                        return RetrofitApiClient.getInstance(getContext())
                                .getComicDetailById(bean.getComicId());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicDetail>() {
                    @Override
                    public void call(ComicDetail detail) {
                        // Each detail is matched to its row by comic id and only its status is
                        // copied.
                        updateComicStatus(detail);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    private void updateComicStatus(ComicDetail detail) {
        // Looks up the adapter current when the response arrives. If the list was reloaded in
        // between, the id is looked up in the new adapter, and an id that is no longer present is
        // skipped.
        ComicCacheBean cache = adapter.findBean(detail.getComicId());
        if (cache != null) {
            cache.setStatus(detail.getStatus());
            adapter.updateBean(cache);
        }
    }

    private void showCacheList(List<ComicCacheBean> list) {
        Context context = getContext();
        // A missing context is treated like an empty list, because the adapter needs one to be
        // built. State 3 is shown, the adapter is dropped so manage actions see nothing to manage,
        // and the footer is detached.
        if (ListUtils.isNullOrEmpty(list) || context == null) {
            showState(3);
            adapter = null;
            listView.removeFooterView(footerView);
        } else {
            showState(1);
            // The footer appears only with 4 or more comics. It is added before setAdapter,
            // because older platform versions do not allow adding a footer after an adapter is
            // set. The getFooterViewsCount check stops it being added twice on reload.
            if (list.size() >= 4 && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            // A new adapter is built on every load, not refilled, so any selection or select mode
            // from before is discarded.
            CacheAdapter tmp = new CacheAdapter(getContext(), false);
            tmp.setData(list);
            tmp.setReadInfo(ReadPreferences.getComicHistory(getContext()));
            adapter = tmp;
            adapter.setListView(listView);
            listView.setAdapter(adapter);
            // Covers a reload that shrinks the list. For example, going from 6 comics to 3 keeps
            // the footer from the earlier load, so it is removed here.
            if (listView.getFooterViewsCount() > 0) {
                if (list.size() < 4) {
                    listView.removeFooterView(footerView);
                }
            }
        }

        // Sent after every load, empty or not.
        BookshelfFragment.signalRefresh();
    }

    private View createFooterView() {
        return inflater.inflate(R.layout.mkz_layout_bookshelf_list_footer, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select_all) {
            toggleSelectAll();

        } else if (view.getId() == R.id.btn_delete) {
            deleteSelected();
        }
    }

    private void toggleSelectAll() {
        if (adapter != null) {
            // With allSelected true the tap selects every row and the flag flips, so the label
            // switches to unselect-all. The next tap clears the selection and flips it back.
            if (allSelected) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            } else {
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
            }
        }
    }

    /**
     * Sets the flag and labels from the adapter's real selection, not from the last tap. This
     * keeps them right after single rows are toggled: selecting every row one by one makes the
     * button offer unselect-all.
     */
    private void refreshSelectState() {
        if (adapter != null) {
            if (adapter.isAllSelected()) {
                allSelected = false;
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
            } else {
                allSelected = true;
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            }

            // The delete icon shows as active only when at least one comic is selected.
            if (adapter.getSelectedBeans().size() > 0) {
                deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_delete, 0, 0, 0);
            } else {
                deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_delete_off, 0, 0, 0);
            }
        }
    }

    private void deleteSelected() {
        if (adapter == null) return;
        // Taken before removeSelected, so the list of comics to delete survives the rows leaving
        // the adapter.
        final List<ComicCacheBean> beans = adapter.getSelectedBeans();
        if (beans.isEmpty()) {
            DialogToastUtils.showToast(getActivity(), R.string.mkz_toast_no_comic, false);
        } else {
            // Rows go from the screen at once, while the files are deleted in the background
            // afterwards.
            adapter.removeSelected();
            // If nothing is left, the empty state shows and the panel closes without animation.
            // The later exitManageMode call then finds the panel already gone and skips its own
            // animation.
            if (adapter.isEmpty()) {
                showState(3);
                hideManage(true);
                BookshelfFragment.signalRefresh();
            }

            Context context = getActivity();
            for (ComicCacheBean bean : beans) {
                // One delete request is sent to CacheService for each selected comic.
                context.startService(CacheService.createDeleteIntent(context, bean.getComicId()));
            }
            // The store records are also deleted one by one on an IO thread, and disk usage is
            // refreshed after each so the bar shrinks as space frees up. Failures are ignored.
            Observable.from(beans).subscribeOn(Schedulers.io()).subscribe(new Action1<ComicCacheBean>() {
                @Override
                public void call(ComicCacheBean bean) {
                    ComicCacheStore.deleteComicCache(bean);
                    showDiskUsage();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
            exitManageMode(true);
            BookshelfFragment.signalRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows are looked up by position in the adapter's data, so the header-free list maps
        // position 0 to the first comic.
        FragmentActivity activity = getActivity();
        // Positions past the data belong to the footer
        if (position < adapter.getData().size()) {
            ComicCacheBean cacheBean = adapter.getItem(position);
            // In select mode a tap toggles the row's membership in the selection. Otherwise it
            // opens the comic's cache detail screen.
            if (adapter.isSelectMode()) {
                List<ComicCacheBean> selectedBeans;
                // A new list is used when nothing is selected yet, and otherwise the adapter's
                // current selection list is edited and passed back.
                if (adapter.getSelectedBeans().isEmpty()) {
                    selectedBeans = new ArrayList<>();
                } else {
                    selectedBeans = adapter.getSelectedBeans();
                }
                if (selectedBeans.contains(cacheBean)) {
                    selectedBeans.remove(cacheBean);
                } else {
                    selectedBeans.add(cacheBean);
                }
                adapter.selectBeans(selectedBeans);
                // The labels are brought in line before the rows are redrawn, so the panel and the
                // check marks change together.
                refreshSelectState();
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = CacheDetailActivity.getStartIntent(activity, cacheBean);
                startActivity(intent);
            }
        }
    }


    @Override
    public boolean isManageable() {
        // Manage mode is offered only when a list with at least one comic is shown.
        return adapter != null && !adapter.isEmpty();
    }

    @Override
    public void enterManageMode() {
        if (adapter != null) {
            // The listener lets selection changes made inside the adapter update the panel labels
            // through refreshSelectState.
            adapter.setSelectMode(true, new CacheAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    refreshSelectState();
                }
            });
        }
        // Reset so the first tap on the panel selects everything, matching the select-all label
        // that showManagePanel sets.
        allSelected = true;
        showManagePanel();
        // The memory bar shares the bottom edge with the panel, so it is hidden while the panel is
        // up. hideManage brings it back.
        memoryView.setVisibility(View.GONE);
    }

    @Override
    public void exitManageMode(boolean animation) {
        if (adapter != null && adapter.isSelectMode()) {
            adapter.setSelectMode(false, null);
        }
        // Applies the same rule as showCacheList: with fewer than 4 comics left, the footer is
        // removed.
        if (listView.getFooterViewsCount() > 0) {
            if (adapter.getData().size() < 4) {
                listView.removeFooterView(footerView);
            }
        }
        hideManage(animation);
    }

    private void showManagePanel() {
        // Inflated only on the first call and then reused. Later calls only reset the select-all
        // label and icon, since a previous session may have left them showing unselect-all.
        if (manageView == null) {
            View view = inflater.inflate(R.layout.mkz_layout_bookself_mange, new FrameLayout(getContext()));
            // White at alpha 200 of 255, so the list shows faintly through the panel.
            view.setBackgroundColor(Color.argb(200, 255, 255, 255));
            view.findViewById(R.id.btn_select_all).setOnClickListener(this);
            view.findViewById(R.id.btn_delete).setOnClickListener(this);
            selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
            deleteText = (TextView) view.findViewById(R.id.tv_cache_selected);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            // Added to the base class's contentLayout and pinned to the bottom, over the list.
            contentLayout.addView(view, params);
            manageView = view;
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Set when the slide-in ends, undoing the GONE that hideManage leaves after a
                // previous session.
                manageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        manageView.startAnimation(animation);
    }

    private void hideManage(boolean animation) {
        // The memory bar comes back whether or not a panel exists to hide.
        memoryView.setVisibility(View.VISIBLE);
        // Does nothing if the panel was never created or is already gone. This lets deleteSelected
        // and exitManageMode both call it without running the slide-out twice.
        if (manageView != null && manageView.getVisibility() != View.GONE) {
            if (!animation) {
                manageView.setVisibility(View.GONE);
            } else {
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_out);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only after the slide-out ends, so the animation stays visible.
                        manageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                manageView.startAnimation(animation1);
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // The flag is cleared before loading, so another refresh request that arrives during the
        // load sets it again and is not lost.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadCacheList();
        }
    }
}
