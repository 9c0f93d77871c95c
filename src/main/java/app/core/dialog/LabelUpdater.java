/*
 * Runnable that sets a fixed string on the TextView of a LabelHolder, reading the holder's field
 * only when it runs.
 */
package app.core.dialog;

import android.widget.TextView;

public final class LabelUpdater implements Runnable {
    public final LabelHolder holder;
    public final String text;

    public LabelUpdater(LabelHolder holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public final void run() {
        TextView textView = holder.textView;
        // If the holder has no view when this runs, the text is dropped.
        if (textView != null) {
            textView.setText(text);
        }
    }
}
