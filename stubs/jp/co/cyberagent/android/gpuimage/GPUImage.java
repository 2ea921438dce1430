// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (gpuimage-library, not served), run on
// the CPU: setImage sets the picture, setFilter the lookup filter, getBitmapWithFilterApplied
// returns a new bitmap of the picture through the filter (a plain copy when no filter is set).
// Synchronous; the app calls it from a background task.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    /**
     * This takes only a GPUImageLookupFilter, where the library accepts any GPUImageFilter.
     */
    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            throw new IllegalStateException("No image set: call setImage(Bitmap) first");
        }
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(image);
    }
}
