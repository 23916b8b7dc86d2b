/*
 * Sends analytics events through EventTracker. getInstance returns one lazily created instance,
 * and init points EventTracker at the configuration endpoint, or at the developer host on dev
 * builds. Each submit or report call wraps its argument in an event object and queues it on one
 * shared single-thread executor, so the events run off the calling thread and in submission order.
 * reportUserInfo also records the user id and token on the instance.
 */
package com.solmetec.mkz.common.utils;

import android.os.Build;

import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.mmtj.CidEvent;
import com.solmetec.mkz.common.utils.mmtj.CidViewEvent;
import com.solmetec.mkz.common.utils.mmtj.ChapterEvent;
import com.solmetec.mkz.common.utils.mmtj.ChapterTimeEvent;
import com.solmetec.mkz.common.utils.mmtj.EmptyEvent;
import com.solmetec.mkz.common.utils.mmtj.GiftEvent;
import com.solmetec.mkz.common.utils.mmtj.GuestUidEvent;
import com.solmetec.mkz.common.utils.mmtj.LoginEvent;
import com.solmetec.mkz.common.utils.mmtj.SectionBookEvent;
import com.solmetec.mkz.common.utils.mmtj.SectionCidsEvent;
import com.solmetec.mkz.common.utils.mmtj.SectionInfoEvent;
import com.solmetec.mkz.common.utils.mmtj.UserEvent;
import com.solmetec.mkz.common.utils.mmtj.DeviceInfoEvent;

import app.analytics.EventTracker;

import okhttp3.HttpUrl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MmtjManager {

    // 所有上报任务在单线程中顺序执行
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private String userId;
    private String userToken;

    /**
     * Throws once the holder already holds an instance, so the constructor succeeds only when the
     * holder creates the singleton.
     */
    private MmtjManager() {
        if (InstanceHolder.instance != null) {
            throw new IllegalStateException();
        }
    }

    public static MmtjManager getInstance() {
        return MmtjManager.InstanceHolder.instance;
    }

    /**
     * The JVM initializes this class on first access, so the instance is created once, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static MmtjManager instance = new MmtjManager();
    }

    public void init() {
        /*初始化请求地址*/
        LogUtils.debug("initMmtj");
        String configUrl = "http://config.analytics.example/app/";
        // As the API clients do, a dev build asks the host saved in DevSettings.
        HttpUrl devHost = DevSettings.isDevBuild() ? HttpUrl.parse(DevSettings.getDevHost(MkzApplication.getInstance())) : null;
        // HttpUrl.parse returns null for a missing or malformed dev host, and in that case the
        // default configuration address is kept.
        if (devHost != null) {
            // resolve appends "app/" to the host's path when that path ends in a slash. If the
            // path does not end in a slash, its last segment is replaced.
            configUrl = devHost.resolve("app/").toString();
        }
        // The OS release string is passed to the tracker as the reported version.
        EventTracker.init(MkzApplication.getInstance(), configUrl, "YOUR_APP_ID", Build.VERSION.RELEASE);
    }


    /********************************************对外接口********************************************/

    public void reportUserInfo(String uuid,String token) {
        // The values are stored on the singleton, so each call replaces the user id and token from
        // the previous one.
        this.userId = uuid;
        userToken = token;
        UserAccountManager userAccountManager = UserAccountManager.getInstance();
        // The event carries the account uid from UserAccountManager alongside the uuid and token
        // passed in.
        DeviceInfoEvent task = new DeviceInfoEvent(userAccountManager.getUid(),uuid,token);
        executor.execute(task);
    }

    public void submitDataTask(MmtjData data) {
        SectionInfoEvent task = new SectionInfoEvent(data);
        executor.execute(task);

    }

    public void submitExtraTask(MmtjData data) {
        CidEvent task = new CidEvent(data);
        executor.execute(task);
    }

    public void submitStartTask(String activity) {
        LoginEvent task = new LoginEvent(activity);
        executor.execute(task);
    }

    public void submitFlushTask() {
        EmptyEvent task = new EmptyEvent();
        // An EmptyEvent carries no data. Because the executor has one thread, this event runs only
        // after every previously queued event has finished.
        executor.execute(task);
    }

    public void submitTagTask(String tag) {
        GuestUidEvent task = new GuestUidEvent(tag);
        executor.execute(task);
    }

    public void submitPageTask(String page) {
        UserEvent task = new UserEvent(page);
        executor.execute(task);
    }

    public void submitPostTask(MmtjData data) {
        CidViewEvent task = new CidViewEvent(data);
        executor.execute(task);
    }

    public void submitEventTask(MmtjData data) {
        ChapterEvent task = new ChapterEvent(data);
        executor.execute(task);
    }


    public void submitUserTask(MmtjData mmtjData) {
        ChapterTimeEvent task = new ChapterTimeEvent(mmtjData);
        executor.execute(task);
    }


    public void submitSummaryTask(MmtjData data) {
        GiftEvent task = new GiftEvent(data);
        executor.execute(task);
    }


    public void submitConfigTask(MmtjData data) {
        SectionCidsEvent task = new SectionCidsEvent(data);
        executor.execute(task);
    }

    /**
     * The four strings are passed to SectionBookEvent in the same order, without any checks.
     */
    public void submitCustomTask(String Publish,String cids, String clicks, String title) {
        SectionBookEvent task = new SectionBookEvent(Publish,cids,clicks,title);
        executor.execute(task);
    }

}
