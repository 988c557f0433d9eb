/*
 * Callback that reports the selected position as an integer index.
 */
package com.alnorel.mobileconcierge.interfaces;

public interface RecyclerViewItemSelectListener {
    void onItemSelectListener(int position);
}
