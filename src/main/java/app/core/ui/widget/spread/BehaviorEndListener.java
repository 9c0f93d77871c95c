/*
 * Animator listener that tells the spread launcher's behavior listener when an animation has
 * finished, unless the view is collapsed at that moment.
 */
package app.core.ui.widget.spread;

import android.animation.Animator;

public final class BehaviorEndListener implements Animator.AnimatorListener {
    public final SpreadLauncherView view;

    public BehaviorEndListener(SpreadLauncherView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is read when the animation ends, not when it starts.
        if (!view.collapsed) {
            BehaviorListener listener = view.getOnBehaviorListener();
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
