/*
 * Shows a bottom-anchored, full-width dialog that cannot be cancelled, has no background dim, and
 * closes itself two seconds after it starts. newInstance passes gravity, height and width in the
 * fragment arguments. onStart schedules the dismissal on a main-looper handler, and onStop removes
 * any pending callback so that a stopped dialog is not dismissed later.
 */
package com.solmetec.mkz.business.push;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.douluo.mkz.R;
import com.solmetec.mkz.base.BaseDialogFragment;

public class MessageReadDialog extends BaseDialogFragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MessageReadDialog newInstance(){
        MessageReadDialog dialog = new MessageReadDialog();
        Bundle b = new Bundle();
        b.putInt("gravity", Gravity.BOTTOM);
        b.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        b.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog; only the timer does.
        setCancelable(false);
    }

    @Override
    protected void setupWindow(Dialog dialog) {
        super.setupWindow(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // A dim amount of 0 leaves the screen behind the dialog fully visible.
            window.setDimAmount(0f);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_message_read,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismissing with state loss allowed avoids an exception if state was already
                // saved when the timer fires.
                dismissAllowingStateLoss();
            }
        }, 2000);
    }

    @Override
    public void onStop() {
        // If the dialog stops before 2 s have passed, the timer is cleared, and the next onStart
        // schedules a fresh 2 s delay.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
