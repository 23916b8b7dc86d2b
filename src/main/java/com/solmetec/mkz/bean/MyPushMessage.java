/*
 * Holds one push message parsed from JSON. The annotations map the id, type, status and
 * update_time keys onto the fields, while content and read_time are read under their own names.
 * Read state lives in read_time and changes only in memory.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.solmetec.library.util.SafeParser;

import java.util.Map;

@Keep
public class MyPushMessage {
    @com.google.gson.annotations.SerializedName("id")
    private String msg_id;
    @com.google.gson.annotations.SerializedName("type")
    private String msg_type;
    @com.google.gson.annotations.SerializedName("status")
    private String msg_read_status;
    @com.google.gson.annotations.SerializedName("update_time")
    private String msg_update_time;
    private Map<String,String> content;
    private String read_time;

    /**
     * Only the exact string "0" counts as unread. A null or any other value, such as the "1"
     * written by markAsRead, reads as read.
     */
    public boolean isUnread(){
        return TextUtils.equals(read_time,"0");
    }
    public void markAsRead(){
        read_time = "1";
    }

    public String getId() {
        return msg_id;
    }

    public String getType() {
        return msg_type;
    }

    public long getUpdateTime() {
        // The update_time text is parsed to long, with 0 passed as SafeParser's fallback.
        return SafeParser.parseLong(msg_update_time, 0L);
    }

    public String getExtra(String key,String def){
        // Looks the key up in the content map and returns def when it maps to nothing.
        String v = content.get(key);
        return v != null ? v : def;
    }

}
