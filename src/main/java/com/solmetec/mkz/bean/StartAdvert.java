/*
 * Describes a launch advertisement read from JSON, with every field kept as a string. Getters turn
 * the numeric fields into int or long with 0 as SafeParser's fallback and expose is_skip as a
 * boolean that is true only for "1". The remaining fields are returned raw. Each AdContent entry
 * carries one item's url and type along with its own action url and action type.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

import java.io.Serializable;
import java.util.List;

/**
 * 启动广告
 */
@Keep
public class StartAdvert implements Serializable {
    private String id;
    private String title;
    /**
     * 类型
     */
    private String type;
    /**
     * 是否可以忽略
     */
    private String is_skip;
    /**
     * 忽略按钮的文字
     */
    private String skip_title;
    private String show_time;
    private String show_count;
    private List<AdContent> content;
    private String create_time;
    private String update_time;
    private String start_time;
    private String end_time;
    private String status;
    private String is_show_logo;
    private String logo_url;
    private String action_url;


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isSkip() {
        // Calling equals on the literal accepts a null is_skip, which then gives false.
        return "1".equals(is_skip);
    }

    public String getSkipTitle() {
        return skip_title;
    }

    public int getShowTime() {
        // Parsed to int with 0 as the fallback. getShowCount below does the same with show_count.
        return SafeParser.parseInt(show_time, 0);
    }

    public int getShowCount() {
        return SafeParser.parseInt(show_count, 0);
    }

    public List<AdContent> getContent() {
        return content;
    }

    public long getCreateTime() {
        // The four time getters return the parsed number as is, with no unit scaling.
        return SafeParser.parseLong(create_time, 0L);
    }

    public long getUpdateTime() {
        return SafeParser.parseLong(update_time, 0L);
    }

    public long getStartTime() {
        return SafeParser.parseLong(start_time, 0L);
    }

    public long getEndTime() {
        return SafeParser.parseLong(end_time, 0L);
    }

    public String getIsShowLogo() {
        // Returned as the raw string, unlike is_skip, which is turned into a boolean.
        return is_show_logo;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getAction_url() {
        return action_url;
    }

    @Keep
    public static class AdContent implements Serializable {
        private String url;
        private String type;
        private String action_url;
        private String action_type;


        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getActionUrl() {
            return action_url;
        }

        public String getActionType() {
            return action_type;
        }
    }
}
