package app.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Loading dialog whose message is the text view LabelUpdater writes; updates are posted to
 * handler, on the main looper.
 */
public final class LabelHolder extends AlertDialog {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TextView textView;

    public LabelHolder(Context context) {
        super(context);
        textView = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setView(textView);
        setCancelable(false);
    }
}
