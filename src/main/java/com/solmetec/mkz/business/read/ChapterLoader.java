/*
 * Builds the chapter-list observable for one comic. It always requests the chapters through the
 * API client. For a logged-in user reading a comic that isn't free to them, it zips that request
 * with the user's bought chapters, and markBoughtChapters flags the bought ones in place on the
 * list that is emitted.
 */
package com.solmetec.mkz.business.read;

import android.content.Context;

import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.BuyChapter;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.functions.Func2;

import java.util.HashSet;
import java.util.List;

/**
 * 加载漫画的章节列表数据
 */

public class ChapterLoader {

    /** 从网络加载章节目录列表数据. */
    public static Observable<List<ChapterInfo>> loadChapters(Context context,
                                                             String comicId,
                                                             String cacheKey,
                                                             ComicBean currentComicBean) {
        // The chapter request is created before the branch because both paths use it, and cacheKey
        // is passed through unchanged.
        Observable<List<ChapterInfo>> chapters =
                RetrofitApiClient.getInstance(context).getChapters(comicId, cacheKey);

        //如果用户未登录或者当前漫画为免费漫画，或者当前漫画为VIP免费漫画但用户是VIP
        //则直接返回所有章节，无需去获取已经购买的章节
        if (UserAccountManager.getInstance().isUidEmpty() || currentComicBean != null
                && ("0".contentEquals(currentComicBean.getPrice())
                || UserAccountManager.getInstance().isVip() && currentComicBean.isVip())) {
            // Because && binds tighter than ||, a logged-in user with a null comic bean skips this
            // return and takes the bought-chapters path.
            return chapters;
        } else {
            //否则，额外去获取已经购买的章节，根据已经购买的章节标注一下
            String uid = UserAccountManager.getInstance().getUid();
            // uid and sign are read from the account manager at call time and sign the
            // bought-chapters request.
            String sign = UserAccountManager.getInstance().getSign();
            // zip emits one combined list only after both requests emit, so an error from either
            // request fails the whole result.
            return Observable.zip(chapters,
                    RetrofitApiClient.getInstance(context).getUserBoughtChapters(comicId, uid, sign,
                            cacheKey), new Func2<List<ChapterInfo>, List<BuyChapter>, List<ChapterInfo>>() {
                        @Override public List<ChapterInfo> call(List<ChapterInfo> chapterInfos,
                                                                List<BuyChapter> buyChapters) {
                            markBoughtChapters(chapterInfos, buyChapters);
                            return chapterInfos;
                        }
                    });
        }
    }

    /**
     * 根据已购买章节列表，将chapters中的章节标注为已购买章节
     * @param chapters 所有章节列表数据
     * @param buyChapters 已购买章节列表数据
     */
    private static void markBoughtChapters(List<ChapterInfo> chapters,
                                           List<BuyChapter> buyChapters) {
        // If either list is null or empty, nothing is touched, and the chapters keep whatever
        // bought flags they arrived with.
        if (ListUtils.isNullOrEmpty(chapters) || ListUtils.isNullOrEmpty(buyChapters)) {
            return;
        }
        // The set makes each lookup constant time. For example, bought ids {12, 15} and chapters
        // 12, 13, 15 give true, false, true.
        HashSet<String> boughtIdsSet = new HashSet<>();
        for (BuyChapter buyChapter : buyChapters) {
            boughtIdsSet.add(buyChapter.getChapterId());
        }
        for (ChapterInfo chapterInfo : chapters) {
            // Every chapter's flag is overwritten, so a chapter missing from buyChapters is set to
            // false.
            chapterInfo.setHasBought(boughtIdsSet.contains(chapterInfo.getChapterId()));
        }
    }
}
