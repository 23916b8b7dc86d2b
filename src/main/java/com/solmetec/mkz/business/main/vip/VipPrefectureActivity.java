/*
 * Hosts VipPrefectureFragment in the content container and wires up the title bar buttons. Both
 * the white back button and the hardware back key start MainActivity instead of just closing this
 * screen, and the search button opens SearchActivity.
 */
package com.solmetec.mkz.business.main.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.business.main.search.SearchActivity;

/**
 * 描述：VIP专区
 */

public class VipPrefectureActivity extends BaseRxActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_vip_prefecture);
        // replace runs on every onCreate, so after the activity is recreated a new fragment takes
        // the place of any restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new VipPrefectureFragment())
                .commit();
        findViewById(R.id.white_back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_back:
                // Starts MainActivity without calling finish() on this activity.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.search:
                startActivity(SearchActivity.newIntent(this));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, and the println only writes to standard output.
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to MainActivity, like white_back does, and returning false without
        // calling super keeps the event away from the superclass's key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
