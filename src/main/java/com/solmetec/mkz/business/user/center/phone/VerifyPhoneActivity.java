/*
 * Confirms the user still controls the phone number already on the account before sending them on
 * to BindPhoneActivity to set a new one. It shows that stored number masked, sends a code to it on
 * request and counts down 60 seconds on the get-code button. The next button is wired only while
 * the code field is non-empty. A successful check opens BindPhoneActivity with request code 101,
 * and when that returns RESULT_OK this screen also sets RESULT_OK and finishes. The activity is
 * itself the code field's TextWatcher and the click listener for both buttons.
 */
package com.solmetec.mkz.business.user.center.phone;

import android.app.Dialog;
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
import com.solmetec.library.util.StringUtils;
import com.solmetec.mkz.bean.BaseConvertResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VerifyPhoneActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {

    private EditText codeInput;
    private TextView getCodeButton;
    private Button nextButton;

    private UserAccountManager userManager;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_verify_phone);
        setContentView(R.layout.mkz_activity_verify_phone);

        codeInput = (EditText) findViewById(R.id.edit);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        nextButton = (Button) findViewById(R.id.next);

        userManager = UserAccountManager.getInstance();

        // The number is already known, so get-code is clickable from the start; there is no
        // empty-field state here, unlike the bind screen.
        getCodeButton.setOnClickListener(this);

        // The mobile comes from the cached user info, the same value later sent codes and verified
        // against.
        String maskedPhone = StringUtils.maskMiddle(3, 4, userManager.getUserInfo().getMobile(), "*");
        ((TextView) findViewById(R.id.tip)).setText(getString(R.string.mkz_user_verify_phone_tip, maskedPhone));

        codeInput.addTextChangedListener(this);
    }

    /**
     * There is no validation step because the stored number is used. It calls the same send-code
     * endpoint as the bind screen.
     */
    private void requestVerifyCode() {
        final Dialog dialog = DialogToastUtils.showLoadingDialog(this, getString(R.string.mkz_fetching_verify_code), false, null);
        RetrofitApiClient.getInstance(VerifyPhoneActivity.this).sendBindMobileCode(userManager.getUid(), userManager.getSign(),
                userManager.getUserInfo().getMobile())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult convertResult) {
                        DialogToastUtils.dismissDialog(dialog);
                        DialogToastUtils.showToast(VerifyPhoneActivity.this, convertResult.getMessage(), false);
                        if (convertResult.isSuccess()) {
                            // The server's message is toasted either way; only success disables
                            // the button and starts the countdown.
                            setGetCodeButtonState(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }

    /**
     * true restores the label, colour and listener. false greys the button, detaches the listener
     * and starts a 60,000 ms countdown ticking every 1,000 ms; 42,700 ms left shows 42. When the
     * countdown finishes it calls back here with true.
     */
    private void setGetCodeButtonState(boolean enable) {
        if (enable) {
            getCodeButton.setText(R.string.mkz_get_dynamic_code);
            getCodeButton.setTextColor(getResources().getColor(R.color.mkz_black2));
            getCodeButton.setBackgroundResource(R.color.mkz_transparent);
            getCodeButton.setEnabled(true);
            getCodeButton.setOnClickListener(this);
        } else {
            getCodeButton.setTextColor(getResources().getColor(R.color.mkz_gray2));
            getCodeButton.setBackgroundResource(R.color.mkz_gray1);
            getCodeButton.setEnabled(false);
            getCodeButton.setOnClickListener(null);

            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setText(VerifyPhoneActivity.this.getString(R.string.mkz_user_verify_count_down_send,
                            millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setGetCodeButtonState(true);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Submits the stored number with the typed code through bindMobile, passing "1" where
     * BindPhoneActivity passes "2".
     */
    private void verifyCode() {
        final Dialog dialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        RetrofitApiClient.getInstance(this).bindMobile(userManager.getUid(), userManager.getSign(),
                userManager.getUserInfo().getMobile(), codeInput.getText().toString(), "1", "10003")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult result) {
                        DialogToastUtils.dismissDialog(dialog);
                        if (result.isSuccess()) {
                            // Request code 101 must match the check in onActivityResult, or this
                            // screen would not close after a successful bind.
                            startActivityForResult(BindPhoneActivity.newIntent(VerifyPhoneActivity.this), 101);
                        } else {
                            // The server's message is replaced by a fixed failure string, and the
                            // user stays on this screen to retry.
                            DialogToastUtils.showToast(VerifyPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the dialog is dismissed with no toast, and the code field is
                        // left as typed.
                        DialogToastUtils.dismissDialog(dialog);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind closes this screen. Coming back from the bind screen any other
        // way leaves the user here.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending countdown so its ticks don't reach the button after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.next) {
            verifyCode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty code enables next; the code's length and content are left to the server.
        if (!TextUtils.isEmpty(s)) {
            nextButton.setOnClickListener(this);
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        } else {
            nextButton.setOnClickListener(null);
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        }
    }
}
