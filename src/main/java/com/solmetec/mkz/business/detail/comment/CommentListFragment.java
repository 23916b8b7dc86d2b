/*
 * Shows one comic's comments page by page, merges the signed-in user's locally cached comments
 * into the first page, and overlays a floating button for writing a new comment. A like tap stores
 * the position and view in clickedPosition and actionView, then either likes at once or sends the
 * user to log in. Those same fields are read again when the login result or the like result comes
 * back. Results from the reply list, login and comment screens arrive in onActivityResult and are
 * told apart by request codes 1301 to 1304.
 */
package com.solmetec.mkz.business.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkz.bean.CommentAddResult;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.bean.CommentListResult;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheManager;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.functions.Func2;
import rx.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 漫画评论列表
 */
public class CommentListFragment extends BaseCommentFragment<CommentListResult>
        implements View.OnClickListener {
    /**
     * Floating button that opens the comment composer; it stays hidden until a page has loaded.
     */
    private View releaseButton;
    /**
     * Position of the last like tap, kept across the login round trip and the like request.
     */
    private int clickedPosition;
    /**
     * Like view of the last tap; it is disabled while a like request runs.
     */
    private View actionView;
    /**
     * Told the comment total after each successful load.
     */
    private OnCountChangedListener countListener;

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.countListener = listener;
    }

    public static CommentListFragment newInstance(String comicId) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        // The comic id travels in the arguments bundle so it is restored with the fragment;
        // onCreate reads it back.
        bundle.putString("args_comic_id", comicId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comicId = getArguments().getString("args_comic_id");
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflater.inflate(R.layout.mkz_fragment_comment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh);
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        ImageView releaseImage = new ImageView(context);
        // The button is 50 by 60 dp, anchored bottom right inside contentLayout with a 15 dp right
        // margin and a 38 dp bottom margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DeviceUtils.dp2px(context, 50.0F), DeviceUtils.dp2px(context, 60.0F));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.rightMargin = DeviceUtils.dp2px(context, 15.0F);
        params.bottomMargin = DeviceUtils.dp2px(context, 38.0F);
        releaseImage.setImageResource(R.drawable.mkz_ic_comment_release);
        releaseImage.setOnClickListener(this);
        // Starts invisible and becomes visible only after a page loads; a failed load hides it
        // again.
        releaseImage.setVisibility(View.INVISIBLE);
        releaseButton = releaseImage;
        contentLayout.addView(releaseImage, params);
    }

    @Override
    protected void onLoadFailed(Throwable e, boolean isFirstPage, boolean dataIsEmpty) {
        super.onLoadFailed(e, isFirstPage, dataIsEmpty);
        if (releaseButton != null) {
            releaseButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLoadSuccess(CommentListResult data, boolean needCache) {
        super.onLoadSuccess(data, needCache);
        if (releaseButton != null) {
            releaseButton.setVisibility(View.VISIBLE);
        }
        if (countListener != null) {
            // The count comes from the loaded result. For a merged first page it is the server
            // count, or the cached list size when the server page was empty.
            countListener.onCountChanged(data.getCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1301 is the return from a comment's reply list. The position is the one sent with the
        // intent, and the like count and the replies are applied only when present.
        if (requestCode == 1301) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("extra_list_position")) {
                    int position = data.getIntExtra("extra_list_position", 0);
                    if (getAdapter() instanceof CommentAdapter) {
                        CommentAdapter adapter = (CommentAdapter) getAdapter();
                        if (data.hasExtra("extra_like_count")) {
                            int likeCount = data.getIntExtra("extra_like_count", 0);
                            adapter.updateLikeCount(position, likeCount);
                        }
                        if (data.hasExtra("extra_comment_list")) {
                            List<CommentBean> repliedBeans = (List<CommentBean>) data
                                    .getSerializableExtra("extra_comment_list");
                            if (!ListUtils.isNullOrEmpty(repliedBeans)) {
                                adapter.incrementReplyCount(position, repliedBeans);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1302) {
            // 1302 is a login started by a like tap. Result code 32 marks success, so the pending
            // like is carried out and liked ids are reloaded for the new user.
            if (resultCode == 32) {
                performLike();
                if (getAdapter() instanceof CommentAdapter) {
                    ((CommentAdapter) getAdapter()).refresh();
                }
            }
        } else if (requestCode == 1304) {
            // 1304 is a login started from the release button; only liked ids are reloaded, and
            // the composer is not opened.
            if (resultCode == 32) {
                if (getAdapter() instanceof CommentAdapter) {
                    ((CommentAdapter) getAdapter()).refresh();
                }
            }
        } else if (requestCode == 1303) {
            // 1303 means a new comment was written; it counts toward the daily comment task and
            // goes to the top of the list.
            if (resultCode == Activity.RESULT_OK) {
                UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.COMMENT);
                CommentBean bean = (CommentBean) data.getSerializableExtra("comment");
                if (getAdapter() instanceof CommentAdapter) {
                    ((CommentAdapter) getAdapter()).addComment(bean);
                } else {
                    // If there is no comment adapter yet, one is built and given the new comment;
                    // when the list was empty, page 1 is then requested.
                    boolean isEmpty = isDataEmpty();
                    CommentAdapter adapter = (CommentAdapter) createAdapter();
                    adapter.addComment(bean);
                    setAdapter(adapter);
                    if (isEmpty) {
                        loadPage(1);
                    }
                }
            }
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        // Customizes the shared empty view with the comment image, a 60 dp top margin when it sits
        // in a LinearLayout, and comment-specific texts.
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_img);
        imageView.setImageResource(R.drawable.mkz_default_commentnull);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.topMargin = DeviceUtils.dp2px(getContext(), 60.0F);
            imageView.setLayoutParams(linearParams);
        }
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        textView.setText(R.string.mkz_load_data_comment_list_empty);
        TextView actionView = (TextView) emptyView.findViewById(R.id.empty_action_text);
        actionView.setText(R.string.mkz_please_comment);
        return emptyView;
    }

    @Override
    protected Observable<CommentListResult> createRequest(final int page, final int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("comic_id", comicId);
        Observable<CommentListResult> remoteData = RetrofitApiClient.getInstance(getContext())
                .getComments(page, pageSize, params);
        // Only the first page for a signed-in user is merged with the cache; later pages and
        // guests get the server result unchanged.
        if (page == 1 && !UserAccountManager.getInstance().isUidEmpty()) {
            Observable<List<CommentBean>> cachedData = Observable.fromCallable(
                    new Callable<List<CommentBean>>() {
                        @Override
                        public List<CommentBean> call() throws Exception {
                            return CommentCacheManager.getCachedComments(
                                    UserAccountManager.getInstance().getUid(), comicId);
                        }
                    });
            // zip emits only once both sources have emitted, so an error in either source fails
            // the page.
            return Observable.zip(remoteData, cachedData,
                    new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                        @Override
                        public CommentListResult call(CommentListResult remoteData,
                                List<CommentBean> cachedData) {
                            // Cached comments not found on the server page by comment id go first,
                            // followed by the server page. With cache [A, B] and server [B, C, D]
                            // the result is [A, B, C, D], and the total stays the server count.
                            if (!ListUtils.isNullOrEmpty(cachedData)) {
                                List<CommentBean> list = remoteData.getDataList(page);
                                if (ListUtils.isNullOrEmpty(list)) {
                                    // With an empty server page, the cache alone forms the page
                                    // and its size serves as the count.
                                    return new CommentListResult(cachedData, cachedData.size());
                                } else {
                                    List<CommentBean> combineList = new ArrayList<>();
                                    for (CommentBean currentBean : cachedData) {
                                        boolean isExist = false;
                                        for (CommentBean serverBean : list) {
                                            if (TextUtils.equals(currentBean.getCommentId(),
                                                    serverBean.getCommentId())) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if (!isExist) {
                                            combineList.add(currentBean);
                                        }
                                    }
                                    combineList.addAll(list);
                                    return new CommentListResult(combineList, remoteData.getCount());
                                }
                            }
                            return remoteData;
                        }
                    });
        }
        return remoteData;
    }

    @Override
    protected BaseListAdapter<CommentBean> createAdapter() {
        // false selects top-level comment mode, so likes are keyed by comment id.
        CommentAdapter adapter = new CommentAdapter(getActivity(), requestManager, comicId, false);
        adapter.setOnCommentActionListener(new CommentAdapter.OnCommentActionListener() {

            @Override
            public void onCommentAction(View actionView, int position, CommentBean commentBean) {
                clickedPosition = position;
                CommentListFragment.this.actionView = actionView;
                // Logged-in users like immediately; others are sent to login with 1302, and the
                // stored position and view are used when they return.
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    performLike();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivityForResult(intent, 1302);
                }
            }
        });
        return adapter;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position) {
        CommentBean bean = (CommentBean) getAdapter().getItem(position);
        // The position is passed along and comes back with the result, so onActivityResult can
        // update that row.
        Intent intent = CommentReplyListActivity.createIntent(getContext(), comicId, position, bean);
        getActivity().startActivityForResult(intent, 1301);
    }

    private void performLike() {
        if (getAdapter() instanceof CommentAdapter) {
            // Reads the bean at the stored position, and the view stays disabled until
            // onLikeResult. The current like flag tells toggleLike which way to go.
            CommentBean bean = (CommentBean) getAdapter().getItem(clickedPosition);
            actionView.setEnabled(false);
            toggleLike(bean.isMyLike(), bean.getCommentId());
        }
    }

    @Override
    protected void onLikeResult(Throwable e, boolean isLike) {
        // The view is re-enabled whether or not the request failed; the adapter changes only on
        // success.
        if (actionView != null) {
            actionView.setEnabled(true);
        }
        if (e == null) {
            if (getAdapter() instanceof CommentAdapter) {
                ((CommentAdapter) getAdapter()).setLikeState(clickedPosition, isLike);
            }
        }
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void onCommentAdded(Throwable e, CommentAddResult result, String content) {
        if (e == null) {
            // The server message is shown whether or not the comment succeeded.
            DialogToastUtils.showToast(getContext(), (Object) result.getMessage(), false);
            if (getAdapter() instanceof CommentAdapter && result.isSuccess()) {
                if (result.isSuccess()) {
                    // The returned bean is filled with the current user's id, name, avatar, VIP
                    // and identity flags and the posted text. The nickname falls back to the
                    // username when it is empty.
                    UserAccountManager userAccountManager = UserAccountManager.getInstance();
                    CommentBean bean = result.getData();
                    bean.setUid(userAccountManager.getUid());
                    String nickname = userAccountManager.getUserInfo().getNickname();
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = userAccountManager.getUserInfo().getUsername();
                    }
                    bean.setUsername(nickname);
                    bean.setAvatar(userAccountManager.getUserInfo().getAvatar());
                    bean.setContent(content);
                    bean.setIsVip(userAccountManager.isVip());
                    bean.setIsIdentify(userAccountManager.getUserInfo().isIdentify());
                    List<CommentBean> list = new ArrayList<>();
                    list.add(bean);
                }
            }
        }
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onClick(View v) {
        // Logged-in users open the composer with 1303; others go to login with 1304.
        if (v == releaseButton) {
            if (UserAccountManager.getInstance().isLoggedIn()) {
                Intent intent = AddCommentActivity.createIntent(getContext(), comicId);
                getActivity().startActivityForResult(intent, 1303);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 1304);
            }
        }
    }

    /**
     * Host callback that receives the comment total.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }
}
