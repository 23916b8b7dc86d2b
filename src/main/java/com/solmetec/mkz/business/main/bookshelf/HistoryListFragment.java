/*
 * Shows the user's reading history as a list, fed either from history stored locally through
 * ReadPreferences or from a server sync that then replaces the local copy. Every load path ends in
 * showHistoryList, which builds a fresh HistoryAdapter, toggles the list footer and switches
 * between the list and empty states. Account status events only set static flags, and the reload
 * or clear they ask for happens later in refreshIfNeeded. A manage mode adds a bottom bar for
 * select-all and delete, and deletes go to the server when a uid exists or stay local when it does
 * not. A local broadcast and a static subject also push history updates into the list.
 */
package com.solmetec.mkz.business.main.bookshelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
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

import com.google.gson.Gson;
import com.douluo.mkz.R;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.bean.HistoryComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf2.HistoryAdapter;
import com.solmetec.mkz.business.main.rank.RankActivity;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 阅读历史列表
 */
public class HistoryListFragment extends BaseStatusFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        ManageableFragment, HistoryAdapter.ItemClickListener,
        HistoryAdapter.SelectionListener, Refreshable {
    /**
     * Created in createContentView; showHistoryList adds or removes the shared footer depending on
     * how many items it shows.
     */
    private ListView listView;
    /**
     * Inflated lazily on the first showManageBar call and reused afterwards; null until then, and
     * hideManageBar returns early while it is null.
     */
    private View manageBar;
    /**
     * Looked up from the manage bar when it is first inflated, so it stays null until
     * showManageBar has run once.
     */
    private TextView selectAllText;
    private TextView selectedCountText;

    /**
     * Replaced on every non-empty showHistoryList and set to null on an empty one, which is why
     * most callers check it for null first.
     */
    private HistoryAdapter adapter;
    /**
     * Cleared by enterManageMode, flipped by toggleSelectAll, and recomputed from the adapter's
     * counts in onSelectionChanged.
     */
    private boolean allSelected;
    /**
     * Created once in createContentView and reused, so adding or removing it always refers to the
     * same view instance.
     */
    private View footerView;

    /**
     * Static, so one emission reaches every live instance that subscribed in onCreate; each one
     * reloads local history and hides its manage bar.
     */
    public static final rx.subjects.PublishSubject<Boolean> loginStateSubject = rx.subjects.PublishSubject.create();

    /**
     * Always emits true; subscribers ignore the value and only react to the event itself.
     */
    public static void notifyLoginChanged() {
        loginStateSubject.onNext(true);
    }

    /**
     * Static flags set by the account status subscription and consumed by refreshIfNeeded; each
     * status sets one flag and clears the other, so the two are never true together.
     */
    private static boolean needReloadOnResume = false;
    private static boolean needClearOnResume = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only records which refresh is due; the actual work is deferred to refreshIfNeeded.
        // Example: a login followed by a logout before the next refresh leaves only
        // needClearOnResume set, so the list is cleared rather than reloaded.
        UserAccountManager.getInstance().getStatusSubject()
                .compose(this.<Integer>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        if (status.intValue() == 1) { //刚刚登录
                            needReloadOnResume = true;
                            needClearOnResume = false;
                        }

                        if (status.intValue() == 2) { //刚退出
                            needClearOnResume = true;
                            needReloadOnResume = false;
                        }
                    }
                });

        // Bound to DESTROY like the status subscription, so it stops delivering once the fragment
        // is destroyed.
        loginStateSubject.compose(this.<Boolean>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY)).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                loadLocalHistory();

                hideManageBar(false);
            }
        });
    }

    /**
     * Clears the adapter's list in place instead of replacing the adapter, then shows state 3, the
     * same state showHistoryList uses for an empty list, and reveals the login strip.
     */
    private void resetToLoggedOut() {
        //界面恢复未登录状态
        if (getView() == null || adapter == null || adapter.getData() == null)
            return; //没加载完数据

        adapter.getData().clear();
        showState(3);
        getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);

        hideManageBar(false);
    }

    @Override
    public void refreshIfNeeded() {
        if (needReloadOnResume) {
            needReloadOnResume = false;
            getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
            refreshList(); //刷新本地
        }

        if (needClearOnResume) {
            needClearOnResume = false;
            resetToLoggedOut();
        }
    }

    /**
     * Pulls from the server only when local history is empty and the user is logged in; otherwise
     * it redisplays what is already stored locally.
     */
    public void refreshList() {
        if (getView() == null) return;
        // 从服务器同步阅读历史
        if (ReadPreferences.isHistoryEmpty(getContext()) &&
                UserAccountManager.getInstance().isLoggedIn()) {
            syncHistory();
        } else {
            loadLocalHistory();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Wraps the base status view in a FrameLayout so the login strip, 45dp tall, can overlay
        // its bottom edge.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.mkz_fragment_history_list, container,
                false);
        LinearLayout loginLayout = (LinearLayout) inflater.inflate(R.layout.mkz_layout_history_login,
                frameLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.dp2px(getContext(), 45));
        params.gravity = Gravity.BOTTOM;

        // The base view is added first so the login strip, added second, is drawn on top of it.
        frameLayout.addView(super.onCreateView(inflater, container, savedInstanceState));
        frameLayout.addView(loginLayout, params);
        return frameLayout;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        listView = new ListView(getContext());
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.mkz_bg_divider1));
        // The height is in pixels, not dp, so the divider is exactly 2px on every density.
        listView.setDividerHeight(2);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        // The footer is built here, once per content view, and reused by every later
        // showHistoryList call.
        footerView = createFooterView();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Customizes the base empty view; the action button is wired to onClick, which opens
        // RankActivity.
        View emptyView = super.createEmptyView(parent);
        ImageView logoImg = (ImageView) emptyView.findViewById(R.id.empty_img);
        logoImg.setImageResource(R.drawable.mkz_default_historynull);
        TextView hintView = (TextView) emptyView.findViewById(R.id.empty_text);
        hintView.setText(R.string.mkz_bookshelf_please_look_comic);

        TextView tipView = (TextView) emptyView.findViewById(R.id.empty_action_text);
        tipView.setText(R.string.mkz_bookshelf_history_empty_tip);

        TextView actionBtn = (TextView) emptyView.findViewById(R.id.btn_action);
        actionBtn.setText(R.string.mkz_bookshelf_goto_rank);
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener(this);
        return emptyView;
    }

    @Override
    protected void retry() {
        // Does nothing when logged out, because there is no account to sync against; when logged
        // in it shows state 2 and syncs again.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            showState(2);
            syncHistory();
        }
    }

    /**
     * Opens the reader at the saved chapter and page. Logged-in users first fetch ComicUserInfo
     * for the auto-buy flag, and a failed fetch still opens the reader with auto-buy false, so the
     * user can always get into the reader.
     */
    private void openComic(final ComicBean bean) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            //获取自动购买
            loadingDialog = DialogToastUtils.showLoadingDialog(getActivity(), "", false, null);
            RetrofitApiClient.getInstance(getActivity())
                    .getComicUserInfo(bean.getComicId(), accountManager.getUid(), accountManager.getSign())
                    .compose(this.<ComicUserInfo>bindToLifecycle())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo userInfo) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.startWithLastPage(getActivity(), bean, bean
                                    .getLastReadChapterId(), bean.getLastPageId(), userInfo.isAutoBuy()));
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.startWithLastPage(getActivity(), bean, bean
                                    .getLastReadChapterId(), bean.getLastPageId(), false));
                        }
                    });
        } else {
            //未登录为手动购买
            startActivity(ReadActivity.startWithLastPage(getActivity(), bean, bean
                    .getLastReadChapterId(), bean.getLastPageId(), false));
        }
    }

    /**
     * Used only by openComic; deleteSelected keeps its own local dialog.
     */
    private Dialog loadingDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the same sync-or-local choice as refreshList, but also sets the login strip's
        // visibility to match the current login state.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            view.findViewById(R.id.login_layout).setVisibility(View.GONE);

            if (ReadPreferences.isHistoryEmpty(getContext())) {
                syncHistory();
            } else {
                loadLocalHistory();
            }
        } else {
            view.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            loadLocalHistory();
        }

        TextView loginTxt = (TextView) view.findViewById(R.id.login);
        loginTxt.setCompoundDrawablePadding(DeviceUtils.dp2px(getContext(), 5));
        loginTxt.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // Registered once per view here and unregistered in onDestroyView, so the receiver lives
        // only as long as the view.
        IntentFilter filter = new IntentFilter();

        filter.addAction("bc_read_history_list_update");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(historyReceiver, filter);
    }

    /**
     * Expects a serializable List<ComicBean> under the list key. The list replaces the stored
     * history and is shown straight away, outside manage mode.
     */
    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("bc_read_history_list_update")) {
                //合并更新历史
                Log.d("HistoryListFragment", "接收到同步阅读历史广播，刷新列表");
                List<ComicBean> updated = (List<ComicBean>) intent.getSerializableExtra("comic_bean_list_key");
                ReadPreferences.replaceHistory(getContext(), updated);

                showHistoryList(updated, false);
                //刷新首页继续阅读
                RecommendTabFragment.refreshContinueRead();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unregistering when the fragment is detached, and only logs any failure to
        // unregister so teardown always completes.
        if (getActivity() == null) return;
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(historyReceiver);
        } catch (Exception e) {
            Log.e("HistoryListFragment", "Unregister exception", e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the whole local history as HistoryComicBeans, one per comic id in the chapter map,
     * serializes it to JSON and sends it with argument 3. Whatever list the server returns
     * overwrites local storage and the display.
     */
    private void syncHistory() {
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        List<HistoryComicBean> allComicList = new ArrayList<>();

        Map<String, Pair<String, Long>> chapterHistoryMap = ReadPreferences.getChapterIndexHistory(getContext());
        Map<String, String> pageHistoryMap = ReadPreferences.getPageIndexHistory(getContext());

        if (chapterHistoryMap != null) {
            for (String comicId : chapterHistoryMap.keySet()) {
                Pair<String, Long> chapterHistory = chapterHistoryMap.get(comicId);
                // The "0" default applies only when the whole page map is null; a comic missing
                // from a map that does exist gets null. Example: chapter entry "12" -> ("c5",
                // 100L) with a null page map gives HistoryComicBean("12", "c5", "0", 100).
                String pageHistory = pageHistoryMap != null ?
                        pageHistoryMap.get(comicId) : "0";
                allComicList.add(new HistoryComicBean(comicId, chapterHistory.first,
                        pageHistory, chapterHistory.second));
            }
        }
        Gson jsonUtils = new Gson();
        final String json = jsonUtils.toJson(allComicList);
        showState(2);
        RetrofitApiClient.getInstance(getContext()).syncHistory(accountManager.getUid(),
                accountManager.getSign(), json, 3)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.debugWithTag("DataOpt", "历史同步异常" + e.getMessage());
                        // Error state; retry() runs the sync again, but only while logged in.
                        showState(4);
                    }

                    @Override
                    public void onNext(List<ComicBean> comicBeans) {
                        showState(1);
                        // The server list fully replaces local history, so any local entries
                        // missing from it are lost.
                        ReadPreferences.replaceHistory(getContext(), comicBeans); //覆盖本地
                        showHistoryList(comicBeans, false);
                        //刷新首页继续阅读
                        RecommendTabFragment.refreshContinueRead();
                    }
                });


    }

    /**
     * Builds the list from the stored comic map. It copies each comic's saved page id from the
     * page map onto the bean itself, since the comic map may hold an older page.
     */
    private void loadLocalHistory() {
        Map<String, ComicBean> comicHistoryMap = ReadPreferences.getComicHistory(getContext());
        Map<String, String> pageIndexMap = ReadPreferences.getPageIndexHistory(getContext());
        List<ComicBean> comicBeanList = new ArrayList<>();
        if (comicHistoryMap != null) {
            for (ComicBean bean : comicHistoryMap.values()) {
                if (pageIndexMap != null && pageIndexMap.containsKey(bean.getComicId())) {
                    bean.setLastPageId(pageIndexMap.get(bean.getComicId()));
                }
                comicBeanList.add(bean);
            }
        }
        // Reverses the order in which the map yielded its values before display.
        Collections.reverse(comicBeanList);
        showHistoryList(comicBeanList, false);
    }

    /**
     * Always builds a new adapter rather than updating the old one, so selection and edit state
     * reset on every call unless isEdit is passed in. An empty or null list shows state 3 and
     * drops the adapter.
     */
    private void showHistoryList(List<ComicBean> comicBeanList, boolean isEdit) {
        if (!ListUtils.isNullOrEmpty(comicBeanList)) {
            showState(1);
            HistoryAdapter newAdapter = new HistoryAdapter(getContext(), isEdit, this);
            newAdapter.setItemClickListener(this);
            newAdapter.setData(comicBeanList);

            // The footer is added before setAdapter, because older ListView versions only accept
            // footers added before an adapter is set. Example: 5 items with no footer present adds
            // it; 3 items with a footer present removes it below.
            if (comicBeanList.size() >= 4 && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }

            listView.setAdapter(newAdapter);

            if (listView.getFooterViewsCount() > 0 && comicBeanList.size() < 4) {
                listView.removeFooterView(footerView);
            }

            // Assigned only after the list is bound, so handlers that read adapter see the new
            // one.
            adapter = newAdapter;

            //刷新书架
            BookshelfFragment.signalRefresh();
        } else {
            showState(3);
            // A null adapter makes isManageable return false and makes toggleSelectAll,
            // exitManageMode and deleteSelected treat the list as having nothing to act on.
            adapter = null;

            hideManageBar(false);
        }
    }

    private View createFooterView() {
        // Inflated with a null parent; the ListView supplies layout params when the view is added
        // as a footer.
        return inflater.inflate(R.layout.mkz_layout_bookshelf_list_footer, null);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.btn_select_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.btn_delete) {
            deleteSelected();
        } else if (v.getId() == R.id.btn_action) {
            Context context = getContext();
            Intent intent = new Intent(context, RankActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The selection and the allSelected flag are flipped together, and the label and icon are
     * updated from the new value.
     */
    private void toggleSelectAll() {
        if (adapter != null) {
            if (allSelected) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }

            allSelected = !allSelected;

            if (allSelected) {
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
            } else {
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
            }
        }
    }

    /**
     * With nothing selected it only shows a toast. With no uid it deletes locally. Otherwise it
     * sends the full history to the server with the selected comics marked, and the returned list
     * becomes the new local history.
     */
    private void deleteSelected() {
        final FragmentActivity context = getActivity();
        //delete all selected
        final Set<String> ids = adapter == null ? Collections.<String>emptySet() : adapter.getSelectedIds();

        if (ids.isEmpty()) {
            DialogToastUtils.showToast(context, Integer.valueOf(R.string.mkz_toast_no_comic), false);
        } else {

            final UserAccountManager accountManager = UserAccountManager.getInstance();
            // No uid means there is no server copy to update, so the deletion only touches local
            // storage.
            if (accountManager.isUidEmpty()) {
                //直接删除本地
                removeSelectedLocally();
            } else {
                final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(context,
                        getString(R.string.mkz_syncing), true, null);

                List<HistoryComicBean> allComicList = new ArrayList<>();
                Map<String, Pair<String, Long>> chapterHistoryMap = ReadPreferences.getChapterIndexHistory(getContext());
                Map<String, String> pageHistoryMap = ReadPreferences.getPageIndexHistory(getContext());
                List<ComicBean> originComicList = new ArrayList<>(adapter.getData());
                if (chapterHistoryMap != null) {
                    for (String comicId : chapterHistoryMap.keySet()) {
                        Pair<String, Long> chapterHistory = chapterHistoryMap.get(comicId);
                        // Same page lookup as syncHistory, including the "0" default only for a
                        // null page map.
                        String pageHistory = pageHistoryMap != null ? pageHistoryMap.get(comicId) : "0";
                        if (ids.contains(comicId)) {
                            // Selected comics are sent with the current time in seconds and an
                            // extra 0 argument; unselected ones keep the original timestamp.
                            // Example: 1,000,500 ms becomes 1000 s.
                            long nowSec = System.currentTimeMillis() / 1000L;
                            allComicList.add(new HistoryComicBean(comicId, chapterHistory.first, pageHistory,
                                    nowSec, 0));
                        } else {
                            allComicList.add(new HistoryComicBean(comicId, chapterHistory.first, pageHistory,
                                    chapterHistory.second));
                        }
                    }
                }
                Gson jsonUtils = new Gson();

                String json = jsonUtils.toJson(allComicList);
                // Sends 4 here, where syncHistory sends 3; the request is otherwise built the same
                // way.
                RetrofitApiClient.getInstance(getContext()).syncHistory(accountManager.getUid(), accountManager
                        .getSign(), json, 4)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<List<ComicBean>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                LogUtils.debugWithTag("DataOpt", "历史同步异常" + e.getMessage());
                                // On failure neither stored history nor the list is touched; the
                                // bar slides out and the sync dialog closes.
                                hideManageBar(true);
                                DialogToastUtils.dismissDialog(loadingDialog);
                            }

                            @Override
                            public void onNext(List<ComicBean> comicBeen) {
                                // Must run before showHistoryList: exitManageMode acts only while
                                // the current adapter is in edit mode, and the new adapter never
                                // is, so afterwards the bar would stay up.
                                exitManageMode(true);
                                ReadPreferences.replaceHistory(getContext(), comicBeen);
                                showHistoryList(comicBeen, false); //刷新
                                //刷新首页继续阅读
                                RecommendTabFragment.refreshContinueRead();
                                DialogToastUtils.dismissDialog(loadingDialog);
                                //刷新书架
                                BookshelfFragment.signalRefresh();
                            }
                        });

            }
        }
    }

    private void removeSelectedLocally() {
        // Filters and writes storage inside fromCallable on the io scheduler, then updates views
        // on the main thread.
        rx.Observable.fromCallable(new Callable<List<ComicBean>>() {
            @Override
            public List<ComicBean> call() throws Exception {
                Set<String> ids = adapter.getSelectedIds();

                // Filters a copy, so the adapter's own list stays unchanged until showHistoryList
                // replaces the adapter.
                List<ComicBean> data = new ArrayList<>(adapter.getData());

                for (Iterator<ComicBean> iterator = data.iterator(); iterator.hasNext(); ) {
                    ComicBean ele = iterator.next();
                    if (ids.contains(ele.getComicId())) {
                        iterator.remove();
                    }
                }
                ReadPreferences.replaceHistory(getContext(), data);
                //刷新首页继续阅读
                RecommendTabFragment.refreshContinueRead();
                return data;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<ComicBean>>() {
            @Override
            public void call(List<ComicBean> comicBeen) {
                // Ordered before showHistoryList for the same edit-mode reason as in the server
                // delete path.
                exitManageMode(true);
                showHistoryList(comicBeen, false); //刷新
                //刷新首页继续阅读
                RecommendTabFragment.refreshContinueRead();
                //刷新书架
                BookshelfFragment.signalRefresh();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the data size belong to the footer row, so clicks on the footer are
        // ignored.
        if (position < adapter.getData().size()) {
            if (adapter.isEditMode()) {
                // In edit mode a tap toggles the comic's id in the selected set and writes the set
                // back. It then refreshes the bar labels and redraws the rows; outside edit mode
                // it opens the comic's detail page.
                String comicId = ((ComicBean) parent.getAdapter().getItem(position)).getComicId();

                Set<String> ids = adapter.getSelectedIds();
                if (ids.contains(comicId)) {
                    ids.remove(comicId);
                } else {
                    ids.add(comicId);
                }
                adapter.setSelectedIds(ids);
                onSelectionChanged();

                adapter.notifyDataSetChanged();
            } else {
                Intent intent = ComicDetailActivity.buildIntent(adapter.getItem(position).getComicId());
                startActivity(intent);
            }
        }
    }

    //ManageableFragment

    @Override
    public boolean isManageable() {
        // False when there is no adapter or when it holds no items, so manage mode is offered only
        // with data present.
        return adapter != null && !adapter.isEmpty();
    }

    @Override
    public void enterManageMode() {
        // Only switches the adapter into edit mode; the selection itself is not cleared here.
        if (adapter != null)
            adapter.setEditMode(true); //此处只用显示编辑状态
        allSelected = false;

        showManageBar();
    }

    /**
     * For logged-out users the login strip is hidden first, since it sits at the same bottom edge
     * as the bar.
     */
    private void showManageBar() {
        //管理视图
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
        }

        if (manageBar == null) {
            // inflate with a non-null root attaches the layout to it and returns that root, so
            // bottomBar is this wrapper FrameLayout. The wrapper is what receives the
            // bottom-gravity params below.
            FrameLayout root = new FrameLayout(getContext()); //无效的根LayoutParams
            View bottomBar = inflater.inflate(R.layout.mkz_layout_bookself_mange, root);
            bottomBar.setBackgroundColor(Color.argb(200, 255, 255, 255));
            bottomBar.findViewById(R.id.btn_select_all).setOnClickListener(this);
            bottomBar.findViewById(R.id.btn_delete).setOnClickListener(this);

            selectAllText = (TextView) bottomBar.findViewById(R.id.tv_select_all);
            selectedCountText = (TextView) bottomBar.findViewById(R.id.tv_cache_selected);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            contentLayout.addView(bottomBar, params);
            manageBar = bottomBar;
        } else {
            // On later shows the bar is reused, so only the select-all label and icon are reset to
            // match the cleared allSelected.
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
        }

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the slide-in finishes, which undoes a GONE left by
                // an earlier hideManageBar.
                manageBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        manageBar.startAnimation(slideIn);
    }

    @Override
    public void exitManageMode(boolean animation) {
        // Acts only while the current adapter is in edit mode, so calling it again, or after the
        // adapter was replaced, does nothing.
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            hideManageBar(animation);
        }
    }

    private void hideManageBar(boolean animation) {
        // Restores the login strip for logged-out users even when there is no bar to hide.
        if (!UserAccountManager.getInstance().isLoggedIn() && getView() != null) {
            getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        }

        // Returns when the bar was never created or is already hidden, which avoids replaying the
        // slide-out.
        if (manageBar == null || manageBar.getVisibility() == View.GONE) return;

        // Without animation the bar hides at once; with animation it becomes GONE only when the
        // slide-out ends.
        if (!animation) {
            manageBar.setVisibility(View.GONE);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_out);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    manageBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            manageBar.startAnimation(slideOut);
        }
    }


    @Override
    public void onSelectionChanged() {
        // All-selected means the selected count equals the adapter's item count. Example: 3 of 3
        // selected shows "unselect all", while 2 of 3 shows "select all".
        allSelected = adapter.getSelectedIds().size() == adapter.getCount();
        if (allSelected) {
            selectAllText.setText(R.string.mkz_cache_unselect_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_on, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_choose_off_n, 0, 0, 0);
        }

        // The delete icon switches to its active form as soon as at least one comic is selected.
        if (adapter.getSelectedIds().size() > 0) {
            selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_book_delete, 0, 0, 0);
        } else {
            selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_delete_off, 0, 0, 0);
        }
    }

    @Override
    public void onItemClick2(ComicBean bean) {
        openComic(bean);
    }
}
