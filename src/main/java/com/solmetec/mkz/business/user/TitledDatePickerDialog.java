/*
 * Date picker dialog that keeps a caller-set title: setDialogTitle stores and shows it, and
 * onDateChanged shows it again after the base class handles each date change.
 */
package com.solmetec.mkz.business.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.DatePicker;

/**
 * @desc 日期选择对话框
 */

public class TitledDatePickerDialog extends DatePickerDialog {
    /**
     * Null until setDialogTitle is called, in which case onDateChanged sets a null title.
     */
    private CharSequence title;


    public TitledDatePickerDialog(@NonNull Context context, @Nullable OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Runs after super so the stored title replaces whatever the base handler shows after a
        // date change.
        setTitle(title);
    }
}
