/*
 * Shows one parent comment as a list header with its replies below it and a reply input bar under
 * the list. onCreateView stacks the base list content and the edit bar in a vertical layout,
 * onViewCreated adds the header and wires the input, and createRequest builds each reply page,
 * merging locally cached replies into page one when a user is signed in. Header and row likes
 * share clickedView and clickedPosition: a click sets them, toggleLike sends the request, and
 * onLikeResult reads them to pick which view to update. A sent reply goes through submitComment to
 * onCommentAdded, which updates the count, the adapter, the host listener and the local cache.
 */
package com.solmetec.mkz.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ClickFilter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.CommentAddResult;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.bean.CommentListResult;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheManager;
import com.solmetec.mkz.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.FaceUtils;
import com.solmetec.mkz.common.views.EditTextWithClearButton;
import com.solmetec.mkz.emtion.EmotionFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Reply list for a single comment; CommentListResult is the page type the base fragment loads, and
 * this class is also the click listener for the header and its like and reply-count views.
 */
public class CommentListFragment2 extends BaseCommentFragment<CommentListResult> implements View.OnClickListener {
    /**
     * Creates the hint on the first call and adds it to contentLayout; later calls only make it
     * visible again, so offsetY matters only the first time. The top margin is 70dp in pixels plus
     * offsetY; if dp2px gives 210 and offsetY is 300, the hint sits 510px from the top.
     */
    private void showReplyTip(int offsetY) {
        if (hintView == null) {
            Context context = getContext();
            hintView = new TextView(context);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hintView.setTextColor(ContextCompat.getColor(context, R.color.mkz_black1));
            String text = "此时此刻，来一发骚评论可好？";
            SpannableString spannableString = new SpannableString(text);
            int highColor = ContextCompat.getColor(context, R.color.mkz_red);
            // Colors from character index 5 to the end of the text in mkz_red, so the first five
            // characters keep mkz_black1.
            spannableString.setSpan(new ForegroundColorSpan(highColor), 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            hintView.setText(spannableString);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = DeviceUtils.dp2px(context, 70) + offsetY;
            contentLayout.addView(hintView, params);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text color for VIP user names in the header.
     */
    private final int highlightColor = Color.parseColor("#FF5700");

    /**
     * Parent comment read from the arguments; its id goes into every reply request and like call,
     * and the header is bound from it.
     */
    private CommentBean comment;
    /**
     * Header like count, seeded in onCreate and changed only by a successful header like in
     * onLikeResult; the comment bean's own count is not updated.
     */
    private int likeCount;
    /**
     * Header like state passed to toggleLike; flipped only when a header like succeeds.
     */
    private boolean liked;
    private TextView likeCountView;
    private TextView replyCountView;
    private TextView headerReplyCountView;
    /**
     * Last view whose like was requested, either the header like view or a row's view;
     * onLikeResult compares it by identity with likeCountView.
     */
    private View clickedView;
    private TextView hintView;
    /**
     * Set from the extra_scroll_sub argument; when true, a refresh with replies scrolls the
     * reply-count label to the top.
     */
    private boolean scrollToReply = false;
    protected EditTextWithClearButton inputEdit;
    private View editView;
    private TextView sendButton;
    /**
     * Adapter position of the last row like, used by onLikeResult only when clickedView is not the
     * header like view.
     */
    private int clickedPosition;
    public EmotionFragment emotionFragment;

    public static interface ReplyCountListener {
        void onReplyCountChanged(int replyCount);
    }

    /**
     * Set in onAttach only when the host context implements ReplyCountListener and cleared in
     * onDetach, so it can be null.
     */
    private ReplyCountListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReplyCountListener) {
            listener = (ReplyCountListener) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wrapper gives the base content height 0 and weight 1, so the list takes whatever
        // space the wrap_content edit bar leaves at the bottom.
        LinearLayout container2 = new LinearLayout(getContext());
        container2.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container2.setLayoutParams(params);
        View content = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        container2.addView(content, params1);
        // Inflated with container only for layout params and not attached, since it is added to
        // the wrapper below.
        editView = inflater.inflate(R.layout.mkz_layout_comment_edit, container, false);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container2.addView(editView, params2);
        // The emotion panel is bound to the base content view, not the wrapper that is returned.
        setupEmotionPanel(content);
        return container2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present and hold a CommentBean under extra_comment; comment is
        // dereferenced right away to seed liked and likeCount.
        comicId = getArguments().getString("extra_comic_id");
        comment = (CommentBean) getArguments().getSerializable("extra_comment");
        scrollToReply = getArguments().getBoolean("extra_scroll_sub");// 是否滚动到评论列表
        liked = comment.isMyLike();
        likeCount = comment.getLikeCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code the header like button passes when it sends the user to log in.
        // On this result the pending like is retried with the current liked state. A row's login
        // comes back with the same code through the activity; it retries nothing.
        if (requestCode == 101 && resultCode == 32) {
            if (clickedView == likeCountView) {
                super.toggleLike(liked, comment.getCommentId());
            }
            // The adapter is refreshed after any login with this code, so rows can show the
            // signed-in user's state.
            if (getAdapter() instanceof CommentAdapter) {
                ((CommentAdapter) getAdapter()).refresh();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header's tag is the parent comment, which onClick uses to open its author's home
        // page.
        View header = inflater.inflate(R.layout.mkz_layout_comment_reply_list_header, getListView(), false);
        header.setTag(comment);
        header.setOnClickListener(this);
        bindHeader(header);
        getListView().addHeaderView(header);
        getListView().setFooterDividersEnabled(true);
        getListView().setHeaderDividersEnabled(false);
        inputEdit = (EditTextWithClearButton) editView.findViewById(R.id.edit);
        inputEdit.setHint("来一发评论...");
        // On ACTION_DOWN with no uid, hides the keyboard, opens login and returns true to consume
        // the touch; otherwise it swaps the hint and returns false so the edit handles the touch
        // as usual.
        inputEdit.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserAccountManager.getInstance().isUidEmpty()) {
                        hideKeyboard();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    }
                    inputEdit.setHint("是时候来发骚评论了~");
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the input is non-empty; sendButton is assigned below,
                // before any later edit can fire this watcher.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_gray4));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton = (TextView) editView.findViewById(R.id.send);
        // Starts disabled because the input starts empty and the watcher only reacts to changes.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The focus request is posted so it runs after the current message, once this view setup
        // has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The edit bar stays hidden until a load succeeds; onLoadFailed hides it again.
        editView.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadFailed(Throwable e, boolean loadNew, boolean loadCache) {
        editView.setVisibility(View.GONE);
        super.onLoadFailed(e, loadNew, loadCache);
    }

    @Override
    protected void onLoadSuccess(CommentListResult result, boolean isRefresh) {
        super.onLoadSuccess(result, isRefresh);
        editView.setVisibility(View.VISIBLE);
        // Reads the page just loaded for currentPage to decide between the empty case and the
        // scroll case.
        List<CommentBean> list = getListData(result, currentPage);
        // On a refresh with no replies, an empty adapter is installed, showState(1) is called and
        // the reply tip is posted under the header; onEmptyData below does nothing, so the header
        // stays in place.
        if (isRefresh && ListUtils.isNullOrEmpty(list)) {
            BaseListAdapter<CommentBean> adapter = createAdapter();
            adapter.setData(new ArrayList<CommentBean>());
            setAdapter(adapter);
            showState(1);
            r_postTip();
        } else if (isRefresh && scrollToReply && headerReplyCountView != null) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    scrollToReplyHeader();
                }
            });
        }
    }

