/*
 * Records finger strokes as lists of stamp centres and redraws all of them on every onDraw, each
 * with the brush bitmap it was started with. setBrushResFoundMap scales the chosen brush once, a
 * touch-down starts a Stroke, and moves add evenly spaced stamps through stampTo. undo and delete
 * drop strokes. Painting needs a non-null brush and brushDone false at touch-down.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent layer for the magic brush. While a brush is set and brushDone is false, a finger
 * drag paints a stroke by stamping the brush image along its path; otherwise touches pass through
 * to the views below.
 */
public class OverlayBrushView extends View {

    /**
     * True once the user has finished brushing; painting is off until a brush is picked again.
     */
    public static boolean brushDone = false;

    /** One stroke: the brush it was painted with and the centres of its stamps. */
    private static class Stroke {
        /**
         * Each stroke keeps the brush it began with, so picking another brush does not change
         * earlier strokes.
         */
        final Bitmap brush;
        /**
         * Each entry is {x, y} in view coordinates.
         */
        final ArrayList<float[]> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    /**
     * Drawn in list order, so later strokes cover earlier ones; undo removes from the end.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 32 dp in pixels, for example 64 at density 2.
     */
    private final float stampSize;

    /** The chosen brush scaled so its longer side is stampSize. */
    private Bitmap brush;
    /**
     * The stroke under the finger. It is null between gestures, so moves without a touch-down are
     * ignored.
     */
    private Stroke current;
    /**
     * Centre of the last stamp placed, not of the last touch event.
     */
    private float lastX, lastY;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stampSize = 32 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Chooses the brush for the next strokes; null turns painting off.
     */
    public void setBrushResFoundMap(Bitmap brushBitmap) {
        if (brushBitmap == null) {
            brush = null;
            return;
        }
        // Scales up or down so the longer side equals stampSize: a 128 by 64 image with stampSize
        // 64 becomes 64 by 32. Math.max(1, ...) keeps a very thin image from getting a zero side.
        float scale = stampSize / Math.max(brushBitmap.getWidth(), brushBitmap.getHeight());
        brush = Bitmap.createScaledBitmap(brushBitmap,
                Math.max(1, Math.round(brushBitmap.getWidth() * scale)),
                Math.max(1, Math.round(brushBitmap.getHeight() * scale)), true);
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Removes every stroke. */
    public void delete() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            // Offsets by half the bitmap so each stamp is centred on its point.
            float halfW = stroke.brush.getWidth() / 2f;
            float halfH = stroke.brush.getHeight() / 2f;
            for (float[] p : stroke.stamps) {
                canvas.drawBitmap(stroke.brush, p[0] - halfW, p[1] - halfH, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN gives up the whole gesture, so it reaches the
                // views below.
                if (brushDone || brush == null) {
                    return false;
                }
                current = new Stroke(brush);
                current.stamps.add(new float[]{x, y});
                // Added at touch-down so the stroke is drawn while it is being painted.
                strokes.add(current);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    stampTo(x, y);
                    invalidate();
                }
                // Returning true keeps the rest of a gesture this view started.
                return current != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the stroke; it stays in strokes.
                current = null;
                return true;
            default:
                return current != null;
        }
    }

    /**
     * Adds stamps every 0.7 stamp widths from the last stamp towards (x, y).
     */
    private void stampTo(float x, float y) {
        // Spacing is 0.7 of the longer brush side, at least 1 pixel, so 64 pixels give 44.8.
        float spacing = Math.max(1f, Math.max(current.brush.getWidth(), current.brush.getHeight()) * 0.7f);
        float dx = x - lastX;
        float dy = y - lastY;
        float distance = (float) Math.hypot(dx, dy);
        // With spacing 44.8, a 100-pixel move places stamps at 44.8 and 89.6. A zero move gives no
        // steps, so the loop never divides by zero.
        int steps = (int) (distance / spacing);
        for (int i = 1; i <= steps; i++) {
            float t = i * spacing / distance;
            current.stamps.add(new float[]{lastX + dx * t, lastY + dy * t});
        }
        // lastX and lastY advance only to the last stamp, so the 10.4 left over counts towards the
        // next move and spacing stays even across events.
        if (steps > 0) {
            float t = steps * spacing / distance;
            lastX += dx * t;
            lastY += dy * t;
        }
    }
}
