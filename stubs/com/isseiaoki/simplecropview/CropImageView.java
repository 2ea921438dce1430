// Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView, not served as a jar).
// An ImageView that loads a picture from a Uri off the main thread (startLoad(Uri, LoadCallback), callback on the
// main thread), shows it fitted, and draws over it the crop frame of the chosen mode: the largest
// centred rectangle of the mode's ratio (FREE: the whole picture), the area outside it dimmed,
// in the frame colour, with corner handles and third-lines in their colours as their show modes
// say. getCroppedBitmap() cuts that same rectangle out of the loaded picture, in its pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /**
     * Only six of the library's crop modes are here; SimpleCropView also has FIT_IMAGE, CUSTOM,
     * CIRCLE and CIRCLE_SQUARE.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        private final int width;
        private final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The library also has NOT_SHOW, which is absent here, so guides and handles can't be hidden
     * entirely.
     */
    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private static final int MAX_SIDE = 2048;
    private static final int OVERLAY_COLOR = 0xAA1C1C1C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private volatile Bitmap source;
    private volatile CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = 0xBBFFFFFF;
    private boolean touching;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        this.handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        this.guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        this.frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        this.handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        this.guideColor = color;
        invalidate();
    }

    /** Loads the picture at uri off the main thread; onSuccess() when shown, onError() on failure. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return decode(uri);
                } catch (Exception | OutOfMemoryError e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                source = bitmap;
                setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The crop frame's rectangle cut out of the loaded picture, or null before a picture loads. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = source;
        if (bitmap == null) {
            return null;
        }
        RectF crop = frameIn(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cropMode);
        int x = Math.round(crop.left);
        int y = Math.round(crop.top);
        int w = Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth() - x));
        int h = Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Unlike the library's view, a touch here never moves or resizes the frame. It only switches
     * the SHOW_ON_TOUCH guides and handles on and off. So the frame is always the centred
     * rectangle that frameIn gives, and getCroppedBitmap always cuts out that rectangle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || source == null) {
            return;
        }
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        RectF frame = frameIn(image, cropMode);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(OVERLAY_COLOR);
        canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);

        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(guideColor);
            for (int i = 1; i <= 2; i++) {
                float x = frame.left + frame.width() * i / 3f;
                float y = frame.top + frame.height() * i / 3f;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);

        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 7 * density;
            canvas.drawCircle(frame.left, frame.top, radius, paint);
            canvas.drawCircle(frame.right, frame.top, radius, paint);
            canvas.drawCircle(frame.left, frame.bottom, radius, paint);
            canvas.drawCircle(frame.right, frame.bottom, radius, paint);
        }
    }

    // The largest rectangle of the mode's ratio centred in the area (FREE: the area itself).
    private static RectF frameIn(RectF area, CropMode mode) {
        if (mode == CropMode.FREE) {
            return new RectF(area);
        }
        float ratio = (float) mode.width / mode.height;
        float w = area.width();
        float h = area.height();
        if (w / h > ratio) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        float left = area.left + (area.width() - w) / 2f;
        float top = area.top + (area.height() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    // Decodes the picture, halving its size until no side exceeds MAX_SIDE.
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    // The content resolver's stream; for a media Uri it cannot open, the file its DATA column names.
    private InputStream open(Uri uri) throws IOException {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in != null) {
                return in;
            }
        } catch (IOException | RuntimeException e) {
            if (!"content".equals(uri.getScheme())) {
                throw e;
            }
        }
        try (Cursor cursor = getContext().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new FileInputStream(cursor.getString(0));
            }
        }
        throw new IOException("Cannot open " + uri);
    }
}
