/*
 * Lazily creates one shared client that sends reading-record requests through Retrofit. The
 * Retrofit instance is built once with an RxJava call adapter bound to the io scheduler, the app's
 * converter factory and its own HTTP client. Each public method builds a service proxy from it and
 * delegates, returning an Observable that makes the request when subscribed.
 */
package com.solmetec.mkz.business.record;

import android.content.Context;

import com.solmetec.mkz.business.record.net.RecordHttpClient;
import com.solmetec.mkz.common.retrofit.RetrofitConverters;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.Retrofit;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 阅读记录
 */

public final class RecordClient implements RecordService {

    private static RecordClient instance;

    private Retrofit retrofit;

    /**
     * Double-checked creation under the class lock. Only the context of the first call is used to
     * build Retrofit.
     */
    public static RecordClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordClient.class) {
                if (instance == null) {
                    instance = new RecordClient(context);
                }
            }
        }
        return instance;
    }

    private RecordClient(Context context) {
        retrofit = createRetrofit(context, "http://records.example/");
    }

    private Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(RetrofitConverters.getFactory(context.getApplicationContext()))
                .client(RecordHttpClient.create(context))
                .build();
    }

    /**
     * Called on every request, creating a fresh proxy from the same Retrofit instance.
     */
    private RecordService getService() {
        return retrofit.create(RecordService.class);
    }

    /**
     * 点击章节记录
     */
    @Override
    public Observable<RecordResponse> recordClick(
            @Field("comic_id") String comicId,
            @Field("comic_title") String comicTitle,
            @Field("chapter_num") String chapterNum) {
        // chapterNum is the chapter index as text, as ReadRecorder passes it.
        return getService().recordClick(comicId, comicTitle, chapterNum);
    }

    /**
     * 阅读记录
     */
    @Override
    public Observable<RecordResponse> recordRead(
            @Field("comic_id") String comicId,
            @Field("comic_title") String comicTitle,
            @Field("chapter_num") String chapterNum,
            @Field("image_count") int imageCount,
            @Field("start_time") long startTime,
            @Field("end_time") long endTime) {
        // ReadRecorder passes startTime and endTime as seconds since the epoch.
        return getService().recordRead(comicId, comicTitle, chapterNum, imageCount, startTime, endTime);
    }

}
