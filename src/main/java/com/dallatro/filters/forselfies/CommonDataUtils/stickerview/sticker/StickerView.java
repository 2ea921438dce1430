/*
 * Keeps one Bitmap and a Matrix that maps bitmap pixels to view pixels; drawing, hit tests and
 * every gesture work through that matrix. Placement waits until both a bitmap and a non-zero size
 * exist, which is why setBitmap, onSizeChanged and onDraw all attempt it. onTouchEvent runs a
 * small state machine held in mode: a down chooses delete, handle, drag or nothing, a second
 * finger turns a drag into a pinch, and lifting one finger returns to dragging. Pinch and handle
 * gestures record startMatrix and a start vector, then rebuild the matrix from them on every move,
 * so rounding does not build up.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn over the whole view it fills. Dragging the sticker moves it, two fingers
 * scale and rotate it, and in edit mode a frame is drawn with a delete handle (top-left) and a
 * scale/rotate handle (bottom-right). Touches that miss the sticker and its handles are not
 * consumed, so the views below receive them.
 */
public class StickerView extends View {

    /**
     * onEdit fires on each down that lands on the sticker body, not on a handle; onRemove fires
     * only when a touch is released over the delete handle.
     */
    public interface OnStickerOperationListener {
        /** The delete handle was tapped. */
        void onRemove();

        /** The sticker was touched. */
        void onEdit(StickerView stickerView);
    }

    /**
     * Gesture states: DRAG moves with one finger, PINCH scales and rotates with two, HANDLE does
     * the same with one finger on the corner handle, and DELETE waits for release on the delete
     * handle.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;
    private static final int MODE_DELETE = 4;

    /**
     * Maps bitmap pixels to view pixels; placeIfReady sets it and gestures post changes onto it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * A copy of matrix taken when a pinch or handle gesture starts; transformGesture rebuilds from
     * it on every move.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final float density;
    private final float handleRadius;

    private Bitmap bitmap;
    /**
     * False until the first scale and centring are applied; setBitmap resets it so a new bitmap is
     * placed from scratch.
     */
    private boolean placed;
    private boolean inEdit;
    private OnStickerOperationListener listener;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Length and angle, in degrees, of the gesture vector when the gesture began.
     */
    private float startDistance, startAngle;
    /**
     * The fixed point of the current scale and rotate gesture: the fingers' starting midpoint, or
     * the sticker centre for the handle.
     */
    private float pivotX, pivotY;

