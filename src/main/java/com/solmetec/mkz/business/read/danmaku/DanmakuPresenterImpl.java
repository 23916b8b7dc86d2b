/*
 * Connects the danmaku view to its data source and caches. Sending posts a comment; on success it
 * stores the comment in the local database through TalkInfoCacheHelper and checks the daily bullet
 * task. Loading fetches the chapter's page list, then each page's comments, and collects them all.
 * It stores each page's list in TalkInfoMemoryCache and then tells the view to refresh. Both paths
 * subscribe on the io scheduler, deliver on the main thread, and do nothing when the network is
 * unavailable.
 */
package com.solmetec.mkz.business.read.danmaku;

import android.widget.Toast;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.PageTalkInfo;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.read.ReadState;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoCacheHelper;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoMemoryCache;
import com.solmetec.mkz.common.retrofit.CacheConfig;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DanmakuPresenterImpl implements DanmakuContract.DanmakuPresenter {

    private DanmakuContract.DanmakuView view;
    private DanmakuContract.DanmakuDataSource dataSource;


    public DanmakuPresenterImpl(DanmakuContract.DanmakuDataSource dataSource, DanmakuContract.DanmakuView view, ReadState readState, String comicId) {
        this.view = view;
        this.dataSource = dataSource;

    }

    @Override
    public void sendTalk(final BaseRxActivity activity, final String uid, String avatar, final String comicId, final String chapterId, final String pageId, final String content, int Position, int font) {
        // Without a network connection the request is never built and no toast is shown. The
        // timeout is applied after the view's transformer, so it covers the whole send.
        if(NetworkUtils.isNetworkAvailable(MkzApplication.getInstance()))
            dataSource.sendTalk(uid, avatar,  comicId,  chapterId, pageId,  content,  Position,  font).compose(view.<BaseResult>getLoadTransformer()).timeout(10, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // Any error, the timeout included, shows the same toast as a rejected result.
                    Toast.makeText(activity, "发送失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(BaseResult baseResult) {
                    handleResult(baseResult);
                }

                public void handleResult(BaseResult baseResult){
                    if (baseResult.isSuccess()) {
                        // The sent text is saved under this comic and page, so
                        // DanmakuRemoteDataSource merges it into that page's list on later fetches
                        // until it expires after 24 hours.
                        TalkInfoCacheHelper.saveTalkInfo(comicId, pageId, new TalkInfo(uid, content, UserAccountManager.getInstance().isVip() ? "1" : "0", ""));
                        UserDailyTasks.checkTaskStatus(activity, UserDailyTasks.TaskType.SENDBULLET);
                    } else {
                        Toast.makeText(activity, "发送失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

    }

    /**
     * The first argument is used as the comic id in memory-cache keys, and the second as the
     * chapter id passed to the data source. The one-hour cache policy goes to both the page-list
     * request and the per-page requests.
     */
    @Override
    public void loadTalkInfo(final String comicId, final String chapterId) {
        LogUtils.debug("getTalkInfo");
        if(NetworkUtils.isNetworkAvailable(MkzApplication.getInstance())) {
            final String cachePolicy = CacheConfig.MAX_AGE_1_HOUR;
            // Each page is fetched through its own inner observable, so per-page results can
            // arrive in any order. toList waits for all of them, and the 30-second timeout bounds
            // the whole load.
            dataSource.fetchPageTalkInfo(chapterId, cachePolicy).compose(view.<List<PageTalkInfo>>getLoadTransformer()).flatMap(new Func1<List<PageTalkInfo>, Observable<PageTalkInfo>>() {
                @Override
                public Observable<PageTalkInfo> call(List<PageTalkInfo> pageTalkInfos) {
                    return Observable.from(pageTalkInfos);
                }
            }).flatMap(new Func1<PageTalkInfo, Observable<List<TalkInfo>>>() {
                @Override
                public Observable<List<TalkInfo>> call(PageTalkInfo pageTalkInfo) {
                    return dataSource.fetchTalkInfos(pageTalkInfo, chapterId, cachePolicy).compose(view.<List<TalkInfo>>getLoadTransformer());
                }
            }).toList().timeout(30, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<List<TalkInfo>>>() {
                @Override
                public void onCompleted() {

                }

                // Failures and timeouts are ignored: nothing is cached and the view is not
                // refreshed.
                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(List<List<TalkInfo>> lists) {
                    handleTalkInfos(lists);
                }

                // An empty page list still arrives as an empty list, so the view is refreshed with
                // nothing stored. Each key uses the page id the data source writes onto item 0;
                // for comic 12, chapter 34 and page 56 it is "12+34+56".
                public void handleTalkInfos(List<List<TalkInfo>> lists) {
                    for (int i = 0; i < lists.size(); i++) {
                        List<TalkInfo> talkInfos = lists.get(i);
                        LogUtils.debug("talkInfoList = " + lists.size());
                        if (!ListUtils.isNullOrEmpty(talkInfos)) {
                            StringBuilder stringBuilder = new StringBuilder(16).append(comicId).append('+').append(chapterId).append("+").append(talkInfos.get(0).pageId);
                            // If any page's key is already filled, the whole handler returns.
                            // Later pages are not stored and notifyPages is not called.
                            if (ListUtils.isNotEmpty(TalkInfoMemoryCache.getInstance().getTalkInfos(stringBuilder.toString()))) {
                                return;
                            }
                            TalkInfoMemoryCache.getInstance().putTalkInfos(stringBuilder.toString(), talkInfos);
                        }
                    }
                    view.notifyPages("mkz");
                }
            });
        }

    }




}
