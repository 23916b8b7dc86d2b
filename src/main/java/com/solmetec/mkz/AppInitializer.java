/*
 * Collects app and device details into public static fields and starts the app's third-party SDKs:
 * Bugly crash reporting, Umeng analytics and sharing, and JPush. initModules must run before
 * anything reads channel, deviceUdid or the screen size. It fills device info first because
 * initBugly and initUmeng both pass channel on. initPush is called separately and schedules a log
 * of the push registration ids five seconds later.
 */
package com.solmetec.mkz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.data.CnzzStats;
import com.solmetec.mkz.data.MkzDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public final class AppInitializer {

    public static final String  deviceModel = Build.MODEL;
    /** The device id the web pages get as device_udid (IMEI, or ANDROID_ID without telephony). */
    public static String deviceUdid;

    public static String appVersion;
    //版本号
    public static int versionCode;
    public static String versionName;
    public static String channel;

    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;
    /**
     * 屏幕像素密度
     */
    public static DisplayMetrics displayMetrics;
    public static float density;



    /**
     * Reads versionName from the installed package info and returns an empty string if the package
     * lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Order matters: initDeviceInfo fills channel, which initBugly and initUmeng read, so running
     * it later would hand both of them a null channel.
     */
    public static void initModules(Context context) {
        initDeviceInfo(context);
        initBugly(context);
        LogUtils.init(context);
        DeviceUtils.initDeviceInfo(context);
        MkzDatabase.init(context);
        initUmeng(context);
        CnzzStats.initSession(context);
    }

    /**
     * Creates a Handler without a Looper argument, so it must be called on a thread that has a
     * Looper, such as the main thread in Application.onCreate. The delayed task runs 5 * 1000 =
     * 5000 ms later and only logs the ids and asks JPush for all tags.
     */
    public static void initPush(final Context context){
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("jiguang", "小米registerId = "+ MiPushClient.getRegId(MkzApplication.getInstance()));
                Log.i("jiguang","极光registerId = "+ JPushInterface.getRegistrationID(MkzApplication.getInstance()));
                JPushInterface.getAllTags(context,18);
            }
        },5 * 1000);
    }

    /**
     * Crash uploads are enabled only in the main process. The name read from /proc is compared
     * with the package name, so a process named like "<package>:push" gives false. A name that
     * could not be read (null) gives true.
     */
    public static void initBugly(Context context) {
        Bugly.setAppChannel(context, channel);
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
        String packageName = context.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, strategy);

        // The callbacks only log the error message under the DataOpt tag and then return what the
        // default callback returns, so the report content is unchanged.
        if (strategy!=null){
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack
                ) {
                    LogUtils.debugWithTag("DataOpt","抓取到bugly日志" + errorMessage);
                    return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                }

                @Override
                public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack
                ) {
                    LogUtils.debugWithTag("DataOpt","抓取到bugly日志" + errorMessage);
                    return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
                }
            });
        }



    }

    /**
     * Fills the version, device id, channel and screen size fields. The WindowManager comes from
     * MkzApplication.getInstance(), so MkzApplication.onCreate must have set the instance first.
     */
    private static void initDeviceInfo(Context context) {

            versionCode = 154;

            appVersion = "2.3.5";

        deviceUdid = DataFormatUtils.getDeviceId(context);
        channel = com.c.a.a.g.a(context);
        // A null or empty result becomes "", so later code can pass channel on without a null
        // check.
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }

        WindowManager windowManager  = (WindowManager) MkzApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight =   windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * All calls share one try block: if any call throws, the stack trace is printed and the rest
     * of the Umeng and share-platform setup is skipped.
     */
    private static void initUmeng(Context context) {
        try {
            // Umeng catches uncaught exceptions only when LogUtils is not in debug mode.
            MobclickAgent.setCatchUncaughtExceptions(!LogUtils.isDebug());
            UMShareAPI.get(context);
            MobclickAgent.enableEncrypt(true);
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setEncryptEnabled(true);
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.openActivityDurationTrack(false);
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, or null if the file is empty or cannot be
     * read; any Throwable counts as a failure. trim() strips a trailing NUL because it removes
     * every char up to ' ', so "com.example.app\0" becomes "com.example.app".
     */
    private static String readProcessName(int pid) {
        String name = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            name = in.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the reader is released even when reading fails.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    private AppInitializer() {
    }
}
