package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushInterface (not served by any registry). It reaches no push
 * server: it keeps the alias, tags and mobile number the app sets, in memory, so the app's calls
 * run and are seen to take effect. No device is registered, so the registration id is empty.
 */
public final class JPushInterface {

    private static String alias;
    private static String mobileNumber;
    private static final Set<String> tags = new LinkedHashSet<>();

    private JPushInterface() {
    }

    /** Nothing to log to: there is no push service. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to start: there is no push service. */
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        tags.addAll(newTags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
    }

    public static void setMobileNumber(Context context, int sequence, String number) {
        mobileNumber = number;
    }

    /** The real SDK answers through the app's receiver; with no server there is no answer. */
    public static void getAllTags(Context context, int sequence) {
    }
}
