package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alnorel.mobileconcierge.Logger;

/**
 * A LinearLayoutManager that survives a layout pass made while its adapter's list is being
 * changed by a filter: the pass is dropped instead of crashing, and the next one draws the rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logErrorException("WrapContentLinearLayoutManager", e.toString());
        }
    }
}
