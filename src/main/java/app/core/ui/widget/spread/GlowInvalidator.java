/*
 * Update listener that invalidates the spread launcher view on every animation frame, so the view
 * redraws once per frame.
 */
package app.core.ui.widget.spread;

import android.animation.ValueAnimator;

public final class GlowInvalidator implements ValueAnimator.AnimatorUpdateListener {
    public final SpreadLauncherView view;

    public GlowInvalidator(SpreadLauncherView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.invalidate();
    }
}
