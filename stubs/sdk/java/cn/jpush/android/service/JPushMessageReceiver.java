package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Stand-in for the JPush SDK's JPushMessageReceiver (not served by any registry). The app extends
 * it and declares it for {@link JPushInterface#ACTION_RECEIVE_MESSAGE}; each answer of the
 * stand-in's alias, tag and mobile-number calls reaches the matching method below, whose default
 * does nothing.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = JPushMessage.readFrom(intent);
        switch (JPushMessage.opOf(intent)) {
            case JPushMessage.OP_ALIAS:
                onAliasOperatorResult(context, message);
                break;
            case JPushMessage.OP_TAGS:
                onTagOperatorResult(context, message);
                break;
            case JPushMessage.OP_CHECK_TAG:
                onCheckTagOperatorResult(context, message);
                break;
            case JPushMessage.OP_MOBILE:
                onMobileNumberOperatorResult(context, message);
                break;
            default:
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
