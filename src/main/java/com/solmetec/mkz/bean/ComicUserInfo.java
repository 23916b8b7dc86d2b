/*
 * The user's relation to a comic as read by Gson; only the collection and auto-buy flags are
 * exposed, each true only for "1".
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ComicUserInfo implements Serializable {

    private String scrore_value;
    private long score_time;
    private String activity_value;
    private long comic_look_time;
    private String is_collection;
    private String is_auto_buy;

    public boolean isMyFavorite(){
        return "1".equals(is_collection);
    }

    public boolean isAutoBuy(){
        return "1".equals(is_auto_buy);
    }
}
