/*
 * Downloads the upgrade APK to the public Downloads folder as mkz.apk, shows percent progress in a
 * notification, and then opens the system installer. download sets up the notification first,
 * because every progress callback posts through notificationManager and notificationBuilder.
 * Notification id 16 ties the progress updates to the cancel in installApk. Before installing, the
 * file's package name and signatures are compared with the running app's, and a file that does not
 * match is deleted instead.
 */
package com.solmetec.mkz.business.update.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.douluo.mkz.R;

import rx.Subscriber;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * apk下载器
 */
public class ApkDownloader {

    private final String url;
    private final Context context;


    public ApkDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void download() {
        initNotification();

        // ProgressResponseBody calls this as the body is read, and FileDownloader reads it on a
        // new background thread, so the notification is posted from that thread. Example: 512 of
        // 2048 bytes gives 25 percent. DownloadProgress is filled in, but only percent reaches the
        // notification.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                DownloadProgress progress = new DownloadProgress();
                progress.setTotalBytes(contentLength);
                progress.setBytesRead(bytesRead);
                int percent = (int) ((bytesRead * 100) / contentLength);
                progress.setPercent(percent);

                updateProgress(percent);
            }
        };

        //将apk下载到download文件夹下
        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mkz.apk");
        // 将url中转义的&amp;还原为&
        String realUrl = url.replaceAll("&amp;", "&");
        // realUrl has "&amp;" turned back into "&", e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        String baseUrl = getBaseUrl(realUrl);
        FileDownloader downloader = new FileDownloader(baseUrl, progressListener);
        // onCompleted arrives on the main thread after the whole file has been written. onError
        // only prints the stack trace, and no install happens.
        downloader.download(realUrl, apkFile, new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                installApk();
            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Keeps everything up to and including the last slash, so "a/b/c.apk" gives "a/b/". A url
     * without a slash is returned unchanged. Retrofit requires a base url that ends in "/", and
     * the full url is passed separately to download.
     */
    private static String getBaseUrl(String url) {
        int index = url.lastIndexOf("/");
        if (index != -1) {
            url = url.substring(0, index + 1);
        }
        return url;
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建通知构建器
        notificationBuilder = new NotificationCompat.Builder(context, null);
        // android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            com.c.a.a.g.a(context);

            // The channel has high importance but no lights or vibration, using a single
            // zero-length vibration pattern.
            NotificationChannel notificationChannel = new NotificationChannel("1", "星河书屋", NotificationManager.IMPORTANCE_HIGH);//设置通知的重要程度
            notificationChannel.setDescription("下载");//设置描述
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(notificationChannel);//创建通知渠道

            notificationBuilder.setChannelId("1");
        }
        notificationBuilder.setContentTitle(context.getString(R.string.mkz_download_upgrade_package))
                .setContentText(context.getString(R.string.mkz_downloading_package))
                .setSmallIcon(R.mipmap.mkz_ic_launcher);
    }

    private void updateProgress(int percent) {
        // A maximum of 100 with indeterminate set to false shows the percent as a filled bar.
        // Posting again under id 16 replaces the previous notification instead of adding a new
        // one.
        notificationBuilder.setProgress(100, percent, false);
        notificationManager.notify(16, notificationBuilder.build());
    }

    private File apkFile;

    private void installApk() {
        // Removes the progress notification that was posted under the same id 16.
        notificationManager.cancel(16);
        // Only an archive with this app's package name and signatures is installed; any other file
        // is removed.
        if (!isSignedAsThisApp(apkFile)) {
            apkFile.delete();
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 将apkFile地址转换为一个Uri地址
            Uri uri = FileProvider.getUriForFile(context, "com.solmetec.mkz.provider", apkFile);
            // 给目标文件临时授权
            grantUriPermissions(uri);

            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsThisApp(File file) {
        // Returns false when the archive can't be parsed, its package name differs, it has no
        // signatures, or its signature array differs from the installed app's in any element or in
        // order.
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 给目标应用赋予临时读权限
     */
    private void grantUriPermissions(Uri uri) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Every activity that can open the APK mime type gets read access, since the handling
        // installer is not known in advance.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);
        if (resInfoList != null) {
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
