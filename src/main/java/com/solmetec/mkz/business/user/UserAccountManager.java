/*
 * Holds the signed-in account's identity (uid and sign) and its cached profile, fund, third-party
 * binding and relation data in one process-wide instance, mirrored into the "account"
 * SharedPreferences file. loadFromPreferences restores the cache at start-up, onLogin and the
 * update methods write both memory and preferences, and logout clears both. The refresh and poll
 * methods call RetrofitApiClient on the io scheduler, handle replies on the Android main thread
 * and pass them through the same update methods. Each change is announced as an integer code on
 * one PublishSubject. Every request uses whatever uid and sign are held when it is built.
 */
package com.solmetec.mkz.business.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.HistoryComicBean;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.auth.AccountInfo;
import com.solmetec.mkz.bean.task.ReadTicketListResult;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.detail.comment.db.CommentLikeCache;
import com.solmetec.mkz.business.push.JpushTagAliasManager;
import com.solmetec.mkz.business.push.PushManager;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.MmtjManager;

import com.google.gson.Gson;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p> 用户信息管理类
 */
public final class UserAccountManager {
    /**
     * Null or empty means logged out; loadFromPreferences can leave it null, logout sets it to "",
     * and isLoggedIn and isUidEmpty treat both alike.
     */
    private String uid;
    /**
     * Token sent with uid on every request; only loadFromPreferences, onLogin, updateSign and
     * logout replace it.
     */
    private String sign;
    /**
     * A PublishSubject only delivers codes emitted after a subscriber joins, so a screen
     * subscribing late does not see an earlier login or logout.
     */
    private final PublishSubject<Integer> statusSubject = PublishSubject.create();

    /**
     * Created eagerly so the getters never return null before login; the update methods copy into
     * these existing objects, while logout replaces them with new ones, so a reference a caller
     * kept from before logout keeps showing the old data.
     */
    private UserInfo userInfo = new UserInfo();
    private UserFundInfo fundInfo = new UserFundInfo();
    private UserThridPartBindInfo thirdPartBindInfo = new UserThridPartBindInfo();
    private UserRelationInfo relationInfo = new UserRelationInfo();

    // 阅读券列表信息
    private ReadTicketListResult readTicketList;

    public ReadTicketListResult getReadTicketList() {
        return readTicketList;
    }

    public void setReadTicketList(ReadTicketListResult readTicketList) {
        this.readTicketList = readTicketList;
    }

    /**
     * The running pollFundInfo stream; pollFundInfo replaces it on each call and logout cancels
     * it.
     */
    private Subscription pollSubscription;

    /**
     * Holder idiom: the instance is built on the first call, and JVM class initialisation
     * guarantees it is built once even with concurrent callers.
     */
    public static UserAccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads nothing; the cache stays empty until loadFromPreferences or onLogin is called.
     */
    private UserAccountManager() {

    }

    public boolean isUidEmpty() {
        return TextUtils.isEmpty(uid);
    }

    /**
     * Same test as isUidEmpty, inverted.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid);
    }

    /**
     * False when fundInfo is null or reports non-VIP; the flag comes from the "is_vip" string
     * written by updateFundInfo.
     */
    public boolean isVip() {
        return fundInfo != null && fundInfo.isVip();
    }

