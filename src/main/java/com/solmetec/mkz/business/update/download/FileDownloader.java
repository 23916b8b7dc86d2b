/*
 * Fetches a file over HTTP with Retrofit and RxJava, writes it to disk, and reports progress
 * through the ProgressListener given to the constructor. The request runs on an IO thread, the
 * body is written on a new thread, and the caller's Subscriber gets the result on the main thread.
 * Its onCompleted therefore means the file is fully written. Progress callbacks fire while
 * writeToFile reads the body, so they run on that writer thread.
 */
package com.solmetec.mkz.business.update.download;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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

    public FileDownloader(String baseUrl, ProgressListener listener) {
        ProgressInterceptor interceptor = new ProgressInterceptor(listener);
        // The interceptor wraps each response body so that reads report progress. Failed
        // connections are retried, and connecting times out after 5 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
        // The RxJava call adapter lets DownloadService return an Observable.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }


    public void download(@NonNull String url,
                         File file,
                         Subscriber subscriber) {
        retrofit.create(DownloadService.class).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                }).observeOn(Schedulers.newThread())
                .doOnNext(new Action1<InputStream>() {
                    @Override
                    public void call(InputStream inputStream) {
                        try {
                            writeToFile(inputStream, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrowing as an unchecked exception lets RxJava pass the failure to
                            // the subscriber's onError.
                            throw new RuntimeException(e);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Copies in 5 KB chunks until read returns -1, flushing after each chunk. The file is
     * overwritten, not appended to.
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
