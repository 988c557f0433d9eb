/*
 * Wraps a ScrollView so that one listener hears of every change in scroll offset, with the new and
 * old positions. With no listener set, the view scrolls as a plain ScrollView.
 */
package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to a listener.
 */
public class ScrollViewX extends ScrollView {
    /**
     * Null until set. Only one listener is held, so a later call to setOnScrollViewListener
     * replaces the earlier one.
     */
    private OnScrollViewListener onScrollViewListener;

    public ScrollViewX(Context context) {
        super(context);
    }

    public ScrollViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so its own scroll handling is done before the listener sees
        // the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollViewX scrollViewX, int l, int t, int oldl, int oldt);
    }
}
