package com.solmetec.mkz.business.record;

import android.content.Context;

import com.solmetec.mkz.business.record.net.RecordHttpClient;
import com.solmetec.mkz.common.retrofit.RetrofitConverters;

import d.a.a.i;
import d.b.c_2;
import d.n;

import e.f_2;
import e.h.a_2;

/**
 * 阅读记录
 */

public final class RecordClient implements RecordService {

    /**
     * A single shared instance. The context from the first getInstance call builds it, and later
     * calls ignore their context.
     */
    private static RecordClient instance;

    private n retrofit;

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

    /**
     * Every record request goes to this fixed base URL. Paths are given in RecordService.
     */
    private RecordClient(Context context) {
        retrofit = createRetrofit(context, "http://records.example/");
    }

    private n createRetrofit(Context context, String baseUrl) {
        return new n.a_2()
                .a(baseUrl)
                .a(i.a(a_2.c()))
                .a(RetrofitConverters.getFactory(context.getApplicationContext()))
                .a(RecordHttpClient.create(context))
                .a();
    }

    private RecordService getService() {
        return retrofit.a(RecordService.class);
    }

    /**
     * 点击章节记录
     */
    @Override
    public f_2<RecordResponse> recordClick(
            @c_2(a = "comic_id") String comicId,
            @c_2(a = "comic_title") String comicTitle,
            @c_2(a = "chapter_num") String chapterNum) {
        // Each call forwards to the service built by getService.
        return getService().recordClick(comicId, comicTitle, chapterNum);
    }

    /**
     * 阅读记录
     */
    @Override
    public f_2<RecordResponse> recordRead(
            @c_2(a = "comic_id") String comicId,
            @c_2(a = "comic_title") String comicTitle,
            @c_2(a = "chapter_num") String chapterNum,
            @c_2(a = "image_count") int imageCount,
            @c_2(a = "start_time") long startTime,
            @c_2(a = "end_time") long endTime) {
        return getService().recordRead(comicId, comicTitle, chapterNum, imageCount, startTime, endTime);
    }

}
