// Stand-in for com.daimajia.slider.library.Indicators.PagerIndicator (the app's fork of
// AndroidImageSlider): a row of dots, one per slide, the current one in the selected colour.
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws one 8 dp oval dot per slide in two colours; AndroidImageSlider's indicator can also take
 * drawable resources, shapes and sizes, and those settings have no counterpart here.
 */
public class PagerIndicator extends LinearLayout {

    public enum IndicatorVisibility {
        Visible, Invisible
    }

    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int current;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorVisibility(IndicatorVisibility visibility) {
        setVisibility(visibility == IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }

    public void setDefaultIndicatorColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        update(getChildCount(), current);
    }

    /** Shows count dots with the one at current selected. */
    public void update(int count, int current) {
        this.current = current;
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        while (getChildCount() < count) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? selectedColor : unselectedColor);
            getChildAt(i).setBackground(dot);
        }
    }
}
