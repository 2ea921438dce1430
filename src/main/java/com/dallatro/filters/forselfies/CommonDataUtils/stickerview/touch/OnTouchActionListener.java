/*
 * Declares one callback that receives a view together with a motion event, for code that observes
 * touches.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that an ImageTouchListener handles, before it moves the view.
 */
public interface OnTouchActionListener {
    void onTouchAction(View view, MotionEvent event);
}
