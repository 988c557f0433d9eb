/*
 * A text view that loads its typeface from an asset path. The two constructors that receive
 * attributes read that path from the customFont attribute and apply it, while the one-argument
 * constructor keeps the default typeface. The public setter can also be called later and reports
 * success as a boolean.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

public class TextViewPlus extends AppCompatTextView {
	private static final String TAG = "TextView";

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context,attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context,attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		// Initialize attributes
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		// The asset path comes from the customFont attribute. Any exception while loading it is
		// caught below, and the text keeps its default typeface.
		String customFont = attributeArray.getString(R.styleable.TextViewPlus_customFont);
		// Set font
		setCustomFont(context, customFont);
		// Clean up
		attributeArray.recycle();
	}

	public boolean setCustomFont(Context context, String asset) {
		// Initialize with null
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), asset);
		} catch (Exception e) {
			// Unable to create typeface from asset
			Log.e(TAG, "Could not get typeface: "+e.getMessage());
			// On failure nothing is applied, so the view keeps whatever typeface it already had.
			return false;
		}
        setTypeface(typeface);
        return true;
    }

}
