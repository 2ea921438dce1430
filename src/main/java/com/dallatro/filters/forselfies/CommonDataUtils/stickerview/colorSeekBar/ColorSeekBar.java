/*
 * Draws a rounded bar filled with a three-stop linear gradient and a round thumb tinted with the
 * colour beneath it, and turns taps and drags into a position from 0 to 100. onSizeChanged lays
 * out barRect and builds the gradient shader for it. onDraw and onTouchEvent both map between
 * position and x through that same rectangle, so the thumb, the bar and touches stay in step.
 * colorAt repeats the gradient's evenly spaced stops in code to get the colour handed to the
 * listener. Every change, from code or touch, goes through setColorBarPosition, which clamps,
 * redraws and notifies.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar from warm (left) through white (middle) to cool (right) with a round
 * thumb. Positions run from 0 to 100; 50 is white.
 */
public class ColorSeekBar extends View {

    /**
     * Receives every change made through setColorBarPosition, including a tap on the current
     * position; notifyListener passes the same value as color and lastCol.
     */
    public interface OnColorChangeListener {
        /**
         * @param position thumb position, 0..100
         * @param color    colour under the thumb
         * @param lastCol  the colour last picked, i.e. the colour now under the thumb
         */
        void onColorChanged(int position, int color, int lastCol);
    }

    private static final int MAX_POSITION = 100;
    /**
     * Gradient stops at positions 0, 50 and 100; both the shader and colorAt read this array, so
     * adding a stop changes both.
     */
    private static final int[] COLORS = {
            Color.rgb(255, 150, 50), Color.WHITE, Color.rgb(150, 190, 255)};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    /**
     * Pixels per dp, used for the outline width, the thumb size and the default height.
     */
    private final float density;

    private OnColorChangeListener listener;
    /**
     * Starts on the white middle stop; the listener hears nothing until the first change.
     */
    private int position = MAX_POSITION / 2;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb (clamped to 0..100) and reports the colour there to the listener.
     */
    public void setColorBarPosition(int position) {
        // Clamping before storing keeps the thumb inside barRect in onDraw; for example 130
        // becomes 100 and -4 becomes 0.
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        // Called even when the value did not change, so a caller always gets a callback.
        notifyListener();
    }

    /**
     * Colour of the bar at a position, interpolated between the neighbouring colour stops.
     */
    private int colorAt(int position) {
        // For example position 75 gives scaled 1.5, index 1 and t 0.5, blending white into (150,
        // 190, 255) to give (203, 223, 255).
        float scaled = position / (float) MAX_POSITION * (COLORS.length - 1);
        // Without the cap, position 100 would give index 2 and read past the last stop; capped, it
        // uses the last pair with t = 1.
        int index = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    private void notifyListener() {
        if (listener != null) {
            int color = colorAt(position);
            listener.onColorChanged(position, color, color);
        }
    }

    private float thumbRadius() {
        // With the default 32 dp height this is min(14, 12) = 12 dp; in shorter views the thumb
        // leaves 2 dp above and below.
        return Math.min(getHeight() / 2f - 2 * density, 12 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for 32 dp of height unless the parent's spec fixes or limits it.
        int height = resolveSize(Math.round(32 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = thumbRadius();
        // The bar is as thick as the thumb radius, but never thinner than 2 dp.
        float barHeight = Math.max(2 * density, radius);
        // Insetting the bar by the thumb radius on both sides keeps the whole thumb visible at
        // positions 0 and 100.
        float left = getPaddingLeft() + radius;
        float right = w - getPaddingRight() - radius;
        // Math.max keeps right at or beyond left when the view is narrower than two radii, giving
        // an empty bar rather than an inverted one.
        barRect.set(left, (h - barHeight) / 2f, Math.max(left, right), (h + barHeight) / 2f);
        // Rebuilt on each size change because the gradient endpoints are in pixels; null positions
        // spread COLORS evenly, as colorAt assumes.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0,
                COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both bar ends fully round.
        float corner = barRect.height() / 2f;
        canvas.drawRoundRect(barRect, corner, corner, barPaint);
        canvas.drawRoundRect(barRect, corner, corner, outlinePaint);

        // The reverse of the mapping in onTouchEvent; for example left 24, width 200 and position
        // 25 give x = 74.
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        float radius = thumbRadius();
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, getHeight() / 2f, radius, thumbPaint);
        canvas.drawCircle(x, getHeight() / 2f, radius, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so touches pass on.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A bar with no width, before layout or when too narrow, maps every touch to the
                // middle instead of dividing by zero.
                float fraction = barRect.width() <= 0 ? 0.5f
                        : (event.getX() - barRect.left) / barRect.width();
                // Touches beyond either end pin to 0 or 100; for example x 50 on a bar starting at
                // 24 with width 200 gives fraction 0.13 and position 13.
                int newPosition = Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX_POSITION);
                // Moves report only when the position changes, but a down always reports, so a tap
                // on the current position still notifies.
                if (newPosition != position || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setColorBarPosition(newPosition);
                }
                return true;
            default:
                // Other actions, such as cancel, are consumed without moving the thumb.
                return true;
        }
    }
}
