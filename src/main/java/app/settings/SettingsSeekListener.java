/*
 * Seek-bar listener that copies slider moves into a SettingsDialog and refreshes the dialog's
 * value label.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import com.c4x.quickreplyplus.R;

public final class SettingsSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsDialog dialog;

    public SettingsSeekListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // fromUser is ignored, so programmatic progress changes also update the dialog's progress
        // and label.
        dialog.setProgress(progress);

        TextView text = (TextView) dialog.findViewById(R.id.txtMsg);
        text.setText(dialog.formatValue());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Refreshes the label when a drag begins, even if progress has not changed.
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(dialog.formatValue());
    }
}
