package app.core.ui.widget.spread;

import android.animation.ValueAnimator;

public final class GlowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SpreadLauncherView view;

    public GlowUpdateListener(SpreadLauncherView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.invalidate();
    }
}
