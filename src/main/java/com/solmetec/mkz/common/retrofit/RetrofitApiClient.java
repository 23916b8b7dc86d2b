/*
 * Implements MkzApi as one facade that sends each call to one of several Retrofit instances, one
 * per backend host, so callers need not know which host serves which endpoint. The constructor
 * builds every instance once through createRetrofit. Each instance gets the converter factory from
 * RetrofitConverters, the client from OkHttpClientHolder, and an RxJava adapter bound to the io
 * scheduler. Each interface method picks a host through a private getter, builds an MkzApi proxy
 * from it and passes its arguments through unchanged, returning the proxy's Observable. Callers
 * obtain the object through getInstance, and no request leaves the device until the returned
 * Observable is subscribed.
 */
package com.solmetec.mkz.common.retrofit;

import android.content.Context;

import okhttp3.MultipartBody;

import com.solmetec.mkz.BuyComicListResult;
import com.solmetec.mkz.bean.Advert;
import com.solmetec.mkz.bean.AuthorComicResult;
import com.solmetec.mkz.bean.AuthorInfo;
import com.solmetec.mkz.bean.BaseConvertResult;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.BuyChapter;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ChapterSizeInfo;
import com.solmetec.mkz.bean.CollectUpdateList;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.ComicDetailCount;
import com.solmetec.mkz.bean.ComicFansListResult;
import com.solmetec.mkz.bean.ComicLabel;
import com.solmetec.mkz.bean.ComicScoreInfo;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.bean.CommentAddResult;
import com.solmetec.mkz.bean.CommentLikeBean;
import com.solmetec.mkz.bean.CommentListResult;
import com.solmetec.mkz.bean.CooperationAdvert;
import com.solmetec.mkz.bean.CreatedResult;
import com.solmetec.mkz.bean.FeedBackResult;
import com.solmetec.mkz.bean.GuessYouLikeComicBeans;
import com.solmetec.mkz.bean.MessageUnreadCount;
import com.solmetec.mkz.bean.MkzGift;
import com.solmetec.mkz.bean.ModifyPasswordResult;
import com.solmetec.mkz.bean.MyPushMessage;
import com.solmetec.mkz.bean.OtherUserInfo;
import com.solmetec.mkz.bean.PageDataList;
import com.solmetec.mkz.bean.PageTalkInfo;
import com.solmetec.mkz.bean.RecommendComicBeans;
import com.solmetec.mkz.bean.SearchResult;
import com.solmetec.mkz.bean.StartAdvert;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.bean.TextHolder;
import com.solmetec.mkz.bean.UploadImageResult;
import com.solmetec.mkz.bean.UserActiveEventList;
import com.solmetec.mkz.bean.UserFeedbackResult;
import com.solmetec.mkz.bean.UserFollowerListResult;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.UserSignStatus;
import com.solmetec.mkz.bean.VIPRecommendComic;
import com.solmetec.mkz.bean.auth.AccountInfo;
import com.solmetec.mkz.bean.auth.RegisterGetNumBean;
import com.solmetec.mkz.bean.city.City;
import com.solmetec.mkz.bean.pay.OrderInfo;
import com.solmetec.mkz.bean.record.ChargeVipRecord;
import com.solmetec.mkz.bean.record.GoldRecord;
import com.solmetec.mkz.bean.record.MonthTicketRecord;
import com.solmetec.mkz.bean.record.ReadTicketRecord;
import com.solmetec.mkz.bean.social.FollowResult;
import com.solmetec.mkz.bean.task.ReadTicketListResult;
import com.solmetec.mkz.bean.task.RecomTaskListResult;
import com.solmetec.mkz.bean.task.TaskStatus;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.bean.update.AppUpdateInfo;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.record.RecordResponse;
import com.solmetec.mkz.common.utils.FaceUtils;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.Header;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Retrofit;

import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * The class is final and its constructor is private, so getInstance is the only way to obtain it.
 * It holds only Retrofit instances and no per-user state: uid and sign travel as arguments on
 * every call that needs them.
 */
public final class RetrofitApiClient implements MkzApi {
    /**
     * Created lazily by getInstance and kept for the life of the process, so the Context from that
     * first call is the only one ever used.
     */
    private static RetrofitApiClient instance;
    private Retrofit mainRetrofit;
    private Retrofit changyanRetrofit;
    /**
     * Comment host, used by ten methods: comment lists, replies, and likes on both comments and
     * replies.
     */
    private Retrofit commentRetrofit;
    /**
     * Member host: login and registration, account and password changes, payments, feedback,
     * messages, record logs, coupons and image upload.
     */
    private Retrofit memberRetrofit;
    /**
     * Moment host, used by ten methods: follow and unfollow, following and fan lists, relation
     * info and timelines.
     */
    private Retrofit momentRetrofit;
    /**
     * Comic host, which serves the largest share of methods: rankings, details, chapters, talks,
     * collections, purchases, votes, gifts and several searches.
     */
    private Retrofit comicRetrofit;
    /**
     * Base host, used by nine methods: adverts, the app start report, version info, the city list
     * and the face config.
     */
    private Retrofit baseRetrofit;
    /**
     * Task host, used only by getDailyTasks, getNoviceTasks and getTaskStatus.
     */
    private Retrofit taskRetrofit;
    /**
     * Recommend host, used by four ranking or recommendation methods that decode into
     * RecommendComicBeans or GuessYouLikeComicBeans.
     */
    private Retrofit recommendRetrofit;

