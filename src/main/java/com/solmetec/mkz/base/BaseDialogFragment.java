/*
 * Base for dialog fragments. It styles the dialog window from optional arguments, reports
 * dismissal to a listener, and republishes each lifecycle callback into a BehaviorSubject so Rx
 * streams can be tied to the fragment. The window reads the keys animation, x, y, width, height
 * and gravity from the arguments, with a default for each. The listener is picked at attach time
 * from the parent fragment, the target fragment or the context, in that order. bindUntilEvent and
 * bindToLifecycle both build on lifecycleSubject; bindToLifecycle holds items until the fragment
 * is started and ends the stream on DESTROY.
 */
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
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

/**
 * Base dialog fragment that publishes its lifecycle events.
 */
public class BaseDialogFragment extends DialogFragment {


    /**
     * Set in onAttach. It stays null when no candidate implements DismissListener, and onDismiss
     * then notifies nobody.
     */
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
        // Any exception from showing the dialog is caught and discarded, so callers get no signal
        // that the dialog was not shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window setup runs after the base class has created the dialog, because the window
        // belongs to that dialog instance.
        setupWindow(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    protected void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // A style id under the animation key replaces the default push-top window animation.
            window.setWindowAnimations(getArguments() != null && getArguments().containsKey("animation") ? getArguments().getInt("animation") : R.style.mkz_ani_push_top);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            WindowManager.LayoutParams lp = window.getAttributes();
            // getInt returns 0 for a missing key, so x and y default to 0 either way; with the
            // default START|TOP gravity they are offsets from the top-left corner.
            lp.x = getArguments() == null ? 0 : getArguments().getInt("x");
            lp.y = getArguments() == null ? 0 : getArguments().getInt("y");
            // Height of the host activity's decor view in pixels, used as the screen height for
            // the default dialog height.
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();
            // -1 is MATCH_PARENT, so the dialog spans the full width unless a width is given.
            lp.width = getArguments() != null && getArguments().containsKey("width") ? getArguments().getInt("width") : -1;
            // The default height is at most 60% of the screen and stops at the bottom edge when
            // placed from the top. With a 2000 px screen and y = 300 it is min(1700, 1200) = 1200;
            // with y = 1000 it is min(1000, 1200) = 1000.
            lp.height = getArguments() != null && getArguments().containsKey("height") ? getArguments().getInt("height") : Math.min(screenHeight - lp.y, (int) (screenHeight * 0.6f));
            lp.gravity = getArguments() != null && getArguments().containsKey("gravity") ? getArguments().getInt("gravity") : Gravity.START | Gravity.TOP;
            // Dims whatever lies behind the dialog to 60% before the attributes are applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }
    }

    /**
     * Emits the lifecycle events of this fragment.
     */
    public final Observable<FragmentEvent> lifecycleEvents() {
        // asObservable lets callers only observe the subject. Because it is a BehaviorSubject,
        // each new subscriber first receives the latest event.
        return lifecycleSubject.asObservable();
    }

    /**
     * 绑定到生命周期，直到发生指定事件
     */
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Each lifecycle override pushes its event here. Creation-side events go out after super runs
     * and teardown events before super, so subscribers react while the fragment is still in the
     * earlier state.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        // The parent fragment wins over the target fragment, which wins over the host context.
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
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        // setStyle has to run before the dialog is built in onCreateDialog, so it sits in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MkzToolBarStyle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Like {@link #bindUntilEvent}, but holds back items until the fragment is started
     * and ends the stream on destroy.
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                // share lets the pairing step and the START filter below use one subscription to
                // the lifecycle stream.
                final Observable<FragmentEvent> shared = lifecycleEvents().share();
                // Each item is paired with the latest lifecycle event. withLatestFrom needs an
                // event to exist, and the subject replays its latest one, so once ATTACH is
                // published every item gets a pair.
                return source
                        .observeOn(AndroidSchedulers.mainThread())
                        .withLatestFrom(shared, new Func2<T, FragmentEvent, Pair<T, FragmentEvent>>() {
                            @Override
                            public Pair<T, FragmentEvent> call(T t, FragmentEvent lifecycleEvent) {
                                return new Pair<>(t, lifecycleEvent);
                            }
                        })
                        .delay(new Func1<Pair<T, FragmentEvent>, Observable<FragmentEvent>>() {
                            @Override
                            public Observable<FragmentEvent> call(Pair<T, FragmentEvent> result) {
                                // START, RESUME and PAUSE (from START up to but not including STOP
                                // in FragmentEvent's order) mean the fragment is started, so
                                // Observable.just lets the item through at once; any other event
                                // makes the item wait for the next START.
                                if (result.second.compareTo(FragmentEvent.START) >= 0 &&
                                        result.second.compareTo(FragmentEvent.STOP) < 0) {
                                    return Observable.just(FragmentEvent.START);
                                } else {
                                    return shared.filter((new Func1<FragmentEvent, Boolean>() {
                                        @Override
                                        public Boolean call(FragmentEvent lifecycleEvent) {
                                            return lifecycleEvent == FragmentEvent.START;
                                        }
                                    })).take(1);
                                }
                            }
                        })
                        .map(new Func1<Pair<T, FragmentEvent>, T>() {
                            @Override
                            public T call(Pair<T, FragmentEvent> pair) {
                                // The event is dropped again and only the original item continues.
                                // bindUntilEvent(DESTROY) then completes the stream on destroy and
                                // discards items still waiting for START.
                                return pair.first;
                            }
                        })
                        .compose(BaseDialogFragment.this.<T>bindUntilEvent(FragmentEvent.DESTROY));
            }
        };
    }

    /**
     * Implemented by a parent fragment, target fragment or activity to hear when this dialog goes
     * away; onDismiss calls it after the base dismissal has run.
     */
    public interface DismissListener {

        /**
         * called when dialog has been dismissed.
         */
        void onDialogDismissed();
    }
}
