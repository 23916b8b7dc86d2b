/*
 * A sticky background service that uploads the locally stored reading history every syncIntervalMs
 * (ten minutes), starting at once, whenever a user is logged in. Each tick builds one
 * HistoryComicBean per comic from the chapter history, adds the page-history entry for the same
 * comic id, and posts the list as JSON. The comic list the server returns replaces the local
 * history and is announced by a local broadcast. The timer and task are created in onCreate and
 * cancelled in onDestroy.
 */
package com.solmetec.mkz.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.HistoryComicBean;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SyncDataService extends Service {

    /**
     * Read only when the timer is created, so a new value takes effect at the next startSync after
     * stopSync.
     */
    public static int syncIntervalMs = 1000 * 60 * 10;

    private Context context;
    private String logTag = "SyncReadHistoryService";

    private Timer syncTimer;
    private TimerTask syncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        startSync();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopSync();
    }

    /**
     * 开始同步数据
     */
    public synchronized void startSync() {
        // A cancelled TimerTask cannot be scheduled again, so stopSync sets syncTask to null and a
        // fresh task is built here.
        if (syncTask == null) {
            syncTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. Login is checked on each tick, so ticks while
                    // logged out do nothing.
                    if (UserAccountManager.getInstance().isLoggedIn()) {
                        syncReadHistory();
                    }
                }
            };
        }
        if (syncTimer == null) {
            syncTimer = new Timer();
            // A delay of 0 runs the first sync immediately. schedule with a period is fixed-delay,
            // so a slow tick pushes later ones back.
            syncTimer.schedule(syncTask, 0, syncIntervalMs);
        }
    }

    /**
     * 停止同步数据
     */
    public synchronized void stopSync() {
        if (syncTimer != null) {
            // Cancelling the timer stops future runs but does not interrupt a sync already in
            // progress.
            syncTimer.cancel();
            syncTimer = null;
        }
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    private void syncReadHistory(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = sdf.format(System.currentTimeMillis());
        Log.d(logTag, "SyncDataService 同步阅读历史，时间--" + (TextUtils.isEmpty(timeStr) ? "" : timeStr));
        UserAccountManager manager = UserAccountManager.getInstance();
        List<HistoryComicBean> beanList = new ArrayList<>();
        // Keyed by comic id. Each pair's first and second fill the bean's second and fourth
        // constructor arguments, and episodeId stays null when the page history has no entry for
        // that id.
        Map<String,Pair<String,Long>> chapterHistory = ReadPreferences.getChapterIndexHistory(context);
        Map<String,String> pg_history = ReadPreferences.getPageIndexHistory(context);
        if (chapterHistory != null){
            for (String cid : chapterHistory.keySet()){
                Pair<String,Long> pair = chapterHistory.get(cid);
                String episodeId = null;
                if (pg_history != null){
                    episodeId = pg_history.get(cid);
                }
                beanList.add(new HistoryComicBean(cid,pair.first,episodeId,pair.second));
            }
        }
        // An empty history still uploads as "[]", and the server's reply still replaces local
        // history.
        String jsonData = new Gson().toJson(beanList);
        // The call runs on the io scheduler and its result is handled on the main thread, so
        // replaceHistory and the broadcast run there. Errors are only logged and local history is
        // left unchanged.
        RetrofitApiClient.getInstance(context).syncHistory(manager.getUid(), manager.getSign(), jsonData,1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ComicBean>>() {
                    @Override
                    public void onNext(List<ComicBean> comicBeanList) {
                        onHistorySynced(comicBeanList);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.debugWithTag("DataOpt","历史同步异常" + e.getMessage());
                    }

                    private void onHistorySynced(List<ComicBean> beanList){
                        ReadPreferences.replaceHistory(context,beanList);
                        Intent broadcast = new Intent("bc_read_history_list_update");
                        // Receivers read the list under comic_bean_list_key. The cast throws
                        // ClassCastException if the returned list type is not Serializable.
                        broadcast.putExtra("comic_bean_list_key", (Serializable) beanList);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                        Log.d(logTag, "SyncDataService 同步阅读历史成功,并发送更新广播");
                    }
                });
    }
}
