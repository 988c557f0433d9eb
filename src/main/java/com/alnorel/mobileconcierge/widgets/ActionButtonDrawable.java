/*
 * Rounded rectangle background filled with the app's theme color, for action buttons.
 */
package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;

public class ActionButtonDrawable extends GradientDrawable {
    public ActionButtonDrawable(Context context) {
        setShape(GradientDrawable.RECTANGLE);
        setCornerRadius(context.getResources().getDimension(R.dimen.dimen5));
        setOrientation(Orientation.TOP_BOTTOM);
        // Helper.getThemeColor must return a string that Color.parseColor accepts, or the
        // constructor throws IllegalArgumentException.
        int colorCode = Color.parseColor(Helper.getThemeColor());
        setColor(colorCode);
    }
}
