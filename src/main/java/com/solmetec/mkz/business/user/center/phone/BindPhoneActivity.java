/*
 * Lets a signed-in user enter a new phone number and an SMS code and bind that number to their
 * account. Text watchers on both fields keep the done button wired only while both fields are
 * non-empty. The phone watcher also toggles the get-code button, except while a countdown holds
 * it. Get-code checks the number's format, asks the server for a code, and on success starts a
 * 60-second countdown. Done sends the number and code; on success the cached user info takes the
 * new number, push is notified, RESULT_OK is set and the screen closes.
 */
package com.solmetec.mkz.business.user.center.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.ValidateUtils;
import com.solmetec.mkz.bean.BaseConvertResult;
import com.solmetec.mkz.business.push.PushManager;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BindPhoneActivity extends BaseToolBarActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button doneButton;

    private UserAccountManager userManager;
    /**
     * Assigned when a countdown starts and set back to null in onFinish, so the phone watcher and
     * onDestroy can tell whether one is pending.
     */
    private CountDownTimer countDownTimer;

    /**
     * Explicit intent with no extras; VerifyPhoneActivity starts it for result and closes itself
     * when this screen returns RESULT_OK.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, BindPhoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared account singleton: it supplies uid and sign for both requests and holds the user
        // info that a successful bind updates.
        userManager = UserAccountManager.getInstance();
        setTitle(R.string.mkz_title_bind_phone);
        setContentView(R.layout.mkz_activity_bind_phone);

        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        doneButton = (Button) findViewById(R.id.done);

        // The phone field starts empty, so the get-code button starts greyed out with its normal
        // label and no click listener.
        setVerifyCodeButtonState(false, false);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unless a countdown is running, any non-empty text enables the code button. The
                // number's format is only checked when the button is pressed, in requestVerifyCode.
                if (countDownTimer == null) {
                    if (TextUtils.isEmpty(s)) {
                        setVerifyCodeButtonState(false, false);
                    } else {
                        setVerifyCodeButtonState(true, false);
                    }
                }
                // Both fields are read directly rather than through s, so the same check gives the
                // same answer from either watcher. Detaching the listener as well as disabling the
                // button means a click can't reach bindPhone with an empty field.
                if (!TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(codeInput.getText())) {
                    doneButton.setOnClickListener(BindPhoneActivity.this);
                    doneButton.setEnabled(true);
                    doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                } else {
                    doneButton.setOnClickListener(null);
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher's check so that editing either field re-evaluates the
                // done button.
                if (!TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(codeInput.getText())) {
                    doneButton.setOnClickListener(BindPhoneActivity.this);
                    doneButton.setEnabled(true);
                    doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                } else {
                    doneButton.setOnClickListener(null);
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
            }
        });
    }

    /**
     * Three states: enable=true gives the clickable label; enable=false with showTimer=true greys
     * the button and starts a countdown; both false greys it with the normal label. showTimer is
     * only read when enable is false, so (true, true) behaves like (true, false).
     */
    private void setVerifyCodeButtonState(boolean enable, boolean showTimer) {
        if (enable) {
            getCodeButton.setText(R.string.mkz_get_dynamic_code);
            getCodeButton.setTextColor(getResources().getColor(R.color.mkz_black2));
            getCodeButton.setBackgroundResource(R.color.mkz_transparent);
            getCodeButton.setEnabled(true);
            getCodeButton.setOnClickListener(this);
        } else {
            if (showTimer) {
                getCodeButton.setTextColor(getResources().getColor(R.color.mkz_gray2));
                getCodeButton.setBackgroundResource(R.color.mkz_gray1);
                getCodeButton.setEnabled(false);
                getCodeButton.setOnClickListener(null);

                // Runs for 60,000 ms with a tick every 1,000 ms. Each tick shows whole seconds
                // left, so millisUntilFinished = 59,400 displays 59.
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCodeButton.setText(BindPhoneActivity.this.getString(R.string.mkz_user_verify_count_down_send,
                                millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // Cleared before re-enabling so the phone watcher takes over the button
                        // again. The button comes back enabled even if the phone field has since
                        // been emptied.
                        countDownTimer = null;
                        setVerifyCodeButtonState(true, false);
                    }
                };
                countDownTimer.start();
            } else {
                getCodeButton.setText(R.string.mkz_get_dynamic_code);
                getCodeButton.setTextColor(getResources().getColor(R.color.mkz_gray2));
                getCodeButton.setBackgroundResource(R.color.mkz_gray1);
                getCodeButton.setEnabled(false);
                getCodeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * An invalid number only shows a toast and sends nothing. A valid one shows a loading dialog,
     * which every result path dismisses.
     */
    private void requestVerifyCode() {
        final String phone = phoneInput.getText().toString();
        if (ValidateUtils.isPhoneInvalid(phone)) {
            DialogToastUtils.showToast(this, R.string.mkz_invalid_phone, false);
        } else {
            final Dialog dialog = DialogToastUtils.showLoadingDialog(this, getString(R.string.mkz_fetching_verify_code), false, null);
            // The network call runs on the io scheduler and its callbacks on the main thread, so
            // they can touch views. bindToLifecycle ends the subscription with the activity's
            // lifecycle.
            RetrofitApiClient.getInstance(BindPhoneActivity.this).sendBindMobileCode(userManager.getUid(), userManager.getSign(),
                    phone)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseConvertResult>() {
                        @Override
                        public void call(BaseConvertResult convertResult) {
                            DialogToastUtils.dismissDialog(dialog);
                            // The server's message is shown whether the request succeeded or not;
                            // only success starts the countdown.
                            DialogToastUtils.showToast(BindPhoneActivity.this, convertResult.getMessage(), false);
                            if (convertResult.isSuccess()) {
                                setVerifyCodeButtonState(false, true);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the dialog is dismissed and nothing else changes, so the
                            // get-code button stays clickable for another try.
                            DialogToastUtils.dismissDialog(dialog);
                        }
                    });
        }
    }

    /**
     * There is no format check here. It is reached only through the done button, which is wired
     * only while both fields are non-empty.
     */
    private void bindPhone() {
        final Dialog dialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        final String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        // "2" and "10003" are fixed arguments; VerifyPhoneActivity calls the same endpoint with
        // "1" in the place of "2".
        RetrofitApiClient.getInstance(this).bindMobile(userManager.getUid(), userManager.getSign(),
                phone, code, "2", "10003")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult result) {
                        DialogToastUtils.dismissDialog(dialog);
                        if (result.isSuccess()) {
                            DialogToastUtils.showToast(BindPhoneActivity.this, result.getMessage(), false);
                            // The cached user info gets the bound number before it is handed to
                            // updateUserInfo, and push is notified only after that.
                            userManager.getUserInfo().setMobile(phone);
                            userManager.updateUserInfo(BindPhoneActivity.this, userManager.getUserInfo());
                            PushManager.onUserInfoChanged();
                            // RESULT_OK is what VerifyPhoneActivity's onActivityResult checks
                            // before it finishes too.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A rejected bind shows a fixed failure string rather than the
                            // server's message. The fields keep their text so the user can correct
                            // the code.
                            DialogToastUtils.showToast(BindPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(BindPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null unless a countdown is running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, but each gets it only while the state methods or
        // watchers have attached it.
        if (v.getId() == R.id.get_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.done) {
            bindPhone();
        }
    }
}
