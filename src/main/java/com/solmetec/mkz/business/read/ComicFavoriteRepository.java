/*
 * Favorite data source for one comic. Each method builds an API observable for the comic fixed at
 * construction, signed with the current user's uid and sign, and FavoritePresenterImpl subscribes
 * to it.
 */
package com.solmetec.mkz.business.read;

import android.content.Context;

import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;

public class ComicFavoriteRepository implements FavoriteContract.FavoriteDataSource {

    private String comicId;
    private UserAccountManager userManager;
    private Context context;

    public ComicFavoriteRepository(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
        // Only the manager is stored, and uid and sign are read on every call, so a login after
        // construction is picked up.
        this.userManager = UserAccountManager.getInstance();
    }

    /**
     * Lets FavoritePresenterImpl build the comic's push tag.
     */
    public String getComicId() {
        return comicId;
    }

    @Override
    public Observable<ComicUserInfo> getUserInfo() {
        // Argument order differs here: the comic id comes first, while the collection calls below
        // pass it last.
        return RetrofitApiClient.getInstance(this.context)
                .getComicUserInfo(comicId,
                        this.userManager.getUid(),
                        this.userManager.getSign());
    }

    @Override
    public Observable<BaseResult> addFavorite() {
        return RetrofitApiClient.getInstance(this.context)
                .addCollection(userManager.getUid(),
                        this.userManager.getSign(),
                        this.comicId);
    }

    @Override
    public Observable<BaseResult> cancelFavorite() {
        return RetrofitApiClient.getInstance(this.context)
                .cancelCollections(this.userManager.getUid(),
                        this.userManager.getSign(),
                        this.comicId);
    }
}
