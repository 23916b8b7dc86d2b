/*
 * Declares the three roles of the user center screen. The presenter drives avatar uploads and
 * profile updates through the data source, uses the view for dialogs and lifecycle binding, and
 * reports each change back through ResultCallback as a key and value pair.
 */
package com.solmetec.mkz.business.user.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UploadImageResult;

import rx.Observable;

import java.io.File;
import java.util.Map;

public interface UserCenterContract {

    interface UserCenterView {

        void showAvatar(Uri uri);

        <T> Observable.Transformer<T, T> bindLifecycle();

        Dialog showLoading(String msg, DialogInterface.OnCancelListener listener);

        void hideLoading();

        void showChoiceDialog(String[] items, DialogInterface.OnClickListener listener);

        Activity getActivity();
    }

    interface UserCenterPresenter {

        void uploadAvatar(File file, ResultCallback callback);

        void updateUserInfo(String key, String value, ResultCallback callback);

        void loadUserInfo();

        void release();

        interface ResultCallback{
            void onResult(String key, String value);
        }
    }

    interface UserDataSource {

        Observable<UploadImageResult> uploadAvatar(File file);

        Observable<BaseResult> updateUserInfo(Map<String, String> userInfo);

    }
}
