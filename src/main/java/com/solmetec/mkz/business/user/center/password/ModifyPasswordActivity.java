/*
 * Lets the user change the password by entering the old and the new one. afterTextChanged wires or
 * unwires the done button as both fields gain or lose text, and each eye icon toggles masking of
 * its field. submitPasswordChange posts uid, sign and both passwords through RetrofitApiClient. A
 * success stores the sign returned by the server and closes the screen; every outcome closes the
 * loading dialog, which can also be cancelled to drop the request.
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
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.ModifyPasswordResult;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ModifyPasswordActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private ImageView oldHidePasswordIcon;
    private ImageView newHidePasswordIcon;
    private Button doneButton;

    /**
     * Both fields start masked, so the first tap on an eye icon reveals the text.
     */
    private boolean oldPasswordHidden = true;
    private boolean newPasswordHidden = true;

    private Dialog loadingDialog;
    /**
     * The running request, kept so a repeated submit or a cancelled dialog can unsubscribe it.
     */
    private Subscription submitSubscription;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_modify_password);
        setContentView(R.layout.mkz_activity_modify_password);
        oldPasswordEdit = (EditText) findViewById(R.id.old_edit);
        newPasswordEdit = (EditText) findViewById(R.id.new_edit);
        oldHidePasswordIcon = (ImageView) findViewById(R.id.old_hide_password);
        newHidePasswordIcon = (ImageView) findViewById(R.id.new_hide_password);
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);
        findViewById(R.id.old_hide_password_layout).setOnClickListener(this);
        findViewById(R.id.new_hide_password_layout).setOnClickListener(this);
        // No click listener is attached to the done button here; afterTextChanged adds one only
        // once both fields hold text.
        doneButton = (Button) findViewById(R.id.done);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same watcher serves both fields, so the check reads both fields rather than s. If
        // either is empty, the button loses its click listener and shows the disabled background;
        // the view itself is not disabled.
        if (TextUtils.isEmpty(oldPasswordEdit.getText()) || TextUtils.isEmpty(newPasswordEdit.getText())) {
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        } else {
            doneButton.setOnClickListener(this);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        }
    }

    /**
     * Flips the flag, then swaps the icon and the transformation method:
     * PasswordTransformationMethod masks the text and null shows it plain.
     */
    private void toggleOldPasswordVisibility() {
        oldPasswordHidden = !oldPasswordHidden;
        // The caret position is read before the change and restored after it, so the caret stays
        // where the user left it.
        int selectionEnd = oldPasswordEdit.getSelectionEnd();
        if (oldPasswordHidden) {
            oldHidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_off);
            oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            oldHidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_on);
            oldPasswordEdit.setTransformationMethod(null);
        }
        oldPasswordEdit.setSelection(selectionEnd);
    }

    private void toggleNewPasswordVisibility() {
        newPasswordHidden = !newPasswordHidden;
        int selectionEnd = newPasswordEdit.getSelectionEnd();
        if (newPasswordHidden) {
            newHidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_off);
            newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            newHidePasswordIcon.setImageResource(R.drawable.mkz_sign_key_on);
            newPasswordEdit.setTransformationMethod(null);
        }
        newPasswordEdit.setSelection(selectionEnd);
    }

    private void submitPasswordChange() {
        final String oldPassword = oldPasswordEdit.getText().toString();
        final String newPassword = newPasswordEdit.getText().toString();
        // Equal old and new passwords, such as "abc" and "abc", are rejected locally with a toast
        // and no request.
        if (TextUtils.equals(oldPassword, newPassword)) {
            DialogToastUtils.showToast(this, R.string.mkz_user_password_same_tip, false);
        } else {
            // Repeated taps replace the earlier request instead of running two.
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }

            final UserAccountManager accountManager = UserAccountManager.getInstance();
            // The loading dialog has an empty message and is cancelable; cancelling it runs
            // cancelListener.
            loadingDialog = DialogToastUtils.showLoadingDialog(this, "", true, cancelListener);
            submitSubscription = RetrofitApiClient.getInstance(this)
                    .updatePassword(accountManager.getUid(), accountManager.getSign(),
                            oldPassword, newPassword)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ModifyPasswordResult>() {
                        @Override
                        public void call(ModifyPasswordResult modifyPasswordResult) {
                            // Only a success stores the returned sign and finishes the activity. A
                            // failure shows the server message and keeps the screen open, so the
                            // user can try again.
                            if (modifyPasswordResult.isSuccess()) {
                                DialogToastUtils.dismissDialog(loadingDialog);
                                DialogToastUtils.showToast(ModifyPasswordActivity.this, modifyPasswordResult.getMessage(), false);
                                accountManager.updateSign(ModifyPasswordActivity.this, modifyPasswordResult.getSign());
                                finish();
                            } else {
                                DialogToastUtils.dismissDialog(loadingDialog);
                                DialogToastUtils.showToast(ModifyPasswordActivity.this, modifyPasswordResult.getMessage(), false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Network or parse errors just close the dialog, with no message.
                            DialogToastUtils.dismissDialog(loadingDialog);
                        }
                    });
        }
    }

    /**
     * Unsubscribing means neither result handler runs, so the dialog-closing and finish steps are
     * skipped and the screen stays open.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id: the two eye layouts and the done button, which is wired
        // only while both fields are filled.
        if (v.getId() == R.id.old_hide_password_layout) {
            toggleOldPasswordVisibility();
        } else if (v.getId() == R.id.new_hide_password_layout) {
            toggleNewPasswordVisibility();
        } else if (v.getId() == R.id.done) {
            submitPasswordChange();
        }
    }
}
