/*
 * Reader data source for one comic that chooses between locally cached content and API calls.
 * Chapter lists and page lists come from the comic cache store when it holds them; otherwise they
 * are fetched through the API client with a cache key, and fetched pages are tagged with their
 * chapter id and the current read quality. Purchase, auto-buy, ticket and page-report calls are
 * signed with the uid and sign read from the account manager when each call is built.
 */
package com.solmetec.mkz.business.read;

import android.content.Context;

import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.CreatedResult;
import com.solmetec.mkz.bean.TextHolder;
import com.solmetec.mkz.bean.task.ReadTicketListResult;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.Observable;
import rx.functions.Func1;

import java.util.List;
import java.util.concurrent.Callable;

public class ReadRepository implements ReadContract.DataSource2 {

    private String comicId;
    private UserAccountManager userManager;
    private Context context;

    public ReadRepository(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
        // Only the manager is stored, so a login after construction is picked up by the next call.
        this.userManager = UserAccountManager.getInstance();
    }

    @Override public Observable<List<ChapterInfo>> getChapterList(boolean useCache,
                                                                  ComicBean currentComicBean) {
        // useCache true always goes to the network with a max-age key; false reads the stored
        // chapter list first.
        if (useCache) {
            String cacheKey = CacheConfig.buildMaxAge(6000L);
            return ChapterLoader.loadChapters(context, comicId, cacheKey, currentComicBean);
        } else {
            List<ChapterInfo> chapterInfos =
                    ComicCacheStore.loadChapterInfos(comicId);
            // Only a null or empty stored list falls back to the network, and it uses a different
            // cache key than the useCache path.
            if (ListUtils.isNullOrEmpty(chapterInfos)) {
                String cacheKey =
                        CacheConfig.buildNetCacheKey(0, 86400);
                return ChapterLoader.loadChapters(context, comicId, cacheKey, currentComicBean);
            }
            // Stored chapters bypass ChapterLoader, so their bought flags are not re-marked
            // against the user's purchases.
            return Observable.just(chapterInfos);
        }
    }

    @Override public Observable<ComicBeanNoCountResult> getRecommendComics() {
        // Requests page 1 with 10 related comics, using the shared recommend cache key.
        return RetrofitApiClient.getInstance(this.context)
                .getRelatedComics(comicId,
                        1,
                        10,
                        CacheConfig.RECOMMEND_CACHE_KEY);
    }

    @Override public Observable<ReadTicketListResult> getTicketList(ComicBean comicBean) {
        // fromCallable creates a new empty result for each subscription, so the no-ticket path
        // still returns an observable but sends no request.
        Observable<ReadTicketListResult> emptyObservable =
                Observable.fromCallable(new Callable<ReadTicketListResult>() {
                    @Override public ReadTicketListResult call() throws Exception {
                        return new ReadTicketListResult();
                    }
                });
        // This is the same free test as ChapterLoader but without the login check: a "0" price, or
        // a VIP comic for a VIP user, needs no tickets. A null comicBean goes on to the request.
        if (comicBean != null && ("0".contentEquals(comicBean.getPrice())
                || UserAccountManager.getInstance().isVip() && comicBean.isVip())) {
            return emptyObservable;
        }
        // Requests the coupon list for this comic, page 1 with 10 entries.
        return RetrofitApiClient.getInstance(this.context)
                .getCouponList(userManager.getUid(),
                        userManager.getSign(),
                        1,
                        10,
                        comicId);
    }

