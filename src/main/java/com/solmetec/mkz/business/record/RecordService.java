package com.solmetec.mkz.business.record;

import d.b.f;
import d.b.t;

import e.f_2;

/**
 * 阅读记录
 */

public interface RecordService {

    /**
     * 点击章节记录
     */
    @f(a = "api/comic/click")
    f_2<RecordResponse> recordClick(
            @t(a = "comic_id") String comicId,
            @t(a = "comic_title") String comicTitle,
            @t(a = "chapter_num") String chapterNum);

    /**
     * 阅读记录
     */
    @f(a = "api/comic/read")
    f_2<RecordResponse> recordRead(
            @t(a = "comic_id") String comicId,
            @t(a = "comic_title") String comicTitle,
            @t(a = "chapter_num") String chapterNum,
            @t(a = "image_count") int imageCount,
            @t(a = "start_time") long startTime,
            @t(a = "end_time") long endTime);
}