    /**
     * Builds all nine instances eagerly, so the first getInstance call pays for nine builders.
     * Later calls do no setup at all.
     */
    private RetrofitApiClient(Context context) {
        mainRetrofit = createRetrofit(context, "https://api.comics.example/");
        changyanRetrofit = createRetrofit(context, "http://changyan.sohu.com/");
        commentRetrofit = createRetrofit(context, "https://comment.comics.example/");
        // This base URL and the next one end without a slash. Retrofit still accepts them because
        // a bare host parses with the root path, so relative endpoint paths resolve from the host
        // root.
        memberRetrofit = createRetrofit(context, "https://member.comics.example");
        momentRetrofit = createRetrofit(context, "https://moment.comics.example");
        comicRetrofit = createRetrofit(context, "https://comic.comics.example/");
        baseRetrofit = createRetrofit(context, "https://base.comics.example/");
        taskRetrofit = createRetrofit(context, "https://task.comics.example/");
        recommendRetrofit = createRetrofit(context, "https://recommend.comics.example/");
    }

    /**
     * Requests made through this instance are subscribed on Schedulers.io(), so subscribers
     * receive results on an io thread and must switch threads themselves before touching views.
     * Both the converter and the client receive the application context rather than whatever
     * Context the caller passed.
     */
    private Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(RetrofitConverters.getFactory(context.getApplicationContext()))
                .callFactory(OkHttpClientHolder.getClient(context.getApplicationContext()))
                .build();
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test runs under the
     * class lock and stops a second thread that waited on the lock from building another client.
     * Any context passed after the first successful call is ignored.
     */
    public static RetrofitApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitApiClient.class) {
                if (instance == null) {
                    instance = new RetrofitApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every getter calls Retrofit.create, which returns a new dynamic proxy for MkzApi each time.
     * That proxy turns the interface's method annotations into requests against this instance's
     * base URL.
     */
    private MkzApi getMemberApi(){
        return memberRetrofit.create(MkzApi.class);
    }

    private MkzApi getMomentApi(){
        return momentRetrofit.create(MkzApi.class);
    }

    private MkzApi getComicApi(){
        return comicRetrofit.create(MkzApi.class);
    }

    /**
     * Comment and reply calls of every kind, including likes, go through this getter.
     */
    private MkzApi getCommentApi(){ return commentRetrofit.create(MkzApi.class); }

    private MkzApi getBaseApi(){ return baseRetrofit.create(MkzApi.class); }

    /**
     * Only three methods reach the task host. getRecomTasks goes to the comic host instead.
     */
    private MkzApi getTaskApi(){ return taskRetrofit.create(MkzApi.class); }

    /**
     * Only getTopExclusiveComics, getTopPopularFinishVipComics, getPersonalRecommend and
     * getTopLatestComics come through here.
     */
    private MkzApi getRecommendApi(){ return recommendRetrofit.create(MkzApi.class); }

    @Override
    public Observable<List<Advert>> getSlideAdverts(@Header("Cache-Control")  String cacheControl, @Query("gender") int gender) {
        // The cacheControl string is sent unchanged as the Cache-Control request header, so the
        // caller chooses per call how cached responses may be used. gender is sent as a query
        // parameter.
        return getBaseApi().getSlideAdverts(cacheControl, gender);
    }

    @Override
    public Observable<List<Advert>> getVipSlideAdverts(@Header("Cache-Control") String cacheControl) {
        // Unlike getSlideAdverts, this takes no gender, so the request carries only the header.
        return getBaseApi().getVipSlideAdverts(cacheControl);
    }

    @Override
    public Observable<VIPRecommendComic> getVipRecommendComic(@Header("Cache-Control") String cacheControl) {
        // Returns a single VIPRecommendComic rather than a list, and it is served by the base host
        // alongside the adverts, not by the comic host.
        return getBaseApi().getVipRecommendComic(cacheControl);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getRecomFineComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender) {
        // page_num and page_size are passed on without checks, so zero or negative values reach
        // the server exactly as given.
        return getComicApi().getRecomFineComics(pageNum, pageSize, cacheControl, gender);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getPosterRecomComics(@Header("Cache-Control") String cacheControl, @Query("gender") int gender) {
        return getComicApi().getPosterRecomComics(cacheControl, gender);
    }

    @Override
    public Observable<RecommendComicBeans> getTopExclusiveComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender) {
        // Despite a name like the comic-host rankings, this goes to the recommend host and decodes
        // into RecommendComicBeans. getTopExclusiveComicsSimple is the comic-host form, without
        // the header or gender.
        return getRecommendApi().getTopExclusiveComics(type, pageNum, pageSize, cacheControl, gender);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getCategoryExclusiveComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        // Same type-and-paging shape as getTopExclusiveComics but with no gender. It is served by
        // the comic host.
        return getComicApi().getCategoryExclusiveComics(type, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopAscensionComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @Query("gender") int gender) {
        // Unlike getAscensionRankComics and getVipAscensionComics, this form also takes a
        // Cache-Control value and gender.
        return getComicApi().getTopAscensionComics(type, pageNum, pageSize, cacheControl, gender);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopCooperationComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("type") int type,  @Header("Cache-Control") String cacheControl) {
        // Parameter order differs here: page number and size come before type, and that order is
        // kept when forwarding. Callers must follow this signature rather than the type-first
        // pattern of the neighbouring methods, because swapped ints still compile.
        return getComicApi().getTopCooperationComics(pageNum, pageSize, type, cacheControl);
    }

    @Override
    public Observable<BaseResult> startApp(@Field("device_imei") String deviceImei, @Field("type") int type, @Field("uid") String uid, @Field("sign") String sign) {
        // Device start report sent as form fields to the base host, the same host that serves
        // adverts and version info.
        return getBaseApi().startApp(deviceImei, type, uid, sign);
    }

    @Override
    public Observable<CooperationAdvert> getBannerAdverts(@Header("Cache-Control") String cacheControl, @Query("gender") int gender) {
        // Decodes into a CooperationAdvert object, not the List<Advert> returned by the slide
        // methods.
        return getBaseApi().getBannerAdverts(cacheControl, gender);
    }

    @Override
    public Observable<ComicBeanListResult> filterSearchComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl, @QueryMap Map<String, String> filters) {
        // The filter map's entries are added as query parameters next to the paging pair. An empty
        // map adds nothing, and Retrofit rejects a null map when it builds the request.
        return getComicApi().filterSearchComics(pageNum, pageSize, cacheControl, filters);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getWeeklyComics(@Query("week_num") int weekNum, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        // week_num is forwarded as given; no range check happens on this side.
        return getComicApi().getWeeklyComics(weekNum, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getDailyTodayComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        return getComicApi().getDailyTodayComics(pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<RecordResponse> addChapterRead(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("chapter_id") String chapterId, @Field("is_vip") String isVip, @Field("price") int price) {
        // isVip travels as a String while price is an int. The response decodes into
        // RecordResponse from the record package rather than BaseResult.
        return getComicApi().addChapterRead(uid, sign, comicId, chapterId, isVip, price);
    }

    @Override
    public Observable<BaseResult> addSearchKeyword(@Field("keyword") String keyword, @Field("status") String status) {
        // Sends no uid or sign, so this call does not tie the keyword report to a user.
        return getComicApi().addSearchKeyword(keyword, status);
    }

    @Override
    public Observable<RecommendComicBeans> getTopPopularFinishVipComics(@Header("Cache-Control") String cacheControl, @Query("gender") int gender, @Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // The header and gender come first here, then type and paging. Three adjacent int
        // parameters mean that a swapped argument still compiles.
        return getRecommendApi().getTopPopularFinishVipComics(cacheControl, gender, type, pageNum, pageSize);
    }

    @Override
    public Observable<GuessYouLikeComicBeans> getPersonalRecommend(@Header("Cache-Control") String cacheControl, @Query("gender") int gender, @Query("page_size") int pageSize, @Query("action") int action) {
        // No page_num is sent; only page_size and action go with the gender and header.
        return getRecommendApi().getPersonalRecommend(cacheControl, gender, pageSize, action);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopPopularComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Bare type-and-paging variant with no Cache-Control argument, so caching is left to the
        // client and server defaults. The next three methods share this shape.
        return getComicApi().getTopPopularComics(type, pageNum, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopPopularVipComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getTopPopularVipComics(type, pageNum, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopExclusiveComicsSimple(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getTopExclusiveComicsSimple(type, pageNum, pageSize);
    }
    @Override
    public Observable<ComicBeanNoCountResult> getTopTicketComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getTopTicketComics(type, pageNum, pageSize);
    }

    @Override
    public Observable<RecommendComicBeans> getTopLatestComics(@Header("Cache-Control") String cacheControl, @Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Query("gender") int gender) {
        // Recommend-host counterpart of getLatestComics and getTopLatestVipComics. It adds the
        // header first and gender last.
        return getRecommendApi().getTopLatestComics(cacheControl, type, pageNum, pageSize, gender);
    }


    @Override
    public Observable<ComicBeanNoCountResult> getLatestComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getLatestComics(type, pageNum, pageSize);
    }

    /**
     * 最新vip 排行榜
     */
    @Override
    public Observable<ComicBeanNoCountResult> getTopLatestVipComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getTopLatestVipComics(type, pageNum, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getTopCollectionComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Collection ranking on the comic host, in the same uncached type-and-paging shape.
        return getComicApi().getTopCollectionComics(type, pageNum, pageSize);
    }

    /**
     * 升级榜
     */
    @Override
    public Observable<ComicBeanNoCountResult> getAscensionRankComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getAscensionRankComics(type, pageNum, pageSize);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getVipAscensionComics(@Query("type") int type, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // VIP form of getAscensionRankComics, with identical parameters and host.
        return getComicApi().getVipAscensionComics(type, pageNum, pageSize);
    }

    /**
     * 搜索推荐
     */
    @Override
    public Observable<ComicBeanNoCountResult> getRecomSearchComics(@Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().getRecomSearchComics(pageNum, pageSize);
    }

    /**
     * 搜索结果
     */
    @Override
    public Observable<SearchResult> searchByKeyword(@Query("keyword") String keyword, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // The keyword is a query parameter, which Retrofit URL-encodes, so the caller need not
        // encode non-ASCII search text.
        return getComicApi().searchByKeyword(keyword, pageNum, pageSize);
    }

    @Override
    public Observable<ComicDetail> getComicDetailById(@Query("comic_id") String comicId) {
        // Plain detail lookup with only comic_id. getComicDetail returns the same ComicDetail type
        // but also carries a Cache-Control header.
        return getComicApi().getComicDetailById(comicId);
    }

    @Override
    public Observable<ComicDetailCount> getDetailCount(@Query("comic_id") String comicId) {
        // Count lookup without a header. getComicDetailCount is the form that takes one.
        return getComicApi().getDetailCount(comicId);
    }

    @Override
    public Observable<ComicDetail> getComicDetail(@Query("comic_id") String comicId, @Header("Cache-Control")  String cacheControl) {
        return getComicApi().getComicDetail(comicId, cacheControl);
    }

    @Override
    public Observable<ComicDetailCount> getComicDetailCount(@Query("comic_id") String comicId, @Header("Cache-Control")  String cacheControl) {
        return getComicApi().getComicDetailCount(comicId,cacheControl);
    }

    @Override
    public Observable<ComicFansListResult> getActivityTopFans(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> activityInfo) {
        // The activityInfo entries are appended as extra query parameters after comic_id and the
        // paging pair.
        return getComicApi().getActivityTopFans(comicId, pageNum, pageSize, activityInfo);
    }

    @Override
    public Observable<BaseResult> addScore(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("value") int value) {
        // The score value is an int form field, and no range is enforced here.
        return getComicApi().addScore(uid, sign, comicId, value);
    }

    @Override
    public Observable<List<ChapterInfo>> getChapters(@Query("comic_id") String comicId, @Header("Cache-Control")  String cacheControl) {
        // Returns the full chapter list in one response; there are no paging parameters.
        return getComicApi().getChapters(comicId, cacheControl);
    }

    @Override
    public Observable<List<PageTalkInfo>> getTalkCount(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId, @Header("Cache-Control")  String cacheControl) {
        // Returns per-page talk counts for one chapter. It pairs with getTalkList, which fetches
        // the talk items of one page selected by page_id.
        return getComicApi().getTalkCount(comicId, chapterId, cacheControl);
    }

    @Override
    public Observable<PageDataList<TalkInfo>> getTalkList(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId, @Query("page_id") String pageId, @Header("Cache-Control")  String cacheControl) {
        return getComicApi().getTalkList(comicId, chapterId, pageId, cacheControl);
    }

    @Override
    public Observable<BaseResult> addTalk(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("chapter_id") String chapterId, @Field("page_id") String pageId, @Field("content") String content, @Field("x") int x, @Field("y") int y) {
        // x and y are sent as int form fields alongside page_id, with no bounds check on this
        // side.
        return getComicApi().addTalk(uid, sign, comicId, chapterId, pageId, content, x, y);
    }

    @Override
    public Observable<List<ChapterSizeInfo>> getChapterSizes(@Query("comic_id") String comicId, @Query("width") String width, @Header("Cache-Control")  String cacheControl) {
        // width is a String query value, so the caller formats the number. getChapterContent takes
        // width the same way.
        return getComicApi().getChapterSizes(comicId, width, cacheControl);
    }

    @Override
    public Observable<TextHolder> getChapterInfo(@Query("comic_id") String comicId, @Query("chapter_id") String chapterId) {
        // Decodes into TextHolder rather than ChapterInfo, despite the name.
        return getComicApi().getChapterInfo(comicId, chapterId);
    }

    @Override
    public Observable<ComicUserInfo> getComicUserInfo(String comicId, String uid, String sign) {
        // comicId comes first here, then uid and sign, unlike most user calls that lead with uid.
        return getComicApi().getComicUserInfo(comicId, uid, sign);
    }

    @Override
    public Observable<List<BuyChapter>> getUserBoughtChapters(String uid, String sign, String comicId, String chapters) {
        // chapters is a single String, so several chapter ids must be joined by the caller in
        // whatever form the server accepts.
        return getComicApi().getUserBoughtChapters(uid, sign, comicId, chapters);
    }

    @Override
    public Observable<List<ChapterPage>> getChapterContent(String comicId, String chapterId, String width) {
        // Returns the pages of one chapter as ChapterPage items for the given width string.
        return getComicApi().getChapterContent(comicId, chapterId, width);
    }

    @Override
    public Observable<ComicBeanNoCountResult> getRelatedComics(@Query("comic_id") String comicId, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control")  String cacheControl) {
        return getComicApi().getRelatedComics(comicId, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<AccountInfo> loginByOauth(@Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData) {
        // oauthId is an int and oauthData a string. registerByOauth takes the same pair and also
        // returns AccountInfo from the member host.
        return getMemberApi().loginByOauth(oauthId, oauthData);
    }

    @Override
    public Observable<AccountInfo> registerByOauth(@Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData) {
        return getMemberApi().registerByOauth(oauthId, oauthData);
    }

    @Override
    public Observable<BaseResult> bindOauth(@Field("uid") String uid, @Field("sign") String sign, @Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData) {
        // bindOauth and unbindOauth take identical arguments; only the MkzApi mapping of each
        // method tells the two actions apart.
        return getMemberApi().bindOauth(uid, sign, oauthId, oauthData);
    }

    @Override
    public Observable<BaseResult> unbindOauth(@Field("uid") String uid, @Field("sign") String sign, @Field("oauth_id") int oauthId, @Field("oauth_data") String oauthData) {
        return getMemberApi().unbindOauth(uid, sign, oauthId, oauthData);
    }

    @Override
    public Observable<RegisterGetNumBean> sendRegisterCode(@Field("mobile") String mobile) {
        // Sends only mobile. sendForgotCode has the same shape and also decodes into
        // RegisterGetNumBean.
        return getMemberApi().sendRegisterCode(mobile);
    }

    @Override
    public Observable<RegisterGetNumBean> sendForgotCode(@Field("mobile") String mobile) {
        return getMemberApi().sendForgotCode(mobile);
    }

    @Override
    public Observable<BaseResult> resetPassword(@Field("mobile") String mobile, @Field("code") String oauthId, @Field("password") String password) {
        // The second argument, named oauthId, is what fills the code form field. registerByAccount
        // passes it the same way.
        return getMemberApi().resetPassword(mobile, oauthId, password);
    }

    @Override
    public Observable<AccountInfo> registerByAccount(@Field("mobile") String mobile, @Field("code") String oauthId, @Field("password") String password) {
        return getMemberApi().registerByAccount(mobile, oauthId, password);
    }

    @Override
    public Observable<AccountInfo> loginByAccount(@Field("account") String account, @Field("password") String password) {
        // Takes an account string and a password and returns AccountInfo, the same result type as
        // the two OAuth entry points.
        return getMemberApi().loginByAccount(account, password);
    }
    @Override
    public Observable<BaseResult> signIn(@Field("uid") String uid, @Field("sign") String sign) {
        return getMemberApi().signIn(uid,sign);
    }

    @Override
    public Observable<UserInfo> getUserInfo(@Field("uid") String uid, @Field("sign") String sign) {
        return getMemberApi().getUserInfo(uid,sign);
    }

    @Override
    public Observable<UserFundInfo> getUserFundInfo(@Field("uid") String uid, @Field("sign") String sign) {
        // Fund info comes from the member host, kept apart from the profile returned by
        // getUserInfo.
        return getMemberApi().getUserFundInfo(uid, sign);
    }

    @Override
    public Observable<UserDailyTasks> getDailyTasks(@Field("uid") String uid, @Field("sign") String sign) {
        // Daily and novice task lists share the UserDailyTasks result type and both take only uid
        // and sign.
        return getTaskApi().getDailyTasks(uid, sign);
    }

    @Override
    public Observable<UserDailyTasks> getNoviceTasks(@Field("uid") String uid, @Field("sign") String sign) {
        return getTaskApi().getNoviceTasks(uid, sign);
    }

    @Override
    public Observable<TaskStatus> getTaskStatus(@Field("task_id") String taskId, @Field("uid") String uid, @Field("sign") String sign) {
        // taskId comes before uid and sign, unlike the other two task calls.
        return getTaskApi().getTaskStatus(taskId, uid, sign);
    }

    @Override
    public Observable<UserSignStatus> getSignStatusToday(@Field("uid") String uid, @Field("sign") String sign) {
        return getMemberApi().getSignStatusToday(uid,sign);
    }

    @Override
    public Observable<UserThridPartBindInfo> getOauthBindInfo(@Field("uid") String uid, @Field("sign") String sign) {
        return getMemberApi().getOauthBindInfo(uid,sign);
    }

    @Override
    public Observable<OrderInfo> payGold(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") String orderNum, @Field("options") String options) {
        // options is an extra form string for gold payments. payVip omits it, and payTicket uses
        // goods_id instead.
        return getMemberApi().payGold(uid, sign, payType, orderNum, options);
    }

    @Override
    public Observable<OrderInfo> payVip(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") String orderNum) {
        return getMemberApi().payVip(uid, sign, payType, orderNum);
    }

    @Override
    public Observable<OrderInfo> payTicket(@Field("uid") String uid, @Field("sign") String sign, @Field("pay_type") String payType, @Field("order_num") int orderNum, @Field("goods_id") String goodId) {
        // orderNum is an int here, while payGold and payVip take it as a String.
        return getMemberApi().payTicket(uid,sign,payType,orderNum,goodId);
    }

    @Override
    public Observable<FeedBackResult> addFeedback(@Field("uid") String uid, @Field("sign") String sign, Map<String, String> params) {
        // params carries the feedback content next to uid and sign. addGuestFeedback sends only a
        // map, so a guest caller must put every field into it.
        return getMemberApi().addFeedback(uid,sign,params);
    }

    @Override
    public Observable<FeedBackResult> addGuestFeedback(Map<String, String> map) {
        return getMemberApi().addGuestFeedback(map);
    }



    @Override
    public Observable<UserFeedbackResult> getUserFeedback(@Query("uid") String uid , @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getMemberApi().getUserFeedback(uid,sign,pageNum,pageSize);
    }

    @Override
    public Observable<CommentListResult> getComments(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> body) {
        // The body map holds the comment list's filters, which go out as query parameters next to
        // the paging pair despite the name.
        return getCommentApi().getComments(pageNum, pageSize, body);
    }

    @Override
    public Observable<List<CommentLikeBean>> getCommentLikes(String uid, String comicId, String commentId) {
        // The like lookup sends uid without sign; getReplyLikes does the same for replies.
        return getCommentApi().getCommentLikes(uid, comicId, commentId);
    }

    @Override
    public Observable<CommentListResult> getCommentReplies(@Query("page_num") int pageNum, @Query("page_size") int pageSize, @QueryMap Map<String, String> body) {
        return getCommentApi().getCommentReplies(pageNum, pageSize, body);
    }

    @Override
    public Observable<BaseResult> addCommentLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId) {
        // addCommentLike and cancelCommentLike take the same four arguments, so only the endpoint
        // decides which action runs.
        return getCommentApi().addCommentLike(uid, sign, comicId, commentId);
    }

    @Override
    public Observable<BaseResult> cancelCommentLike(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId) {
        return getCommentApi().cancelCommentLike(uid, sign, comicId, commentId);
    }

    @Override
    public Observable<CommentAddResult> addComment(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("content") String content) {
        return getCommentApi().addComment(uid, sign, comicId, content);
    }

    @Override
    public Observable<CommentAddResult> addCommentReply(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("comment_id") String commentId, @Field("content") String content) {
        // A reply needs the parent commentId as well as the comic. Both addComment and this method
        // return CommentAddResult.
        return getCommentApi().addCommentReply(uid, sign, comicId, commentId, content);
    }

    @Override
    public Observable<BaseResult> cancelReplyLike(String uid, String sign, String comicId, String commentId, String replyId) {
        // Reply likes are addressed by three ids, comic, comment and reply, and addReplyLike takes
        // the same five arguments.
        return getCommentApi().cancelReplyLike(uid, sign, comicId, commentId, replyId);
    }

    @Override
    public Observable<BaseResult> addReplyLike(String uid, String sign, String comicId, String commentId, String replyId) {
        return getCommentApi().addReplyLike(uid, sign, comicId, commentId, replyId);
    }

    @Override
    public Observable<List<CommentLikeBean>> getReplyLikes(String uid, String comicId, String commentId) {
        return getCommentApi().getReplyLikes(uid, comicId, commentId);
    }


    @Override
    public Observable<List<ComicBean>> syncHistory(@Field("uid") String uid,@Field("sign") String sign,@Field("data") String data,@Field("type") int type) {
        // data is one form string and type an int field. The response comes back as a list of
        // ComicBean from the comic host.
        return getComicApi().syncHistory(uid,sign,data,type);
    }

    @Override
    public Observable<BaseResult> addCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId) {
        // Adds one comic. cancelCollections removes one, while cancelCollectionsBatch takes
        // comic_ids as a single joined string.
        return getComicApi().addCollection(uid, sign, comicId);

    }

    @Override
    public Observable<BaseResult> cancelCollections(@Field("uid") String uid,@Field("sign") String sign,@Field("comic_id") String comicId) {
        return getComicApi().cancelCollections(uid,sign,comicId);
    }

    @Override
    public Observable<BaseResult> cancelCollectionsBatch(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_ids") String comicIds) {
        return getComicApi().cancelCollectionsBatch(uid, sign, comicIds);
    }

    @Override
    public Observable<ComicBeanListResult> getUserCollections(@Query("uid") String uid,@Query("sign") String sign,@Query("page_num") int pageNum,@Query("page_size") int pageSize) {
        return getComicApi().getUserCollections(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<BaseResult> addVote(@Field("uid") String uid,@Field("sign") String sign,@Field("comic_id") String comicId,@Field("amount") int amount) {
        // amount is an int form field, with no range check on this side.
        return getComicApi().addVote(uid, sign, comicId, amount);
    }

    @Override
    public Observable<BaseResult> addGiftPlay(@Field("uid") String uid,@Field("sign") String sign,@Field("comic_id") String comicId,@Field("gift_id") String giftId,@Field("gift_num") int giftNum, @Field("amount") int amount) {
        // giftNum and amount are separate int fields, so this call does not check whether they
        // agree.
        return getComicApi().addGiftPlay(uid, sign, comicId, giftId, giftNum, amount);
    }


    @Override
    public Observable<List<ComicLabel>> getThemeLabels() {
        // Takes no parameters and sends no Cache-Control header.
        return getComicApi().getThemeLabels();
    }

    @Override
    public Observable<AppUpdateInfo> getAppVersionInfo(@Query("app_id") int appId, @Query("inside_version") int insideVersion) {
        // appId and insideVersion are int query values; the base host answers with AppUpdateInfo.
        return getBaseApi().getAppVersionInfo(appId, insideVersion);
    }

    @Override
    public Observable<CreatedResult> addChapterBuy(@Field("uid") String uid,
                                                   @Field("sign") String sign,
                                                   @Field("comic_id") String comicId,
                                                   @Field("chapter_id") String chapterId,
                                                   @Field("order_fee") int orderFee,
                                                   @Field("is_auto") int isAuto,
                                                   @Field("buy_type") int buyType) {
        // Seven form fields. isAuto and buyType are ints here, whereas setAutoBuy sends is_auto as
        // a String.
        return getComicApi().addChapterBuy(uid, sign, comicId, chapterId, orderFee, isAuto, buyType);
    }

    @Override
    public Observable<BuyComicListResult> getUserComics(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Decodes into BuyComicListResult, which lives in the root package rather than the bean
        // package.
        return getComicApi().getUserComics(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<ComicScoreInfo> getComicScoreInfo(@Query("comic_id") String comicId, @Query("uid") String uid, @Query("sign") String sign) {
        return getComicApi().getComicScoreInfo(comicId, uid, sign);
    }

    @Override
    public Observable<BaseResult> setAutoBuy(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comicId, @Field("is_auto") String isAuto) {
        return getComicApi().setAutoBuy(uid, sign, comicId, isAuto);
    }

    @Override
    public Observable<List<City>> getAreaCities() {
        return getBaseApi().getAreaCities();
    }

    @Override
    public Observable<UploadImageResult> uploadImage(@Url String url, @Part MultipartBody.Part photo) {
        // The @Url argument lets the caller give the upload address. When that address is
        // absolute, it replaces the member base URL, so the host chosen here only matters for
        // relative values.
        return getMemberApi().uploadImage(url, photo);
    }

    @Override
    public Observable<BaseResult> updateUser(@Field("uid") String uid, @Field("sign") String sign, @FieldMap Map<String, String> params) {
        // params supplies the changed profile fields as form entries next to uid and sign.
        return getMemberApi().updateUser(uid, sign, params);
    }

    @Override
    public Observable<ModifyPasswordResult> updatePassword(@Field("uid") String uid, @Field("sign") String sign, @Field("old_password") String oldPsw, @Field("new_password") String newPsw) {
        return getMemberApi().updatePassword(uid, sign, oldPsw, newPsw);
    }

    @Override
    public Observable<BaseConvertResult> sendBindMobileCode(@Field("uid") String uid, @Field("sign") String sign, @Field("mobile") String mobile) {
        // The mobile code is requested here, and bindMobile then sends it with do_types and type
        // strings. Both calls decode into BaseConvertResult rather than BaseResult.
        return getMemberApi().sendBindMobileCode(uid, sign, mobile);
    }

    @Override
    public Observable<BaseConvertResult> bindMobile(@Field("uid") String uid, @Field("sign") String sign, @Field("mobile") String mobile, @Field("code") String code, @Field("do_types") String doTypes, @Field("type") String type) {
        return getMemberApi().bindMobile(uid, sign, mobile, code, doTypes, type);
    }

    @Override
    public Observable<AuthorInfo> getAuthorInfo(@Query("author_id") String authorId) {
        return getComicApi().getAuthorInfo(authorId);
    }

    @Override
    public Observable<UserRelationInfo> getUserRelationInfo(@Field("uid") String uid, @Field("sign") String sign) {
        // Relation info for a signed user. getPersonRelationInfo is the form keyed by nid, without
        // sign.
        return getMomentApi().getUserRelationInfo(uid, sign);
    }

    @Override
    public Observable<FollowResult> addFollow(@Field("uid") String uid, @Field("sign") String sign, @Field("other_uid") String otherId) {
        // addFollow and cancelFollow take the same arguments and both decode into FollowResult.
        return getMomentApi().addFollow(uid, sign, otherId);
    }

    @Override
    public Observable<FollowResult> cancelFollow(@Field("uid") String uid, @Field("sign") String sign, @Field("other_uid") String otherId) {
        return getMomentApi().cancelFollow(uid, sign, otherId);
    }

    @Override
    public Observable<UserFollowerListResult> getUserFollowing(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Following and fan lists for a signed user share the same paging shape and result type.
        return getMomentApi().getUserFollowing(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getUserFans(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getMomentApi().getUserFans(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getPersonFollowers(@Query("nid") String uid, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Person-scoped lists send nid with no sign. The Java parameter is still named uid.
        return getMomentApi().getPersonFollowers(uid, pageNum, pageSize);
    }

    @Override
    public Observable<UserFollowerListResult> getPersonFans(@Query("nid") String uid, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getMomentApi().getPersonFans(uid, pageNum, pageSize);
    }

    @Override
    public Observable<OtherUserInfo> getPersonInfo(@Query("nid") String uid) {
        // This nid lookup goes to the member host, while the other nid-keyed person calls go to
        // the moment or comic host.
        return getMemberApi().getPersonInfo(uid);
    }

    @Override
    public Observable<UserRelationInfo> getPersonRelationInfo(@Query("nid") String uid) {
        return getMomentApi().getPersonRelationInfo(uid);
    }

    @Override
    public Observable<AuthorComicResult> searchByAuthor(@Query("author_id") String authorId, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getComicApi().searchByAuthor(authorId, pageNum, pageSize);
    }

    @Override
    public Observable<ComicBeanListResult> getPersonCollections(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Another user's collections come from the comic host, like getUserCollections, but keyed
        // by nid instead of uid and sign.
        return getComicApi().getPersonCollections(nid, pageNum, pageSize);
    }

    @Override
    public Observable<UserActiveEventList> getUserTimeline(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        return getMomentApi().getUserTimeline(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<UserActiveEventList> getPersonTimeline(@Query("nid") String nid, @Query("page_num") int pageNum, @Query("page_size") int pageSize) {
        // Timeline keyed by nid without sign. getUserTimeline is the signed form.
        return getMomentApi().getPersonTimeline(nid, pageNum, pageSize);
    }

    @Override
    public Observable<StartAdvert> getStartAdvert(@Header("Cache-Control") String cacheControl, @Query("city_code") String cityCode, @Query("app_id") String appId) {
        // city_code and app_id are String query values sent with a Cache-Control header to the
        // base host.
        return getBaseApi().getStartAdvert(cacheControl, cityCode, appId);
    }

    @Override
    public Observable<PageDataList<ChargeVipRecord>> getVipLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        // The four record-log calls share one shape: uid, sign, paging, then the header last. Each
        // wraps its own record type in PageDataList.
        return getMemberApi().getVipLogs(uid, sign, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<MonthTicketRecord>> getMonthTicketLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        return getMemberApi().getMonthTicketLogs(uid, sign, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<GoldRecord>> getGoldLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        return getMemberApi().getGoldLogs(uid, sign, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<PageDataList<ReadTicketRecord>> getCouponLogs(@Query("uid") String uid, @Query("sign") String sign, @Query("page_num") int pageNum, @Query("page_size") int pageSize, @Header("Cache-Control") String cacheControl) {
        return getMemberApi().getCouponLogs(uid, sign, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<BaseResult> markMessageRead(@Field("uid") String uid, @Field("sign") String sign, @Field("msg_id") String msgId) {
        // Marks one message by msg_id. markAllMessagesRead drops the id and covers every message
        // for the user.
        return getMemberApi().markMessageRead(uid, sign, msgId);
    }

    @Override
    public Observable<BaseResult> markAllMessagesRead(@Field("uid") String uid, @Field("sign") String sign) {
        return getMemberApi().markAllMessagesRead(uid, sign);
    }

    @Override
    public Observable<MessageUnreadCount> getUnreadMessageCount(String uid, String sign, String cacheControl) {
        // The header value comes last here, after uid and sign.
        return getMemberApi().getUnreadMessageCount(uid, sign, cacheControl);
    }

    @Override
    public Observable<PageDataList<MyPushMessage>> getMessages(String uid, String sign, int pageNum, int pageSize, int type) {
        // type is an int sent together with the paging pair.
        return getMemberApi().getMessages(uid, sign, pageNum, pageSize, type);
    }

    @Override
    public Observable<FaceUtils.FaceResult> getFaceConfig() {
        // Decodes into FaceUtils.FaceResult, a type nested in a utility class, fetched from the
        // base host.
        return getBaseApi().getFaceConfig();
    }

    @Override
    public Observable<List<MkzGift>> getGifts(String comicId, int pageNum, int pageSize) {
        // Gift list for one comic, paged like the rankings but with no header.
        return getComicApi().getGifts(comicId, pageNum, pageSize);
    }

    @Override
    public Observable<BaseResult> setComicLookRecord(String uid, String sign, String comicId) {
        return getComicApi().setComicLookRecord(uid, sign, comicId);
    }

    @Override
    public Observable<CollectUpdateList> getCollectionUpgrades(String uid, String sign) {
        return getComicApi().getCollectionUpgrades(uid, sign);
    }

    @Override
    public Observable<BaseResult> addShare(String uid, String sign, String comicId) {
        return getComicApi().addShare(uid, sign, comicId);
    }

    @Override
    public Observable<BaseResult> exchangeChapter(String uid, String sign, String comicId, String type, String orderFee) {
        // type and orderFee are Strings here, unlike the int order_fee field of addChapterBuy.
        return getComicApi().exchangeChapter(uid, sign, comicId, type, orderFee);
    }

    @Override
    public Observable<ReadTicketListResult> getCoupons(String uid, String sign, int pageNum, int pageSize) {
        // getCoupons goes to the member host without a header, while getCouponList goes to the
        // comic host with one. Both decode into ReadTicketListResult.
        return getMemberApi().getCoupons(uid, sign, pageNum, pageSize);
    }

    @Override
    public Observable<ReadTicketListResult> getCouponList(String uid, String sign, int pageNum, int pageSize, String cacheControl) {
        return getComicApi().getCouponList(uid, sign, pageNum, pageSize, cacheControl);
    }

    @Override
    public Observable<RecomTaskListResult> getRecomTasks(String cacheControl) {
        // Recommended tasks come from the comic host, not the task host used by getDailyTasks and
        // getNoviceTasks.
        return getComicApi().getRecomTasks(cacheControl);
    }
}
