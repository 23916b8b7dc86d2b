/*
 * Application entry point. It stores itself for static access, starts push in every process and
 * installs itself as the default uncaught exception handler, which logs and then forwards to the
 * handler it replaced. Module setup, account loading and statistics run only in the main process.
 * There, activity lifecycle callbacks count started activities and submit statistics when the app
 * comes to the foreground or leaves it.
 */
package com.solmetec.mkz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.beta.Beta;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.MmtjManager;

import java.util.List;

public class MkzApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MkzApplication instance;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because AppInitializer reads this instance for the WindowManager during
        // initModules.
        instance = this;
        String processName = getCurProcessName(this, android.os.Process.myPid());
        AppInitializer.initPush(this);
        // Keeps the handler found before this class replaced it, so uncaughtException can still
        // hand crashes on.
        if (exceptionHandler == null) {
            exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        //将当前线程的默认异常处理器，设置为自定义异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // A null name means the running process could not be found; it is treated like the main
        // process.
        if (processName == null || getPackageName().equals(processName)) {
            AppInitializer.initModules(this);
            UserAccountManager.getInstance().loadFromPreferences(this);
            MmtjManager.getInstance().init();
            if (!LeakCanary.isInAnalyzerProcess(this)) {
                registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    // mActivityCount counts activities that have started and not yet stopped.
                    // Trace: A starts (1, tag task submitted), B starts (2), A stops (1), B stops
                    // (0, page task submitted).
                    @Override
                    public void onActivityStarted(Activity activity) {
                        mActivityCount++;
                        if (mActivityCount == 1) {
                            MmtjManager.getInstance().submitTagTask(UserAccountManager.getInstance().getUid());
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        mActivityCount--;
                        if (mActivityCount == 0) {
                            MmtjManager.getInstance().submitPageTask(UserAccountManager.getInstance().getUid());
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
            }
        }
    }

    /**
     * MultiDex.install must run here, before classes from secondary dex files are loaded; Tinker
     * is installed at the same early point.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Beta.installTinker();
    }

    /**
     * 获得进程名称
     */
    public static String getCurProcessName(Context context, int pid) {
        // Returns the name of the running app process whose pid matches, or null if the list is
        // null or no entry matches.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                .getRunningAppProcesses();
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.d("DataOpt","抓到全局异常"+e.getMessage()+"/n"+e.toString());
        if (exceptionHandler != null) {
            exceptionHandler.uncaughtException(t, e);
        }
    }
    private int mActivityCount = 0;
}
