/*
 * Lets actionListener see each raw event, then moves and scales the touched view itself through
 * its translation and scale properties. Positions are first turned into parent coordinates with
 * toParent, because the event's own coordinates move with the view and would feed back into every
 * delta. One finger drags by the change since lastX and lastY. With two fingers, the scale follows
 * the finger distance relative to its start and the translation follows their midpoint. Every
 * event is consumed, whatever the forwarded listener does with it.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards each touch event to its OnTouchActionListener, then moves the view with one finger
 * and scales it with two (pinch), through the view's translation and scale.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * Scale bounds: from half to five times the view's own size.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    /**
     * May be null; events are then used only for moving and scaling.
     */
    private final OnTouchActionListener actionListener;

    /**
     * Last finger position in the parent's coordinates while dragging, or the last pinch midpoint.
     */
    private float lastX, lastY;
    /**
     * Finger distance when the second finger came down, at least 1 px so the division in onTouch
     * is safe.
     */
    private float startDistance;
    /**
     * The view's scale at that moment; the pinch scale is relative to it.
     */
    private float startScale;
    private boolean pinching;

    public ImageTouchListener(OnTouchActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (actionListener != null) {
            actionListener.onTouchAction(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts as a drag from this finger.
                pinching = false;
                rememberPointer(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third changes nothing here.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startDistance = Math.max(1f, distance(view, event));
                    startScale = view.getScaleX();
                    rememberMidpoint(view, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    // Both are read in parent coordinates before the view changes.
                    float[] mid = midpoint(view, event);
                    // For example startScale 1 with fingers moving from 200 px to 300 px apart
                    // gives 1.5, which is then clamped to 0.5..5.
                    float scale = startScale * distance(view, event) / startDistance;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // Moving the midpoint by some distance moves the view by the same distance, so
                    // the fingers keep their grip while zooming.
                    view.setTranslationX(view.getTranslationX() + mid[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + mid[1] - lastY);
                    lastX = mid[0];
                    lastY = mid[1];
                } else if (!pinching) {
                    float[] p = toParent(view, event.getX(0), event.getY(0));
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger being lifted, so this holds when one finger
                // remains.
                if (event.getPointerCount() - 1 < 2) {
                    // The finger that stays down carries on dragging.
                    pinching = false;
                    // Re-anchors on the remaining finger so the drag resumes without a jump.
                    rememberPointer(view, event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void rememberPointer(View view, MotionEvent event, int index) {
        float[] p = toParent(view, event.getX(index), event.getY(index));
        lastX = p[0];
        lastY = p[1];
    }

    private void rememberMidpoint(View view, MotionEvent event) {
        float[] mid = midpoint(view, event);
        lastX = mid[0];
        lastY = mid[1];
    }

    private float[] midpoint(View view, MotionEvent event) {
        float[] a = toParent(view, event.getX(0), event.getY(0));
        float[] b = toParent(view, event.getX(1), event.getY(1));
        return new float[]{(a[0] + b[0]) / 2f, (a[1] + b[1]) / 2f};
    }

    private float distance(View view, MotionEvent event) {
        float[] a = toParent(view, event.getX(0), event.getY(0));
        float[] b = toParent(view, event.getX(1), event.getY(1));
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /**
     * Event coordinates are local to the moved and scaled view; undoing the view's scale (about its
     * pivot) and translation gives positions in the parent, which stay put while the view moves.
     */
    private static float[] toParent(View view, float x, float y) {
        float pivotX = view.getPivotX();
        float pivotY = view.getPivotY();
        return new float[]{
                view.getLeft() + view.getTranslationX() + pivotX + (x - pivotX) * view.getScaleX(),
                view.getTop() + view.getTranslationY() + pivotY + (y - pivotY) * view.getScaleY()};
    }
}
