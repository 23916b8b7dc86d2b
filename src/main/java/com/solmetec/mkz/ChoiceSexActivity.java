/*
 * Shows a one-time gender choice screen. Whichever option is tapped, the choice and a has-selected
 * flag are saved to the default preferences. The app then moves on to MainActivity in a fresh
 * task.
 */
package com.solmetec.mkz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.PrefsUtils;

public class ChoiceSexActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView boyView;
    private ImageView girlView;
    private TextView defaultView;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mkz_sex_choice);
        boyView = (ImageView) findViewById(R.id.choice_boy);
        girlView = (ImageView) findViewById(R.id.choice_girl);
        defaultView = (TextView) findViewById(R.id.choice_default);

        boyView.setOnClickListener(this);
        girlView.setOnClickListener(this);
        defaultView.setOnClickListener(this);

        preferences = PrefsUtils.getDefaultPrefs(this);
    }

    /**
     * The default option stores the same value, 1, as the boy option; the girl option stores 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choice_default:
                preferences.edit().putInt("mkz_choice_sex", 1).apply();
                break;
            case R.id.choice_boy:
                preferences.edit().putInt("mkz_choice_sex", 1).apply();
                break;
            case R.id.choice_girl:
                preferences.edit().putInt("mkz_choice_sex", 2).apply();
                break;
        }
        // Written on every click so that StartActivity.navigateNext, which checks this flag, skips
        // this screen on later launches.
        preferences.edit().putBoolean("mkz_gender_has_selected", true).apply();
        openMain();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes this screen and anything below it, so Back from
     * MainActivity does not return here.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
