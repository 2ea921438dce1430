// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (gpuimage-library, not served), run on
// the CPU: a(Bitmap) sets the picture, a(c) the lookup filter, b() returns a new bitmap of the
// picture through the filter (getBitmapWithFilterApplied; a plain copy when no filter is set).
// Synchronous; the app calls b() from a background task.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private c filter;

    public GPUImage(Context context) {
    }

    public void a(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void a(c filter) {
        this.filter = filter;
    }

    public Bitmap b() {
        if (image == null) {
            throw new IllegalStateException("No image set: call a(Bitmap) first");
        }
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(image);
    }
}
