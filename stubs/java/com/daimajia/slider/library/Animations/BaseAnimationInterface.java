// Stand-in for com.daimajia.slider.library.Animations.BaseAnimationInterface (the app's fork of
// AndroidImageSlider): what a SliderLayout does with the slides' views as the page changes.
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    /** Called with the shown slide's view when the pager starts to move. */
    void onPrepareCurrentItemLeaveScreen(View current);

    /** Called with the view of the slide about to be shown, before the two calls below. */
    void onPrepareNextItemShowInScreen(View next);

    /** Called with the view of the slide that has just left the screen. */
    void onCurrentItemDisappear(View view);

    /** Called with the view of the slide that has just come onto the screen. */
    void onNextItemAppear(View view);
}
