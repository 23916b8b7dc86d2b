/*
 * Shows a paged list of the signed-in user's push messages, loaded 15 at a time through the base
 * list fragment, and tells the host whether all, none or some of them are read. Each loaded page
 * and each successful single-message read request starts a recount on a computation thread, and
 * the result reaches PushStateListener on the main thread. Tapping a message opens a page chosen
 * by its type and then marks it read on the server. The listener is set on attach and cleared on
 * detach, so every callback checks it for null first.
 */
package com.solmetec.mkz.business.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.MyPushMessage;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.detail.comment.CommentListActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * <p>
 * 推送消息列表
 */

public class PushMessageFragment extends BaseListFragment<MyPushMessage, PageDataList<MyPushMessage>, PageDataList<MyPushMessage>> implements PushMessageAdapter.OnUserClickListener {


    /**
     * Implemented by the host context or activity. onAllRead's flag is true only when a read
     * request from this fragment made the list all read, and false when a freshly loaded page was
     * already all read.
     */
    public interface PushStateListener {
        /**
         * 全部已读
         */
        void onAllRead(boolean justMarked);

        /**
         * 全部未读
         */
        void onAllUnread();

        /**
         * 部分未读
         */
        void onPartiallyUnread();
    }

    /**
     * Null until onAttach and again after onDetach, so every use is guarded.
     */
    PushStateListener listener;
    UserAccountManager userManager;
    /**
     * Holds the adapter with its concrete type so the fragment can call getItem, getData and
     * markAllAsRead on it.
     */
    PushMessageAdapter adapter2;

    @Override
    public void onAvatarClick(String uid) {
        // The false argument to createIntent is passed through unchanged; the avatar uid is not
        // checked for emptiness here, unlike openUserHome.
        Intent intent = UserHomeActivity.createIntent(uid, false);
        getContext().startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserAccountManager.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tries the context first and falls back to the activity; if neither implements the
        // interface, the listener stays null and state changes are not reported.
        if (context instanceof PushStateListener) {
            listener = (PushStateListener) context;
        } else if (getActivity() instanceof PushStateListener) {
            listener = (PushStateListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    protected int getPageSize() {
        return 15;
    }


    @Override
    protected Observable<PageDataList<MyPushMessage>> createRequest(boolean refresh, int page, int pagesize) {
        // Requests one page for the current user, signed with the stored uid and sign; the
        // trailing 0 is passed through as given.
        return RetrofitApiClient.getInstance(getContext())
                .getMessages(userManager.getUid(), userManager.getSign(), page, pagesize, 0);
    }

    @Override
    protected View createEmptyView(ViewGroup rootView) {
        // Reuses the base empty view and only swaps its image and texts, so it must contain
        // empty_img, empty_text and empty_action_text.
        View view = super.createEmptyView(rootView);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.empty_img);
        imgLogo.setImageResource(R.drawable.mkz_default_messagenull);
        TextView textContent = (TextView) view.findViewById(R.id.empty_text);
        textContent.setText(R.string.mkz_no_message);
        TextView actionText = (TextView) view.findViewById(R.id.empty_action_text);
        actionText.setText(R.string.mkz_no_message_action);
        return view;
    }

    @Override
    protected BaseListAdapter<MyPushMessage> createAdapter() {
        adapter2 = new PushMessageAdapter(getContext(), this);
        return adapter2;
    }


    @Override
    protected PageDataList<MyPushMessage> convertResponse(PageDataList<MyPushMessage> listPageDataList) {
        // The response type already matches the list type, so it is returned unchanged.
        return listPageDataList;
    }

    @Override
    protected void handleResponse(PageDataList<MyPushMessage> response, boolean refresh) {
        super.handleResponse(response, refresh);
        // Recomputes the unread state after each page arrives. Passing false means an all-read
        // list reports onAllRead(false).
        updateReadState(false);
    }


    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        MyPushMessage pushMessage = adapter2.getItem(position);
        String type = pushMessage.getType();
        // Types other than "301", "901" and "109" open nothing, but the message is still marked
        // read below.
        switch (type) {
            case "301":
                // Each open method ignores an empty extra, defaulted here to "", so a message
                // without its id opens nothing.
                openUserHome(pushMessage.getExtra("uid", ""));
                break;

            case "901":
                openComicDetail(pushMessage.getExtra("comic_id", ""));
                break;

            case "109":
                openCommentList(pushMessage.getExtra("comic_id", ""));
                break;
        }
        markMessageRead(pushMessage);
    }


    public void markAllAsRead() {
        Context context = getContext();
        // The loading dialog is dismissed in both the success and the error callback, so it never
        // stays open after the request ends.
        final Dialog dialog = DialogToastUtils.showLoadingDialog(getContext(), "", true, null);
        RetrofitApiClient.getInstance(context)
                .markAllMessagesRead(userManager.getUid(), userManager.getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        // Marks every row read locally and reports onAllRead(true) for any emitted
                        // result, without recounting.
                        if (adapter2 != null) {
                            adapter2.markAllAsRead();
                        }
                        if (listener != null) {
                            listener.onAllRead(true);
                        }
                        DialogToastUtils.dismissDialog(dialog);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }


    private void openUserHome(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            startActivity(UserHomeActivity.createIntent(uid, false));
        }
    }

    private void openComicDetail(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(ComicDetailActivity.buildIntent(comicId));
        }
    }

