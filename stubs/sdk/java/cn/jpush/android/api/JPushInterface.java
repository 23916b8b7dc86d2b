package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush SDK's JPushInterface (not served by any registry). It reaches no push
 * server. On init it gives this install a registration id and announces it to the app's receivers;
 * it keeps the alias, tags and mobile number the app sets (in its own preferences file) and answers
 * each of those calls as the SDK does, with a RECEIVE_MESSAGE broadcast that the app's
 * {@link cn.jpush.android.service.JPushMessageReceiver} turns into a {@link JPushMessage}. stopPush /
 * resumePush keep the state that decides whether {@link cn.jpush.android.service.PushService}
 * delivers pushes to the app.
 */
public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** Action of the operation results the SDK sends to the app's JPushMessageReceiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_MOBILE = "mobile_number";
    private static final String KEY_STOPPED = "push_stopped";

    private JPushInterface() {
    }

    /** Nothing to log to: there is no push service. */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * The first call gives this install its registration id and broadcasts it to the app's
     * receivers, as the SDK does once registered; later calls keep the id.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
            Intent intent = appIntent(context, ACTION_REGISTRATION_ID);
            intent.putExtra(EXTRA_REGISTRATION_ID, id);
            context.sendBroadcast(intent);
        }
    }

    /** Empty until {@link #init} has registered this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        answer(context, JPushMessage.OP_ALIAS, sequence, alias, null, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        answer(context, JPushMessage.OP_ALIAS, sequence, null, null, null);
    }

    /** The alias kept for this install, null when none is set. */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, tags);
        answer(context, JPushMessage.OP_TAGS, sequence, null, tags, null);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        saveTags(context, all);
        answer(context, JPushMessage.OP_TAGS, sequence, null, tags, null);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        saveTags(context, all);
        answer(context, JPushMessage.OP_TAGS, sequence, null, tags, null);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, Collections.<String>emptySet());
        answer(context, JPushMessage.OP_TAGS, sequence, null, Collections.<String>emptySet(), null);
    }

    /** The answer carries every tag kept for this install. */
    public static void getAllTags(Context context, int sequence) {
        answer(context, JPushMessage.OP_TAGS, sequence, null, tags(context), null);
    }

    /** A copy of the tags kept for this install. */
    public static Set<String> getTags(Context context) {
        return tags(context);
    }

    public static void setMobileNumber(Context context, int sequence, String number) {
        prefs(context).edit().putString(KEY_MOBILE, number).apply();
        answer(context, JPushMessage.OP_MOBILE, sequence, null, null, number);
    }

    /** Pushes are no longer delivered until {@link #resumePush}. The state outlives the process. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** An intent for the app's receivers: the SDK's broadcasts carry the app's package as category. */
    public static Intent appIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /** Every operation the stand-in keeps succeeds, so the answer's error code is 0. */
    private static void answer(Context context, int op, int sequence, String alias, Set<String> tags,
                               String mobileNumber) {
        Intent intent = appIntent(context, ACTION_RECEIVE_MESSAGE);
        new JPushMessage(op, sequence, 0, alias, tags, mobileNumber).writeTo(intent);
        context.sendBroadcast(intent);
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet(KEY_TAGS, Collections.<String>emptySet()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet(KEY_TAGS, new LinkedHashSet<>(tags)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
