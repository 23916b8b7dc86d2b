package com.solmetec.mkz.business.update.download;

import android.support.annotation.NonNull;

import b.OkHttpClient;
import b.ResponseBody;

import d.Retrofit;
import d.a.a.RxJavaCallAdapterFactory;

import e.Subscriber;
import e.a.b.AndroidSchedulers;
import e.c.Action1;
import e.c.Func1;
import e.h.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载
 */
class FileDownloader {
    public Retrofit retrofit;

    /**
     * Every request through this client passes ProgressInterceptor, so body reads report progress
     * to listener. baseUrl must end with "/".
     */
    public FileDownloader(String baseUrl, ProgressListener listener) {
        ProgressInterceptor interceptor = new ProgressInterceptor(listener);
        OkHttpClient client = new OkHttpClient.Builder()
                .a(interceptor)
                .a(true)
                .a(5, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.a())
                .build();
    }


    /**
     * url is the full address and replaces baseUrl for this request.
     */
    public void download(@NonNull String url,
                         File file,
                         Subscriber subscriber) {
        retrofit.create(DownloadService.class).downloadFile(url)
                .b(Schedulers.c())
                .c(Schedulers.c())
                .e(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        // Raw stream of the body; with @Streaming it is read from the network
                        // while it is written.
                        return responseBody.byteStream();
                    }
                }).a(Schedulers.b())
                .a(new Action1<InputStream>() {
                    @Override
                    public void call(InputStream inputStream) {
                        try {
                            writeToFile(inputStream, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).a(AndroidSchedulers.mainThread())
                .b(subscriber);
    }

    /**
     * Overwrites any existing file. It copies in 5 KB chunks (5 * 1024 = 5120 bytes) and flushes
     * after each one.
     */
    private static void writeToFile(InputStream inputStream, File file) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        int len;
        byte[] bytes = new byte[5 * 1024];
        while (!((len = inputStream.read(bytes)) == -1)) {
            fileOutputStream.write(bytes, 0, len);
            fileOutputStream.flush();
        }
        inputStream.close();
        fileOutputStream.close();
    }
}
