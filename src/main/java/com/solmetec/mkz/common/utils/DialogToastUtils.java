/*
 * Builds the app's dialogs and toasts from its own layouts. showDefaultDialog supplies the
 * standard sure/cancel texts and makes the dialog non-cancelable, then delegates to showDialog.
 * Dialog buttons close the dialog through dismissDialog before calling the caller's listener, and
 * each dialog is shown only while its activity is not finishing. Loading dialogs come from
 * LoadingDialogFactory or ProgressDialogFactory, the list dialog sits at the bottom edge at full
 * screen width, and the task-finished dialog closes itself after two seconds.
 */
package com.solmetec.mkz.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.douluo.mkz.R;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.task.TaskStatus;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.common.views.LoadingDialogFactory;
import com.solmetec.mkz.common.views.ProgressDialogFactory;

/**
 * 提示弹窗、toast帮助类
 */

public final class DialogToastUtils {

    /**
     * 自定义弹窗
     * @param activity
     * @param title 标题，null则不显示标题
     * @param message 内容
     * @param cancelable 是否可cancel
     * @param sureText 右侧按钮的文字
     * @param cancelText 左侧按钮的文字
     * @param sureListener 右侧按钮的onClick，可选
     * @param cancelListener 左侧按钮的onClick，可选
     */
    public static void showDialog(Activity activity, String title, CharSequence message,boolean cancelable,
                                  String sureText, String cancelText, final DialogInterface.OnClickListener sureListener, final DialogInterface.OnClickListener cancelListener){
        final Dialog dialog = new Dialog(activity);
        // The title feature has to be removed before setContentView, because requesting a window
        // feature after content has been set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.mkz_layout_dialog_common, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        // An empty or null title hides the title view; an empty message hides the message view in
        // the same way.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        TextView tvMsg = (TextView) view.findViewById(R.id.msg);
        if(TextUtils.isEmpty(message)){
            tvMsg.setVisibility(View.GONE);
        }else {
            tvMsg.setText(message);
        }
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
        TextView tvSure = (TextView) view.findViewById(R.id.sure);
        // An empty button text hides that button and attaches no click handler, so its listener
        // can never fire.
        if (TextUtils.isEmpty(sureText)){
            tvSure.setVisibility(View.GONE);
        }else {
            tvSure.setText(sureText);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the listener runs with the dialog already
                    // closed.
                    dismissDialog(dialog);
                    if (sureListener != null) {
                        // The sure button reports which = 0 and the cancel button which = 1, not
                        // the DialogInterface.BUTTON_ constants, so listeners must compare against
                        // these values.
                        sureListener.onClick(dialog, 0);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(cancelText)){
            tvCancel.setVisibility(View.GONE);
        }else {
            tvCancel.setText(cancelText);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog(dialog);
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, 1);
                    }
                }
            });
        }

        dialog.setContentView(view);
        // cancelable only controls whether back and outside touches close the dialog; button
        // clicks close it either way.
        dialog.setCancelable(cancelable);
        // Showing a window for a finishing activity fails, so in that case the dialog is built but
        // never displayed and no callback runs.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
    /**
     *
     * @param activity activity
     * @param title title, null is ok
     * @param msg message
     * @param sureListener click sure button
     * @param cancelListener click cancel button
     */
    public static void showDefaultDialog(Activity activity, String title, CharSequence msg, DialogInterface.OnClickListener sureListener,
                                  DialogInterface.OnClickListener cancelListener) {
        // The dialog is non-cancelable, so back press and outside touches do not close it; only
        // the two buttons do.
        showDialog(activity,title,msg,false,activity.getString(R.string.mkz_sure),activity.getString(R.string.mkz_cancel),sureListener,cancelListener);
    }

    /**
     * show toast
     */
    public static void showToast(Context context, Object msg, boolean longTime) {
        if (context != null) {
            String toastMsg;
            // An Integer is taken as a string resource id, so passing a count such as 5 looks up
            // resource 5 instead of showing "5"; numbers must be converted to String first. Any
            // other object is shown through String.valueOf, and null shows an empty toast.
            if (msg instanceof Integer) {
                toastMsg = context.getString((Integer) msg);
            } else {
                toastMsg = msg != null ? String.valueOf(msg) : "";
            }
            Toast.makeText(context, toastMsg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Applies the same message rules as showToast but returns the toast unshown, so the caller can
     * keep it and cancel or reshow it. Returns null when context is null, so callers must check.
     */
    public static Toast createToast(Context context,Object msg, boolean longTime){
        if (context == null) {
            return null;
        }
        String toastMsg;
        if (msg instanceof Integer) {
            toastMsg = context.getString((Integer) msg);
        } else {
            toastMsg = msg != null ? String.valueOf(msg) : "";
        }
        return Toast.makeText(context, toastMsg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
    /**
     * 显示居中toast
     * @param msg 内容
     */
    public static void showCenterToast(Context context, String msg, boolean longTime) {
        if (context != null) {
            // A Toast created this way has no view, so the inflated layout must be set before
            // show().
            Toast toast = new Toast(context);
            if (longTime) {
                toast.setDuration(Toast.LENGTH_LONG);
            }else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // The toast is centered with no offset instead of appearing in the default bottom
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastView = LayoutInflater.from(context).inflate(R.layout.mkz_layout_toast, null);
            TextView toastText = (TextView) toastView.findViewById(R.id.text);
            toastText.setText(msg);
            toast.setView(toastView);
            toast.show();
        }
    }


    /**
     * Delegates entirely to LoadingDialogFactory. canBack decides whether the back key dismisses
     * the dialog, and cl is called when it is cancelled.
     */
    public static Dialog showLoadingDialog(Context context, CharSequence message, boolean canBack, DialogInterface.OnCancelListener cl) {
        return LoadingDialogFactory.show(context,message,canBack,cl);
    }

    /**
     * 显示加载框
     * @param message 显示消息
     * @param canBack 设置点击返回键是否消失
     * @param type 加载框样式
     * @param cl 加载框取消时的回调
     * @param loadingResId 加载动画
     */
    public static Dialog showLoadingDialog(Context context, CharSequence message, boolean canBack, int type, DialogInterface.OnCancelListener cl, @DrawableRes int loadingResId) {
        return ProgressDialogFactory.show(context,message,canBack,type,cl,loadingResId);
    }

    /**
     * 消失dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // Accepts null and does nothing for a dialog that is not showing, so it can be called more
        // than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示底部列表
     */
    public static void showListDialog(Activity context, String[] items, final DialogInterface.OnClickListener listener) {
        // The cancel row only dismisses the dialog; the listener is called only when an item is
        // tapped.
        final Dialog dialog = new Dialog(context, R.style.mkz_progress_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_dialog_list, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.mkz_layout_dialog_list_item, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into items, and the listener runs before the dialog is
                // dismissed.
                listener.onClick(dialog, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        if (!context.isFinishing()) {
            dialog.show();
        }
        // The window attributes are applied after show(). They anchor the dialog to the bottom
        // edge at AppInitializer.screenWidth with a 0.6 dim behind it, and the transparent
        // background lets the layout's own shape show through.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mkz_ani_push_top);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = AppInitializer.screenWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }
    }

    public static void showTaskFinishDialog(final Activity activity, UserDailyTasks.TaskType taskType, TaskStatus taskStatus){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is configured before the content is set: a fixed 200 dp width converted
        // through DeviceUtils.dp2px, a height that wraps the content and a transparent background.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mkz_ani_alpha);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DeviceUtils.dp2px(activity, 200);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.mkz_dialog_finish_task, null);
        TextView finishText = (TextView) view.findViewById(R.id.finish_task_title);
        TextView finishAwardText = (TextView) view.findViewById(R.id.finish_task_award);

        String name;
        // Each listed TaskType maps to a string resource; any other type falls back to the literal
        // "日常任务".
        switch (taskType) {
            case READ:
                name = activity.getString(R.string.read_comic);
                break;
            case SHARE:
                name = activity.getString(R.string.share_comic);
                break;
            case SIGNIN:
                name = activity.getString(R.string.sign_in);
                break;
            case COMMENT:
                name = activity.getString(R.string.comment_comic);
                break;
            case SENDBULLET:
                name = activity.getString(R.string.send_bullet);
                break;

            case MONTHLYTICKET:
                name = activity.getString(R.string.monthly_ticket);
                break;
            case REWARDAUTHOR:
                name = activity.getString(R.string.reward_author);
                break;
            case COLLECT:
                name = activity.getString(R.string.collect_comic);
                break;
            case AVATAR:
                name = activity.getString(R.string.modify_avatar);
                break;
            case PHONE:
                name = activity.getString(R.string.bind_phone);
                break;
            case QQ:
                name = activity.getString(R.string.bind_qq);
                break;
            case USERNAME:
                name = activity.getString(R.string.modify_username);
                break;
            case WX:
                name = activity.getString(R.string.bind_wx);
                break;
            case WB:
                name = activity.getString(R.string.bind_wb);
                break;
            default:
                name = "日常任务";
        }
        // The task name is wrapped in a font tag, so Html.fromHtml renders it in a highlight color
        // within the sentence.
        finishText.setText(Html.fromHtml("恭喜完成<font color='#FF620E'>" + name + "</font>任务!"));

        // A VIP award takes precedence over a coupon award. If neither is present, or taskStatus
        // is null, the award text keeps whatever the layout defines.
        if (taskStatus != null) {
            if (taskStatus.award != null && taskStatus.award.getVip() != null) {
                finishAwardText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_vipticket, 0, 0, 0);
                // A VIP award with vip_num 7, for example, reads "+7天VIP" next to the VIP icon.
                finishAwardText.setText("+" + taskStatus.award.getVip().getVip_num() + "天VIP");
            } else if (taskStatus.award != null && taskStatus.award.getCoupon() != null) {
                finishAwardText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_ticket_award, 0, 0, 0);
                finishAwardText.setText("+" + taskStatus.award.getCoupon().getCoupon_num() + "张阅读券");
            }
        }

        dialog.setContentView(view);
        dialog.setCancelable(true);
        if (!activity.isFinishing()) {
            dialog.show();
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread. After 2000 ms the dialog closes
            // itself if it is still showing and the activity is alive. Because the dialog is
            // cancelable, the user can close it earlier.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(dialog.isShowing() && !activity.isFinishing()){
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }
}
