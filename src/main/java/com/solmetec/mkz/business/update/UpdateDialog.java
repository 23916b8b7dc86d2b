/*
 * Full-screen dialog that shows the latest and current versions and the change log, and starts the
 * APK download. setUpdateInfo must be called before the dialog is first shown, because onCreate
 * reads updateInfo right away. The update button only calls the UpdateListener, and startDownload
 * does the actual work. For a forced update the dialog stays open with a disabled button;
 * otherwise it closes.
 */
package com.solmetec.mkz.business.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.update.AppUpdateInfo;
import com.solmetec.mkz.business.update.download.ApkDownloader;
import com.solmetec.mkz.common.utils.DialogToastUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private AppUpdateInfo updateInfo;
    private View updateButton;

    public UpdateDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        setCancelable(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back key and outside taps cannot close it; only btn_close or startDownload dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.mkz_dialog_app_update);
        // 在界面上显示更新信息
        showUpdateInfo();
    }

    /**
     * 设置更新信息
     */
    public void setUpdateInfo(AppUpdateInfo info) {
        updateInfo = info;
    }

    /**
     * 在界面上显示更新信息
     */
    private void showUpdateInfo() {
        // 最新版本
        TextView versionTv = findViewById(R.id.tv_new_version);
        versionTv.setText(getContext().getString(R.string.mkz_upgrade_latest_version, updateInfo.getLatestVersionName()));
        // 当前版本
        TextView currentVersionTv = findViewById(R.id.tv_current_version);
        currentVersionTv.setText(getContext().getString(R.string.mkz_upgrade_current_version, AppInitializer.getVersionName(context)));

        TextView updateLogTv = findViewById(R.id.tv_update_log);
        // Full-width semicolons are turned into ASCII ones, so entries split on either kind.
        String log = updateInfo.getUpdateLog().replaceAll("；", ";");
        // 整理更新日志的格式
        String[] logs = log.split(";");
        StringBuilder builder = new StringBuilder();
        // The first entry is kept as is and each later one is wrapped in <br>...</br>. For
        // example, "A；B;C" becomes "A<br>B</br><br>C</br>", which Html.fromHtml shows as separate
        // lines.
        for (int index = 0; index < logs.length; index++) {
            if (index == 0) {
                builder.append(logs[index]);
            } else {
                builder.append("<br>");
                builder.append(logs[index]);
                builder.append("</br>");
            }
        }
        updateLogTv.setText(Html.fromHtml(builder.toString()));

        updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        View close = findViewById(R.id.btn_close);
        // For a forced update the close button is hidden and gets no click listener, so the user
        // cannot leave the dialog.
        if (updateInfo.isForceUdpate()) {
            close.setVisibility(View.INVISIBLE);
        } else {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking update does nothing unless a listener was set.
        if (v.getId() == R.id.btn_update) {
            if (listener != null) {
                listener.onUpdateClick();
            }
        } else if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    /**
     * 开始下载升级包
     */
    public void startDownload() {
        // The forced path uses updateButton, which showUpdateInfo sets, so this must run after the
        // dialog has been created.
        if (updateInfo.isForceUdpate()) {
            // 强制更新，下载时更改按钮样式为不可点状态，下载完成自动跳起安装界面
            updateButton.setBackgroundResource(R.drawable.mkz_update_btn_bg_disable);
            updateButton.setClickable(false);

            DialogToastUtils.showToast(getContext(), R.string.mkz_downloading_package, true);
        } else {
            // 非强制更新，先关闭对话框，下载完成后跳起安装界面
            dismiss();
        }

        // The download starts on both paths above.
        ApkDownloader downloader = new ApkDownloader(getContext(), updateInfo.getDownloadUrl());
        downloader.download();
    }

    private UpdateListener listener;

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {
        /** 更新按钮点击 */
        void onUpdateClick();
    }
}
