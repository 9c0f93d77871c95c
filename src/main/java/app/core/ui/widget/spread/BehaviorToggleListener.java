/*
 * Animator listener that reports a toggle of the spread launcher to its behavior listener. It
 * reports at animation start if the view then says it is spread, and at animation end if it then
 * says it is not.
 */
package app.core.ui.widget.spread;

import android.animation.Animator;

public final class BehaviorToggleListener implements Animator.AnimatorListener {
    public final SpreadLauncherView view;

    public BehaviorToggleListener(SpreadLauncherView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A true result here announces the toggle before the motion.
        if (view.isSpread()) {
            BehaviorListener listener = view.getOnBehaviorListener();
            if (listener != null) {
                listener.onToggled();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A false result here announces the toggle after the motion.
        if (!view.isSpread()) {
            BehaviorListener listener = view.getOnBehaviorListener();
            if (listener != null) {
                listener.onToggled();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
