/*
 * Auto-complete field with a clear icon on the right that empties the text when tapped. Tap
 * detection sits in a touch listener that checks whether the touch was released inside the icon's
 * area. The icon starts hidden, so callers must call showClearButton, for example when text is
 * entered, and a custom OnClearListener replaces the default clear-and-hide action.
 */
package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnorel.mobileconcierge.R;

public class ClearAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    boolean clearTapped = false;

    /**
     * Field initializers run after the superclass constructor and before initClearButton, so the
     * drawable is ready when the constructors use it.
     */
    public Drawable imgClearButton = getResources().getDrawable(R.drawable.ic_clear_black_24dp);

    private OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            // The default action empties the text and hides the icon again.
            ClearAutoCompleteTextView.this.setText("");
            hideClearButton();
        }
    };

    // Interface for clear implementation
    private OnClearListener onClearListener = defaultClearListener;

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearButton();
    }

    public ClearAutoCompleteTextView(Context context) {
        super(context);
        initClearButton();
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearButton();
    }

    void initClearButton() {

        // Adding and then hiding the icon at the end leaves the field with no icon at first.
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 is the right-hand drawable; when the icon is hidden, touches pass
                // straight through.
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the icon width inside the right padding; for width 300, padding
                // 16 and a 24 px icon, a release at x > 260 clears.
                if (event.getX() > getWidth() - getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                    onClearListener.onClear();
                    clearTapped = true;
                }
                // Always returns false, so normal touch handling such as cursor placement still
                // runs.
                return false;
            }
        });

        hideClearButton();
    }

    /**
     * The argument is used directly as a color value; calling initClearButton again re-attaches
     * the listener and leaves the icon hidden.
     */
    public void changeClearColor(int colorId) {
        imgClearButton.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        initClearButton();
    }

    public void hideClearButton() {
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * The new drawable does not appear until showClearButton is called, and the hit test uses its
     * width from then on.
     */
    public void setImgClearButton(Drawable imgClearButton) {
        this.imgClearButton = imgClearButton;
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        // This replaces the default action, so a custom listener must clear the text and hide the
        // icon itself if it wants that.
        this.onClearListener = onClearListener;
    }

    public void showClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
    }

    public interface OnClearListener {
        public void onClear();
    }
}
