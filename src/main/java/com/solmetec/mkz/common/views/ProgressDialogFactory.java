package com.solmetec.mkz.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.douluo.mkz.R;

/**
 * Shows a loading dialog of a given type: type 0 is the plain loading dialog, any other type
 * shows the loadingResId drawable (started if it is an animation) above the message.
 */
public final class ProgressDialogFactory {

    public static Dialog show(Context context, CharSequence message, boolean canBack, int type,
                              DialogInterface.OnCancelListener cl, int loadingResId) {
        Dialog dialog = LoadingDialogFactory.show(context, message, canBack, cl);
        if (type != 0 && loadingResId != 0) {
            ProgressBar spinner = (ProgressBar) dialog.findViewById(R.id.loading);
            ImageView image = new ImageView(context);
            Drawable drawable = context.getResources().getDrawable(loadingResId);
            image.setImageDrawable(drawable);
            ((ViewGroup) spinner.getParent()).addView(image, 0);
            spinner.setVisibility(View.GONE);
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
        return dialog;
    }
}
