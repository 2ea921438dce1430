// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, AAR only):
// one line of items, vertical unless setOrientation sets HORIZONTAL.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestRebuild();
        }
    }

    @Override
    int orientation() {
        return orientation;
    }

    @Override
    int spanCount() {
        return 1;
    }
}
