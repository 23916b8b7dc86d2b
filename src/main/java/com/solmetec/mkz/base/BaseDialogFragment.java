package com.solmetec.mkz.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.douluo.mkz.R;
import com.trello.rxlifecycle.a.b_2;

import e.c.e_2;
import e.c.f;
import e.f_2;

/**
 * Base dialog fragment that publishes its lifecycle events.
 */
public class BaseDialogFragment extends DialogFragment {


    private DismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing is swallowed. The caller gets no signal and the dialog simply
        // does not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setupWindow(dialog);
        // Back and touches outside the dialog both dismiss it, which then reaches dismissListener
        // through onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Each window setting can be overridden by an argument key: animation, x, y, width,
            // height or gravity. Bundle.getInt returns 0 for a missing key, so x and y default to
            // 0.
            window.setWindowAnimations(getArguments() != null && getArguments().containsKey("animation") ? getArguments().getInt("animation") : R.style.mkz_ani_push_top);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = getArguments() == null ? 0 : getArguments().getInt("x");
            lp.y = getArguments() == null ? 0 : getArguments().getInt("y");
            // Reads 0 if the activity's window has not been laid out yet, and the default height
            // below then comes out 0 or negative.
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();
            // -1 is MATCH_PARENT, so the default is full width.
            lp.width = getArguments() != null && getArguments().containsKey("width") ? getArguments().getInt("width") : -1;
            // The default height is the lesser of the space below y and 60% of the screen. With
            // 2000 px and y = 0 it is min(2000, 1200) = 1200. With y = 1000 it is min(1000, 1200)
            // = 1000.
            lp.height = getArguments() != null && getArguments().containsKey("height") ? getArguments().getInt("height") : Math.min(screenHeight - lp.y, (int) (screenHeight * 0.6f));
            // START | TOP makes x and y offsets from the top-left corner.
            lp.gravity = getArguments() != null && getArguments().containsKey("gravity") ? getArguments().getInt("gravity") : Gravity.START | Gravity.TOP;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }
    }

    /**
     * Emits the lifecycle events of this fragment.
     */
    public final f_2<b_2> lifecycleEvents() {
        return lifecycleSubject.e();
    }

    /**
     * 绑定到生命周期，直到发生指定事件
     */
    public final <T> com.trello.rxlifecycle.a_2<T> bindUntilEvent(@NonNull b_2 event) {
        return com.trello.rxlifecycle.b_2.a(lifecycleSubject, event);
    }

    /**
     * Initialized at construction, so it exists before the first lifecycle callback uses it.
     */
    private final e.i.a_2<b_2> lifecycleSubject = e.i.a_2.m();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.a_(b_2.ATTACH);
        // Lookup order is parent fragment, then target fragment, then the host context. The first
        // that implements DismissListener wins, and if none does the field keeps whatever it held.
        if (getParentFragment() instanceof DismissListener) {
            dismissListener = (DismissListener) getParentFragment();
        } else if (getTargetFragment() instanceof DismissListener) {
            dismissListener = (DismissListener) getTargetFragment();
        } else if (context instanceof DismissListener) {
            dismissListener = (DismissListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.a_(b_2.CREATE);
        // setStyle only takes effect when called before onCreateDialog, which is why it sits in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MkzToolBarStyle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.a_(b_2.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.a_(b_2.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.a_(b_2.RESUME);
    }

    @Override
    public void onPause() {
        // From here on the event is passed on before super runs, while the setup callbacks above
        // pass theirs after super.
        lifecycleSubject.a_(b_2.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.a_(b_2.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.a_(b_2.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.a_(b_2.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.a_(b_2.DETACH);
        super.onDetach();
    }

    /**
     * Like {@link #bindUntilEvent}, but holds back items until the fragment is started
     * and ends the stream on destroy.
     */
    public <T> f_2.c_2<T, T> bindToLifecycle() {
        return new f_2.c_2<T, T>() {
            @Override
            public f_2<T> a(f_2<T> source) {
                final f_2<b_2> shared = lifecycleEvents().j();
                return source
                        .a(e.a.b.a_2.a())
                        .a(shared, new f<T, b_2, Pair<T, b_2>>() {
                            @Override
                            public Pair<T, b_2> a(T t, b_2 lifecycleEvent) {
                                return new Pair<>(t, lifecycleEvent);
                            }
                        })
                        .b(new e_2<Pair<T, b_2>, f_2<b_2>>() {
                            @Override
                            public f_2<b_2> a(Pair<T, b_2> result) {
                                // The range test uses compareTo on the events, so it depends on
                                // the declaration order of their constants. Reordering them
                                // changes which events count as started.
                                if (result.second.compareTo(b_2.START) >= 0 &&
                                        result.second.compareTo(b_2.STOP) < 0) {
                                    return f_2.b(b_2.START);
                                } else {
                                    return shared.c((new e_2<b_2, Boolean>() {
                                        @Override
                                        public Boolean a(b_2 lifecycleEvent) {
                                            return lifecycleEvent == b_2.START;
                                        }
                                    })).b(1);
                                }
                            }
                        })
                        .e(new e_2<Pair<T, b_2>, T>() {
                            @Override
                            public T a(Pair<T, b_2> pair) {
                                return pair.first;
                            }
                        })
                        .a(bindUntilEvent(b_2.DESTROY));
            }
        };
    }

    public interface DismissListener {

        /**
         * called when dialog has been dismissed.
         */
        void onDialogDismissed();
    }
}
