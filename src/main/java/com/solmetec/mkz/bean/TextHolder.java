package com.solmetec.mkz.bean;

/**
 * text has no setter, so getText returns null unless the field is filled from outside these
 * methods.
 */
public class TextHolder {

    private String text;

    public String getText() {
        return text;
    }

}
