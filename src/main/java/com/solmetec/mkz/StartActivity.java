/*
 * Splash screen that decides where a launch goes. After permissions are handled, it shows the
 * splash layout and waits one second. On the very first start it then shows the welcome guide;
 * otherwise it shows a cached start ad if one is visible, or moves straight on. The ad fragment
 * reports back through onAdFinished. navigateNext opens ChoiceSexActivity until a gender has been
 * chosen, and MainActivity after that, finishing this screen.
 */
package com.solmetec.mkz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.bean.StartAdvert;
import com.solmetec.mkz.business.advert.AdvertCache;
import com.solmetec.mkz.business.cache.CacheManager;
import com.solmetec.mkz.common.utils.permission.PermissionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseRxActivity implements StartAdListener {

    private StartAdvert startAdvert;
    private boolean navigated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this instance is not the task root and was started from the launcher, it finishes
        // at once, so the task already running comes back instead of a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }

        // 333 is the same request code that onActivityResult checks; the callback runs showSplash
        // whatever result it receives.
        PermissionUtils.request(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(Boolean aBoolean) {
                showSplash();
            }
        }, 333);
    }

    @Override
    public void onBackPressed() {
        // NOOP
    }

    @Override
    public void onAdFinished() {
        navigateNext();
    }

    /**
     * synchronized plus the navigated flag make this run only once, even when the ad countdown and
     * the skip button both report the end.
     */
    private synchronized void navigateNext() {
        if (!navigated) {
            navigated = true;
            SharedPreferences preferences = PrefsUtils.getDefaultPrefs(this);
            if (preferences.getBoolean("mkz_gender_has_selected", false)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ChoiceSexActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the permission request, the splash continues only if the permissions are
        // now granted; otherwise the screen closes.
        if (requestCode == 333) {
            if (PermissionUtils.hasPermissions(this)) {
                showSplash();
            } else {
                finish();
            }
        }
    }

    private void showSplash() {
        setContentView(R.layout.mkz_activity_start);
        // bindToLifecycle ends the timer if the activity goes away, and errors are ignored.
        // CacheManager.init below runs while the one-second wait is pending.
        Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        dispatchStartFlow();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        CacheManager.init(getApplicationContext());
    }


    private void dispatchStartFlow() {
        SharedPreferences preferences = PrefsUtils.getDefaultPrefs(this);
        // Defaults to true, so the guide shows only once; the flag is cleared before the guide is
        // shown.
        boolean firstStart = preferences.getBoolean("mkz_first_start", true);
        if (firstStart) {
            preferences.edit().putBoolean("mkz_first_start", false).apply();
            showGuide();
        } else {
            startAdvert = AdvertCache.loadStartAdvert(this);
            // The show count is raised only when the ad is actually shown.
            if (startAdvert != null && AdvertCache.isAdVisible(this, startAdvert)) {
                showAdFragment();
                AdvertCache.incrementShowCount(this);
            } else {
                navigateNext();
            }
        }
    }

    private void showGuide() {
        // commitAllowingStateLoss lets the fragment be placed even if the timer fires after the
        // activity state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, new WelcomeFragment())
                .commitAllowingStateLoss();
    }

    private void showAdFragment() {
        StartAdFragment startAdFragment = StartAdFragment.newInstance(startAdvert);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, startAdFragment)
                .commitAllowingStateLoss();
    }
}
