/*
 * Lists five help topics and opens each one in WebViewActivity, with the topic's string resource
 * as the page title. onCreate attaches this listener to the five rows, and onClick maps each row
 * id to its title string; every row passes the same url argument to WebViewActivity.createIntent.
 */
package com.solmetec.mkz.business;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

public class HelpActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * The fields are used only to attach listeners; onClick tells the rows apart by view id, not
     * by these references.
     */
    private LinearLayout faqLayout, vipLayout, comicLayout, goldLayout, otherLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_help_title);
        setContentView(R.layout.mkz_activity_help);
        faqLayout = (LinearLayout) findViewById(R.id.ll_help_faq);
        vipLayout = (LinearLayout) findViewById(R.id.ll_help_vip);
        comicLayout = (LinearLayout) findViewById(R.id.ll_help_comic);
        goldLayout = (LinearLayout) findViewById(R.id.ll_help_gold);
        otherLayout = (LinearLayout) findViewById(R.id.ll_help_other);

        faqLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        comicLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view id are ignored.
        switch (v.getId()) {
            case R.id.ll_help_faq:
                startActivity(WebViewActivity.createIntent("", getString(R.string.mkz_help_faq)));
                break;
            case R.id.ll_help_vip:
                startActivity(WebViewActivity.createIntent("", getString(R.string.mkz_help_vip)));
                break;
            case R.id.ll_help_comic:
                startActivity(WebViewActivity.createIntent("", getString(R.string.mkz_help_comic)));
                break;
            case R.id.ll_help_gold:
                startActivity(WebViewActivity.createIntent("", getString(R.string.mkz_help_gold)));
                break;
            case R.id.ll_help_other:
                startActivity(WebViewActivity.createIntent("", getString(R.string.mkz_help_other)));
                break;
        }
    }
}