    /**
     * 从本地存储读取用户信息
     */
    public void loadFromPreferences(Context context) {
        // All writers in this class use the same file name, so keys read here must match the keys
        // they put.
        final SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        // With no saved login both stay null, so isLoggedIn returns false after a fresh install or
        // after logout cleared the file.
        uid = prefs.getString("uid", null);
        sign = prefs.getString("sign", null);

        String mobile = prefs.getString("mobile", null);
        userInfo.setMobile(mobile);
        String username = prefs.getString("username", null);
        userInfo.setUsername(username);
        String nickname = prefs.getString("nickname", null);
        userInfo.setNickname(nickname);
        // Stored as "1" or "0" by updateUserInfo from canModifyUserName.
        String canModifyUsername = prefs.getString("username_x", null);
        userInfo.setCanModifyName(canModifyUsername);
        String avatar = prefs.getString("avatar", null);
        userInfo.setAvatar(avatar);
        String sex = prefs.getString("sex", null);
        userInfo.setSex(sex);
        String qq = prefs.getString("qq", null);
        String citycode = prefs.getString("citycode", null);
        userInfo.setCitycode(citycode);
        String cityname = prefs.getString("city_name", null);
        userInfo.setCityName(cityname);
        String birthday = prefs.getString("birthday", null);
        userInfo.setBirthday(birthday);
        long registertime = prefs.getLong("register_time", 0);
        String description = prefs.getString("description", null);

        thirdPartBindInfo.setEmail(prefs.getString("email", null));
        // Missing bind keys default to "0", the same value updateThirdPartBindInfo writes for an
        // unbound account.
        thirdPartBindInfo.setQqBindStatus(prefs.getString("qq_bind", "0"));
        thirdPartBindInfo.setWechatBindStatus(prefs.getString("wechat_bind", "0"));
        thirdPartBindInfo.setWeiboBindStatus(prefs.getString("weibo_bind", "0"));
        String password = prefs.getString("password_x", "0");
        userInfo.setPasswordX(password);

        thirdPartBindInfo.setQqNickname(prefs.getString("qq_name", null));
        thirdPartBindInfo.setWechatNickname(prefs.getString("wechat_name", null));
        thirdPartBindInfo.setWeiboNickname(prefs.getString("weibo_name", null));

        // Each key must be read with the type it was written with: gold and ticket go in as long
        // and readTicket as int, and SharedPreferences throws ClassCastException on a mismatched
        // getter.
        fundInfo.setGold(prefs.getLong("gold", 0));
        fundInfo.setReadTicketCount(prefs.getInt("readTicket", 0));
        fundInfo.setTicket(prefs.getLong("ticket", 0));

        // Kept as a string, not a boolean, because updateFundInfo stores getIsVip() as it comes.
        String isVip = prefs.getString("is_vip", "0");
        fundInfo.setIsVip(isVip);
        long vipEndTime = prefs.getLong("vip_end_time", 0);
        fundInfo.setVipEndTime(vipEndTime);
    }

    /**
     * 在登录/注销/阅读券更新/金币更新时通知
     */
    public Observable<Integer> getStatusSubject() {
        // Exposed only as Observable so callers cannot emit. Codes sent in this class: 1 from
        // onLogin, 2 from logout, 3 after a successful refresh or poll change, 4 when gold
        // changes, 5 when tickets or VIP change, 6 when the read-ticket count is set, -1 when
        // refreshAll fails, and -3 when a single refresh or a poll fails.
        return statusSubject;
    }

    public void logout(Context context) {
        // apply() clears the file on disk asynchronously; the in-memory fields are reset further
        // down.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().apply();
        //清空评论点赞内存缓存
        CommentLikeCache.getInstance().clear();

        // The history sync must run before uid and sign are blanked, because syncHistoryComics
        // reads them when it builds the request; offline, the sync is skipped and never retried.
        if (NetworkUtils.isNetworkAvailable(context)) {
            syncHistoryComics(context);
        }

        // Set to "" rather than null; isLoggedIn gives false for both.
        uid = "";
        sign = "";
        userInfo = new UserInfo();
        fundInfo = new UserFundInfo();
        thirdPartBindInfo = new UserThridPartBindInfo();
        relationInfo = new UserRelationInfo();
        // Emitted after the fields are replaced, so a subscriber reading the getters on code 2
        // sees the empty account.
        statusSubject.onNext(2);
        // Stops a running poll so a later reply cannot write fund data back after logout.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        //注销清空云推送相关回调数据
        PushManager.onLogout();
        JpushTagAliasManager.getInstance(context).clearAliasAndTags();
    }

