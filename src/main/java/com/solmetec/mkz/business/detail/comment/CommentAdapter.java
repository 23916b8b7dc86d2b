/*
 * Backs a comment list, either top-level comments of one comic or replies to a comment, as chosen
 * by isReplyMode. Locally added comments are placed ahead of the rows held by the base adapter,
 * and each row's avatar, badges, name, counts, time and emoji-rich content is bound here. Which
 * rows show as liked comes from the likedIds set. loadLikeState fills that set from a server
 * request, a per-comic reply-like cache and the local comment cache, and the like-update methods
 * then edit it. getView writes the set back into each bean's like status, so likes must be changed
 * through updateLikeCount or setLikeState rather than on the bean alone.
 */
package com.solmetec.mkz.business.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.CommentBean;
import com.solmetec.mkz.bean.CommentLikeBean;
import com.solmetec.mkz.business.detail.comment.db.CommentCacheManager;
import com.solmetec.mkz.business.detail.comment.db.CommentLikeCache;
import com.solmetec.mkz.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.FaceUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 漫画评论Adapter
 */
public class CommentAdapter extends BaseListAdapter implements View.OnClickListener {

    // 本地新增的评论，显示在已加载数据之前
    private List<CommentBean> items = new ArrayList<>();

    /**
     * Glide request manager handed to each row's FaceImageGetter so emoji images load inline in
     * the content text.
     */
    private RequestManager requestManager;
    /**
     * Comic whose comments are shown; it keys the like requests, both like caches and the
     * reply-screen intent.
     */
    private String comicId;
    /**
     * When true, rows are replies: likes are keyed by getCommentReplyId and the reply-count view
     * is hidden.
     */
    private boolean isReplyMode;
    private SimpleDateFormat dateFormat;
    /**
     * Orange used for VIP user names; all other names use the mkz_black2 color.
     */
    private final int vipColor;
    /**
     * Ids of comments, or of replies in reply mode, that the current user has liked; getView reads
     * it for every row to pick the like icon.
     */
    private final Set<String> likedIds;
    /**
     * Receives like-view taps; while it is null those taps do nothing.
     */
    private OnCommentActionListener listener;

    @Override
    public Object getItem(int position) {
        // Returns the bean from the merged list, so positions count the local items first.
        return getBean(position);
    }

    public CommentAdapter(Context context, RequestManager requestManager, String comicId, boolean isReplyMode) {
        super(context);
        this.requestManager = requestManager;
        this.comicId = comicId;
        this.isReplyMode = isReplyMode;
        dateFormat = TimeUtils.dateFormat("yyyy-MM-dd HH:mm");
        vipColor = Color.parseColor("#FF5700");
        likedIds = new HashSet<>();
        // Like state starts loading as soon as the adapter is built; results arrive later on the
        // main thread and redraw the list.
        loadLikeState();
    }

