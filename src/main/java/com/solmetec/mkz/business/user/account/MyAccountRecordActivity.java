/*
 * Screen opened from the account page's record entry; it sets the record title and puts an
 * AccountFragment2 into the shared content container.
 */
package com.solmetec.mkz.business.user.account;

import android.os.Bundle;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

/**
 * 账户记录页
 */
public class MyAccountRecordActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_account_record_title);
        setContentView(R.layout.mkz_activity_content);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new AccountFragment2()).commit();
    }
}
