// Stand-in for jp.wasabeef.recyclerview.animators.SlideInUpAnimator (recyclerview-animators 2.x):
// an item animator whose added rows slide up from below their place.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class SlideInUpAnimator extends InAnimator {

    @Override
    void prepare(View view) {
        view.setTranslationY(view.getHeight());
    }

    @Override
    ViewPropertyAnimator animateIn(ViewPropertyAnimator animator) {
        return animator.translationY(0);
    }
}