    public void setOnCommentActionListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Applies a like count returned by another screen by comparing it with the shown count. A
     * higher count means the user liked the comment, a lower one that they unliked it, and an
     * equal one changes nothing. For example, a bean showing 5 becomes 6 and liked when given 6,
     * or 4 and not liked when given 4.
     */
    public void updateLikeCount(int position, int likeCount) {
        CommentBean commentBean = getBean(position);
        if (commentBean.getLikeCount() < likeCount) {
            commentBean.setLikeCount(likeCount);
            commentBean.setLikeStatus(true);
            if (isReplyMode) {
                likedIds.add(commentBean.getCommentReplyId());
            } else {
                likedIds.add(commentBean.getCommentId());
            }
            notifyDataSetChanged();
        } else if (commentBean.getLikeCount() > likeCount) {
            commentBean.setLikeCount(likeCount);
            commentBean.setLikeStatus(false);
            if (isReplyMode) {
                likedIds.remove(commentBean.getCommentReplyId());
            } else {
                likedIds.remove(commentBean.getCommentId());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Records the outcome of a like toggle by moving the count one step and adding or removing the
     * id in likedIds, which is what getView reads.
     */
    public void setLikeState(int position, boolean isLike) {
        CommentBean commentBean = getBean(position);
        if (isLike) {
            commentBean.setLikeCount(commentBean.getLikeCount() + 1);
            commentBean.setLikeStatus(true);
            if (isReplyMode) {
                likedIds.add(commentBean.getCommentReplyId());
            } else {
                likedIds.add(commentBean.getCommentId());
            }
        } else {
            commentBean.setLikeCount(commentBean.getLikeCount() - 1);
            commentBean.setLikeStatus(false);
            if (isReplyMode) {
                likedIds.remove(commentBean.getCommentReplyId());
            } else {
                likedIds.remove(commentBean.getCommentId());
            }
        }
        notifyDataSetChanged();
        // Only the current user's own comments are kept in CommentCacheManager, so only those
        // cached copies are rewritten with the new count and status.
        if (TextUtils.equals(commentBean.getUid(), UserAccountManager.getInstance().getUid())) {
            CommentCacheManager.updateComment(UserAccountManager.getInstance().getUid(), comicId, commentBean);
        }
    }

    /**
     * Reloads liked ids, for example after a login; ids already in the set stay until a non-empty
     * server list replaces them.
     */
    public void refresh() {
        loadLikeState();
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Does nothing when no user id is set. Otherwise it runs two independent async loads: the
     * server like list and the liked ids recorded in CommentCacheManager. In reply mode the server
     * list is taken from CommentLikeCache when that holds one for the comic, and is stored there
     * after fetching. Because updateLikedIds clears the set before refilling it, locally cached
     * ids survive only when their callback runs after a non-empty server result. Errors in either
     * load are ignored.
     */
    private void loadLikeState() {
        if (!UserAccountManager.getInstance().isUidEmpty()) {
            final String uid = UserAccountManager.getInstance().getUid();
            String token = UserAccountManager.getInstance().getSign();
            if (isReplyMode) {
                List<CommentLikeBean> beanList = CommentLikeCache.getInstance().getCommentLikeBeanList(comicId);
                if (beanList == null) {
                    RetrofitApiClient.getInstance(context).getReplyLikes(uid, token, comicId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<CommentLikeBean>>() {
                                @Override
                                public void call(List<CommentLikeBean> commentLikeBeen) {
                                    updateLikedIds(commentLikeBeen);
                                    CommentLikeCache.getInstance().putCommentLikeBeanList(comicId, commentLikeBeen);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                } else {
                    updateLikedIds(beanList);
                }
            } else {
                RetrofitApiClient.getInstance(context).getCommentLikes(uid, token, comicId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<CommentLikeBean>>() {
                            @Override
                            public void call(List<CommentLikeBean> commentLikeBeen) {
                                updateLikedIds(commentLikeBeen);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
            }
            Observable.fromCallable(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    // Read on an io thread; the main-thread callback merges the ids and redraws
                    // only when some were found.
                    return CommentCacheManager.getLikedCommentIds(uid, comicId, isReplyMode);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> ids) {
                            if (!ids.isEmpty()) {
                                likedIds.addAll(ids);
                                notifyDataSetChanged();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * A null or empty list leaves the current set untouched; otherwise the set is replaced by
     * reply ids or comment ids, matching the mode.
     */
    private void updateLikedIds(List<CommentLikeBean> likeBeen) {
        if (!ListUtils.isNullOrEmpty(likeBeen)) {
            likedIds.clear();
            for (CommentLikeBean likeBean : likeBeen) {
                if (isReplyMode) {
                    likedIds.add(likeBean.getReplyId());
                } else {
                    likedIds.add(likeBean.getCommentId());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * New comments go to the front of the local list, so the latest one is at position 0 and every
     * base-adapter row shifts down by one.
     */
    public void addComment(CommentBean comment) {

        items.add(0, comment);
        notifyDataSetChanged();
    }

    /**
     * Raises the shown reply count by exactly one per call, however many replies the other screen
     * returned.
     */
    public void incrementReplyCount(int position, List<CommentBean> repliedBeans) {
        CommentBean commentBean = getBean(position);
        commentBean.setReplyCount(commentBean.getReplyCount() + 1);
        notifyDataSetChanged();
    }

    public List<CommentBean> getList() {
        return items;
    }

    @Override
    public int getCount() {
        // Total rows are the local items plus the base adapter's rows.
        return items.size() + super.getCount();
    }

    /**
     * Positions below items.size() map to local comments; the rest are shifted back before reading
     * the base data. With 2 local items, position 3 reads base item 1.
     */
    public CommentBean getBean(int position) {
        return position < items.size()
                ? items.get(position) : (CommentBean) super.getItem(position - items.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused. The avatar listener is attached only at
        // inflation, because it reads the uid tag that every bind refreshes.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mkz_layout_comment_list_item, parent, false);
            holder = new ViewHolder(convertView);
            holder.avatarView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentBean currentItem = getBean(position);
        // The uid is stored under a keyed tag, leaving the avatar's plain tag empty, so onClick
        // can tell it apart from the Integer-tagged like and reply views.
        holder.avatarView.setTag(R.id.mkz_image_user, currentItem.getUid());
        ImageLoader2.loadImage(context, ImageLoader2.buildImageUrl(currentItem.getAvatar(), "!avatar-100"), holder.avatarView);
        // An identified user's badge takes precedence over the official badge when both flags are
        // set.
        if (currentItem.isIdentify()) {
            holder.vipView.setImageResource(R.drawable.mkz_ic_author_v);
            holder.vipView.setVisibility(View.VISIBLE);
        } else if (currentItem.isOfficial()) {
            holder.vipView.setImageResource(R.drawable.mkz_ic_official_headimg);
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }
        if (currentItem.getUserName() != null) {
            holder.nameView.setText(currentItem.getUserName());
        } else {
            holder.nameView.setText("");
        }
        if (currentItem.isVip()) {
            holder.nameView.setTextColor(vipColor);
        } else {
            holder.nameView.setTextColor(getColor2(R.color.mkz_black2));
        }
        // The flag beside the name checks author before official, so an author who is also
        // official shows only the author flag.
        if (currentItem.isAuthor()) {
            holder.flagView.setImageResource(R.drawable.mkz_comment_list_author);
            holder.flagView.setVisibility(View.VISIBLE);
        } else if (currentItem.isOfficial()) {
            holder.flagView.setImageResource(R.drawable.mkz_comment_list_official);
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }
        if (isReplyMode) {
            holder.replyView.setVisibility(View.GONE);
        } else {
            holder.replyView.setVisibility(View.VISIBLE);
            holder.replyView.setText(String.valueOf(currentItem.getReplyCount()));
            // The position tag lets onClick find the bean; the reply view gets a listener only
            // outside reply mode.
            holder.replyView.setTag(position);
            holder.replyView.setOnClickListener(this);
        }
        boolean isLike;
        if (isReplyMode) {
            isLike = likedIds.contains(currentItem.getCommentReplyId());
        } else {
            isLike = likedIds.contains(currentItem.getCommentId());
        }
        // Overwrites the bean's like status on every bind so that it always follows likedIds.
        currentItem.setLikeStatus(isLike);
        if (isLike) {
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_on, 0, 0, 0);
        } else {
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_off, 0, 0, 0);
        }
        holder.likeView.setTag(position);
        holder.likeView.setOnClickListener(this);
        holder.likeView.setText(String.valueOf(currentItem.getLikeCount()));
        // createTime is in seconds. Multiplying by 1000L gives milliseconds as a long and avoids
        // int overflow; for example, 90 s becomes 90000 ms.
        holder.timeView.setText(dateFormat.format(currentItem.getCreateTime() * 1000L));
        // Emoji keys in the text are swapped for HTML image tags, which Html.fromHtml resolves
        // through a getter bound to this row's content view.
        FaceImageGetter imageGetter = new FaceImageGetter(requestManager, holder.contentView);
        String htmlText = FaceUtils.replaceFaceKeysWithImages(currentItem.getContent());
        Spanned span = Html.fromHtml(htmlText, imageGetter, null);
        holder.contentView.setText(span);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Like and reply views carry an Integer position tag; the avatar does not, so its clicks
        // fall through to the uid branch.
        if (v.getTag() instanceof Integer) {
            if (v.getId() == R.id.like_count) {
                int position = (int) v.getTag();
                if (listener != null) {
                    listener.onCommentAction(v, position, getBean(position));
                }
            } else {
                int position = (int) v.getTag();
                if (context instanceof Activity) {
                    // Starts the reply list for the tapped comment with request code 1301, the
                    // same code CommentListFragment checks in onActivityResult.
                    Intent intent = CommentReplyListActivity.createReplyIntent(context, comicId, position, getBean(position), true);
                    ((Activity) context).startActivityForResult(intent, 1301);
                }
            }
        } else if (v.getId() == R.id.user_avatar) {
            if (v.getTag(R.id.mkz_image_user) instanceof String) {
                String uid = (String) v.getTag(R.id.mkz_image_user);
                if (context instanceof Activity) {
                    // Opened only when the context is an Activity; the intent itself is built
                    // without a context.
                    context.startActivity(UserHomeActivity.createIntent(uid, false));
                }
            }
        }
    }

    /**
     * Holds the row's child views, looked up once at inflation so that later binds skip
     * findViewById.
     */
    public class ViewHolder {
        final ImageView avatarView;
        final ImageView vipView;
        final TextView nameView;
        final ImageView flagView;
        final TextView likeView;
        final TextView replyView;
        final TextView timeView;
        final TextView contentView;


        ViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
            vipView = (ImageView) convertView.findViewById(R.id.user_v);
            nameView = (TextView) convertView.findViewById(R.id.user_name);
            flagView = (ImageView) convertView.findViewById(R.id.user_flag);
            likeView = (TextView) convertView.findViewById(R.id.like_count);
            replyView = (TextView) convertView.findViewById(R.id.reply_count);
            timeView = (TextView) convertView.findViewById(R.id.comment_time);
            contentView = (TextView) convertView.findViewById(R.id.comment_content);
        }
    }

    /**
     * Implemented by the host to handle like taps; it receives the tapped view, the merged-list
     * position and that row's bean.
     */
    public interface OnCommentActionListener {
        void onCommentAction(View actionView, int position, CommentBean commentBean);
    }
}
