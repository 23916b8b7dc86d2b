package com.solmetec.mkz.business.record;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 阅读记录
 */

public interface RecordService {

    /**
     * 点击章节记录
     */
    @GET("api/comic/click")
    Observable<RecordResponse> recordClick(
            @Query("comic_id") String comicId,
            @Query("comic_title") String comicTitle,
            @Query("chapter_num") String chapterNum);

    /**
     * 阅读记录
     */
    @GET("api/comic/read")
    Observable<RecordResponse> recordRead(
            @Query("comic_id") String comicId,
            @Query("comic_title") String comicTitle,
            @Query("chapter_num") String chapterNum,
            @Query("image_count") int imageCount,
            @Query("start_time") long startTime,
            @Query("end_time") long endTime);
}
