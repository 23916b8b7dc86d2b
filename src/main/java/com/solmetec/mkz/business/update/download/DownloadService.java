/*
 * Retrofit endpoint that GETs a full url given at call time. @Streaming makes the body be read as
 * a stream instead of loaded into memory.
 */
package com.solmetec.mkz.business.update.download;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

interface DownloadService {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
