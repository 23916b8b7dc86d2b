/*
 * Drives avatar and profile edits for the user center view, using the data source it is given. A
 * camera capture starts after a source choice and a permission request. Its photo file name is
 * kept in a static field, so loadUserInfo can later rebuild the same path and show the picture. An
 * avatar upload posts the file, then passes the returned URL to submitUserInfo, which sends one
 * key and value, updates the cached account on success and calls back. Each request cancels the
 * previous one of its kind, and both chains share the one loading dialog field.
 */
package com.solmetec.mkz.business.user.center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.douluo.mkz.R;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UploadImageResult;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.permission.PermissionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AvatarUploadPresenter implements UserCenterContract.UserCenterPresenter {
    private UserCenterContract.UserCenterView view;
    private UserCenterContract.UserDataSource model;

    /**
     * Holds whichever loading dialog was shown last. The upload chain and submitUserInfo both
     * dismiss this one field, so a chained avatar update closes the dialog that the upload opened.
     */
    private Dialog loadingDialog;
    /**
     * Both subscriptions are kept so that a new request of the same kind, or cancelling its
     * dialog, can unsubscribe the one still running.
     */
    private Subscription updateSubscription;
    private Subscription uploadSubscription;

    // Static, as the camera's result may come back to a screen made again while the camera was open.
    private static String photoFileName;

    public AvatarUploadPresenter(UserCenterContract.UserCenterView view, UserCenterContract.UserDataSource model) {
        this.view = view;
        this.model = model;
    }

    // Asks for the avatar source; the first choice opens the camera.
    @Override
    public void release() {
        final Context context = this.view.getActivity();
        // The listener gets the index of the tapped entry in the mkz_avatar_source array. Index 0
        // starts the permission request; any other index only calls hideLoading.
        this.view.showChoiceDialog(context.getResources().getStringArray(R.array.mkz_avatar_source), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The permission result arrives later in onResult. The camera opens only when
                    // granted is true; otherwise a dialog explains that camera permission is
                    // missing.
                    PermissionUtils.request(AvatarUploadPresenter.this.view.getActivity(), new PermissionUtils.PermissionCallback() {

                        @Override
                        public void onResult(Boolean granted) {
                            if (granted) {
                                startCamera();
                            } else {
                                DialogToastUtils.showDialog(AvatarUploadPresenter.this.view.getActivity(),
                                        context.getString(R.string.mkz_no_camera_permission_title),
                                        context.getString(R.string.mkz_no_camera_permission_tip),
                                        false,
                                        AvatarUploadPresenter.this.view.getActivity().getString(R.string.mkz_i_know),
                                        AvatarUploadPresenter.this.view.getActivity().getString(R.string.mkz_cancel), null, null);
                            }
                        }
                    }, new String[]{});
                } else {
                    AvatarUploadPresenter.this.view.hideLoading();
                }
            }
        });
    }

    private void startCamera() {
        // If external storage is not mounted, the intent is still started but carries no
        // EXTRA_OUTPUT, and no file is prepared under Pictures.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断存储卡是否可以用，可用进行存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The empty child name makes this the public Pictures directory itself. It is created
            // when absent, before a file inside it is named.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
            if (!path.exists()) {
                path.mkdir();
            }
            // createPhotoFileName also stores the name statically; loadUserInfo depends on that to
            // find this same file after the camera returns.
            File paths = new File(path, createPhotoFileName());
            // Up to API level 23 the camera gets a plain file URI. Above that it gets a
            // FileProvider content URI, and the intent grants read permission on it.
            if (Build.VERSION.SDK_INT <= 23) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(paths));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(paths));
            }
        }
        // 102: request code of the camera result
        view.getActivity().startActivityForResult(intent, 102);
    }

    /**
     * Builds the name from the current TimeUtils.now() value formatted with %d, so 1500 becomes
     * "1500.jpg". Each call overwrites the static name, so only the most recent capture can be
     * shown.
     */
    private String createPhotoFileName() {
        photoFileName = String.format("%d.jpg", TimeUtils.now());
        return photoFileName;
    }


    // Shows the photo just taken with the camera.
    @Override
    public void loadUserInfo() {
        // Rebuilds the path from the static name set in startCamera, so this must run after a
        // capture was started. The same API level 23 split as in startCamera chooses between a
        // file URI and a content URI.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File paths = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
            File path = new File(paths, photoFileName);
            //判断系统版本号，7.0以下直接使用uri，7.0包含7.0以上使用toContentUri
            if (Build.VERSION.SDK_INT <= 23) {
                view.showAvatar(Uri.fromFile(path));
            } else {
                view.showAvatar(toContentUri(path));
            }
        } else {
            // Without mounted storage no path is formed, and a toast reports that the capture was
            // not found.
            DialogToastUtils.showToast(view.getActivity(), R.string.mkz_capture_not_found, false);
        }
    }

    private Uri toContentUri(File file) {
        // getUriForFile maps the file to a content URI under this authority. The authority must
        // match a provider declared in the manifest, and a file outside the provider's configured
        // paths makes it throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(view.getActivity(), "com.solmetec.mkz.provider", file);
        return uri;
    }

    @Override
    public void updateUserInfo(final String key, final String value, final ResultCallback callback) {
        // Profile field edits show their own loading dialog with the updating hint. Result
        // handling is shared with the avatar flow in submitUserInfo.
        submitUserInfo(key, value, true, view.getActivity().getString(R.string.mkz_updating_user_info), callback);
    }

    @Override
    public void uploadAvatar(final File file, final ResultCallback callback) {
        // A null or missing file returns at once, with no dialog, no request and no callback.
        if (file == null || !file.exists()) {
            return;
        }

        // Only one upload runs at a time; a newer call drops the result of the older one.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }

        String hint = this.view.getActivity().getString(R.string.mkz_uploading_avatar);
        loadingDialog = this.view.showLoading(hint, uploadCancelListener);
        // The upload runs on the io scheduler and its result is delivered on the main thread,
        // where the dialog and view are touched.
        uploadSubscription = model.uploadAvatar(file)
                .compose(this.view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UploadImageResult>() {
                    @Override
                    public void call(UploadImageResult imageResult) {
                        // A non-empty URL is sent as the "avatar" field with isShowLoading false,
                        // so the upload dialog stays open until submitUserInfo's handlers close
                        // it. An empty URL ends the flow: the dialog is dismissed and no callback
                        // runs.
                        if (!TextUtils.isEmpty(imageResult.getUrl())) {
                            submitUserInfo("avatar", imageResult.getUrl(), false, null, callback);
                        } else {
                            DialogToastUtils.dismissDialog(loadingDialog);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Upload errors only close the dialog; the callback is not called and no
                        // message is shown.
                        DialogToastUtils.dismissDialog(loadingDialog);
                    }
                });
    }


    /**
     * Cancelling the update dialog stops the pending update, so its result handlers never run.
     */
    private DialogInterface.OnCancelListener updateCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
                updateSubscription.unsubscribe();
            }
        }
    };

    /**
     * Cancelling the upload dialog stops the pending upload; no URL is handled and no update is
     * chained.
     */
    private DialogInterface.OnCancelListener uploadCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
                uploadSubscription.unsubscribe();
            }
        }
    };

    /**
     * Returns a fixed temp.jpg path in the public Pictures directory without creating the file.
     * Every call names the same file.
     */
    public static File getTempPhotoFile() {
        File paths = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp.jpg");
        return paths;
    }

    /**
     * With isShowLoading false, loadingDialog keeps whatever dialog it already holds; this is how
     * the upload chain reuses its dialog. hint is used only when a dialog is shown.
     */
    public void submitUserInfo(final String key, final String value,
                               boolean isShowLoading, String hint,
                               final ResultCallback callback) {
        // Only the latest update is kept: one still in flight is unsubscribed and its result
        // ignored.
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }

        // Each call sends exactly one field, for example {"nickname": value}.
        final Map<String, String> parmas = new HashMap<>();
        parmas.put(key, value);
        if (isShowLoading) {
            loadingDialog = this.view.showLoading(hint, updateCancelListener);
        }
        updateSubscription = this.model.updateUserInfo(parmas)
                .compose(this.view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // The dialog is closed and the server message shown for failures as well
                        // as successes.
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(AvatarUploadPresenter.this.view.getActivity(), baseResult.getMessage(), false);
                        // On success the cached UserInfo gets the new value and is saved through
                        // the account manager; the key string selects which setter runs.
                        if (baseResult.isSuccess()) {
                            UserAccountManager accountManager = UserAccountManager.getInstance();
                            UserInfo userInfo = accountManager.getUserInfo();
                            // A key outside these five updates nothing locally, yet the callback
                            // below still fires. The "username" case also sets canModifyName to
                            // "0".
                            switch (key) {
                                case "avatar":
                                    userInfo.setAvatar(value);
                                    accountManager.updateUserInfo(AvatarUploadPresenter.this.view.getActivity(), userInfo);
                                    break;
                                case "nickname":
                                    userInfo.setNickname(value);
                                    accountManager.updateUserInfo(AvatarUploadPresenter.this.view.getActivity(), userInfo);
                                    break;
                                case "sex":
                                    userInfo.setSex(value);
                                    accountManager.updateUserInfo(AvatarUploadPresenter.this.view.getActivity(), userInfo);
                                    break;
                                case "username":
                                    userInfo.setUsername(value);
                                    userInfo.setCanModifyName("0");
                                    accountManager.updateUserInfo(AvatarUploadPresenter.this.view.getActivity(), userInfo);
                                    break;
                                case "birthday":
                                    userInfo.setBirthday(value);
                                    accountManager.updateUserInfo(AvatarUploadPresenter.this.view.getActivity(), userInfo);
                                    break;
                            }
                            // callback may be null. It runs only after a successful result, never
                            // on error.
                            if (callback != null) {
                                callback.onResult(key, value);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors print the stack trace and close the dialog, with no toast and no
                        // callback.
                        throwable.printStackTrace();
                        DialogToastUtils.dismissDialog(loadingDialog);
                    }
                });
    }
}
