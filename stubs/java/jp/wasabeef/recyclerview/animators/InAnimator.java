// Part of the stand-in for jp.wasabeef.recyclerview.animators (recyclerview-animators 2.x): the
// shared add animation of SlideInUpAnimator and ScaleInBottomAnimator; the rest is DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

abstract class InAnimator extends DefaultItemAnimator {

    /** Puts the new row where its add animation starts. */
    abstract void prepare(View view);

    /** Adds to the animator the moves that bring the row to its place. */
    abstract ViewPropertyAnimator animateIn(ViewPropertyAnimator animator);

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.animate().cancel();
        prepare(view);
        dispatchAddStarting(holder);
        animateIn(view.animate()).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null).setInterpolator(null);
                view.setTranslationY(0);
                view.setScaleX(1);
                view.setScaleY(1);
                dispatchAddFinished(holder);
            }
        }).start();
        return false;
    }
}
