package com.solmetec.mkz.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;

/**
 * Shows the app's loading dialog: a spinner with an optional message.
 */
public final class LoadingDialogFactory {

    /**
     * @param canBack whether the back key cancels the dialog (then cl is called)
     */
    public static Dialog show(Context context, CharSequence message, boolean canBack, DialogInterface.OnCancelListener cl) {
        Dialog dialog = new Dialog(context, R.style.mkz_progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_loading_dialog, null);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        if (TextUtils.isEmpty(message)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setText(message);
        }
        dialog.setContentView(view);
        dialog.setCancelable(canBack);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cl);
        dialog.show();
        return dialog;
    }
}
