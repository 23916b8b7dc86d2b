package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's TagAliasCallback (not served by any registry): the callback type
 * the app implements for tag and alias results.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
