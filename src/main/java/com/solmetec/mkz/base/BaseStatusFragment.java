/*
 * Hosts four sibling views in one FrameLayout (content, loading, empty and error) and shows one at
 * a time through showState. onCreateView builds them through overridable factory methods.
 * Subclasses must supply the content view and retry, and may replace the other three. The fragment
 * opens in the loading state, and the default error view switches back to loading and calls retry
 * when tapped.
 */
package com.solmetec.mkz.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;

/**
 * Base class that switches its content between content, loading, empty and error views.
 */
public abstract class BaseStatusFragment extends BaseFragment {

    protected LayoutInflater inflater;
    protected FrameLayout contentLayout;
    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_base_detail, container, false);
        // Stored before the factory calls because the default create methods inflate through this
        // field.
        this.inflater = inflater;
        contentLayout = (FrameLayout) view.findViewById(R.id.content);
        contentView = createContentView(contentLayout);
        loadingView = createLoadingView(contentLayout);
        emptyView = createEmptyView(contentLayout);
        errorView = createErrorView(contentLayout);
        // The four views share the FrameLayout; which one shows is decided by visibility, not by
        // the order they are added in.
        contentLayout.addView(contentView);
        contentLayout.addView(loadingView);
        contentLayout.addView(emptyView);
        contentLayout.addView(errorView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every fragment starts on the loading view until a subclass calls showState with another
        // code.
        showState(2);
    }

    // 1: content, 2: loading, 3: empty, 4: error
    protected void showState(final int state) {
        // Codes outside 1 to 4 change nothing.
        switch (state) {
            case 1:
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 2:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case 4:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    protected View createEmptyView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.mkz_layout_empty_default, parent, false);
        return view;
    }

    protected View createLoadingView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.mkz_layout_list_progress_default, parent, false);
        return view;
    }

    protected View createErrorView(ViewGroup parent) {
        View errorView = inflater.inflate(R.layout.mkz_layout_error_default, parent, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before retry, so the tap gets immediate feedback whatever retry
                // does.
                showState(2);
                retry();
            }
        });
        return errorView;
    }

    protected abstract View createContentView(ViewGroup parent);

    protected abstract void retry();

}