    private void syncHistoryComics(final Context context) {
        // 将本地阅读历史同步到服务器
        List<HistoryComicBean> comicBeans = new ArrayList<>();
        // Builds one HistoryComicBean per comic in the chapter history, adding the page id if one
        // is saved. Example: chapter history {"12": ("c5", 40)} and no page entry gives a bean
        // ("12", "c5", null, 40).
        final Map<String, Pair<String, Long>> chapterIndexHistory = ReadPreferences.getChapterIndexHistory(context);
        final Map<String, String> pageIndexHistory = ReadPreferences.getPageIndexHistory(context);
        // Comics found only in the page history are not sent; with no chapter history the list
        // stays empty and Gson sends "[]".
        if (chapterIndexHistory != null) {
            for (String comicId : chapterIndexHistory.keySet()) {
                Pair<String, Long> chapter = chapterIndexHistory.get(comicId);
                String pageId = pageIndexHistory == null ? null : pageIndexHistory.get(comicId);
                HistoryComicBean comicBean = new HistoryComicBean(comicId, chapter.first, pageId, chapter.second);
                comicBeans.add(comicBean);
            }
        }
        Gson jsonUtil = new Gson();
        String jsonStr = jsonUtil.toJson(comicBeans);
        // Fire and forget: the returned list is ignored and a failure is only logged, so logout
        // never waits for or depends on this call.
        RetrofitApiClient.getInstance(context).syncHistory(uid, sign, jsonStr, 2)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.debug(throwable.getStackTrace());
                    }

