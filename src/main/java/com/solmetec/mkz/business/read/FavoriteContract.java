/*
 * Declares the three roles of the favorite feature. The view shows dialogs, toasts and the
 * favorite state. The presenter checks and toggles the favorite. The data source returns the
 * server calls as observables.
 */
package com.solmetec.mkz.business.read;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicUserInfo;

import rx.Observable;

/**
 * 收藏相关协议
 */

public interface FavoriteContract {
    interface FavoriteView {
        /** 显示加载提示窗. */
        Dialog showProgressDialog(String msg);

        /** 显示带确认的对话框. */
        void showConfirmDialog(String msg, DialogInterface.OnClickListener confirmListener);

        /**
         * Takes the dialog returned by showProgressDialog.
         */
        void dismissProgressDialog(Dialog dialog);

        /** 更新当前收藏状态. */
        void updateFavoriteState(int status);

        /** 显示提示信息. */
        void showToast(String msg);

        /** 获取加载过度符. */
        <T> Observable.Transformer<T, T> getLoadTransformer();

        /** 获取字符串资源. */
        String getResString(@StringRes int resId);

        /**
         * FavoritePresenterImpl calls this instead of any request when the user is not logged in.
         */
        void goLogin();

        /** 获取当前Activity. */
        BaseRxActivity getActivity();
    }
    /**
     * In FavoritePresenterImpl the status is 0 before the first check, 1 when favorited and 2 when
     * not.
     */
    interface FavoritePresenter {
        /** 检查是否已经收藏. */
        void checkFavoriteStatus();

        /** 切换是否收藏状态. */
        void toggleFavorite(boolean checkToast);

        /** 获取当前收藏状态. */
        FavoriteState getFavoriteState();
    }

    interface FavoriteDataSource {
        /** 获取当前收藏状态. */
        Observable<ComicUserInfo> getUserInfo();

        /** 添加收藏. */
        Observable<BaseResult> addFavorite();

        /** 取消收藏. */
        Observable<BaseResult> cancelFavorite();
    }
}