    /**
     * Posted to the list so the header is laid out before the label's top, relative to its parent,
     * is read and passed as the tip's extra offset.
     */
    private void r_postTip() {
        getListView().post(new Runnable() {
            @Override
            public void run() {
                int topY = headerReplyCountView.getTop();
                showReplyTip(topY);
            }
        });
    }

    /**
     * Scrolls the list by the label's top in pixels; with a top of 420 the list moves up 420px,
     * bringing the label to the top.
     */
    private void scrollToReplyHeader() {
        int top = headerReplyCountView.getTop();
        getListView().scrollBy(0, top);
    }

    @Override
    protected void onEmptyData() {
        //不显示空数据页面
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Any failure is swallowed, including a null activity after detach.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests the keyboard for inputEdit; used when the header reply count is tapped.
     */
    private void showKeyboard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Besides filling the header, stores likeCountView, replyCountView and headerReplyCountView in
     * fields that later likes, replies and scrolling use.
     */
    private void bindHeader(View header) {
        ImageView userAvatar = (ImageView) header.findViewById(R.id.user_avatar);
        TextView userName = (TextView) header.findViewById(R.id.user_name);
        ImageView userFlag = (ImageView) header.findViewById(R.id.user_flag);
        likeCountView = (TextView) header.findViewById(R.id.like_count);
        TextView commentTime = (TextView) header.findViewById(R.id.comment_time);
        TextView commentContent = (TextView) header.findViewById(R.id.comment_content);

        String url = ImageLoader2.buildImageUrl(comment.getAvatar(), "!avatar-100");
        // The avatar is loaded at 28dp from the URL built with the avatar-100 suffix.
        ImageLoader2.loadImageSized(getContext(), url, userAvatar, DeviceUtils.dp2px(getContext(), 28));
        userName.setText(comment.getUserName());
        ImageView user_v = (ImageView) header.findViewById(R.id.user_v);
        // Identify is checked before official, so a comment with both flags shows the author
        // badge.
        if (comment.isIdentify()) {
            user_v.setImageResource(R.drawable.mkz_ic_author_v);
            user_v.setVisibility(View.VISIBLE);
        } else if (comment.isOfficial()) {
            user_v.setImageResource(R.drawable.mkz_ic_official_headimg);
            user_v.setVisibility(View.VISIBLE);
        } else {
            user_v.setVisibility(View.GONE);
        }

        if (comment.isVip()) {
            userName.setTextColor(highlightColor);
        } else {
            userName.setTextColor(ContextCompat.getColor(getContext(), R.color.mkz_black2));
        }
        if (comment.isVip()) {
            userFlag.setVisibility(View.GONE);
        } else {
            userFlag.setVisibility(View.GONE);
        }
        // VIP hides the flag; otherwise author takes priority over official.
        if (comment.isVip()) {
            userFlag.setVisibility(View.GONE);
        } else if (comment.isAuthor()) {
            userFlag.setImageResource(R.drawable.mkz_comment_list_author);
            userFlag.setVisibility(View.VISIBLE);
        } else if (comment.isOfficial()) {
            userFlag.setImageResource(R.drawable.mkz_comment_list_official);
            userFlag.setVisibility(View.VISIBLE);
        } else {
            userFlag.setVisibility(View.GONE);
        }
        // The initial icon comes from comment.isMyLike, the same source that seeds liked.
        if (comment.isMyLike()) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_on, 0, 0, 0);
        } else {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_off, 0, 0, 0);
        }
        likeCountView.setVisibility(View.VISIBLE);
        likeCountView.setOnClickListener(this);
        likeCountView.setText(String.valueOf(comment.getLikeCount()));
        replyCountView = (TextView) header.findViewById(R.id.reply_count);
        replyCountView.setText(String.valueOf(comment.getReplyCount()));
        replyCountView.setOnClickListener(this);
        // createTime is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, e.g. 1500 becomes 1500000.
        commentTime.setText(TimeUtils.dateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(comment.getCreateTime() * 1000L)));

        FaceImageGetter imageGetter = new FaceImageGetter(requestManager, commentContent);
        // Face keys in the text are replaced with image markup, and FaceImageGetter supplies the
        // drawables while Html.fromHtml builds the spanned text.
        commentContent.setText(Html.fromHtml(FaceUtils.replaceFaceKeysWithImages(comment.getContent()), imageGetter, null));
        headerReplyCountView = (TextView) header.findViewById(R.id.header_reply_count);
        headerReplyCountView.setText(String.format("全部评论 (%d)", comment.getReplyCount()));
    }

    @Override
    protected Observable<CommentListResult> createRequest(final int page, int pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comic_id", comicId);
        params.put("comment_id", comment.getCommentId());

        // Emits an empty result with count 0; used in place of the network result when the parent
        // has no replies.
        Observable<CommentListResult> resultOb = Observable.fromCallable(new Callable<CommentListResult>() {
            @Override
            public CommentListResult call() throws Exception {
                ArrayList<CommentBean> arrayList = new ArrayList<>();
                return new CommentListResult(arrayList, 0);
            }
        });

        Observable<CommentListResult> networkOb = RetrofitApiClient.getInstance(getContext()).getCommentReplies(page, pageSize, params);
        Observable<CommentListResult> result = networkOb;

        // 查询缓存
        if (page <= 1 && !UserAccountManager.getInstance().isUidEmpty()) {
            Observable<List<CommentBean>> cacheOb = Observable.fromCallable(new Callable<List<CommentBean>>() {
                @Override
                public List<CommentBean> call() throws Exception {
                    // Cached replies are looked up by user id, comic id and parent comment id;
                    // onCommentAdded writes them.
                    return CommentCacheManager.getCachedReplies(
                            UserAccountManager.getInstance().getUid(),
                            comicId, comment.getCommentId());
                }
            });

            // A parent with replies merges the network page with the cache; one with none pairs
            // the cache with the empty result.
            if (comment.getReplyCount() > 0) {
                result = Observable.zip(networkOb, cacheOb,//
                        new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                            @Override
                            public CommentListResult call(CommentListResult netResult, List<CommentBean> cacheList) {
                                // With an empty cache the network result is returned as is. With
                                // an empty network page the cache alone is used, counted by its
                                // size. Otherwise cached replies come first, minus any whose id is
                                // on the page, then the page, with the network count. For example,
                                // cache [A,B] and page [B,C] give [A,B,C].
                                if (!ListUtils.isNullOrEmpty(cacheList)) {
                                    List<CommentBean> nexDataList = netResult.getDataList(page);
                                    if (ListUtils.isNullOrEmpty(nexDataList)) {
                                        netResult = new CommentListResult(cacheList, cacheList.size());
                                    } else {
                                        List<CommentBean> newList = new ArrayList<CommentBean>();
                                        for (CommentBean cache : cacheList) {
                                            boolean same = false;
                                            for (CommentBean bean : nexDataList) {
                                                // Ids are compared with TextUtils.equals, so two
                                                // null ids count as the same.
                                                if (TextUtils.equals(cache.getCommentId(), bean.getCommentId())) {
                                                    same = true;
                                                    break;
                                                }
                                            }
                                            if (!same) {
                                                newList.add(cache);
                                            }
                                        }
                                        newList.addAll(nexDataList);
                                        netResult = new CommentListResult(newList, netResult.getCount());
                                    }
                                }
                                return netResult;
                            }
                        });
            } else {
                // Same merge as above, but the first source is the empty result, so a non-empty
                // cache is normally returned alone.
                result = Observable.zip(resultOb, cacheOb,//
                        new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                            @Override
                            public CommentListResult call(CommentListResult netResult, List<CommentBean> cacheList) {
                                if (!ListUtils.isNullOrEmpty(cacheList)) {
                                    List<CommentBean> nexDataList = netResult.getDataList(page);
                                    if (ListUtils.isNullOrEmpty(nexDataList)) {
                                        netResult = new CommentListResult(cacheList, cacheList.size());
                                    } else {
                                        List<CommentBean> newList = new ArrayList<CommentBean>();
                                        for (CommentBean cache : cacheList) {
                                            boolean same = false;
                                            for (CommentBean bean : nexDataList) {
                                                if (TextUtils.equals(cache.getCommentId(), bean.getCommentId())) {
                                                    same = true;
                                                    break;
                                                }
                                            }
                                            if (!same) {
                                                newList.add(cache);
                                            }
                                        }
                                        newList.addAll(nexDataList);
                                        netResult = new CommentListResult(newList, netResult.getCount());
                                    }
                                }
                                return netResult;
                            }
                        });
            }
        }
        return result;
    }

    @Override
    protected void sendComment() {
        if (!ClickFilter.isFastDoubleClick()) {
            submitComment(comment.getCommentId(), inputEdit.getText().toString());
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onLikeResult(Throwable e, boolean like) {
        // Identity check: the header like view being the last clicked view means the parent
        // comment was toggled. Its own liked flag and count change then, only on success.
        // Otherwise the adapter row at clickedPosition is updated, and only on success.
        if (likeCountView == clickedView) {
            if (e == null) {
                liked = like;
                if (like) {
                    // A successful like raises the count by one, for example 4 becomes 5, and an
                    // unlike lowers it by one.
                    likeCount++;
                    likeCountView.setText(String.valueOf(likeCount));
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_on, 0, 0, 0);
                } else {
                    likeCount--;
                    likeCountView.setText(String.valueOf(likeCount));
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_off, 0, 0, 0);
                }
            }
            // The header like view is enabled again whether the request succeeded or failed.
            clickedView.setEnabled(true);
        } else {
            if (clickedView != null) {
                clickedView.setEnabled(true);
            }
            if (e == null && getAdapter() instanceof CommentAdapter) {
                ((CommentAdapter) getAdapter()).setLikeState(clickedPosition, like);
            }
        }
    }

    @Override
    protected void onCommentAdded(Throwable e, CommentAddResult result, String inputText) {
        if (e == null) {
            if (result.isSuccess()) {
                DialogToastUtils.showToast(getContext(), (Object) result.getMessage(), false);
                inputEdit.setText("");
                UserAccountManager accountManager = UserAccountManager.getInstance();
                CommentBean newComment = result.getData();
                newComment.setUid(accountManager.getUid());
                String nickName = accountManager.getUserInfo().getNickname();
                String userName = TextUtils.isEmpty(nickName) ? accountManager.getUserInfo().getUsername() : nickName;
                newComment.setCommentId(comment.getCommentId());
                newComment.setUsername(userName);
                newComment.setAvatar(accountManager.getUserInfo().getAvatar());
                newComment.setContent(inputText);
                newComment.setIsVip(accountManager.isVip());
                comment.setReplyCount(comment.getReplyCount() + 1);
                if (replyCountView != null) {
                    replyCountView.setText(String.valueOf(comment.getReplyCount()));
                }
                if (getAdapter() instanceof CommentAdapter) {
                    ((CommentAdapter) getAdapter()).addComment(newComment);
                    if (listener != null) {
                        listener.onReplyCountChanged(comment.getReplyCount());
                    }
                }
                CommentCacheManager.saveComment(accountManager.getUid(), comicId, newComment);
            } else {
                DialogToastUtils.showToast(getContext(), (Object) result.getMessage(), false);
            }
        }
    }

    /**
     * Header like count after any toggles made here.
     */
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Returns null when the adapter is not a CommentAdapter.
     */
    public List<CommentBean> getReplyList() {
        if (getAdapter() instanceof CommentAdapter) {
            final CommentAdapter mAdapter = (CommentAdapter) getAdapter();
            return mAdapter.getList();
        }
        return null;
    }

    @Override
    protected BaseListAdapter<CommentBean> createAdapter() {
        final CommentAdapter adapter = new CommentAdapter(getContext(), requestManager, comicId, true);
        adapter.setOnCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(View view, int position, CommentBean comment) {
                clickedPosition = position;
                clickedView = view;
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    CommentBean bean = adapter.getBean(position);
                    toggleLike(bean.isMyLike(), bean.getCommentReplyId());
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
                }
            }
        });
        return adapter;
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof CommentBean) {
            startActivity(UserHomeActivity.createIntent(((CommentBean) v.getTag()).getUid(), false));
        }
        if (v.getId() == R.id.like_count) {
            clickedView = v;
            if (UserAccountManager.getInstance().isLoggedIn()) {
                // super.toggleLike is called directly here, as it is in onActivityResult.
                super.toggleLike(liked, comment.getCommentId());
            } else {
                startActivityForResult(new Intent(getContext(), LoginActivity.class), 101);
            }
        } else if (v.getId() == R.id.reply_count) {
            showKeyboard();
        }
    }

    @Override
    protected void toggleLike(boolean liked, String commentId) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        if (liked) {
            RetrofitApiClient.getInstance(getContext())
                    .cancelReplyLike(accountManager.getUid(), accountManager.getSign(), comicId,
                            comment.getCommentId(), commentId)
                    .compose(this.<BaseResult>bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
                @Override
                public void call(BaseResult baseResult) {
                    // A cancel response that is not a success calls nothing and shows no toast.
                    if (baseResult.isSuccess()) {
                        onLikeResult(null, false);
                        DialogToastUtils.showToast(getContext(), (Object) baseResult.getMessage(), false);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onLikeResult(throwable, false);
                    DialogToastUtils.showToast(getContext(), Integer.valueOf(R.string.mkz_comment_cancel_like_failure), false);
                }
            });
        } else {
            RetrofitApiClient.getInstance(getContext())
                    .addReplyLike(accountManager.getUid(), accountManager.getSign(), comicId,
                            comment.getCommentId(), commentId)
                    .compose(this.<BaseResult>bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
                @Override
                public void call(BaseResult baseResult) {
                    // A response with code 199 is handled like a success, so the item is marked
                    // liked.
                    if (baseResult.isSuccess() || "199".equals(baseResult.getCode())) {
                        onLikeResult(null, true);
                        DialogToastUtils.showToast(getContext(), (Object) baseResult.getMessage(), false);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onLikeResult(throwable, true);
                    DialogToastUtils.showToast(getContext(), Integer.valueOf(R.string.mkz_comment_submit_like_failure), false);
                }
            });
        }
    }

    /**
     * 初始化表情面板
     */
    public void setupEmotionPanel(View rootView) {
        //表情面板相关部分
        Bundle bundle = new Bundle();
        // The emotion panel is bound to the edit text with its own bar's input and button hidden.
        // It replaces whatever is in fl_emotionview_main, and the transaction goes on the back
        // stack, so back pops it.
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", true);
        emotionFragment = (EmotionFragment) EmotionFragment.newInstance(EmotionFragment.class, bundle);
        emotionFragment.bindToContentView(rootView);
        FragmentTransaction ts = getFragmentManager().beginTransaction();
        ts.replace(R.id.fl_emotionview_main, emotionFragment);
        ts.addToBackStack(null);
        ts.commit();
        // The panel's callbacks drive the input: they set its text and hint, send through
        // sendComment, and open login with the keyboard hidden.
        emotionFragment.setEmotionListener(new EmotionFragment.EmotionListener() {
            @Override
            public void onInputTextChanged(String str) {
                inputEdit.setText(str);
            }

            @Override
            public void onInputHintChanged(String str) {
                inputEdit.setHint(str);
            }

            @Override
            public void onSend() {
                sendComment();
            }

            @Override
            public void onNeedLogin() {
                hideKeyboard();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }
}
