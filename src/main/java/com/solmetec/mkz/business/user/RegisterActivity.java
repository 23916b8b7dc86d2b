/*
 * Runs the phone-number sign-up screen: the user requests a verification code, types it with a
 * password, and submits all three to the server through RetrofitApiClient. A single TextWatcher
 * keeps the register button inert until all three fields hold text, and the code field stays
 * disabled until a code request succeeds. A successful code request starts a once-per-second
 * countdown driven by countdownHandler messages, which hides the get-code link until it reaches
 * zero. A successful registration hands the account to UserAccountManager, then waits on its
 * status stream before closing the screen, and the loading dialog stays up across both steps.
 */
package com.solmetec.mkz.business.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.ValidateUtils;
import com.solmetec.mkz.bean.auth.AccountInfo;
import com.solmetec.mkz.bean.auth.RegisterGetNumBean;
import com.solmetec.mkz.business.WebViewActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.MmtjManager;
import com.solmetec.mkz.common.views.EditTextWithClearButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description：注册界面
 */
public class RegisterActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * 手机号相关
     */
    private EditTextWithClearButton phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    /**
     * Shows the remaining seconds and is visible only while a countdown runs; it swaps visibility
     * with getCodeView at the start and at zero.
     */
    private TextView countdownView;
    /**
     * Null until the first successful code request, which is why onDestroy checks it before use.
     */
    private Handler countdownHandler;

    /**
     * 密码相关
     */
    private EditTextWithClearButton passwordEdit;
    private View passToggleLayout;
    private ImageView passSignImage;
    /**
     * Starts false, matching a masked password; each toggle flips it and picks the icon and the
     * transformation to match.
     */
    private boolean passwordVisible;
    /**
     * Has no click listener until watchInputs sees all three fields non-empty; the listener, not
     * the enabled state, is what gates register().
     */
    private View registerButton;

    /**
     * Loading框
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_register);
        setToolBarVisible(false);
        //电话/验证码
        phoneEdit = (EditTextWithClearButton) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_num);
        // Stays disabled until requestVerifyCode gets a successful reply, so the code field, and
        // with it the register button, cannot be filled before a code has been sent.
        codeEdit.setEnabled(false);
        getCodeView = (TextView) findViewById(R.id.tv_num);
        countdownView = (TextView) findViewById(R.id.tv_timer);
        //密码，展示开关
        passwordEdit = (EditTextWithClearButton) findViewById(R.id.et_password);
        passToggleLayout = findViewById(R.id.view_pass_layout);
        passToggleLayout.setOnClickListener(this);
        passSignImage = (ImageView) findViewById(R.id.pass_sign_img);
        //注册按钮
        registerButton = findViewById(R.id.tv_register);

        getCodeView.setOnClickListener(this);
        findViewById(R.id.et_phone).setOnClickListener(this);
        findViewById(R.id.et_password).setOnClickListener(this);
        // The title block is hidden whenever an input field is touched or clicked, and shown again
        // when the keyboard is dismissed or the screen resumes, so these listener groups work as a
        // pair.
        phoneEdit.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
            }
        });
        passwordEdit.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
            }
        });
        // The touch listeners return false so the event still reaches the field for its normal
        // focus and cursor handling.
        phoneEdit.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });
        passwordEdit.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.go_back_login).setOnClickListener(this);
        // Called last because the watcher reads all three edit fields and the register button,
        // which must already be assigned.
        watchInputs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        //销毁时移除倒计时消息，避免handle导致的内存泄露
        if (countdownHandler != null) {
            // Only what 16 is posted on this handler, so this clears its pending countdown ticks;
            // without it a delayed tick could still fire and update views of a destroyed screen.
            countdownHandler.removeMessages(16);
        }
        super.onDestroy();
    }

    /**
     * 监听输入框变化
     */
    private void watchInputs() {
        // One watcher is shared by all three fields, so a change to any of them re-checks all
        // three. Example: phone and password filled but code empty leaves no listener and the
        // disabled background; typing one code digit attaches the listener and the enabled
        // background.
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
                    registerButton.setOnClickListener(null);
                    registerButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
                else {
                    registerButton.setOnClickListener(RegisterActivity.this);
                    registerButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                }
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // The tv_register case is reachable only after watchInputs has attached this listener to
        // the register button.
        switch (v.getId()) {
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.et_phone:
            case R.id.et_password:
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                break;
            case R.id.view_pass_layout:
                togglePasswordVisibility();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_num:
                requestVerifyCode();
                break;
            case R.id.go_back_login:
                goBack();
                break;
            case R.id.top_back:
                goBack();
                break;
        }
    }

    /**
     * 展示/隐藏密码
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // Changing the transformation method can move the cursor, so the selection end is read
        // first and restored afterwards, keeping the caret where the user left it.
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
     * 注册
     */
    private void register() {
        String phone = phoneEdit.getText().toString();
        // Only the phone number and password are format-checked here; the code only has to be
        // non-empty, which the watcher already guarantees. A failed check shows a toast and starts
        // no dialog or request.
        if (ValidateUtils.isPhoneInvalid(phone)) {
            DialogToastUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        String vCode = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (ValidateUtils.isPasswordInvalid(password)) {
            DialogToastUtils.showToast(this, R.string.mkz_register_password_tip, false);
            return;
        }
        progressDialog = DialogToastUtils.showLoadingDialog(this, "", true, null);
        // bindToLifecycle ties the subscription to the activity's lifecycle; the call runs on the
        // io scheduler and the result comes back on the main thread so the callbacks can touch
        // views.
        RetrofitApiClient.getInstance(this)
                .registerByAccount(phone, vCode, password)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo response) {

                        // On success the dialog is left showing, because finishRegistration
                        // dismisses it once the account status arrives; on a server-side failure
                        // or a network error it is dismissed here and a toast explains why.
                        if (response.isSuccess()) {
                            //保存用户信息
                            UserAccountManager.getInstance().onLogin(RegisterActivity.this, response);
                            //登录完成
                            finishRegistration();
                        }
                        else {
                            //关闭所有dialog，提示
                            DialogToastUtils.dismissDialog(progressDialog);
                            DialogToastUtils.showToast(RegisterActivity.this, response.getMessage(), false);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        DialogToastUtils.dismissDialog(progressDialog);
                        DialogToastUtils.showToast(RegisterActivity.this, R.string.mkz_register_failure, false);
                    }
                });
    }

    /**
     * 登录完成
     */
    private void finishRegistration() {
        // Runs after onLogin has stored the new account, so getUid reads the freshly registered
        // user.
        MmtjManager.getInstance().submitStartTask(UserAccountManager.getInstance().getUid());
        //同步所有信息
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        final Context appContext = getApplication();
        // The status observer is attached before refreshAll is called so statuses published by
        // that refresh can reach it. Only status 3 shows the success toast and closes the screen;
        // any other value dismisses the dialog and shows the failure toast but leaves the screen
        // open. Toasts use the application context captured above.
        accountManager.getStatusSubject()
                .compose(bindToLifecycle())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        DialogToastUtils.dismissDialog(progressDialog);
                        if (status == 3) {
                            DialogToastUtils.showToast(appContext, R.string.mkz_register_success,false);
                            finish();
                        }
                        else {
                            DialogToastUtils.showToast(appContext, R.string.mkz_register_failure,false);
                        }
                    }
                });
        accountManager.refreshAll(appContext);
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        final String phone = phoneEdit.getText().toString();
        if (ValidateUtils.isPhoneInvalid(phone)) {
            DialogToastUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        //网络请求
        RetrofitApiClient.getInstance(this)
                .sendRegisterCode(phone)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RegisterGetNumBean>() {
                    @Override
                    public void call(RegisterGetNumBean response) {
                        if (response.isSuccess()) {
                            // initCountdownHandler must run before startCountdown, which posts
                            // through countdownHandler. Example: expiresIn 60 shows 60 at once,
                            // then 59 a second later, down to 1; the message carrying 0 hides the
                            // timer and shows the get-code link again. Hiding the link prevents a
                            // second request mid-countdown.
                            int expiresIn = response.getExpiresIn();
                            //开始倒计时
                            initCountdownHandler();
                            startCountdown(expiresIn);
                            countdownView.setVisibility(View.VISIBLE);
                            codeEdit.setEnabled(true);
                            getCodeView.setVisibility(View.INVISIBLE);
                        }
                        else {
                            //提示
                            DialogToastUtils.showToast(RegisterActivity.this, response.getMessage(), false);
                            if (TextUtils.equals(response.getCode(), "102")) {
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        DialogToastUtils.showToast(RegisterActivity.this, R.string.mkz_error_get_code, false);
                    }
                });

    }

    /**
     * 初始化倒计时handle
     */
    private void initCountdownHandler() {
        // Bound to the main looper so each tick, which updates views, runs on the UI thread; a
        // message carries the seconds still to show in arg1 and feeds them back into
        // startCountdown, which schedules the next one.
        countdownHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                /**
                 * 接收消息
                 */
                if (msg.what == 16) {
                    int time = msg.arg1;
                    startCountdown(time);
                }
                return true;
            }
        });
    }

    /**
     * 开始倒计时
     *
     * @param time 秒数
     */
    private void startCountdown(int time) {
        // A time of 0 ends the chain, since no further message is posted. Otherwise the value is
        // displayed and a message with the value minus one is posted for one second later, so each
        // call drives exactly one step.
        if (time == 0) {
            countdownView.setVisibility(View.INVISIBLE);
            getCodeView.setVisibility(View.VISIBLE);
        }
        else {
            countdownView.setText(getString(R.string.mkz_user_verify_count_down_send, time));
            // What 16 must match handleMessage and the removal in onDestroy.
            Message msg = countdownHandler.obtainMessage(16, time - 1, 0);
            countdownHandler.sendMessageDelayed(msg, 1000);
        }
    }

    private void goBack() {
        finish();
    }

    private void openAgreement() {
        // Opens the agreement page in WebViewActivity, titled with the localized agreement string.
        startActivity(WebViewActivity.createIntent("http://m.comic-portal.example/help/10011.html", getString(R.string.mkz_about_agreement)));
    }
}