    @Override public Observable<List<ChapterPage>> getPageList(final String chapterId,
                                                               final String chapterType) {
        ChapterCacheInfo cacheInfo = ComicCacheStore.findChapterCache(comicId, chapterId);
        // Only a cache entry with status 50 is read locally. Observable.just evaluates
        // loadChapterPageInfos right away on the calling thread, not on subscription.
        if (cacheInfo != null && cacheInfo.getStatus() == 50) {
            // 已缓存，则直接读取缓存内容
            return Observable.just(ComicCacheStore.loadChapterPageInfos(cacheInfo));
        }
        // 未缓存，加载网络漫画数据
        String cacheKey = CacheConfig.PAGE_CACHE_KEY;
        // Locally read pages skip the map below and are not re-stamped.
        return RetrofitApiClient.getInstance(this.context)
                .getChapterContent(comicId, chapterId, cacheKey)
                .map(new Func1<List<ChapterPage>, List<ChapterPage>>() {
                    @Override public List<ChapterPage> call(List<ChapterPage> chapterPages) {
                        if (!ListUtils.isNullOrEmpty(chapterPages)) {
                            // The quality is read each time a response list arrives, so a quality
                            // change takes effect on the next fetch.
                            String qualityName =
                                    ReadPreferences.getReadQuality(context).getName();
                            for (ChapterPage page : chapterPages) {
                                page.setImageQuality(qualityName);
                                // reportPage later reads this chapter id back from the page.
                                page.setChapterId(chapterId);
                            }
                        }
                        return chapterPages;
                    }
                });
    }

    @Override public Observable<List<ChapterPage>> getFreePageList(final String chapterId) {
        LogUtils.debug("getFreePageList = " + chapterId);
        ChapterCacheInfo cacheInfo = ComicCacheStore.findChapterCache(comicId, chapterId);
        if (cacheInfo != null && cacheInfo.getStatus() == 50) {
            // 已缓存，则直接读取缓存内容
            return Observable.just(ComicCacheStore.loadChapterPageInfos(cacheInfo));
        }
        // Same path as getPageList, but with the free-page cache key.
        return RetrofitApiClient.getInstance(this.context)
                .getChapterContent(comicId, chapterId, CacheConfig.FREE_PAGE_CACHE_KEY)
                .map(new Func1<List<ChapterPage>, List<ChapterPage>>() {
                    @Override public List<ChapterPage> call(List<ChapterPage> chapterPages) {
                        if (!ListUtils.isNullOrEmpty(chapterPages)) {
                            String qualityName =
                                    ReadPreferences.getReadQuality(context).getName();
                            for (ChapterPage page : chapterPages) {
                                page.setImageQuality(qualityName);
                                page.setChapterId(chapterId);
                            }
                        }
                        return chapterPages;
                    }
                });
    }

    @Override public Observable<CreatedResult> getChapterDetail(String chapterId, int buyType, boolean setAutoBuy, int couponId) {
        // Sends the addChapterBuy request: buyType and couponId go as given, and the auto-buy flag
        // goes as 1 or 0.
        return RetrofitApiClient.getInstance(this.context)
                .addChapterBuy(userManager.getUid(),
                        userManager.getSign(),
                        comicId,
                        chapterId,
                        buyType,
                        setAutoBuy ? 1 : 0,
                        couponId);
    }

    @Override public Observable<TextHolder> getChapterPrice(String mNewChapterId) {
        // Only the comic id and chapter id are sent, with no uid or sign.
        return RetrofitApiClient.getInstance(context)
                .getChapterInfo(comicId, mNewChapterId);
    }

    @Override public Observable<BaseResult> setAutoBuyEnabled(boolean enabled) {
        // The flag is sent as the string "1" or "0", unlike the integer flag in getChapterDetail.
        return RetrofitApiClient.getInstance(this.context)
                .setAutoBuy(userManager.getUid(),
                        userManager.getSign(), comicId, enabled ? "1" : "0");
    }

    @Override public void clearCache() {
        // Only this comic's chapter-bought preference is reset; the comic cache store is left
        // untouched.
        ReadPreferences.setChapterBought(context, comicId, false);
    }

    @Override public Observable<BaseResult> reportPage(ChapterPage checkInKey,
                                                       String lastChapterId,
                                                       String lastChapterOrder) {
        // lastChapterOrder comes before lastChapterId, followed by the page's chapter id, which
        // getPageList sets on fetched pages.
        return RetrofitApiClient.getInstance(this.context)
                .exchangeChapter(userManager.getUid(),
                        userManager.getSign(),
                        lastChapterOrder,
                        lastChapterId,
                        checkInKey.getChapterId());
    }
}
