/*
 * Score and reading details for a comic; score and update time are parsed from string fields.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solmetec.library.util.SafeParser;

import java.io.Serializable;

@Keep
public class ComicScoreInfo implements Serializable {

    @SerializedName("score_value")
    private String score;
    @SerializedName("score_time")
    private String update_time;

    private String activity_value;
    private String comic_look_time;
    private String is_collection;
    private String is_auto_buy;
    private String frequency;
    private String frequency_unit;//频次单位

    public int getScore() {
        return SafeParser.parseInt(score, 0);
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for bad text, so both give
     * 0.
     */
    public long getUpdateTime() {
        long time = 0;

        try {
            time = Long.parseLong(update_time);
        } catch (NumberFormatException e) {
            time = 0;
        }
        return time;
    }

    public long getFrequency() {
        // Parsed from a constant string, not from the frequency field; getFrequencyUnit likewise
        // returns a constant rather than frequency_unit.
        return SafeParser.parseLong("604800",0);
    }

    public String getFrequencyUnit() {
        return "周";
    }
}
