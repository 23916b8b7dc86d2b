/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, which Retrofit turns into a
 * working implementation at runtime. Each call builds one request from its annotations and returns
 * an RxJava 1 Observable; the request is only sent when that Observable is subscribed, and each
 * new subscription sends it again. Relative paths are resolved against the Retrofit instance's
 * base URL, and full URLs on a separate talk host bypass that base. Signed-in calls pass the same
 * uid and sign pair, as query parameters on GET and as form fields on POST.
 */
package com.solmetec.mkz.common.retrofit;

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

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.List;
import java.util.Map;

public interface MkzApi {

    /**
     * 主题标签配置
     */
    @GET("config/theme/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<List<ComicLabel>> getThemeLabels();

    /**
     * Sends GET recom/search/app/ with page_num and page_size added as query parameters in
     * parameter order. For example, (1, 20) gives recom/search/app/?page_num=1&page_size=20. The
     * fixed Cache-Control header marks the response as public with a seven-day max-age. Whether a
     * local cache reuses it depends on the OkHttp client that backs the Retrofit instance. The int
     * values are written as decimal text, so zero or negative values reach the server unchecked.
     */
    @GET("recom/search/app/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<ComicBeanNoCountResult> getRecomSearchComics(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * Sends GET top/popular/ with no Cache-Control header of its own, so caching is left to the
     * server's response headers and the client setup. The three ints become query parameters in
     * parameter order. For example, (1, 2, 20) gives top/popular/?type=1&page_num=2&page_size=20.
     * The result is parsed as ComicBeanNoCountResult, the same type the other ranking lists here
     * use.
     */
    @GET("top/popular/")
    Observable<ComicBeanNoCountResult> getTopPopularComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 站内分类独家书籍
     */
    @GET("category/exclusive/")
    Observable<ComicBeanNoCountResult> getCategoryExclusiveComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * Sends GET top/exclusive/, the same path as getTopExclusiveComicsSimple, but with a gender
     * filter and a per-call Cache-Control header, and the result is parsed as RecommendComicBeans
     * instead. The query parameters follow parameter order, and the header sits between them
     * without affecting the URL. For example, (0, 1, 10, "no-cache", 2) gives
     * top/exclusive/?type=0&page_num=1&page_size=10&gender=2 with the header Cache-Control:
     * no-cache. Passing a null cacheControl sends no Cache-Control header.
     */
    @GET("top/exclusive/")
    Observable<RecommendComicBeans> getTopExclusiveComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl,
            @Query("gender") int gender
    );

    /**
     * 今日更新
     */
    @GET("daily/today/")
    Observable<ComicBeanNoCountResult> getDailyTodayComics(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size, @Header("Cache-Control") String cacheControl
    );

    /**
     * 精品推荐-推荐内容
     */
    @GET("recom/fine/")
    Observable<ComicBeanNoCountResult> getRecomFineComics(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size, @Header("Cache-Control") String cacheControl, @Query("gender") int gender
    );

    /**
     * 搜索-筛选
     */
    @GET("search/filter/")
    Observable<ComicBeanListResult> filterSearchComics(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl,
            @QueryMap Map<String, String> paramsMap
    );

    /**
     * 漫画评论列表
     */
    @GET("comment/")
    @Headers("Cache-Control: no-cache")
    Observable<CommentListResult> getComments(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @QueryMap Map<String, String> paramsMap
    );

    /**
     * 第三方登录
     */
    @POST("login/oauth/")
    @FormUrlEncoded
    Observable<AccountInfo> loginByOauth(@Field("oauth_id") int oauth_id, @Field("oauth_data") String oauth_data);

    /**
     * 首页VIP漫画运营位
     */
    @GET("advert/app/vip/slide/")
    Observable<List<Advert>> getVipSlideAdverts(@Header("Cache-Control") String cacheControl);

    /**
     * 首页漫画运营位
     */
    @GET("advert/app/slide/")
    Observable<List<Advert>> getSlideAdverts(@Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * 搜索-关键词
     */
    @GET("search/keyword/")
    Observable<SearchResult> searchByKeyword(
            @Query("keyword") String keyword,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 个性化推荐（猜你喜欢）
     */
    @GET("recommend/personal/")
    Observable<GuessYouLikeComicBeans> getPersonalRecommend(@Header("Cache-Control") String cacheControl,
                                                            @Query("gender") int sex,
                                                            @Query("page_size") int size,
                                                            @Query("action") int orientated
    );

    /**
     * 完结-付费推荐
     */
    @GET("top/popular/finish/vip/")
    Observable<RecommendComicBeans> getTopPopularFinishVipComics(@Header("Cache-Control") String cacheControl,
                                                                 @Query("gender") int gender,
                                                                 @Query("type") int type,
                                                                 @Query("page_num") int page_num,
                                                                 @Query("page_size") int page_size
    );

    /**
     * 漫画详情-相关漫画(相关推荐)
     */
    @GET("rengine/related/")
    Observable<ComicBeanNoCountResult> getRelatedComics(
            @Query("comic_id") String comic_id,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 读取漫画活动粉丝排行
     */
    @GET("activity/top/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicFansListResult> getActivityTopFans(@Query("comic_id") String activity_id,
                                                       @Query("page_num") int page_num,
                                                       @Query("page_size") int page_size,
                                                       @QueryMap Map<String, String> paramsMap);

    /**
     * 启动APP记录
     */
    @POST("app/start/")
    @FormUrlEncoded
    Observable<BaseResult> startApp(
            @Field("device_imei") String device_imei,
            @Field("type") int type,
            @Field("uid") String uid,
            @Field("sign") String sign
    );

    @POST()
    @Multipart
    Observable<UploadImageResult> uploadImage(
            @Url() String url,
            @Part MultipartBody.Part part
    );

    /**
     * 添加搜索关键词
     */
    @POST("search/keyword/add/")
    @FormUrlEncoded
    Observable<BaseResult> addSearchKeyword(
            @Field("keyword") String keyword,
            @Field("status") String status
    );

    /**
     * 用户反馈列表
     */
    @GET("user/feedback/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFeedbackResult> getUserFeedback(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 获取推送列表
     */
    @GET("message/")
    @Headers("Cache-Control: no-cache")
    Observable<PageDataList<MyPushMessage>> getMessages(@Query("uid") String uid,
                                                        @Query("sign") String sign,
                                                        @Query("page_num") int page_num,
                                                        @Query("page_size") int page_size,
                                                        @Query("read_status") int read_status);

    /**
     * 充值VIP记录
     */
    @GET("vip/logs/")
    Observable<PageDataList<ChargeVipRecord>> getVipLogs(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 绑定第三方关联
     */
    @POST("oauth/bind/")
    @FormUrlEncoded
    Observable<BaseResult> bindOauth(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("oauth_id") int oauth_id,
            @Field("oauth_data") String oauth_data
    );

    /**
     * 漫画-吐槽数量统计列表
     */
    @GET("https://talk.comicsite.example/talk/count/")
    Observable<List<PageTalkInfo>> getTalkCount(
            @Query("comic_id") String comic_id,
            @Query("chapter_id") String chapter_id,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 添加用户评分
     */
    @POST("score/add/")
    @FormUrlEncoded
    Observable<BaseResult> addScore(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("value") int value
    );

    /**
     * 月票支付
     */
    @POST("ticket/payment/")
    @FormUrlEncoded
    Observable<OrderInfo> payTicket(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("pay_type") String pay_type,
            @Field("order_num") int order_num,
            @Field("goods_id") String goods_id
    );

    /**
     * 漫画-吐槽列表
     */
    @GET("https://talk.comicsite.example/talk/")
    Observable<PageDataList<TalkInfo>> getTalkList(
            @Query("comic_id") String comic_id,
            @Query("chapter_id") String chapter_id,
            @Query("page_id") String page_id,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 添加用户送礼
     */
    @POST("gift/play/add/")
    @FormUrlEncoded
    Observable<BaseResult> addGiftPlay(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("gift_id") String gift_id,
            @Field("gift_num") int gift_num,
            @Field("amount") int amount
    );

    /**
     * 添加章节购买（订单）
     */
    @POST("chapter/buy/add/")
    @FormUrlEncoded
    Observable<CreatedResult> addChapterBuy(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("chapter_id") String chapter_id,
            @Field("order_fee") int order_fee,
            @Field("is_auto") int is_auto,
            @Field("buy_type") int buy_type
    );

    /**
     * 金币支付
     */
    @POST("gold/payment/")
    @FormUrlEncoded
    Observable<OrderInfo> payGold(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("pay_type") String pay_type,
            @Field("order_num") String order_num,
            @Field("options") String options
    );

    /**
     * 记录阅读章节
     */
    @POST("chapter/read/add/")
    @FormUrlEncoded
    Observable<RecordResponse> addChapterRead(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("chapter_id") String chapter_id,
            @Field("is_vip") String is_vip,
            @Field("price") int price
    );

    /**
     * 绑定手机号码
     */
    @POST("mobile/bind/")
    @FormUrlEncoded
    Observable<BaseConvertResult> bindMobile(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("do_type") String do_type,
            @Field("type") String type
    );

    /**
     * 添加章节吐槽
     */
    @POST ("https://talk.comicsite.example/talk/add/")
    @FormUrlEncoded
    Observable<BaseResult> addTalk(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("chapter_id") String chapter_id,
            @Field("page_id") String page_id,
            @Field("content") String content,
            @Field("x") int x_value,
            @Field("y") int y_value
    );

    /**
     * 登录用户-添加反馈
     */
    @POST("feedback/add/")
    @FormUrlEncoded
    Observable<FeedBackResult> addFeedback(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @FieldMap Map<String, String> fieldMap
    );

    /**
     * 游客用户-添加反馈
     */
    @POST("feedback/guest_add/")
    @FormUrlEncoded
    Observable<FeedBackResult> addGuestFeedback(@FieldMap Map<String, String> fieldMap);

    /**
     * 全部地区
     */
    @GET("config/area/")
    @Headers("Cache-Control: public, max-age=2592000")
    Observable<List<City>> getAreaCities();

    /**
     * APP升级信息
     */
    @GET("version/info/")
    @Headers("Cache-Control: no-cache")
    Observable<AppUpdateInfo> getAppVersionInfo(@Query("app_id") int app_id,
                                                @Query("inside_version") int inside_version);

    /**
     * vip排行榜
     */
    @GET("top/popular/vip/")
    Observable<ComicBeanNoCountResult> getTopPopularVipComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 合作推荐
     */
    @GET("top/cooperation/")
    Observable<ComicBeanNoCountResult> getTopCooperationComics(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Query("type") int type,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 飙升榜
     */
    @GET("top/ascension/")
    Observable<ComicBeanNoCountResult> getTopAscensionComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl,
            @Query("gender") int gender
    );

    /**
     * 漫画评论回复列表
     */
    @GET("comment/reply/")
    @Headers("Cache-Control: no-cache")
    Observable<CommentListResult> getCommentReplies(
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @QueryMap Map<String, String> paramsMap
    );

    /**
     * 第三方注册
     */
    @POST("register/oauth/")
    @FormUrlEncoded
    Observable<AccountInfo> registerByOauth(
            @Field("oauth_id") int oauth_id,
            @Field("oauth_data") String oauth_data
    );

    /**
     * VIP-推荐内容
     */
    @GET("advert/app/vip/recom/")
    Observable<VIPRecommendComic> getVipRecommendComic(@Header("Cache-Control") String cacheControl);

    /**
     * 主题推荐-推荐内容
     */
    @GET("recom/poster/app/")
    Observable<ComicBeanNoCountResult> getPosterRecomComics(@Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * 获取他人关注
     */
    @GET("person/follow/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getPersonFollowers(
            @Query("nid") String nid,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 漫画主页-最新漫画
     */
    @GET("top/latest/")
    Observable<RecommendComicBeans> getTopLatestComics(
            @Header("Cache-Control") String cacheControl,
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Query("gender") int gender
    );

    /**
     * 漫画详情-基本信息
     */
    @GET("comic/info/")
    Observable<ComicDetail> getComicDetail(
            @Query("comic_id") String comic_id,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 读取用户（本人）的收藏信息列表
     */
    @GET("user/collection/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicBeanListResult> getUserCollections(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 月票记录
     */
    @GET("ticket/logs/")
    Observable<PageDataList<MonthTicketRecord>> getMonthTicketLogs(@Query("uid") String uid,
                                                                   @Query("sign") String sign,
                                                                   @Query("page_num") int page_num,
                                                                   @Query("page_size") int page_size,
                                                                   @Header("Cache-Control") String cacheControl);

    /**
     * 解绑第三方关联
     */
    @POST("oauth/unbind/")
    @FormUrlEncoded
    Observable<BaseResult> unbindOauth(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("oauth_id") int oauth_id,
            @Field("oauth_data") String oauth_data
    );

    /**
     * 漫画-章节图片尺寸列表
     */
    @GET("chapter/size/")
    Observable<List<ChapterSizeInfo>> getChapterSizes(
            @Query("comic_id") String comic_id,
            @Query("width") String width,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 同步用户阅读历史
     */
    @POST("history/sync/")
    @FormUrlEncoded
    Observable<List<ComicBean>> syncHistory(@Field("uid") String uid,
                                            @Field("sign") String sign,
                                            @Field("data") String data,
                                            @Field("type") int type);

    /**
     * 读取用户在此漫画已购买章节
     */
    @GET("user/chapter/")
    Observable<List<BuyChapter>> getUserBoughtChapters(
            @Query("comic_id") String comic_id,
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 添加评论回复(评论)
     */
    @POST("comment/reply/add/")
    @FormUrlEncoded
    Observable<CommentAddResult> addCommentReply(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("comment_id") String comment_id,
            @Field("content") String content
    );

    /**
     * 用户信息更新
     */
    @FormUrlEncoded
    @POST("user/update/")
    Observable<BaseResult> updateUser(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @FieldMap Map<String, String> fieldMap
    );

    /**
     * 获取站内表情配置
     */
    @GET("config/face/")
    @Headers("Cache-Control: public, max-age=604800")
    Observable<FaceUtils.FaceResult> getFaceConfig();

    /**
     * 独家推荐(简单模式)
     */
    @GET("top/exclusive/")
    Observable<ComicBeanNoCountResult> getTopExclusiveComicsSimple(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 发布日更新列表
     */
    @GET("daily/week/")
    Observable<ComicBeanNoCountResult> getWeeklyComics(
            @Query("week_num") int week_num,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 漫画详情-基本信息
     */
    @GET("comic/info/")
    Observable<ComicDetail> getComicDetailById(@Query("comic_id") String comic_id);

    /**
     * banner合作广告
     */
    @GET("advert/app/banner/")
    Observable<CooperationAdvert> getBannerAdverts(@Header("Cache-Control") String cacheControl, @Query("gender") int gender);

    /**
     * 获取他人粉丝
     */
    @GET("person/fans/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getPersonFans(
            @Query("nid") String nid,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 漫画详情-基本信息（数值）
     */
    @GET("comic/info/count/")
    Observable<ComicDetailCount> getComicDetailCount(@Query("comic_id") String comic_id, @Header("Cache-Control") String cacheControl);

    /**
     * 读取用户(本人)的购买漫画信息
     */
    @GET("/user/comic/")
    @Headers("Cache-Control: no-cache")
    Observable<BuyComicListResult> getUserComics(@Query("uid") String uid,
                                                 @Query("sign") String sign,
                                                 @Query("page_num") int page_num,
                                                 @Query("page_size") int page_size
    );

    /**
     * 金币购买记录
     */
    @GET("gold/logs/")
    Observable<PageDataList<GoldRecord>> getGoldLogs(@Query("uid") String uid,
                                                     @Query("sign") String sign,
                                                     @Query("page_num") int page_num,
                                                     @Query("page_size") int page_size,
                                                     @Header("Cache-Control") String cacheControl);

    /**
     * 读取用户（本人）与漫画信息
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicUserInfo> getComicUserInfo(
            @Query("comic_id") String comic_id,
            @Query("uid") String uid,
            @Query("sign") String sign
    );

    /**
     * 用户投票
     */
    @POST("vote/add/")
    @FormUrlEncoded
    Observable<BaseResult> addVote(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("amount") int amount
    );

    /**
     * vip 充值支付
     */
    @POST("vip/payment/")
    @FormUrlEncoded
    Observable<OrderInfo> payVip(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("pay_type") String pay_type,
            @Field("order_num") String order_num
    );

    /**
     * 取消评论回复点赞(评论)
     */
    @POST("comment/reply/like/cancel/")
    @FormUrlEncoded
    Observable<BaseResult> cancelReplyLike(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("comment_id") String comment_id,
            @Field("reply_id") String reply_id
    );

    /**
     * 月票榜
     */
    @GET("top/ticket/")
    Observable<ComicBeanNoCountResult> getTopTicketComics(@Query("type") int type, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 漫画详情-数量统计
     */
    @GET("detail/count/")
    Observable<ComicDetailCount> getDetailCount(@Query("comic_id") String comic_id);

    /**
     * 漫画作者-搜索该作者漫画
     */
    @GET("search/author/")
    Observable<AuthorComicResult> searchByAuthor(
            @Query("author_id") String author_id,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 漫画-所有章节列表
     */
    @GET("chapter/")
    Observable<List<ChapterInfo>> getChapters(
            @Query("comic_id") String comic_id,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 获取用户关注
     */
    @GET("user/follow/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getUserFollowing(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 阅读券日志
     */
    @GET("coupon/logs/")
    Observable<PageDataList<ReadTicketRecord>> getCouponLogs(@Query("uid") String uid,
                                                             @Query("sign") String sign,
                                                             @Query("page_num") int page_num,
                                                             @Query("page_size") int page_size,
                                                             @Header("Cache-Control") String cacheControl);

    /**
     * 漫画-章内图片列表
     */
    @GET("chapter/content/")
    Observable<List<ChapterPage>> getChapterContent(
            @Query("comic_id") String comic_id,
            @Query("chapter_id") String chapter_id,
            @Header("Cache-Control") String cacheControl
    );

    /**
     * 添加评论点赞(评论)
     */
    @POST("comment/like/add/")
    @FormUrlEncoded
    Observable<BaseResult> addCommentLike(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("comment_id") String comment_id
    );

    /**
     * 添加评论回复点赞(评论)
     */
    @POST("comment/reply/like/add/")
    @FormUrlEncoded
    Observable<BaseResult> addReplyLike(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("comment_id") String comment_id,
            @Field("reply_id") String reply_id
    );

    /**
     * 最新漫画
     */
    @GET("top/latest/")
    Observable<ComicBeanNoCountResult> getLatestComics(@Query("type") int type, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 注册获取验证码
     */
    @POST("register/code/")
    @FormUrlEncoded
    Observable<RegisterGetNumBean> sendRegisterCode(@Field("mobile") String mobile);

    /**
     * 获取他人收藏
     */
    @GET("person/collection/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicBeanListResult> getPersonCollections(
            @Query("nid") String nid,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 章节-基本信息
     */
    @GET("chapter/info/")
    Observable<TextHolder> getChapterInfo(
            @Query("comic_id") String comic_id,
            @Query("chapter_id") String chapter_id
    );

    /**
     * 获取用户粉丝
     */
    @GET("user/fans/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFollowerListResult> getUserFans(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 阅读券列表（指定漫画）
     */
    @GET("coupon/")
    @Headers("Cache-Control: no-cache")
    Observable<ReadTicketListResult> getCouponList(@Query("uid") String uid,
                                                   @Query("sign") String sign,
                                                   @Query("page_num") int page_num,
                                                   @Query("page_size") int page_size,
                                                   @Query("comic_id") String comic_id
    );

    /**
     * 忘记密码-重设密码
     */
    @POST("forgot/reset/")
    @FormUrlEncoded
    Observable<BaseResult> resetPassword(
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("password") String password
    );

    /**
     * 取消评论点赞(评论)
     */
    @POST("comment/like/cancel/")
    @FormUrlEncoded
    Observable<BaseResult> cancelCommentLike(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("comment_id") String comment_id
    );

    /**
     * 添加阅读券兑换章节(确认兑换)
     */
    @POST("chapter/exchange/add/")
    @FormUrlEncoded
    Observable<BaseResult> exchangeChapter(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("coupon_id") String coupon_id,
            @Field("chapter_id") String chapter_id
    );

    /**
     * vip漫画-最新漫画
     */
    @GET("top/latest/vip/")
    Observable<ComicBeanNoCountResult> getTopLatestVipComics(
            @Query("type") int type,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 忘记密码-发送验证码
     */
    @POST("forgot/code/")
    @FormUrlEncoded
    Observable<RegisterGetNumBean> sendForgotCode(@Field("mobile") String mobile);

    /**
     * 获取他人动态
     */
    @GET("person/timeline/")
    @Headers("Cache-Control: no-cache")
    Observable<UserActiveEventList> getPersonTimeline(
            @Query("nid") String nid,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 账号密码登录
     */
    @POST("login/account/")
    @FormUrlEncoded
    Observable<AccountInfo> loginByAccount(
            @Field("account") String account,
            @Field("password") String password
    );

    /**
     * 获取用户动态
     */
    @GET("user/timeline/")
    @Headers("Cache-Control: no-cache")
    Observable<UserActiveEventList> getUserTimeline(
            @Query("uid") String uid,
            @Query("sign") String sign,
            @Query("page_num") int page_num,
            @Query("page_size") int page_size
    );

    /**
     * 账号密码注册
     */
    @POST("register/account/")
    @FormUrlEncoded
    Observable<AccountInfo> registerByAccount(
            @Field("mobile") String mobile,
            @Field("code") String code,
            @Field("password") String password
    );

    /**
     * 添加评论(评论)
     */
    @POST("comment/add/")
    @FormUrlEncoded
    Observable<CommentAddResult> addComment(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("comic_id") String comic_id,
            @Field("content") String content
    );


    /**
     * 收藏榜
     */
    @GET("top/collection/")
    Observable<ComicBeanNoCountResult> getTopCollectionComics(@Query("type") int type, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 漫画作者-基本信息
     */
    @GET("author/info/")
    Observable<AuthorInfo> getAuthorInfo(@Query("author_id") String author_id);

    /**
     * 礼物列表
     */
    @GET("gift/")
    Observable<List<MkzGift>> getGifts(@Header("Cache-Control") String cacheControl, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 添加签到记录(签到)
     */
    @POST("sign/add/")
    @FormUrlEncoded
    Observable<BaseResult> signIn(@Field("uid") String uid, @Field("sign") String sign);

    /**
     * 阅读券列表
     */
    @GET("coupon/")
    @Headers("Cache-Control: no-cache")
    Observable<ReadTicketListResult> getCoupons(@Query("uid") String uid,
                                                @Query("sign") String sign,
                                                @Query("page_num") int page_num,
                                                @Query("page_size") int page_size);

    /**
     * 读取用户（本人）任务状态
     */
    @GET("task/status/")
    @Headers("Cache-Control: no-cache")
    Observable<TaskStatus> getTaskStatus(@Query("task_id") String task_id,
                                         @Query("uid") String uid,
                                         @Query("sign") String sign);

    /**
     * 设置漫画的自动购买状态
     *
     * @param code 漫画id
     */
    @POST("comic/autobuy/set/")
    @FormUrlEncoded
    Observable<BaseResult> setAutoBuy(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String code, @Field("auto_status") String operateType);

    /**
     * 漫画主页-飙升榜
     */
    @GET("top/ascension/")
    Observable<ComicBeanNoCountResult> getAscensionRankComics(@Query("type") int type, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 获取他人资料
     */
    @GET("person/info/")
    @Headers("Cache-Control: no-cache")
    Observable<OtherUserInfo> getPersonInfo(
            @Query("nid") String nid
    );

    /**
     * 获取用户资料
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserInfo> getUserInfo(
            @Query("uid") String uid,
            @Query("sign") String sign
    );

    /**
     * 读取漫画用户(本人)评论点赞数据列表
     */
    @GET("comment/like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<CommentLikeBean>> getCommentLikes(@Query("uid") String uid, @Query("sign") String sign, @Query("comic_id") String comic_id);

    /**
     * 修改密码
     */
    @POST("user/password/update/")
    @FormUrlEncoded
    Observable<ModifyPasswordResult> updatePassword(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("old_password") String old_password,
            @Field("new_password") String new_password
    );

    /**
     * VIP漫画飙升榜
     */
    @GET("top/ascension/vip/")
    Observable<ComicBeanNoCountResult> getVipAscensionComics(@Query("type") int type, @Query("page_num") int page_num, @Query("page_size") int page_size);

    /**
     * 获取他人资料中的关系信息
     */
    @GET("person/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserRelationInfo> getPersonRelationInfo(
            @Query("nid") String nid
    );

    /**
     * 读取用户（本人）资金信息
     */
    @GET("user/funds/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserFundInfo> getUserFundInfo(
            @Query("uid") String uid,
            @Query("sign") String sign
    );

    /**
     * 读取漫画用户(本人)评论回复点赞数据列表
     */
    @GET("comment/reply/like/")
    @Headers("Cache-Control: no-cache")
    Observable<List<CommentLikeBean>> getReplyLikes(@Query("uid") String uid,
                                                    @Query("sign") String sign,
                                                    @Query("comic_id") String comic_id);

    /**
     * 任务列表
     */
    @GET("recom/task/")
    Observable<RecomTaskListResult> getRecomTasks(@Header("Cache-Control") String cacheControl);


    /**
     * 读取用户（本人）每日任务完成情况
     */
    @GET("task/daily/")
    @Headers("Cache-Control: no-cache")
    Observable<UserDailyTasks> getDailyTasks(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * 添加收藏
     */
    @POST("collection/add/")
    @FormUrlEncoded
    Observable<BaseResult> addCollection(@Field("uid") String uid, @Field("sign") String sign, @Field("comic_id") String comic_id);

    /**
     * 读取用户（本人）新手任务完成情况
     */
    @GET("task/novice/")
    @Headers("Cache-Control: no-cache")
    Observable<UserDailyTasks> getNoviceTasks(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * 取消收藏
     */
    @POST("collection/cancel/")
    @FormUrlEncoded
    Observable<BaseResult> cancelCollections(@Field("uid") String uid,
                                             @Field("sign") String sign,
                                             @Field("comic_ids") String comic_ids);

    /**
     * 读取用户今日签到状态
     */
    @GET("sign/status/today/")
    @Headers("Cache-Control: no-cache")
    Observable<UserSignStatus> getSignStatusToday(@Query("uid") String uid, @Query("sign") String sign);

    /**
     * 批量取消收藏
     */
    @POST("collection/cancel/")
    @FormUrlEncoded
    Observable<BaseResult> cancelCollectionsBatch(@Field("uid") String uid,
                                                  @Field("sign") String sign,
                                                  @Field("comic_ids") String comic_ids);

    /**
     * 获取用户第三方关联信息
     */
    @GET("user/oauth/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserThridPartBindInfo> getOauthBindInfo(
            @Query("uid") String uid,
            @Query("sign") String sign
    );

    /**
     * 读取用户（本人）与漫画评分信息
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<ComicScoreInfo> getComicScoreInfo(@Query("comic_id") String comic_id, @Query("uid") String uid, @Query("sign") String sign);

    /**
     * 读取用户（本人）关系信息
     */
    @GET("user/info/")
    @Headers("Cache-Control: no-cache")
    Observable<UserRelationInfo> getUserRelationInfo(
            @Query("uid") String uid,
            @Query("sign") String sign
    );

    /**
     * 发送绑定手机号码验证码
     */
    @POST("mobile/bind/code/")
    @FormUrlEncoded
    Observable<BaseConvertResult> sendBindMobileCode(
            @Field("uid") String uid,
            @Field("sign") String sign,
            @Field("mobile") String mobile
    );

    /**
     * 将所有消息标为已读
     */
    @POST("message/read/all/")
    @FormUrlEncoded
    Observable<BaseResult> markAllMessagesRead(@Field("uid") String uid,
                                               @Field("sign") String sign);

    /**
     * 添加关注
     */
    @POST("follow/add/")
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    Observable<FollowResult> addFollow(@Field("uid") String uid,
                                       @Field("sign") String sign,
                                       @Field("nid") String nid);

    /**
     * 读取收藏漫画更新列表
     */
    @GET("collection/upgrade/")
    @Headers("Cache-Control: no-cache")
    Observable<CollectUpdateList> getCollectionUpgrades(@Query("uid") String uid,
                                                        @Query("sign") String sign);

    /**
     * 取消关注
     */
    @POST("follow/cancel/")
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    Observable<FollowResult> cancelFollow(@Field("uid") String uid,
                                          @Field("sign") String sign,
                                          @Field("nid") String nid);

    /**
     * 启动画面广告
     */
    @GET("advert/app/start/")
    Observable<StartAdvert> getStartAdvert(@Header("Cache-Control") String cacheControl, @Query("city_code") String cityCode, @Query("app_id") String app_id);


    /**
     * 将单个消息标为已读
     */
    @POST("message/read/")
    @FormUrlEncoded
    Observable<BaseResult> markMessageRead(@Field("uid") String uid,
                                           @Field("sign") String sign,
                                           @Field("msg_id") String msgId);

    /**
     * 获取未读消息的数量
     */
    @GET("message/unread/count/")
    Observable<MessageUnreadCount> getUnreadMessageCount(@Query("uid") String uid,
                                                         @Query("sign") String sign,
                                                         @Header("Cache-Control") String cacheControl);

    @FormUrlEncoded
    @POST("comic/look/set/")
    Observable<BaseResult> setComicLookRecord(@Field("uid") String uid,
                                              @Field("sign") String sign,
                                              @Field("comic_id") String comicId);

    /**
     * Sends a form-encoded POST to share/add/ with the same three fields as setComicLookRecord,
     * giving a body such as uid=…&sign=…&comic_id=…. The result is parsed as BaseResult, like most
     * write calls here. Because the Observable is cold, each subscription posts the share again,
     * so callers that resubscribe or retry send the request more than once.
     */
    @FormUrlEncoded
    @POST("share/add/")
    Observable<BaseResult> addShare(@Field("uid") String uid,
                                    @Field("sign") String sign,
                                    @Field("comic_id") String comicId);
}
