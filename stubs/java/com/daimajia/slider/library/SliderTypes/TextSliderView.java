// Stand-in for com.daimajia.slider.library.SliderTypes.TextSliderView (the app's fork of
// AndroidImageSlider): a slide showing its image with the description in a bar at the bottom.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.slider.library.TextViewPlus;

/**
 * Stub slide: a full-size image with a white description bar on translucent black at the bottom,
 * GONE when the description is null or empty.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout slide = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        slide.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextViewPlus text = new TextViewPlus(mContext);
        text.setCustomFont(mContext, "fonts/montserratregular.otf");
        text.setTag(DESCRIPTION_TAG);
        text.setText(getDescription());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99000000);
        int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setVisibility(getDescription() == null || getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        slide.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loadImage(image);
        return slide;
    }
}
