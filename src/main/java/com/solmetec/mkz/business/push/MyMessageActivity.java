/*
 * Hosts the push message list fragment and keeps an "all read" menu item in step with the read
 * state the fragment reports through PushStateListener. onCreateOptionsMenu builds the item grey
 * and unclickable. onAllUnread and onPartiallyUnread turn it red and clickable, and a click asks
 * the fragment to markAllAsRead. onAllRead turns it grey again and may show MessageReadDialog.
 * When back is pressed, allMsgRead is returned to the caller as a result extra, while
 * pendingReadDialog carries a dialog request over to onResume.
 */
package com.solmetec.mkz.business.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public class MyMessageActivity extends BaseToolBarActivity implements View.OnClickListener, PushMessageFragment.PushStateListener {

    private MenuItem menuItem;
    private boolean pendingReadDialog;
    private boolean allMsgRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);
        Intent intent = getIntent();
        if (intent != null) {
            setTitle(getString(R.string.mkz_message_title));
            // The fragment is registered under the tag message_list so that onClick can find it.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new PushMessageFragment(), "message_list")
                    .commitAllowingStateLoss();
        }
        MobclickAgent.onEvent(this, "myMessageList");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingReadDialog){
            // Shows the dialog that onAllRead deferred because it saw a lifecycle event other than
            // RESUME.
            showMarkReadDialog();
        }
    }

    private void showMarkReadDialog() {
        MessageReadDialog.newInstance().show(getSupportFragmentManager(), "msgRead");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_message_status, menu);
        menuItem = menu.findItem(R.id.message_status);
        // The item starts grey with no click listener; the listener callbacks recolour it later.
        menuItem.setVisible(true);
        TextView textView = (TextView) menuItem.getActionView().findViewById(R.id.tv_status);
        textView.setTextColor(ContextCompat.getColor(this, R.color.mkz_gray4));
        textView.setText(R.string.mkz_all_msg_read);
        textView.setVisibility(View.VISIBLE);
        menuItem.getActionView().setOnClickListener(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onAllRead(final boolean justMarked) {
        allMsgRead = true;
        // menuItem is assigned in onCreateOptionsMenu, so this callback relies on the menu having
        // been created first.
        TextView textView = (TextView) menuItem.getActionView().findViewById(R.id.tv_status);
        textView.setTextColor(ContextCompat.getColor(this, R.color.mkz_gray4));
        textView.setText(R.string.mkz_all_msg_read);
        textView.setVisibility(View.VISIBLE);
        // On the lifecycle event handled below, a RESUME with justMarked shows the dialog at once;
        // any other event stores justMarked for onResume.
        lifecycle()
                .share()
                .take(1)
                .subscribe(new Action1<ActivityEvent>() {
                    @Override
                    public void call(ActivityEvent activityEvent) {
                        if (activityEvent.equals(ActivityEvent.RESUME) && justMarked) {
                            showMarkReadDialog();
                        } else {
                            // When justMarked is false, this also clears any dialog request left
                            // pending earlier.
                            pendingReadDialog = justMarked;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        if (justMarked) {
            MobclickAgent.onEvent(this, "myMessageListAllReaded");
        }
        // With no listener, the grey item does nothing when tapped once everything is read.
        menuItem.getActionView().setOnClickListener(null);
    }

    @Override
    public void onAllUnread() {
        allMsgRead = false;
        TextView textView = (TextView) menuItem.getActionView().findViewById(R.id.tv_status);
        textView.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        textView.setText(R.string.mkz_all_msg_read);
        textView.setVisibility(View.VISIBLE);
        // Red text plus a click listener turn the item into an active mark-all-read action.
        menuItem.getActionView().setOnClickListener(this);
    }

    @Override
    public void onPartiallyUnread() {
        allMsgRead = false;
        TextView textView = (TextView) menuItem.getActionView().findViewById(R.id.tv_status);
        textView.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        textView.setText(R.string.mkz_all_msg_read);
        textView.setVisibility(View.VISIBLE);
        // Renders exactly the same way as onAllUnread.
        menuItem.getActionView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("message_list");
        if (fragment != null) {
            ((PushMessageFragment) fragment).markAllAsRead();
            MobclickAgent.onEvent(this, "myMessageListAllReaded");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives false until onAllRead has run at least once.
        intent.putExtra("isAllMsgRead",allMsgRead);
        // The result must be set before super.onBackPressed finishes the activity for the caller
        // to receive it.
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }


}