    private void openCommentList(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(CommentListActivity.createIntent(getActivity(), comicId, 0));
        }
    }


    private void markMessageRead(final MyPushMessage pushMessage) {
        // Messages that are already read send no request.
        if (!pushMessage.isUnread()) {
            return;
        }
        RetrofitApiClient.getInstance(getContext())
                .markMessageRead(userManager.getUid(), userManager.getSign(), pushMessage.getId())
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if (result.isSuccess()) {
                            // Compares by id rather than by reference, so every adapter row with
                            // the tapped message's id is marked read, even if the list was
                            // reloaded while the request was pending.
                            for (MyPushMessage message : adapter2.getData()) {
                                if (pushMessage.getId().equals(message.getId())) {
                                    message.markAsRead();
                                }
                            }
                            adapter2.notifyDataSetChanged();
                            // true makes the all-read case report onAllRead(true).
                            updateReadState(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //无需处理
                    }
                });
    }


    private void updateReadState(final boolean giveChangedCallback) {
        // Copies the adapter's data so the count on the computation thread works on a fixed
        // snapshot, not the list the adapter may change.
        final List<MyPushMessage> messages = new ArrayList<>();
        if (adapter2 != null && adapter2.getData() != null) {
            messages.addAll(adapter2.getData());
        }
        // With no messages, neither callback fires. Otherwise 0 == 0 would report the list as all
        // read.
        if (messages.isEmpty()) {
            return;
        }
        Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return countRead();
            }

            /**
             * 计算已读的数量
             */
            public Integer countRead() throws Exception {
                // Despite its name, this variable counts messages for which isUnread() is false,
                // that is, read messages.
                int unreadCount = 0;
                for (MyPushMessage message : messages) {
                    if (!message.isUnread()) {
                        unreadCount++;
                    }
                }
                return unreadCount;
            }
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        // Compares the read count with the snapshot size: with 15 messages, 15
                        // read gives onAllRead, 0 gives onAllUnread, and 6 gives
                        // onPartiallyUnread.
                        if (count == messages.size()) {//全部已读
                            if (listener != null) {
                                listener.onAllRead(giveChangedCallback);
                            }
                        } else if (count == 0) {//全部未读
                            if (listener != null) {
                                listener.onAllUnread();
                            }
                        } else {//部分未读
                            if (listener != null) {
                                listener.onPartiallyUnread();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //无需处理
                    }
                });
    }


}
