package com.solmetec.mkz.business.update.download;

import b.ResponseBody;

import d.b.GET;
import d.b.Streaming;
import d.b.Url;

import e.Observable;

interface DownloadService {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
