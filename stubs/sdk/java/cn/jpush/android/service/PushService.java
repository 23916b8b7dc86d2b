package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the JPush SDK's PushService (not served by any registry). The SDK's service gets
 * pushes from JPush's server; this one gets them as start intents from whatever stands in for that
 * server, with the push in the SDK's extras: {@link JPushInterface#EXTRA_NOTIFICATION_TITLE},
 * {@link JPushInterface#EXTRA_ALERT}, {@link JPushInterface#EXTRA_MESSAGE} and the JSON
 * {@link JPushInterface#EXTRA_EXTRA}. A push with an alert is shown as a notification and announced
 * to the app's receivers with NOTIFICATION_RECEIVED; opening the notification sends them
 * NOTIFICATION_OPENED with the push's extras. A push with only a message reaches them as
 * MESSAGE_RECEIVED. While push is stopped ({@link JPushInterface#stopPush}) nothing is delivered.
 */
public class PushService extends Service {

    private static final String CHANNEL_ID = "jpush_stand_in";
    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            deliver(this, intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void deliver(Context context, Bundle push) {
        if (JPushInterface.isPushStopped(context)) {
            return;
        }
        String alert = push.getString(JPushInterface.EXTRA_ALERT);
        if (TextUtils.isEmpty(alert)) {
            Intent message = JPushInterface.appIntent(context, JPushInterface.ACTION_MESSAGE_RECEIVED);
            message.putExtras(push);
            context.sendBroadcast(message);
            return;
        }
        int id = nextNotificationId.getAndIncrement();
        Intent opened = JPushInterface.appIntent(context, JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtras(push);
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        PendingIntent openIntent = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String title = push.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(alert)
                .setContentIntent(openIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());

        Intent received = JPushInterface.appIntent(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        received.putExtras(push);
        received.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        context.sendBroadcast(received);
    }
}
