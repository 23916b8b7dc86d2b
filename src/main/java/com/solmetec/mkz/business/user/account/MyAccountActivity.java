/*
 * Hosts an AccountFragment inside the shared content layout under the account title, replacing
 * whatever fragment is in the content container when created.
 */
package com.solmetec.mkz.business.user.account;

import android.os.Bundle;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

/**
 * 账户详情页
 */

public class MyAccountActivity extends BaseToolBarActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_account_title);
        setContentView(R.layout.mkz_activity_content);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new AccountFragment()).commit();
    }

}
