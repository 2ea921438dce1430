/*
 * Applies one fixed offset on all four sides of each item, computed once in the constructor.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item half of the spacing on each side, so two neighbours are one spacing apart.
 * The callers pad the list itself by the other half on the left and right.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingItemDecoration(int spacingPx) {
        // Integer division drops an odd remainder: 9 px gives 4 per side, so neighbours sit 8 px
        // apart.
        this.halfSpacing = spacingPx / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
