/*
 * Shows the about screen and routes taps on four views. The contact line places a phone call once
 * a permission request succeeds, the two agreement rows open pages in WebViewActivity, and the
 * logo is a hidden trigger for developer mode. Logo taps fill a five-slot timestamp window, and
 * five taps within one second turn the dev switch on. Once the switch is on, each later tap goes
 * straight to enterDevMode, which opens the developer screen on dev builds and otherwise only
 * toasts the channel.
 */
package com.solmetec.mkz.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.business.dev.DevModeActivity;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.permission.PermissionUtils;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseToolBarActivity implements View.OnClickListener {


    /**
     * A sliding window of the last five logo-tap times with the oldest at index 0, created on the
     * first tap and set back to null after a trigger so counting starts over.
     */
    private long[] clickTimes = null;
    private TextView contactUsView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_about_us);
        setTitle(R.string.mkz_about_us_title);
        contactUsView = (TextView) findViewById(R.id.tv_contact_us);
        contactUsView.setOnClickListener(this);
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_us:
                callUs();
                break;
            case R.id.tv_register_agreement:
                openLegalNotice();
                break;
            case R.id.tv_agreement:
                openUserAgreement();
                break;
            case R.id.logo:
                onLogoClicked();
                break;
        }

    }

    private void callUs() {
        PermissionUtils.request(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    // The number dialed is whatever text the contact view shows, so changing that
                    // layout text changes the call target.
                    String phoneNumber = contactUsView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("" + phoneNumber));
                    startActivity(intent);
                } else {
                    // A denied permission only shows a toast and places no call.
                    DialogToastUtils.showToast((Context) AboutUsActivity.this, (Object) R.string.mkz_about_dial_permission, false);
                }
            }
        }, new String[]{});
    }

    private void openUserAgreement() {
        startActivity(WebViewActivity.createIntent("",getString(R.string.mkz_about_agreement)));
    }

    private void openLegalNotice() {
        startActivity(WebViewActivity.createIntent("http://m.comic.example/legal_notice",
                getString(R.string.mkz_about_legal_notice)));
    }

    private void onLogoClicked() {
        if (DevSettings.isDevSwitchOn(this)) {
            enterDevMode();
        } else {
            if (clickTimes == null) {
                clickTimes = new long[5];
            }
            //复制数组，删除第一元素，将新元素添加到末尾
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = TimeUtils.now();
            if (TimeUtils.now() - clickTimes[0] <= 1000) {
                clickTimes = null;
                // After this, isDevSwitchOn takes the first branch on later taps and the count is
                // skipped.
                DevSettings.enableDevSwitch(this);
                enterDevMode();
            }
        }
    }

    private void enterDevMode() {
        // On builds that are not dev builds, even an enabled switch only shows the channel string.
        if ((DevSettings.isDevBuild())) {
            DialogToastUtils.showToast((Context) this, (Object) "进入开发者模式", false);
            startActivity(new Intent(this, DevModeActivity.class));
        } else {
            DialogToastUtils.showToast((Context) this, (Object) AppInitializer.channel, false);
        }
    }
}
