/*
 * Lets a user set a password by entering a single new one. afterTextChanged wires the done button
 * only while the field has text, and the eye icon toggles masking. onClick checks the text with
 * ValidateUtils before posting it through RetrofitApiClient's updatePassword. On success the
 * cached user info and sign are updated and the screen closes; other outcomes close the loading
 * dialog and keep the screen open.
 */
package com.solmetec.mkz.business.user.center.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ValidateUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.ModifyPasswordResult;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetPasswordActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {

    private EditText passwordEdit;
    private ImageView hidePasswordIcon;
    private Button doneButton;

    /**
     * The field starts masked, so the first tap shows plain text.
     */
    private boolean passwordHidden = true;

    private Dialog loadingDialog;
    private Subscription submitSubscription;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_set_password);
        setContentView(R.layout.mkz_activity_set_password);
        passwordEdit = (EditText) findViewById(R.id.edit);
        hidePasswordIcon = (ImageView) findViewById(R.id.hide_password);
        // The done button gets no listener here; afterTextChanged attaches one once text is typed.
        doneButton = (Button) findViewById(R.id.done);
        passwordEdit.addTextChangedListener(this);
        findViewById(R.id.hide_password_layout).setOnClickListener(SetPasswordActivity.this);
    }

    private void togglePasswordVisibility() {
        passwordHidden = !passwordHidden;
        // The caret position is saved and restored around the transformation change, so the caret
        // does not move.
        int selectionEnd = passwordEdit.getSelectionEnd();
        if (passwordHidden) {
            hidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_off);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            hidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_on);
            passwordEdit.setTransformationMethod(null);
        }
        passwordEdit.setSelection(selectionEnd);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only one field is watched, so the changed text s decides. Empty text detaches the
        // listener and shows the disabled background.
        if (TextUtils.isEmpty(s)) {
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        } else {
            doneButton.setOnClickListener(this);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hide_password_layout) {
            togglePasswordVisibility();
        } else if (view.getId() == R.id.done) {
            // Text that ValidateUtils.isPasswordInvalid rejects gets a hint toast and no request.
            if (ValidateUtils.isPasswordInvalid(passwordEdit.getText().toString())) {
                DialogToastUtils.showToast(this, R.string.mkz_register_password_tip, false);
            } else {
                // Repeated taps replace the earlier request instead of running two.
                if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                    submitSubscription.unsubscribe();
                }

                final UserAccountManager accountManager = UserAccountManager.getInstance();
                loadingDialog = DialogToastUtils.showLoadingDialog(this, "", true, cancelListener);
                // Uses the same update endpoint as the change screen, with the literal "old" in
                // the old-password slot and the typed text as the new password.
                submitSubscription = RetrofitApiClient.getInstance(this)
                        .updatePassword(accountManager.getUid(), accountManager.getSign(),
                                "old", passwordEdit.getText().toString())
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ModifyPasswordResult>() {
                            @Override
                            public void call(ModifyPasswordResult modifyPasswordResult) {
                                if (modifyPasswordResult.isSuccess()) {
                                    DialogToastUtils.dismissDialog(loadingDialog);
                                    // A fixed success string is shown rather than the server
                                    // message. The cached user info gets passwordX set to "0" and
                                    // is saved, then the returned sign is stored and the activity
                                    // finishes.
                                    DialogToastUtils.showToast(SetPasswordActivity.this, R.string.mkz_set_password_success, false);
                                    UserInfo userInfo = accountManager.getUserInfo();
                                    userInfo.setPasswordX("0");
                                    accountManager.updateUserInfo(SetPasswordActivity.this, userInfo);
                                    accountManager.updateSign(SetPasswordActivity.this, modifyPasswordResult.getSign());
                                    finish();
                                } else {
                                    DialogToastUtils.dismissDialog(loadingDialog);
                                    // A failure shows the server message and keeps the screen open
                                    // for another attempt.
                                    DialogToastUtils.showToast(SetPasswordActivity.this, modifyPasswordResult.getMessage(), false);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors only close the dialog, with no message.
                                DialogToastUtils.dismissDialog(loadingDialog);
                            }
                        });
            }
        }
    }

    /**
     * Cancelling the loading dialog unsubscribes the request, so no result handler runs and the
     * screen stays open.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }
        }
    };
}
