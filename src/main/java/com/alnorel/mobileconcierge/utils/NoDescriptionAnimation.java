package com.alnorel.mobileconcierge.utils;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/**
 * Slider animation for slides shown without a description: unlike DescriptionAnimation, nothing
 * is moved or faded when a slide leaves or enters, so the slides change with the pager's
 * transformer alone.
 */
public class NoDescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
    }
}
