/*
 * A Dialog that is also a Runnable, so callers can hand it to a Handler or call run() from any
 * thread. run() posts itself to the main looper when needed and then shows the dialog once. The
 * constructor builds the whole layout in code: a large indeterminate spinner centred in a
 * FrameLayout, on a transparent window.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A blocking progress indicator: a spinner in the middle of a dimmed, untitled dialog that the
 * user cannot cancel. run() shows it (from any thread), dismiss() hides it.
 */
public class ProgressView extends Dialog implements Runnable {

    private final Context owner;
    private final ProgressBar spinner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressView(Context activity) {
        super(activity);
        this.owner = activity;
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        FrameLayout root = new FrameLayout(activity);
        spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        spinner.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(spinner, params);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // Clears the dialog's own background so only the spinner appears over the dim.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Tints the spinner.
     */
    public void setColor(int color) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * Shows the indicator unless its activity is closing.
     */
    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts this same object, which runs run() again on the main thread.
            mainHandler.post(this);
            return;
        }
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            if (activity.isFinishing() || activity.isDestroyed()) {
                // Showing on the window of a closing activity fails, so the call is dropped.
                return;
            }
        }
        // Repeated run() calls while the dialog is shown do nothing.
        if (!isShowing()) {
            show();
        }
    }
}
