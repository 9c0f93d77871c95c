/*
 * Applies the seek dialog's result when one of its buttons is clicked: it saves only for index 1,
 * tells the optional value listener whether it saved and what the value is, and dismisses the
 * dialog last in every case.
 */
package app.settings;

import android.view.View;

/**
 * Shared listener of the seek dialog's buttons: 1 saves and reports the value, 0 cancels.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int which;
    public final SettingsDialog dialog;

    public DialogButtonListener(int which, SettingsDialog dialog) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean saved = which == 1;
        if (saved) {
            dialog.save();
        }
        // The value is read after any save, so a cancel still reports the dialog's current value,
        // paired with false.
        ValueListener listener = dialog.onValueChangedListener;
        if (listener != null) {
            listener.onValueChanged(saved, dialog.getValue());
        }
        dialog.dismiss();
    }
}
