/*
 * Handles broadcasts from the JPush SDK by switching on the intent action. Most actions are only
 * logged. A notification tap opens the link found in its extra JSON. A custom message is parsed
 * off the main thread to decide whether account data must be refreshed. handleMessageAsync runs
 * handleMessageType on the computation scheduler and logs its boolean on the main thread.
 * handleMessageType reads message_type and routes it to handleLogoutMessage or handleKickMessage,
 * and each of those returns false when no user id is held. Any exception thrown inside onReceive
 * is caught and dropped without logging.
 */
package com.solmetec.mkz.business.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.business.user.UserAccountManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的推送广播接受者
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // describeExtras runs before the action check, so an intent with no extras throws here
            // and the outer catch silently ends handling for it.
            LogUtils.debug("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + describeExtras(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                LogUtils.debug("[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                LogUtils.debug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

                // Parsing and the account refresh are handed off, so onReceive returns before the
                // result is known.
                handleMessageAsync(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                LogUtils.debug("[MyReceiver] 接收到推送下来的通知");
                // The notification id is read only to be logged; nothing else uses it.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                LogUtils.debug("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                LogUtils.debug("[MyReceiver] 用户点击打开了通知  extra = " + extra);
                if(!TextUtils.isEmpty(extra)){
                    // Malformed extra JSON throws here, and the outer catch swallows the error, so
                    // no activity starts.
                    Map<String,String> map = new Gson().fromJson(extra,Map.class);
                    String link = map.get("link");
                    if(!TextUtils.isEmpty(link)){
                        // Builds a VIEW intent for the link, so for example an http URL opens in
                        // whatever app handles it. NEW_TASK is required because a receiver's
                        // context is not an activity.
                        Intent i = new Intent();
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                LogUtils.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtils.debug("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                LogUtils.debug("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }

    // 打印所有的 intent extra 数据
    private static String describeExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Writes one line per extra. The notification id and the connection flag use typed
        // getters. The extra JSON is expanded into one line per inner key, so {"link":"x"} yields
        // a line ending in value: [link - x].
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtils.debug("This message has no Extra data");
                    // An empty extra JSON adds nothing to the output.
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Unparseable extra JSON is logged and left out, and the loop continues with
                    // the remaining keys.
                    LogUtils.error("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private static void handleMessageAsync(final Context context, final Bundle bundle) {
        // The empty error handler drops any failure, so a failed parse or refresh shows only as a
        // missing status log line.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return handleMessageType(context, bundle);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        LogUtils.debug("message:" + bundle.getString(JPushInterface.EXTRA_EXTRA) + " process status:" + aBoolean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Returns true only when the extra JSON holds a message_type of 811, 822, 812 or 821 and a
     * user id is present. For example, {"message_type":"812"} is read as 812 by getAsInt and
     * routed to handleKickMessage.
     */
    private static boolean handleMessageType(Context context, Bundle bundle) {
        boolean handled = false;
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JsonObject jsonObj = null;
            try {
                // A syntax error leaves jsonObj null, and the method then returns false.
                jsonObj = new Gson().fromJson(json, JsonObject.class);
            } catch (JsonSyntaxException e) {
                // 解析失败按未处理返回
            }
            if (jsonObj != null) {
                // A message_type that is an object or array throws here, and the subscriber's
                // empty error handler receives the exception.
                JsonPrimitive messageType = jsonObj.getAsJsonPrimitive("message_type");
                if (messageType != null) {
                    int type;
                    try {
                        // A non-numeric string such as "abc" throws NumberFormatException, and the
                        // message counts as unhandled.
                        type = messageType.getAsInt();
                    } catch (NumberFormatException e) {
                        return handled;
                    }
                    switch (type) {
                        case 811:
                        case 822:
                            handled = handleLogoutMessage(context);
                            break;
                        case 812:
                        case 821:
                            handled = handleKickMessage(context);
                            break;
                        default:
                            handled = false;
                            break;
                    }
                }
            }
        }
        return handled;
    }

    private static boolean handleLogoutMessage(Context context) {
        UserAccountManager manager = UserAccountManager.getInstance();
        // With no user id there is no account to refresh, so the message is reported as unhandled.
        if (manager.isUidEmpty()) {
            return false;
        } else {
            // Message types 811 and 822 end here and trigger refreshFundInfo.
            manager.refreshFundInfo(context);
            return true;
        }
    }

    private static boolean handleKickMessage(Context context) {
        UserAccountManager manager = UserAccountManager.getInstance();
        if (manager.isUidEmpty()) {
            return false;
        } else {
            // Message types 812 and 821 end here and trigger refreshUserInfo.
            manager.refreshUserInfo(context);
            return true;
        }
    }
}
