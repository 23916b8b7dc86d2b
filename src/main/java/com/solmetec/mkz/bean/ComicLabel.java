/*
 * A label with a title and a numeric id parsed from its string form, 0 as the default.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import com.solmetec.library.util.SafeParser;

@Keep
public class ComicLabel {
    private String id;
    private String title;

    public ComicLabel() {

    }

    public int getId() {
        return SafeParser.parseInt(id, 0);
    }

    public String getTitle() {
        return title;
    }
}
