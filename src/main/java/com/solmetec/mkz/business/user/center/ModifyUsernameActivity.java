/*
 * Edits either the username or the nickname on one screen and returns the new text to the caller.
 * Which one is edited depends on the extra the launching intent carries. onCreate picks the mode,
 * title and hint. afterTextChanged enables the done button only while the field is non-empty.
 * onClick puts the text back under the same extra key and finishes with RESULT_OK.
 */
package com.solmetec.mkz.business.user.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

public class ModifyUsernameActivity extends BaseToolBarActivity implements TextWatcher,View.OnClickListener {

    private EditText editText;
    private Button doneButton;
    /**
     * True when a non-empty "extra_user_name" was passed. It selects the title, the hint and the
     * key used for the result.
     */
    private boolean usernameMode;

    /**
     * The caller should start this for a result. The edited text comes back under the same
     * "extra_user_name" key.
     */
    public static Intent createUsernameIntent(Context context,String username){
        Intent intent = new Intent(context,ModifyUsernameActivity.class);
        intent.putExtra("extra_user_name",username);
        return intent;
    }

    public static Intent createNicknameIntent(Context context, String nickname){
        Intent intent = new Intent(context,ModifyUsernameActivity.class);
        intent.putExtra("extra_nickname",nickname);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra("extra_user_name");
        // A null or empty username extra falls back to nickname mode, even if the nickname extra
        // is also absent.
        if (!TextUtils.isEmpty(text)){
            usernameMode = true;
        }else{
            usernameMode = false;
            text = getIntent().getStringExtra("extra_nickname");
        }
        if (usernameMode){
            setTitle(R.string.mkz_title_modify_username);
        }else{
            setTitle(R.string.mkz_title_modify_nickname);
        }

        setContentView(R.layout.mkz_activity_modify_username);

        editText = (EditText) findViewById(R.id.edit);
        doneButton = (Button) findViewById(R.id.done);

        if (!usernameMode){
            findViewById(R.id.tv_modify_hint).setVisibility(View.GONE);
            editText.setHint(R.string.mkz_write_modify_nickname);
        }else{
            editText.setHint(R.string.mkz_write_modify_name);
        }

        // The text is set before the watcher is attached, so the initial text does not trigger
        // afterTextChanged. The button keeps its layout state until the first edit.
        editText.setText(text);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The click listener is removed along with disabling the button, so an empty field can
        // never be returned.
        if (!TextUtils.isEmpty(editable)){
            doneButton.setOnClickListener(this);
            doneButton.setEnabled(true);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        }else{
            doneButton.setEnabled(false);
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done){
            Intent intent = new Intent();
            if (usernameMode){
                intent.putExtra("extra_user_name",editText.getText().toString());
            }else{
                intent.putExtra("extra_nickname",editText.getText().toString());
            }
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
