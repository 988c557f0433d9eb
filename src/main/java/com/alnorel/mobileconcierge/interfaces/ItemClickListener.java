/*
 * Callback reporting a click on a view, its position, and whether it was long.
 */
package com.alnorel.mobileconcierge.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
