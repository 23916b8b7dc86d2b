/*
 * Drives a comic's favorite button. It reads and changes a shared FavoriteState through the data
 * source and reports each new status to the view. Status 0 means not yet fetched, 1 favorited and
 * 2 not favorited. checkFavoriteStatus fills in a 0 from the server, and toggleFavorite either
 * cancels after a confirmation or adds directly. A successful change also updates the comic's push
 * tag, refreshes both favorite list screens and publishes the new state to the detail screen.
 */
package com.solmetec.mkz.business.read;

import android.app.Dialog;
import android.content.DialogInterface;

import com.douluo.mkz.R;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf.FavoriteFragment;
import com.solmetec.mkz.business.push.JpushTagAliasManager;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserFavoriteFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.HashSet;

public class FavoritePresenterImpl implements FavoriteContract.FavoritePresenter {

    private FavoriteContract.FavoriteDataSource dataSource;
    private FavoriteContract.FavoriteView view;
    /**
     * Holds the dialog from the latest showProgressDialog. Each add or confirmed cancel overwrites
     * it, and each callback dismisses whatever it holds when it runs.
     */
    private Dialog loadingDialog;
    private UserAccountManager userManager;
    /**
     * The caller's own instance, so status changes made here are visible to it through
     * getFavoriteState.
     */
    private FavoriteState state;

    public FavoritePresenterImpl(FavoriteContract.FavoriteView view,
                                 FavoriteContract.FavoriteDataSource dataSource,
                                 FavoriteState favoriteState) {
        this.view = view;
        this.dataSource = dataSource;
        this.state = favoriteState;
        this.userManager = UserAccountManager.getInstance();
    }

    @Override
    public void checkFavoriteStatus() {
        // A logged-out user gets no request, and the current status is reported unchanged.
        if (userManager.isLoggedIn()) {
            // Only status 0 triggers a fetch; 1 and 2 are reported from memory.
            if (state.status == 0) {
                dataSource.getUserInfo()
                        .compose(view.getLoadTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleUserInfo((ComicUserInfo) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed check is shown as not favorited. Because status becomes
                                // 2, later checks don't retry the request.
                                state.status = 2;
                                view.updateFavoriteState(state.status);
                            }

                            public void handleUserInfo(ComicUserInfo comicUserInfo) {
                                // Any response sets status to 1 or 2, so later checks skip the
                                // request.
                                if (comicUserInfo.isMyFavorite()) {
                                    state.status = 1;
                                    view.updateFavoriteState(state.status);
                                } else {
                                    state.status = 2;
                                    view.updateFavoriteState(state.status);
                                }
                            }
                        });
            } else if (state.status == 1) {
                view.updateFavoriteState(state.status);
            } else {
                view.updateFavoriteState(state.status);
            }
        } else {
            view.updateFavoriteState(state.status);
        }
    }

    @Override
    public void toggleFavorite(boolean showToast) {
        if (this.userManager.isLoggedIn()) {
            // Status 1 cancels after the user confirms; 0 or 2 adds right away with no
            // confirmation.
            if (state.status == 1) {
                view.showConfirmDialog(view.getResString(R.string.mkz_cancel_favorite_tip),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog,
                                                          int which) {
                                // The progress dialog opens only after the user confirms.
                                loadingDialog = view.showProgressDialog("");
                                dataSource.cancelFavorite()
                                        .compose(view.<BaseResult>getLoadTransformer())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<BaseResult>() {
                                            @Override public void call(BaseResult result) {
                                                view.dismissProgressDialog(loadingDialog);
                                                if (result.isSuccess()) {
                                                    HashSet<String> tags = new HashSet<>();
                                                    // The push tag changes only when the data source is
                                                    // a ComicFavoriteRepository, since only it exposes a
                                                    // comic id; comic 123 gives the tag
                                                    // "comic_collection_123".
                                                    if (dataSource instanceof ComicFavoriteRepository) {
                                                        tags.add("comic_collection_"
                                                                + ((ComicFavoriteRepository) dataSource).getComicId());
                                                        JpushTagAliasManager.getInstance(MkzApplication.getInstance())
                                                                .deleteTags(tags);
                                                    }
                                                    view.showToast(view.getResString(R.string.mkz_cancel_favorite_success));
                                                    FavoriteFragment.refreshFavorites();
                                                    UserFavoriteFragment.refreshFavorites();
                                                    ComicDetailActivity.publishFavorite(false);
                                                    // Status changes only on success; a failed result
                                                    // keeps status 1 and shows the server's message.
                                                    state.status = 2;
                                                    view.updateFavoriteState(state.status);
                                                } else {
                                                    view.showToast(result.getMessage());
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override public void call(Throwable throwable) {
                                                // On error the dialog is dismissed, no toast is
                                                // shown and status stays 1.
                                                view.dismissProgressDialog(loadingDialog);
                                            }
                                        });
                            }
                        });
            } else {
                loadingDialog = view.showProgressDialog("");
                dataSource.addFavorite()
                        .compose(view.<BaseResult>getLoadTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            // Raw Subscriber, so onNext casts the Object to BaseResult.
                            @Override public void onNext(Object o) {
                                handleResult((BaseResult) o);
                            }

                            @Override public void onCompleted() {

                            }

                            // An error only calls dismissProgressDialog with the loading dialog, and status
                            // is left unchanged.
                            @Override public void onError(Throwable e) {
                                view.dismissProgressDialog(loadingDialog);
                            }

                            public void handleResult(BaseResult result) {
                                // The tag add and the daily-task check run before isSuccess is
                                // read, so they also run for failed results.
                                HashSet<String> tags = new HashSet<>();
                                if (dataSource instanceof ComicFavoriteRepository) {
                                    tags.add("comic_collection_"
                                            + ((ComicFavoriteRepository) dataSource).getComicId());
                                    JpushTagAliasManager.getInstance(MkzApplication.getInstance())
                                            .addTags(tags);
                                }
                                // Task "101" is looked up. When it is missing or its status is 0,
                                // the new-user collect task is checked.
                                UserDailyTask dailyTaskUnCompletes =
                                        UserDailyTasks.getUserDailyTask(view.getActivity(), "101");
                                if (dailyTaskUnCompletes == null
                                        || dailyTaskUnCompletes.getStatus() == 0) {
                                    UserDailyTasks.checkNewUserTaskStatus(view.getActivity(),
                                            UserDailyTasks.TaskType.COLLECT);
                                }
                                view.dismissProgressDialog(loadingDialog);
                                if (result.isSuccess()) {
                                    view.showToast(view.getResString(R.string.mkz_add_favorite_success));
                                    ComicDetailActivity.publishFavorite(true);
                                    FavoriteFragment.refreshFavorites();
                                    UserFavoriteFragment.refreshFavorites();
                                    state.status = 1;
                                    view.updateFavoriteState(state.status);
                                } else {
                                    view.showToast(result.getMessage());
                                    // Code "199" still publishes a favorite to the detail screen.
                                    // Local status becomes 1 only when showToast is true;
                                    // otherwise it stays as it was.
                                    if ("199".equals(result.getCode())) {
                                        ComicDetailActivity.publishFavorite(true);
                                        if (showToast) {
                                            state.status = 1;
                                            view.updateFavoriteState(state.status);
                                        }
                                    }
                                }
                            }
                        });
            }
        } else {
            // Logged out: no request is made and only goLogin is called.
            view.goLogin();
        }
    }

    @Override
    public FavoriteState getFavoriteState() {
        // Returns the instance passed to the constructor, not a copy.
        return state;
    }
}
