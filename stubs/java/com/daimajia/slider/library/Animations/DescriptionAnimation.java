// Stand-in for com.daimajia.slider.library.Animations.DescriptionAnimation (the app's fork of
// AndroidImageSlider): the description bar of a slide hides as it leaves and rises in as it comes.
package com.daimajia.slider.library.Animations;

import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        setShown(next, false);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
        setShown(view, false);
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = setShown(view, true);
        if (description != null) {
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(400).start();
        }
    }

    /** A slide without a description (GONE) is left alone; returns the bar it changed. */
    private static View setShown(View slide, boolean shown) {
        View description = slide.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        if (description == null || description.getVisibility() == View.GONE) {
            return null;
        }
        description.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        return description;
    }
}
