/*
 * Spaces and draws divider drawables between the cells of a RecyclerView laid out by a
 * GridLayoutManager. edges works out, from the span size lookup, whether a position sits in the
 * last column and the last row. getItemOffsets reserves room to the right and below each cell that
 * has a neighbour there, and onDraw paints the dividers into that room for the children on screen.
 * The RecyclerView must use a GridLayoutManager, or the cast in edges throws ClassCastException.
 */
package com.alnorel.mobileconcierge.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws lines between the cells of a GridLayoutManager grid: the horizontal divider between rows
 * and the vertical divider between columns, none on the outer edges. The orientation is the
 * grid's (GridLayoutManager.VERTICAL or HORIZONTAL); it says whether spans are columns or rows.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only this drawable's intrinsic height is used, both for the row gap and for the bar drawn in
     * it.
     */
    private final Drawable horizontalDivider;
    /**
     * Only this drawable's intrinsic width is used, both for the column gap and for the bar drawn
     * in it.
     */
    private final Drawable verticalDivider;
    private final int orientation;

    public GridDividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider, int orientation) {
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
        this.orientation = orientation;
    }

    /**
     * Returns {last column, last row} for the item at the position.
     */
    private boolean[] edges(RecyclerView parent, int position) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A cell is in the last span when it reaches the end: with 3 spans, an item at span index
        // 1 with span size 2 gives 1 + 2 = 3, so it counts as last.
        boolean lastSpan = lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) >= spanCount;
        // With 7 single-span items over 3 spans the group indexes are 0,0,0,1,1,1,2; only item 6
        // shares the last item's group, so items 0 to 5 get a divider below.
        boolean lastGroup = lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        // In a horizontal grid, spans are rows and groups are columns, so the two flags swap
        // places to stay {last column, last row}.
        return orientation == GridLayoutManager.VERTICAL ? new boolean[]{lastSpan, lastGroup} : new boolean[]{lastGroup, lastSpan};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, leaves outRect untouched.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean[] edges = edges(parent, position);
        // Space is added only on the right and bottom, so each divider sits after its cell and the
        // outer edges get none.
        outRect.set(0, 0, edges[0] ? 0 : verticalDivider.getIntrinsicWidth(), edges[1] ? 0 : horizontalDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean[] edges = edges(parent, position);
            if (!edges[0]) {
                // The vertical bar fills the right-hand offset, from the child's right edge across
                // the divider's width and down the child's height.
                int left = child.getRight();
                verticalDivider.setBounds(left, child.getTop(), left + verticalDivider.getIntrinsicWidth(), child.getBottom());
                verticalDivider.draw(canvas);
            }
            if (!edges[1]) {
                int top = child.getBottom();
                // The horizontal bar fills the bottom offset and spans only the child's width.
                horizontalDivider.setBounds(child.getLeft(), top, child.getRight(), top + horizontalDivider.getIntrinsicHeight());
                horizontalDivider.draw(canvas);
            }
        }
    }
}
