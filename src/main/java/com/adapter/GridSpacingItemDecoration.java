package com.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a grid (or a one-column list) RecyclerView. spanCount must be
 * the span count of the GridLayoutManager. With includeEdge the outer edges get the spacing too.
 * isGrid is true where the items stand in several columns; a plain list only gets its rows
 * spaced, with the full spacing on both sides.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean isGrid;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean isGrid) {
        this.spanCount = spanCount < 1 ? 1 : spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isGrid = isGrid;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!isGrid) {
            int side = includeEdge ? spacing : 0;
            outRect.left = side;
            outRect.right = side;
            outRect.top = (position == 0 && includeEdge) ? spacing : 0;
            outRect.bottom = spacing;
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // Each column gives up an equal share, so all cells keep the same width.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
