package com.solmetec.mkz.business.detail.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkz.base.BaseStatusFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.CommentAddResult;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.bean.PagedData;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the comment list ({@link CommentListFragment}) and the reply list
 * ({@link CommentListFragment2}): a pull-to-refresh list of comments loaded page by page from
 * {@link #createRequest}, more pages loaded when the list stops at its end, and the like and post
 * requests of the comment host. The content, loading, empty and error views come from
 * BaseStatusFragment.
 *
 * @param <T> the page result of the request
 */
public abstract class BaseCommentFragment<T extends PagedData<CommentBean>> extends BaseStatusFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    protected static final int PAGE_SIZE = 20;

    protected String comicId;
    protected PullToRefreshListView listView;
    /** Glide requests of the rows (avatars and the faces in the comment text). */
    protected RequestManager requestManager;
    /** The page loaded last, 1-based. */
    protected int currentPage;

    private BaseListAdapter<CommentBean> adapter;
    private List<CommentBean> items;
    private boolean loading;
    private boolean hasMore;
    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.mkz_fragment_comment_list, parent, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        final ListView list = listView.getRefreshableView();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BaseCommentFragment.this.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are not comments: positions are counted from the first comment.
                position -= list.getHeaderViewsCount();
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    BaseCommentFragment.this.onItemClick(parent, view, position);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPage(1);
    }

    @Override
    protected void retry() {
        loadPage(1);
    }

    /**
     * Requests the given page; page 1 replaces the list, a later page is added to it.
     */
    protected void loadPage(final int page) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        loading = true;
        onLoadStart();
        subscription = createRequest(page, PAGE_SIZE)
                .compose(this.<T>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T result) {
                        loading = false;
                        currentPage = page;
                        listView.onRefreshComplete();
                        onLoadSuccess(result, page == 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        loading = false;
                        listView.onRefreshComplete();
                        onLoadFailed(e, page == 1, isDataEmpty());
                    }
                });
    }

    /**
     * Shows the loaded page. More pages are loaded while a full page came back and fewer items
     * than the server's count are listed.
     */
    protected void onLoadSuccess(T result, boolean isFirstPage) {
        List<CommentBean> list = getListData(result, currentPage);
        if (isFirstPage || items == null) {
            items = new ArrayList<>();
        }
        if (list != null) {
            items.addAll(list);
        }
        hasMore = list != null && list.size() >= PAGE_SIZE && items.size() < result.getCount();
        if (adapter == null) {
            if (items.isEmpty()) {
                onEmptyData();
                return;
            }
            setAdapter(createAdapter());
        }
        adapter.setData(items);
        if (isDataEmpty()) {
            onEmptyData();
        } else {
            showState(1);
        }
    }

    /**
     * A first page that fails on an empty list shows the error view (tap to retry); otherwise the
     * list stays and a toast tells of the failure.
     */
    protected void onLoadFailed(Throwable e, boolean isFirstPage, boolean dataIsEmpty) {
        if (isFirstPage && dataIsEmpty) {
            showState(4);
        } else {
            DialogToastUtils.showToast(getContext(), R.string.mkz_load_data_error_toast, false);
        }
    }

    protected void onLoadStart() {
    }

    protected void onEmptyData() {
        showState(3);
    }

    protected List<CommentBean> getListData(T result, int page) {
        return result.getDataList(page);
    }

    protected boolean isDataEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    protected BaseListAdapter<CommentBean> getAdapter() {
        return adapter;
    }

    protected void setAdapter(BaseListAdapter<CommentBean> adapter) {
        this.adapter = adapter;
        listView.getRefreshableView().setAdapter(adapter);
    }

    protected ListView getListView() {
        return listView.getRefreshableView();
    }

    protected void onItemClick(AdapterView<?> parent, View view, int position) {
    }

    /**
     * Loads the next page once scrolling stops on the last row.
     */
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && !loading
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            loadPage(currentPage + 1);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Likes the comment, or takes the like back when it is liked already; the result goes to
     * {@link #onLikeResult} with the new like state.
     */
    protected void toggleLike(boolean liked, String commentId) {
        UserAccountManager account = UserAccountManager.getInstance();
        RetrofitApiClient client = RetrofitApiClient.getInstance(getContext());
        final boolean like = !liked;
        Observable<BaseResult> request = liked
                ? client.cancelCommentLike(account.getUid(), account.getSign(), comicId, commentId)
                : client.addCommentLike(account.getUid(), account.getSign(), comicId, commentId);
        request.compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        // "199": the comment is liked already, which is the state asked for.
                        if (result.isSuccess() || (like && "199".equals(result.getCode()))) {
                            onLikeResult(null, like);
                        } else {
                            onLikeResult(new IllegalStateException(result.getMessage()), like);
                        }
                        DialogToastUtils.showToast(getContext(), (Object) result.getMessage(), false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        onLikeResult(e, like);
                        DialogToastUtils.showToast(getContext(), like ? R.string.mkz_comment_submit_like_failure
                                : R.string.mkz_comment_cancel_like_failure, false);
                    }
                });
    }

    /**
     * Posts a comment on the comic, or a reply to the comment commentId names; the result goes to
     * {@link #onCommentAdded}.
     */
    protected void submitComment(String commentId, final String content) {
        UserAccountManager account = UserAccountManager.getInstance();
        RetrofitApiClient client = RetrofitApiClient.getInstance(getContext());
        Observable<CommentAddResult> request = TextUtils.isEmpty(commentId)
                ? client.addComment(account.getUid(), account.getSign(), comicId, content)
                : client.addCommentReply(account.getUid(), account.getSign(), comicId, commentId, content);
        request.compose(this.<CommentAddResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentAddResult>() {
                    @Override
                    public void call(CommentAddResult result) {
                        onCommentAdded(null, result, content);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        DialogToastUtils.showToast(getContext(), R.string.comments_post_failure, false);
                        onCommentAdded(e, null, content);
                    }
                });
    }

    /**
     * Sends what the user typed; only lists with an input box have one to send.
     */
    protected void sendComment() {
    }

    protected abstract Observable<T> createRequest(int page, int pageSize);

    protected abstract BaseListAdapter<CommentBean> createAdapter();

    protected abstract void onLikeResult(Throwable e, boolean isLike);

    protected abstract void onCommentAdded(Throwable e, CommentAddResult result, String content);
}
