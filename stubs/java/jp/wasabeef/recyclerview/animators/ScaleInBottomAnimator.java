// Stand-in for jp.wasabeef.recyclerview.animators.ScaleInBottomAnimator (recyclerview-animators 2.x):
// an item animator whose added rows grow from their bottom edge, with the given interpolator.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class ScaleInBottomAnimator extends InAnimator {

    private final Interpolator interpolator;

    public ScaleInBottomAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    void prepare(View view) {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight());
        view.setScaleX(0);
        view.setScaleY(0);
    }

    @Override
    ViewPropertyAnimator animateIn(ViewPropertyAnimator animator) {
        return animator.scaleX(1).scaleY(1).setInterpolator(interpolator);
    }
}
