package com.solmetec.library.base.fragment;

import android.os.Bundle;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Support fragment with RxLifecycle (lifecycle(), bindToLifecycle(), bindUntilEvent()).
 */
public class BaseFragment extends RxFragment {

    /**
     * Whether the fragment is the page the user sees (set by subclasses from setUserVisibleHint).
     */
    protected boolean userVisible;

    /**
     * New arguments for a fragment that is already added (e.g. a tab shown again): they name the
     * tabs to select, see {@link #restoreTabs(Bundle)}.
     */
    public void onArgumentsChanged(Bundle args) {
        restoreTabs(args);
    }

    /**
     * Selects the tabs listed under "tabs" in the arguments. Fragments with tabs override it.
     */
    public void restoreTabs(Bundle args) {
    }
}
