/*
 * Records comic visits as rows in the local CNZZ_DATA table and sends them in small batches as
 * event hits to the cnzz statistics endpoint. initSession must run first: it loads or creates
 * persistent session fields in shared preferences, subscribes the saving pipeline to dataSubject
 * and arms the first flush timer. recordVisit and reportComic push CnzzData into dataSubject,
 * whose subscriber inserts each record. A 5-second timer then uploads up to 10 of the oldest rows,
 * deletes those the server accepted, and re-arms itself until a read finds the table empty.
 */
package com.solmetec.mkz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.retrofit.interceptor.DevHostInterceptor;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 记录漫画访问并定时上报到 cnzz 统计
 */
public class CnzzStats {

    /**
     * Session fields sent with every hit. They are null until initSession runs, and stay null if
     * reading or writing preferences throws.
     */
    private static String ntime;
    private static String cnzzEid;
    private static String showp;
    private static String rnd;
    private static String umuuid;

    /**
     * Holds the pending flush timer. onTick sets it to null once the queue is empty, which lets
     * recordVisit arm a new timer. It is volatile because the timer thread writes it and
     * recordVisit callers read it.
     */
    private static volatile Subscription flushSubscription;
    private static final LruCache<String, String> valueCache = new LruCache<>(1024);
    /**
     * Tags already recorded since the last clearSent. recordVisit skips any tag found here.
     */
    private static final HashSet<String> sentKeys = new HashSet<>();
    private static final PublishSubject<CnzzData> dataSubject = PublishSubject.create();
    /**
     * Core size 1 with an unbounded queue, so the pool never adds a second thread and runs at most
     * one task at a time.
     */
    private static final Executor executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final Scheduler scheduler = Schedulers.from(executor);

    public static void initSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cnzz", Context.MODE_PRIVATE);

