/*
 * View that fills its whole canvas with a single paint color. The color is displayColor while
 * display is true and transparent otherwise; setDisplay swaps the color and requests a redraw.
 */
package app.core.ui.widget.spread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Full-surface overlay that fills itself with displayColor while display is on, and is
 * transparent otherwise.
 */
public final class GlowView extends View {
    public boolean display;
    public int displayColor = Color.YELLOW;
    public final Paint paint = new Paint();

    public GlowView(Context context) {
        super(context);
        // display is still false here, so every new view starts transparent.
        if (display) {
            paint.setColor(displayColor);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
    }

    public final int getDisplayColor() {
        return displayColor;
    }

    public final void setDisplayColor(int color) {
        displayColor = color;
    }

    public final void setDisplay(boolean display) {
        // A repeated call with the same state neither changes the paint nor redraws.
        if (this.display == display)
            return;
        this.display = display;

        if (display) {
            // displayColor is copied into the paint only here and in the constructor, so
            // setDisplayColor takes effect at the next switch to true.
            paint.setColor(displayColor);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        // Redraw requests are ignored while the view is detached from a window.
        if (!isAttachedToWindow())
            return;
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        c.drawPaint(paint);
    }
}
