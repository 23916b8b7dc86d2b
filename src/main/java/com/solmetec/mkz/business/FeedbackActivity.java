/*
 * Hosts two feedback tabs, a submit form and a list of the user's earlier feedback, by swapping
 * fragments inside R.id.content and restyling the tab headers. Callers build the launch intent
 * with createIntent or createIntentWithFeedback, and onCreate passes the from, from_detail and
 * feedback extras to the submit fragment only. currentTab is the shared state: switchTab hides the
 * fragment tagged for it, shows or adds the fragment for the new tab, then updates currentTab and
 * calls updateTabStyles. The list tab needs a logged-in user; without one, the tap opens
 * LoginActivity instead.
 */
package com.solmetec.mkz.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;

public class FeedbackActivity extends BaseRxActivity implements View.OnClickListener {

    private String from;
    private String fromDetail;
    private String feedbackContent;


    private TextView feedbackTab;
    private TextView myFeedbackTab;
    private View feedbackDivider;
    private View myFeedbackDivider;

    public static Intent createIntent(Context context, String from, String fromDetail) {
        // Passes an empty string as the prefilled feedback text.
        return createIntentWithFeedback(context, from, fromDetail, "");
    }

    public static Intent createIntentWithFeedback(Context context, String from, String fromDetail, String feedbackText) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("from_detail", fromDetail);
        intent.putExtra("feedback", feedbackText);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            fromDetail = intent.getStringExtra("from_detail");
            feedbackContent = intent.getStringExtra("feedback");
        }
        setContentView(R.layout.mkz_activity_feedback);
        findViewById(R.id.btn_back).setOnClickListener(this);
        feedbackTab = (TextView) findViewById(R.id.tv_feedback);
        feedbackTab.setOnClickListener(this);
        myFeedbackTab = (TextView) findViewById(R.id.tv_my_feedback);
        myFeedbackTab.setOnClickListener(this);
        feedbackDivider=findViewById(R.id.bottom_line_feedback);
        myFeedbackDivider=findViewById(R.id.bottom_line_my_feedback);
        // currentTab must be set before updateTabStyles runs and before any switchTab call,
        // because switchTab derives the old fragment's tag from it.
        currentTab = feedbackTab;
        updateTabStyles();
        // Adding the submit fragment under its tabTagFor tag is what lets switchTab find and hide
        // it later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, createTabFragment(feedbackTab), tabTagFor(feedbackTab)).commit();
    }

    private void updateTabStyles() {
        // The selected tab gets red 18sp text and a visible underline, and the other gets
        // mkz_black1 15sp text with its underline gone.
        if (feedbackTab.equals(currentTab)) {
            feedbackTab.setTextColor(getResources().getColor(R.color.mkz_red));
            feedbackTab.setTextSize(18);
            myFeedbackTab.setTextColor(getResources().getColor(R.color.mkz_black1));
            myFeedbackTab.setTextSize(15);
            feedbackDivider.setVisibility(View.VISIBLE);
            myFeedbackDivider.setVisibility(View.GONE);
        } else {
            feedbackTab.setTextColor(getResources().getColor(R.color.mkz_black1));
            feedbackTab.setTextSize(15);
            myFeedbackTab.setTextColor(getResources().getColor(R.color.mkz_red));
            myFeedbackTab.setTextSize(18);
            feedbackDivider.setVisibility(View.GONE);
            myFeedbackDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_feedback:
                switchTab(feedbackTab);
                break;
            case R.id.tv_my_feedback:
                // Login is checked on every tap, so after logging in the user must tap the list
                // tab again to open it.
                if (UserAccountManager.getInstance().isLoggedIn()) {
                    switchTab(myFeedbackTab);
                } else {
                    openLogin();
                }
                break;
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private Fragment createTabFragment(View tab) {
        // Any view other than the two tabs yields null, and switchTab then changes nothing.
        Fragment fragment = null;
        switch (tab.getId()) {
            case R.id.tv_feedback:
                fragment = FeedbackSubmitFragment.newInstance(from, fromDetail, feedbackContent);
                break;
            case R.id.tv_my_feedback:
                fragment = new FeedbackListFragment();
                break;
        }
        return fragment;
    }

    private String tabTagFor(View tab) {
        // The tag is "tab" followed by the view id, which ties each tab to one fragment instance
        // so repeated switches reuse it.
        return "tab" + tab.getId();
    }


    private TextView currentTab;

    /**
     * Example: the first switch to the list finds no fragment tagged for it, creates
     * FeedbackListFragment, hides the submit fragment and adds the list. Switching back finds the
     * submit fragment by its tag, already added, so it is shown again rather than recreated.
     */
    private void switchTab(TextView tab) {
        String oldTag = tabTagFor(currentTab);
        String newTag = tabTagFor(tab);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(oldTag);
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(newTag);
        if (newFragment == null) {
            //创建新的Fragment
            newFragment = createTabFragment(tab);
        }
        if (newFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (newFragment.isAdded()) {
                // commitAllowingStateLoss lets the switch commit even after state has been saved,
                // at the cost that the change may be lost when the activity is restored.
                transaction.show(newFragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.content, newFragment, newTag).commitAllowingStateLoss();
            }
            currentTab = tab;
            updateTabStyles();
        }
    }
}