        try {
            // Session fields are generated once and then reused. An empty stored _umuuid means
            // nothing has been saved yet.
            if (TextUtils.isEmpty(sp.getString("_umuuid", ""))) {

                // ntime is whole seconds since the epoch, obtained by dividing milliseconds by
                // 1000.
                long timeInSecond = System.currentTimeMillis() / 1000;
                ntime = "" + timeInSecond;
                int width = AppInitializer.screenWidth;
                int height = AppInitializer.screenHeight;

                // Math.random() lies in [0,1), so valId and rnd both fall between 0 and
                // 2147483647.
                long valId = (long)(Math.random() * 0x80000000L);
                // cnzzEid has the form random-ntime- and keeps its trailing dash.
                cnzzEid = valId + "-" + ntime + "-";
                showp = width + "x" + height;
                rnd = "" + (long)(Math.random() * 0x80000000L);
                // umuuid joins five dash-separated parts: hex time plus a hex random below 1000,
                // randomHex, the user-agent hash, hex of width times height, and hex time plus a
                // random again.
                umuuid = Long.toHexString(System.currentTimeMillis()) + Long.toHexString((int)(Math.random() * 1000)) + "-" + randomHex()
                        + "-" + hashUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.76 Safari/537.36")
                        + "-" + Long.toHexString(width * height) + "-"
                        + Long.toHexString(System.currentTimeMillis()) + Long.toHexString((int)(Math.random() * 1000));

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("_ua", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.76 Safari/537.36");
                editor.putString("_ntime", ntime);
                editor.putString("_cnzz_eid", cnzzEid);
                editor.putString("_showp", showp);
                editor.putString("_rnd", rnd);
                editor.putString("_umuuid", umuuid);
                // apply writes in the background. The static fields are already set, so hits can
                // be built before the write finishes.
                editor.apply();
            } else {
                // The defaults are the current static values, which are null in a fresh process.
                ntime = sp.getString("_ntime", ntime);
                cnzzEid = sp.getString("_cnzz_eid", cnzzEid);
                showp = sp.getString("_showp", showp);
                rnd = sp.getString("_rnd", rnd);
                umuuid = sp.getString("_umuuid", umuuid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        startSaving();
    }

    /**
     * The comic currently being viewed. recordVisit queues nothing while either value is empty.
     */
    public static String comicName;
    public static String comicId;

    public static void recordVisit(String tag) {

        // Example: recording tag "x" twice queues one row, and a second row only after clearSent
        // empties sentKeys.
        if (TextUtils.isEmpty(comicName) || TextUtils.isEmpty(comicId) || sentKeys.contains(tag)) {
            return;
        }

        CnzzData data = new CnzzData();
        data.setComicId(comicId);
        data.setComicName(comicName);
        dataSubject.onNext(data);
        sentKeys.add(tag);
        // A timer that has fired completes and unsubscribes, so isUnsubscribed also catches a
        // timer whose onTick has not yet cleared the field.
        if (flushSubscription == null || flushSubscription.isUnsubscribed()) {
            scheduleFlush();
        }
    }

    public static synchronized void clearSent() {
        sentKeys.clear();
    }

    /**
     * Unlike recordVisit, this queues unconditionally: there is no tag or empty check, and no
     * timer is armed. The row waits for a running or later flush.
     */
    public static void  reportComic(String name, String id){
        CnzzData data = new CnzzData();
        data.setComicId(id);
        data.setComicName(name);
        dataSubject.onNext(data);
    }

    /**
     * 启动保存
     */
    private static void startSaving() {
        // PublishSubject emits on the thread that calls onNext, and subscribeOn moves only the
        // subscription, so save runs on the caller's thread. Records pushed before this
        // subscription exists are not replayed and are lost.
        dataSubject.asObservable().subscribeOn(scheduler).subscribe(new Subscriber<CnzzData>() {
            @Override
            public void onNext(CnzzData cnzzData) {
                saveData(cnzzData);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            private void saveData(CnzzData cnzzData) {
                CnzzDataRepository.save(cnzzData);
            }
        });
        // The first flush after startup uploads rows left over from earlier runs.
        scheduleFlush();
    }
    // flush 定时调度
    private static void scheduleFlush() {
        // Observable.timer emits a single tick after 5 seconds on RxJava's computation scheduler
        // by default. subscribeOn does not change the thread that delivers the tick.
        flushSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(scheduler)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    private void onTick(Long ignore) {
                        // Rows that fail to send are not deleted, so the timer keeps re-arming and
                        // retries them every 5 seconds. With 25 rows all accepted, three ticks
                        // drain the table and a fourth finds it empty.
                        boolean done = uploadPending();
                        if (!done) {
                            scheduleFlush();
                        } else {
                            // Clearing the field lets the next recordVisit arm a fresh timer.
                            flushSubscription = null;
                        }
                    }
                });
    }
    // 获得等待上传
    private static boolean uploadPending() {
        boolean result = false;
        // Returns true only when the read finds nothing. A non-empty batch returns false even if
        // every row was sent, so one more tick confirms the table is empty.
        List<CnzzData> datas = CnzzDataRepository.loadPending(10);
        if (ListUtils.isNullOrEmpty(datas)) {
            result = true;
        } else {
            for (CnzzData data : datas) {
                boolean send = sendReport(data.getComicName(), data.getComicId());
                if (send) {
                    CnzzDataRepository.delete(data);
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Sends one blocking GET and returns true only for a 2xx response. IOException and non-2xx
     * responses both return false, which keeps the row queued.
     */
    private static boolean sendReport(String name, String id) {
        boolean result = false;
        String value = name +  "|mkz_android||0|";
        try {
            // The value is encoded twice, so "|" becomes %7C and then %257C, and the replace turns
            // it back to %7C. Pipes end up encoded once while everything else is encoded twice,
            // for example a space becomes + and then %2B. If encoding throws, the raw value is
            // sent.
            value = URLEncoder.encode(URLEncoder.encode(value, "utf-8"), "utf-8").replace("%257C", "%7C");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The 10-second timeouts bound how long one upload can block the flush tick.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // As the API clients do, a dev build sends the hits to the host saved in DevSettings.
        if (DevSettings.isDevBuild()) {
            client = client.newBuilder().addInterceptor(new DevHostInterceptor(MkzApplication.getInstance())).build();
        }

        // ei is appended by string concatenation rather than addQueryParameter, so the
        // hand-encoded value is sent as is instead of being encoded again.
        HttpUrl urlBuilder = HttpUrl.parse("http://ei.cnzz.com/stat.htm")
                .newBuilder()
                .addQueryParameter("id", "CNZZ_SITE_ID")
                .addQueryParameter("r", "")
                .addQueryParameter("lg", "zh-cn")
                .addQueryParameter("ntime", ntime)
                .addQueryParameter("cnzz_eid", cnzzEid)
                .addQueryParameter("showp", showp)
                .addQueryParameter("t", "")
                .addQueryParameter("umuuid", umuuid)
                .addQueryParameter("h", "1")
                .addQueryParameter("rnd", rnd)
                .build();
        Request request = new Request.Builder()
                .url(urlBuilder + "&ei=" + value)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.76 Safari/537.36")
                .addHeader("Referer", "http://www.comics.example/".concat(id).concat("/"))
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            result = response.isSuccessful();
            if (result) {
                if (LogUtils.isDebug()) LogUtils.debug(response.body().string());
            }
            // The body is closed for both success and error responses so the connection is
            // released.
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Folds the low byte of each character into an int, four characters at a time. Each group is
     * built by inserting at the front, so the earliest character lands in the highest byte, and
     * the group is XORed into the running value. "abcd" gives 61626364, and a shorter final group
     * folds into the low bytes.
     */
    private static String hashUserAgent(String userAgent) {
        List<Integer> list = new ArrayList<>();
        int lastHashNumber = 0;
        for (int i = 0; i < userAgent.length(); i++) {
            list.add(0, (((int) userAgent.charAt(i))) & 0xFF);
            if (list.size() >= 4) {
                lastHashNumber = foldBytes(lastHashNumber, list);
                list = new ArrayList<>();
            }
        }
        if (list.size() > 0) {
            lastHashNumber = foldBytes(lastHashNumber, list);
        }
        return Integer.toHexString(lastHashNumber);
    }

    private static int foldBytes(int lastHashNumber, List<Integer> list) {
        int _result = 0;
        for (int i = 0; i < list.size(); i++) {
            // Element i is shifted left by 8*i bits, so index 0, the latest character, occupies
            // the lowest byte.
            _result = _result | (list.get(i) << i * 8);
        }
        return lastHashNumber ^ _result;
    }

    /**
     * Writes the Math.random() fraction in base 16 after a leading "0", taking one digit per step
     * by multiplying by 16. The values are multiples of 2^-53, so each multiply is exact and the
     * loop stops after at most 14 digits. For example, 0.5 gives "08".
     */
    private static String randomHex() {
        double rand = Math.random();
        double n;
        int _n;
        String result = "0";
        while (rand != 0) {
            n = rand * 16;
            _n = (int) n;
            result += toHexDigit(_n);
            rand = n - _n;
        }
        return result;
    }

    private static String toHexDigit(int d) {
        // d is always 0..15 here, because it is the integer part of a value in [0,1) times 16.
        switch (d) {
            case 10:
                return "a";
            case 11:
                return "b";
            case 12:
                return "c";
            case 13:
                return "d";
            case 14:
                return "e";
            case 15:
                return "f";
            default:
                return String.valueOf(d);
        }
    }
}