    public StickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        // 12 dp; hit tests accept touches up to 1.5 times this, 18 dp, from a handle centre.
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(2 * density, 0, 0, Color.DKGRAY);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the sticker image; it is placed centred, its longer side half the view's shorter side.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // If the view has no size yet, placement waits for onSizeChanged.
        placeIfReady();
        invalidate();
    }

    public void setOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the frame and handles.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfReady();
    }

    private void placeIfReady() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example a 1080x1920 view and a 400x200 bitmap give 0.5 * 1080 / 400 = 1.35, so the
        // sticker becomes 540x270 and is moved to (270, 825).
        float scale = 0.5f * Math.min(getWidth(), getHeight())
                / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The sticker's corners on screen: top-left, top-right, bottom-right, bottom-left (x, y pairs).
     */
    private float[] corners() {
        // Needs a non-null bitmap; every caller checks for one first.
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A second chance in case placement has not happened yet.
        placeIfReady();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        // The frame follows the mapped corners, so it stays tight around a rotated or scaled
        // sticker.
        float[] c = corners();
        framePath.reset();
        framePath.moveTo(c[0], c[1]);
        framePath.lineTo(c[2], c[3]);
        framePath.lineTo(c[4], c[5]);
        framePath.lineTo(c[6], c[7]);
        framePath.close();
        canvas.drawPath(framePath, framePaint);

        // delete handle: red disc with a cross
        float arm = handleRadius * 0.45f;
        handlePaint.setColor(Color.rgb(220, 50, 50));
        // Handles sit on the real corners, c[0],c[1] at top-left and c[4],c[5] at bottom-right, so
        // they turn with the sticker.
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, iconPaint);
        canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, iconPaint);

        // scale/rotate handle: blue disc with a diagonal double arrow
        handlePaint.setColor(Color.rgb(40, 120, 220));
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        canvas.drawLine(c[4] - arm, c[5] - arm, c[4] + arm, c[5] + arm, iconPaint);
        canvas.drawLine(c[4] + arm, c[5] + arm, c[4] + arm * 0.2f, c[5] + arm, iconPaint);
        canvas.drawLine(c[4] + arm, c[5] + arm, c[4] + arm, c[5] + arm * 0.2f, iconPaint);
        canvas.drawLine(c[4] - arm, c[5] - arm, c[4] - arm * 0.2f, c[5] - arm, iconPaint);
        canvas.drawLine(c[4] - arm, c[5] - arm, c[4] - arm, c[5] - arm * 0.2f, iconPaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        // The hit area is 1.5 times the drawn radius, so the small discs are easier to hit.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted, and the touch then counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Testing in bitmap space makes the hit area exactly the rotated rectangle, not its
        // bounding box.
        return point[0] >= 0 && point[1] >= 0
                && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap nothing is consumed.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Handles are tested before the body and only in edit mode; delete wins where the
                // two overlap.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    mode = MODE_DELETE;
                } else if (inEdit && onHandle(x, y, c[4], c[5])) {
                    mode = MODE_HANDLE;
                    // The sticker centre is the midpoint of the top-left and bottom-right corners;
                    // moving the finger twice as far from here doubles the size.
                    pivotX = (c[0] + c[4]) / 2f;
                    pivotY = (c[1] + c[5]) / 2f;
                    startGesture(x - pivotX, y - pivotY);
                } else if (onSticker(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    if (listener != null) {
                        // onEdit fires on every down on the body, before any movement.
                        listener.onEdit(this);
                    }
                } else {
                    mode = MODE_NONE;
                    // Returning false on a miss means this view gets no more events from this
                    // gesture, so the views below can take it.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a drag turns into a pinch, and only when exactly the second finger comes
                // down; in handle or delete mode an extra finger is ignored.
                if (mode == MODE_DRAG && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    pivotX = (event.getX(0) + event.getX(1)) / 2f;
                    pivotY = (event.getY(0) + event.getY(1)) / 2f;
                    // The start vector runs from finger 0 to finger 1.
                    startGesture(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Incremental: each move adds only the change since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    transformGesture(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    // transformGesture has just reset matrix to startMatrix, so this adds the
                    // total midpoint shift since the pinch began, not a step per event.
                    matrix.postTranslate(midX - pivotX, midY - pivotY);
                    invalidate();
                } else if (mode == MODE_HANDLE) {
                    // The vector from the centre to the finger; for example dragging the handle
                    // from 100 px to 150 px from the centre scales by 1.5.
                    transformGesture(x - pivotX, y - pivotY);
                    invalidate();
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_POINTER_UP:
                // getPointerCount still counts the finger being lifted, so 2 means one finger
                // stays.
                if (mode == MODE_PINCH && event.getPointerCount() == 2) {
                    // The finger that stays down carries on dragging.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = MODE_DRAG;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP: {
                boolean removed = false;
                // Removal happens only if the finger is still on the delete handle when lifted;
                // sliding off first cancels it.
                if (mode == MODE_DELETE) {
                    float[] c = corners();
                    removed = onHandle(x, y, c[0], c[1]);
                }
                // Mode is cleared before onRemove runs, so the view is idle whatever the listener
                // then does with it.
                mode = MODE_NONE;
                if (removed && listener != null) {
                    listener.onRemove();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    /**
     * Remembers the matrix and the length and angle of the vector that scales and rotates it.
     */
    private void startGesture(float dx, float dy) {
        startMatrix.set(matrix);
        // At least 1 px, so transformGesture never divides by zero when the fingers start
        // together.
        startDistance = Math.max(1f, (float) Math.hypot(dx, dy));
        startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Applies the change of the vector's length and angle since startGesture, about the pivot.
     * Scaling stops once the sticker's longer side would drop below 24 dp.
     */
    private void transformGesture(float dx, float dy) {
        float scale = (float) Math.hypot(dx, dy) / startDistance;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle;
        float[] values = new float[9];
        startMatrix.getValues(values);
        // These two slots hold scale times cos and scale times sin, so their length is the uniform
        // scale whatever the rotation.
        float startScale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        // For example density 2 and a 400 px longer side give minScale 0.12; from startScale 0.5,
        // a finger ratio of 0.2 would reach 0.1, so scale becomes 0.24 and the side stays at 48
        // px.
        float minScale = 24 * density / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (startScale * scale < minScale) {
            scale = minScale / startScale;
        }
        // Rebuilt from startMatrix each time, then scaled and rotated about the fixed pivot.
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, pivotX, pivotY);
        matrix.postRotate(angle, pivotX, pivotY);
    }
}
