package com.solmetec.library.base.fragment;

/**
 * Base of the fragments that use RxLifecycle directly (lifecycle(), bindToLifecycle(),
 * bindUntilEvent()); being a BaseFragment, it also takes new arguments through restoreTabs.
 */
public class BaseRxFragment extends BaseFragment {
}
