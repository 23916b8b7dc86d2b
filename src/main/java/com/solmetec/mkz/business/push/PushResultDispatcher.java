package com.solmetec.mkz.business.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.solmetec.library.util.LogUtils;

/**
 * 云推送操作结果分发: the push service's answers to the alias, tag and mobile-number calls arrive
 * here from MkzJPushMessageReceiver. Alias answers go on to JpushTagAliasManager's callback, which
 * sets the alias again when the call timed out; the others are logged.
 */
public final class PushResultDispatcher {

    private static final PushResultDispatcher INSTANCE = new PushResultDispatcher();

    public static PushResultDispatcher getInstance() {
        return INSTANCE;
    }

    private PushResultDispatcher() {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        JpushTagAliasManager.getInstance(context).tagAliasCallback
                .gotResult(message.getErrorCode(), message.getAlias(), message.getTags());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.debug("tag result: sequence = " + message.getSequence() + ", code = "
                + message.getErrorCode() + ", tags = " + message.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.debug("check tag result: sequence = " + message.getSequence() + ", code = "
                + message.getErrorCode());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        LogUtils.debug("mobile number result: sequence = " + message.getSequence() + ", code = "
                + message.getErrorCode());
    }
}
