/*
 * Lets the user pinch-zoom and drag a picture inside an ImageView while it stays fitted and in
 * view. The constructor switches the view to MATRIX mode and registers for its touches and layout
 * changes. update builds the base fit from the drawable and the view size, while the scale
 * detector and the drag code change only the zoom matrix. Every change ends in apply, which joins
 * the two matrices, clamps the result into the view and hands it to the view. Only a size change
 * re-fits by itself, so update must be called again after the drawable changes.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for an ImageView through its image matrix. The picture is first fitted by
 * the chosen scale type (base matrix); the user's zoom and pan (zoom matrix) go on top of it, and
 * the picture is kept from leaving the view.
 */
public class PhotoZoomHelper implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Upper bound of the user's zoom over the fitted picture; onScale keeps the zoom between 1 and
     * this.
     */
    private static final float MAX_ZOOM = 4f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public PhotoZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float zoom = currentZoom();
                        float factor = detector.getScaleFactor();
                        // Clamping keeps the resulting zoom within 1..MAX_ZOOM: at zoom 3.5 a step
                        // of 1.3 becomes 4/3.5 ≈ 1.14 and lands exactly on 4, and at zoom 1 any
                        // shrinking step becomes 1.
                        factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, factor));
                        // Scaling about the focus point keeps the spot between the fingers under
                        // the fingers.
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
    }

    /**
     * The scale type used to fit each new picture before any zoom; the view itself stays MATRIX.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null and MATRIX are ignored, and the previous fit type stays.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    /** Drops the user's zoom and pan. */
    public void resetZoom() {
        zoomMatrix.reset();
        apply();
    }

    /** Re-fits the current drawable to the view with the chosen scale type. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // Sizes are taken inside the padding, the area that the image matrix draws into.
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, no laid-out size or no intrinsic size the base stays identity; apply
        // still runs so the view gets a current matrix.
        if (drawable == null || viewW <= 0 || viewH <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            apply();
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Worked fit: view 1000×500 with drawable 2000×2000 gives fit = min(0.5, 0.25) = 0.25, a
        // 500×500 picture that the translate below moves by (250, 0).
        float fit = Math.min(viewW / dw, viewH / dh);
        float scale;
        // CENTER keeps the natural size, CENTER_CROP fills the view and may overflow it, and
        // CENTER_INSIDE only shrinks; every other type, FIT_XY and FIT_START included, becomes a
        // centred fit.
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(viewW / dw, viewH / dh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, fit);
                break;
            default:
                scale = fit;
                break;
        }
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((viewW - dw * scale) / 2f, (viewH - dh * scale) / 2f);
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real size change re-fits, and the zoom matrix is kept across it; apply then
        // clamps the pan to the new size.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the event is not consumed, so the view's own touch handling still
        // runs.
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // A pinch holds the drag, but the last position is still updated so the picture
                // does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(x - lastX, y - lastY);
                    apply();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                // When the dragging finger lifts, another finger takes over from where it is; only
                // index 0 or 1 is chosen, so with three fingers down the new one is one of the
                // first two.
                if (event.getPointerId(index) == activePointerId) {
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Once a drawable exists every event is consumed, so the view's own click handling never
        // sees them.
        return true;
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // The x scale is the zoom because the zoom matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture inside the view (centred where it is smaller) and sets the image matrix.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the base fit, so zoom and pan work in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = correction(rect.left, rect.right, viewW);
            float dy = correction(rect.top, rect.bottom, viewH);
            if (dx != 0 || dy != 0) {
                // The correction also goes into the zoom matrix, so the next gesture starts from
                // the clamped position and not from the drifted one.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Shift along one axis that keeps the span inside 0..size. A shorter span is centred: size
     * 1000 with span 100..700 moves by 100 to 200..800. A longer span is pushed so no gap shows at
     * an edge: -600..900 moves by 100 to end at 1000. A size of 0 or less moves nothing.
     */
    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (size <= 0) {
            return 0;
        }
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
