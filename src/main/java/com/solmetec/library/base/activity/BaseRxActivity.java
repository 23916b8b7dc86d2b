package com.solmetec.library.base.activity;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * AppCompat activity with RxLifecycle: lifecycle(), bindToLifecycle(), bindUntilEvent().
 */
public class BaseRxActivity extends RxAppCompatActivity {
}
