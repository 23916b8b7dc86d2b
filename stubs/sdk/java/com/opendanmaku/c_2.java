package com.opendanmaku;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Stand-in for the input popup of the opendanmaku library, which the reader calls as
 * {@code com.opendanmaku.c_2} (the library is not served by any registry). Written from the
 * reader's calls: a full-width popup whose content is inflated from the given layout,
 * {@link #a(boolean)} says whether a touch outside closes it, and {@link #a(String)} puts a text
 * into the layout's input field.
 */
public class c_2 extends PopupWindow {

    public c_2(Context context, int layoutResId) {
        super(LayoutInflater.from(context).inflate(layoutResId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Whether a touch outside the popup closes it. */
    public void a(boolean outsideTouchable) {
        setOutsideTouchable(outsideTouchable);
    }

    /** Sets the text of the first input field of the content, with the cursor at its end. */
    public void a(String text) {
        EditText edit = findEditText(getContentView());
        if (edit != null) {
            edit.setText(text);
            edit.setSelection(edit.getText().length());
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
