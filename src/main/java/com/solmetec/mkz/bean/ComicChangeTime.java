/*
 * Pairs a comic id with its change time, parsed from the raw string into a long with 0 as the
 * SafeParser default.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class ComicChangeTime {

    private String comic_id;
    private String change_time;

    public ComicChangeTime() {

    }

    public String getComicId() {
        return comic_id;
    }

    public long getChangeTime() {
        return SafeParser.parseLong(change_time, 0);
    }
}