                    @Override
                    public void onNext(List<ComicBean> comicBeen) {

                    }
                });
    }

    public void onLogin(Context context, final AccountInfo accountInfo) {
        // A null accountInfo does nothing and emits no code. Only identity and five profile fields
        // are set; nickname, city and fund data keep their previous values until refreshUserInfo
        // or refreshAll.
        if (accountInfo != null) {
            uid = accountInfo.getUid();
            sign = accountInfo.getSign();
            userInfo.setUsername(accountInfo.getUsername());
            userInfo.setAvatar(accountInfo.getAvatar());
            userInfo.setBirthday(accountInfo.getBirthday());
            userInfo.setMobile(accountInfo.getMobile());
            userInfo.setSex(accountInfo.getSex());
            // apply() writes the file in the background, but the fields above are already set, so
            // code reacting to event 1 sees the new uid at once.
            final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();

            editor.putString("uid", accountInfo.getUid());
            editor.putString("username", accountInfo.getUsername());
            editor.putString("mobile", accountInfo.getMobile());
            editor.putString("avatar", accountInfo.getAvatar());
            editor.putString("birthday", accountInfo.getBirthday());
            editor.putString("sex", accountInfo.getSex());
            editor.putString("sign", accountInfo.getSign());
            editor.apply();

            // Emitted before push and login-event reporting, so subscribers react even if those
            // calls are slow.
            statusSubject.onNext(1);

            PushManager.onLogin();

            //上传登录事件
            MmtjManager.getInstance().submitStartTask(uid);
            //云推送别名Alias的更新
            JpushTagAliasManager.getInstance(context).updateAlias();
        }
    }

    public void updateUserInfo(Context context, final UserInfo userInfo) {
        if (userInfo != null) {
            // The parameter shadows the field: the argument is copied into this.userInfo, the
            // cache returned by getUserInfo.
            userInfo.copyTo(this.userInfo);
            final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
            editor.putString("mobile", userInfo.getMobile());
            editor.putString("username", userInfo.getUsername());
            // Stored as "1"/"0" because loadFromPreferences reads this key as a string for
            // setCanModifyName. No status code is emitted here; refreshUserInfo and refreshAll
            // emit 3 themselves.
            editor.putString("username_x", userInfo.canModifyUserName() ? "1" : "0");
            editor.putString("nickname", userInfo.getNickname());
            editor.putString("avatar", userInfo.getAvatar());
            editor.putString("sex", userInfo.getSex());
            editor.putString("citycode", userInfo.getCitycode());
            editor.putString("city_name", userInfo.getCityName());
            editor.putString("birthday", userInfo.getBirthday());

            editor.apply();
        }
    }

    public void updateThirdPartBindInfo(Context context, UserThridPartBindInfo bindInfo) {
        if (bindInfo != null) {
            // The bind flags are saved as "1"/"0" strings to match the "0" defaults read in
            // loadFromPreferences.
            bindInfo.copyTo(thirdPartBindInfo);
            final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();

            editor.putString("email", bindInfo.getEmail());
            editor.putString("qq_bind", bindInfo.isQqBind() ? "1" : "0");
            editor.putString("wechat_bind", bindInfo.isWechatBind() ? "1" : "0");
            editor.putString("weibo_bind", bindInfo.isWeiboBind() ? "1" : "0");

            editor.putString("qq_name", bindInfo.getQqNickname());
            editor.putString("wechat_name", bindInfo.getWechatNickname());
            editor.putString("weibo_name", bindInfo.getWeiboNickname());

            editor.apply();
        }
    }

    private void updateFundInfo(Context context, final UserFundInfo userFundInfo) {
        if (userFundInfo != null) {
            // The flags must be computed before copyTo, since after the copy the cached and new
            // values are equal. Example: cached gold 100, new gold 120, tickets and VIP unchanged
            // gives only code 4; if tickets and VIP both change, code 5 is sent twice.
            boolean isEventVipUpdate = false;
            boolean isEventGoldUpdate = false;
            boolean isEventTicketUpdate = false;
            if (fundInfo.getVipEndTime() != userFundInfo.getVipEndTime() || fundInfo.isVip() != userFundInfo.isVip()) {
                isEventVipUpdate = true;
            }
            if (fundInfo.getGold() != userFundInfo.getGold()) {
                isEventGoldUpdate = true;
            }
            if (fundInfo.getTicket() != userFundInfo.getTicket()) {
                isEventTicketUpdate = true;
            }
            userFundInfo.copyTo(fundInfo);
            // The read-ticket count is not written here; updateReadTicketCount owns the
            // "readTicket" key.
            final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
            editor.putLong("gold", userFundInfo.getGold());
            editor.putLong("ticket", userFundInfo.getTicket());
            editor.putString("is_vip", userFundInfo.getIsVip());
            editor.putLong("vip_end_time", userFundInfo.getVipEndTime());
            editor.apply();
            if (isEventGoldUpdate) {
                statusSubject.onNext(4);
            }
            if (isEventTicketUpdate) {
                statusSubject.onNext(5);
            }
            if (isEventVipUpdate) {
                statusSubject.onNext(5);
            }
        }
    }

    private void updateRelationInfo(UserRelationInfo relationInfo) {
        if (relationInfo != null) {
            relationInfo.copyTo(this.relationInfo);
        }
    }

    /**
     * Emits 4 every time, even when the value is unchanged, unlike updateFundInfo which compares
     * first.
     */
    public void updateGold(Context context, long gold) {
        fundInfo.setGold(gold);
        final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putLong("gold", gold);
        editor.apply();
        statusSubject.onNext(4);
    }

    /**
     * Saved as int, matching the getInt read in loadFromPreferences; always emits 6.
     */
    public void updateReadTicketCount(Context context, int readTicketCount) {
        fundInfo.setReadTicketCount(readTicketCount);
        final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putInt("readTicket", readTicketCount);
        editor.apply();
        statusSubject.onNext(6);
    }

    public void refreshReadTickets(final Context context) {
        // Requests one page of up to 10 entries but uses only the count from the reply. Success
        // emits 6 from updateReadTicketCount and then 3; a failure emits nothing.
        RetrofitApiClient.getInstance(context).getCoupons(uid, sign, 1, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReadTicketListResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(ReadTicketListResult readTicketListResult) {
                        updateReadTicketCount(context, readTicketListResult.getCount());
                        statusSubject.onNext(3);
                    }
                });
    }

    public void refreshFundInfo(final Context context) {
        // On success updateFundInfo emits any change codes (4 or 5) before the 3 sent here; a
        // failure emits -3 and leaves the cache as it was.
        RetrofitApiClient.getInstance(context).getUserFundInfo(uid, sign)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFundInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        statusSubject.onNext(-3);
                    }

                    @Override
                    public void onNext(UserFundInfo userFundInfo) {
                        updateFundInfo(context, userFundInfo);
                        statusSubject.onNext(3);
                    }
                });
    }

    /**
     * 轮询获取用户资金信息，每3秒请求一次，数据有变化或达到轮询次数后停止轮询
     *
     * @param context  上下文
     * @param pollTime 轮询次数，小于等于0时按3次处理
     */
    public void pollFundInfo(final Context context, int pollTime) {
        // The application context is captured for the repeated requests so the interval does not
        // hold on to the caller's context between ticks.
        final Context appContext = context.getApplicationContext();
        final AtomicInteger pollTimes = new AtomicInteger();
        // A count of zero or below falls back to 3 polls; each reply, failed or not, uses up one.
        if (pollTime <= 0) {
            pollTimes.set(3);
        } else {
            pollTimes.set(pollTime);//轮询次数超过限制就停止轮询
        }
        // Only one poll runs at a time: a new call cancels the previous stream before replacing
        // pollSubscription.
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
        // First request at once, then every 3 seconds, so 3 polls take about 6 seconds. With
        // flatMap, a slow reply may overlap or arrive after a later one.
        pollSubscription = Observable.interval(0L, 3L, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<UserFundInfo>>() {
                    @Override
                    public Observable<UserFundInfo> call(Long aLong) {
                        // A failed request becomes a null item instead of an error, so one failure
                        // does not end the interval; the outer onError only sees errors raised
                        // outside these requests.
                        return RetrofitApiClient.getInstance(appContext).getUserFundInfo(uid, sign)
                                .onErrorReturn(new Func1<Throwable, UserFundInfo>() {
                                    @Override
                                    public UserFundInfo call(Throwable throwable) {
                                        return null;
                                    }
                                });
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserFundInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (pollTimes.decrementAndGet() == 0) {
                            unsubscribe();
                            statusSubject.onNext(-3);
                        }
                    }

                    @Override
                    public void onNext(UserFundInfo userFundInfo) {
                        // A null reply means that request failed; it still counts, and if it was
                        // the last poll the loop ends with -3.
                        if (userFundInfo == null) {
                            if (pollTimes.decrementAndGet() == 0) {
                                unsubscribe();
                                statusSubject.onNext(-3);
                            }
                            return;
                        }
                        // The count is taken before the comparison, so a change found on the last
                        // poll is still applied. Example: with 2 polls, the first reply matches
                        // the cache (count 1), the second shows new gold (count 0): the stream
                        // stops, the cache updates, and codes 4 and 3 follow. If the last reply
                        // matches, the loop ends with no code.
                        if (pollTimes.decrementAndGet() == 0) {
                            unsubscribe();
                        }
                        // The read-ticket count is not compared, so a change in it alone does not
                        // stop the poll.
                        if (userFundInfo.getGold() != fundInfo.getGold() || userFundInfo.getTicket() != fundInfo.getTicket() ||
                                userFundInfo.isVip() != fundInfo.isVip() || userFundInfo.getVipEndTime() != fundInfo.getVipEndTime()) {
                            unsubscribe();
                            updateFundInfo(context, userFundInfo);//数据更新了 停止轮询
                            statusSubject.onNext(3);
                        }
                    }
                });
    }

    public void refreshUserInfo(final Context context) {
        // Replies are always copied in, with no change check; success emits 3 and failure -3.
        RetrofitApiClient.getInstance(context).getUserInfo(uid, sign)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        statusSubject.onNext(-3);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        updateUserInfo(context, userInfo);
                        statusSubject.onNext(3);
                    }
                });
    }

    /**
     * 合并请求用户信息、资金信息、第三方绑定信息、关联信息和阅读券列表，
     * 按顺序更新，任一接口返回失败时注销
     */
    public void refreshAll(final Context context) {
        // Does nothing and emits nothing when logged out; uid and sign are read once here for all
        // five requests.
        if (!TextUtils.isEmpty(uid)) {
            Observable<UserInfo> userInfoObservable = RetrofitApiClient.getInstance(context).getUserInfo(uid, sign)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Observable<UserFundInfo> userFundInfoObservable = RetrofitApiClient.getInstance(context).getUserFundInfo(uid, sign)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Observable<ReadTicketListResult> ticketListObservable = RetrofitApiClient.getInstance(context).getCoupons(uid, sign, 1, 10)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            Observable<UserThridPartBindInfo> userThridPartBindInfoObservable = RetrofitApiClient.getInstance(context).getOauthBindInfo(uid, sign)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Observable<UserRelationInfo> userRelationInfoObservable = RetrofitApiClient.getInstance(context).getUserRelationInfo(uid, sign)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            // zip waits for all five replies and calls the combine function once on the main
            // thread, because each source observes there. If any request fails, the function never
            // runs, nothing is updated, and onError emits -1.
            Observable.zip(userInfoObservable, userFundInfoObservable, userThridPartBindInfoObservable, userRelationInfoObservable, ticketListObservable,
                    new Func5<UserInfo, UserFundInfo, UserThridPartBindInfo, UserRelationInfo,
                            ReadTicketListResult, Void>() {
                        @Override
                        public Void call(UserInfo userInfo, UserFundInfo userFundInfoResult, UserThridPartBindInfo userThridPartBindInfo, UserRelationInfo userRelationInfoResult,
                                      ReadTicketListResult listResult) {
                            // Checked in order: profile, then funds with the read-ticket count,
                            // then bindings, then relation. The first failure logs out, and
                            // updates already made before it stay applied. The read-ticket result
                            // has no success check.
                            if (userInfo.isSuccess()) {
                                updateUserInfo(context, userInfo);
                                if (userFundInfoResult.isSuccess()) {
                                    updateFundInfo(context, userFundInfoResult);
                                    updateReadTicketCount(context, listResult.getCount());
                                    if (userThridPartBindInfo.isSuccess()) {
                                        updateThirdPartBindInfo(context, userThridPartBindInfo);
                                        if (userRelationInfoResult.isSuccess()) {
                                            updateRelationInfo(userRelationInfoResult);
                                        } else {
                                            logout(context);
                                        }
                                    } else {
                                        logout(context);
                                    }
                                } else {
                                    logout(context);
                                }
                            } else {
                                logout(context);
                            }
                            // Void carries no data; the null item only signals onNext that the
                            // combine step finished.
                            return null;
                        }
                    }).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    statusSubject.onNext(-1);
                }

                @Override
                public void onNext(Void aVoid) {
                    statusSubject.onNext(3);
                }
            });
        }
    }

    public String getUid() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Replaces the token in memory and in the file; no status code is emitted.
     */
    public void updateSign(Context context, String newSign) {
        sign = newSign;
        final SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        editor.putString("sign", newSign);
        editor.apply();
    }

    /**
     * Returns the live cached object, so a caller's changes alter the cache but not the saved
     * preferences.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserFundInfo getFundInfo() {
        return fundInfo;
    }

    public UserThridPartBindInfo getThirdPartBindInfo() {
        return thirdPartBindInfo;
    }

    public UserRelationInfo getRelationInfo() {
        return relationInfo;
    }

    /**
     * Nested class, loaded only when getInstance first touches INSTANCE.
     */
    private static class SingletonHolder {
        static final UserAccountManager INSTANCE = new UserAccountManager();
    }
}
