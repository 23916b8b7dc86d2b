/*
 * Runs the forgotten-password screen: the user requests a code for a phone number, then submits
 * phone, code and new password through RetrofitApiClient.resetPassword. As on sign-up, a shared
 * TextWatcher attaches the reset button's click listener only while all three fields hold text,
 * and the code field is disabled until a code request succeeds. The countdown that hides the
 * get-code link is an RxJava interval whose remaining seconds live in the countdown view's tag.
 * The loading dialog is local to resetPassword and dismissed on both outcomes, and the screen
 * closes only when the server reports success.
 */
package com.solmetec.mkz.business.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.ValidateUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.auth.RegisterGetNumBean;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.EditTextWithClearButton;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Description：忘记密码
 */
public class ResetPasswordActivity extends BaseToolBarActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditTextWithClearButton passwordEdit;
    private TextView getCodeView;
    private TextView countdownView;

    private View passToggleLayout;
    private ImageView passSignImage;
    private boolean passwordVisible;

    /**
     * Clickable only while watchInputs has attached this activity as its listener.
     */
    private View resetButton;
    /**
     * Kept so the interval callback can cancel its own subscription once the count reaches zero.
     */
    private Subscription countdownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_reset_password);
        setTitle(R.string.mkz_reset_pass_title);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_num);
        // Enabled only after a successful code request, so the reset button cannot become active
        // before a code has been sent.
        codeEdit.setEnabled(false);
        getCodeView = (TextView) findViewById(R.id.tv_num);
        countdownView = (TextView) findViewById(R.id.tv_timer);
        passwordEdit = (EditTextWithClearButton) findViewById(R.id.et_password);
        passToggleLayout = findViewById(R.id.view_pass_layout);
        passToggleLayout.setOnClickListener(this);
        passSignImage = (ImageView) findViewById(R.id.pass_sign_img);
        resetButton = findViewById(R.id.tv_reset);
        getCodeView.setOnClickListener(this);
        watchInputs();
    }

    /**
     * 监听输入框变化
     */
    private void watchInputs() {
        // One watcher serves all three fields, so editing any of them re-checks all three.
        // Example: a filled phone and password with an empty code leave the button without a
        // listener and with the disabled background.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String num = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(num)) {
                    resetButton.setOnClickListener(null);
                    resetButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
                else {
                    resetButton.setOnClickListener(ResetPasswordActivity.this);
                    resetButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                }
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_pass_layout:
                togglePasswordVisibility();
                break;
            case R.id.tv_num:
                requestVerifyCode();
                break;
            case R.id.tv_reset:
                resetPassword();
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * 显示/隐藏密码
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // Changing the transformation method can move the cursor, so the selection end is saved
        // first and restored afterwards.
        int selectionEnd = passwordEdit.getSelectionEnd();
        if (passwordVisible) {
            passSignImage.setImageResource(R.drawable.mkz_ic_login_key_open);
            passwordEdit.setTransformationMethod(null);
        }
        else {
            passSignImage.setImageResource(R.drawable.mkz_ic_login_key_close);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(selectionEnd);
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString();
        // An invalid phone number stops here with a toast; no request is sent and no countdown
        // starts.
        if (ValidateUtils.isPhoneInvalid(phone)) {
            DialogToastUtils.showToast(this, "手机号码格式错误", false);
            return;
        }
        //网络请求
        final Context activity = this;
        RetrofitApiClient.getInstance(this)
                .sendForgotCode(phone)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RegisterGetNumBean>() {
                    @Override
                    public void call(RegisterGetNumBean response) {
                        // Here the countdown view is made visible inside startCountdown. The
                        // get-code link stays hidden until the countdown ends, so no second
                        // request can be made meanwhile.
                        if (response.isSuccess()) {
                            //开始倒计时
                            int expiresIn = response.getExpiresIn();
                            startCountdown(expiresIn);
                            codeEdit.setEnabled(true);
                            getCodeView.setVisibility(View.INVISIBLE);
                        }
                        else {
                            //提示
                            DialogToastUtils.showToast(activity, response.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        DialogToastUtils.showToast(activity, R.string.mkz_error_get_code, false);
                    }
                });


    }

    /**
     * 开始倒计时
     *
     * @param time 秒数
     */
    private void startCountdown(int time) {
        countdownView.setVisibility(View.VISIBLE);
        // The tag holds the seconds still to display and is the only countdown state; each tick
        // reads it back, unboxing the stored Integer, and writes the decremented value.
        countdownView.setTag(time);
        // With zero initial delay the first tick fires at once, and bindUntilEvent stops ticks at
        // DESTROY. Example: time 3 shows 3, 2 and 1 on successive seconds, and the fourth tick
        // finds 0, swaps the views back and unsubscribes.
        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {


                    @Override
                    public void call(Long tick) {
                        int time1 = (int) countdownView.getTag();
                        if (time1 == 0) {
                            countdownView.setVisibility(View.INVISIBLE);
                            getCodeView.setVisibility(View.VISIBLE);
                            // The field is assigned only when subscribe returns, so this guards
                            // against a tick reading it before that assignment.
                            if (countdownSubscription != null) {
                                countdownSubscription.unsubscribe();
                            }
                        }
                        else {
                            countdownView.setText(getString(R.string.mkz_user_verify_count_down_send, time1));
                            time1--;
                            countdownView.setTag(time1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {

                    }
                });
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        String phone = phoneEdit.getText().toString();
        if (ValidateUtils.isPhoneInvalid(phone)) {
            DialogToastUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        String num = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only the phone number and password formats are checked; the code only needs to be
        // non-empty, which the watcher already ensures.
        if (ValidateUtils.isPasswordInvalid(password)) {
            DialogToastUtils.showToast(this, R.string.mkz_register_password_tip, false);
            return;
        }
        // Final local so both callbacks can reach it; each path dismisses it before showing its
        // toast.
        final Dialog dialog = DialogToastUtils.showLoadingDialog(this, "", true, null);
        RetrofitApiClient.getInstance(this)
                .resetPassword(phone, num, password)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult response) {
                        dialog.dismiss();
                        DialogToastUtils.showToast(ResetPasswordActivity.this, response.getMessage(), false);
                        // The server's message is shown on success and failure alike, but only
                        // success closes the screen, leaving the fields in place for another try.
                        if (response.isSuccess()) {
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A network or parsing error gets the generic reset-failure text, since no
                        // server message is available.
                        dialog.dismiss();
                        DialogToastUtils.showToast(ResetPasswordActivity.this, R.string.mkz_reset_password_failure, false);
                    }
                });
    }
}
