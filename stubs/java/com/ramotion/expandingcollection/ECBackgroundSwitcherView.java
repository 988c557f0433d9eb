// Stand-in for com.ramotion.expandingcollection.ECBackgroundSwitcherView (Expanding Collection
// library): shows the main background of the pager's active card.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Sets the active card's background at once; the library's switcher animates the change.
 */
public class ECBackgroundSwitcherView extends AppCompatImageView {

    public ECBackgroundSwitcherView(Context context) {
        this(context, null);
    }

    public ECBackgroundSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    void show(ECCardData data) {
        Integer res = data == null ? null : data.getMainBackgroundResource();
        if (res != null) {
            setImageResource(res);
        } else {
            setImageDrawable(null);
        }
    }
}
