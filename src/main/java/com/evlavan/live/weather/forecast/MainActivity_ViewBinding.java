/*
 * Binds MainActivity's view fields to children of a given root view and attaches debounced click
 * handlers. Two of the handlers forward to fakeClick and one to showDialogAutoStartManager. The
 * views that carry listeners are kept here so unbind can detach them. Construction fails if a
 * required id is missing, and unbind may run only once.
 */
package com.evlavan.live.weather.forecast;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity activity;
    private View progressLoadingView;
    private View autoStartWarningView;
    private View splashView;

    public MainActivity_ViewBinding(final MainActivity activity, View view) {
        this.activity = activity;

        // The description string goes into the exception message if the id is not found under the
        // root.
        View view2 = Utils.findRequiredView(view, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
        activity.mProgressLoading = Utils.castView(view2, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        progressLoadingView = view2;
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a burst of taps calls fakeClick once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.fakeClick();
            }
        });

        activity.ivDarkBackground = Utils.findRequiredViewAsType(view, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);

        View view3 = Utils.findRequiredView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        activity.ivWarningAutoStartManager = Utils.castView(view3, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        autoStartWarningView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.showDialogAutoStartManager();
            }
        });

        // The splash container gets no field, only a click handler; it and the progress overlay
        // both route to fakeClick.
        View view4 = Utils.findRequiredView(view, R.id.rl_splash, "method 'fakeClick'");
        splashView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity activity = this.activity;
        // A null activity means unbind already ran, so a second call fails fast.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The activity reference is cleared first so a repeat call hits the check above.
        this.activity = null;
        activity.mProgressLoading = null;
        activity.ivDarkBackground = null;
        activity.ivWarningAutoStartManager = null;
        // Listeners are removed so the views stop holding the anonymous listeners that reference
        // the activity.
        progressLoadingView.setOnClickListener(null);
        progressLoadingView = null;
        autoStartWarningView.setOnClickListener(null);
        autoStartWarningView = null;
        splashView.setOnClickListener(null);
        splashView = null;
    }
}
