/*
 * Updates a ColorPickerDialog's swatch and RGB label as the picker reports colors. Alpha is left
 * out of the label, so 0xFF336699 shows "(51,102,153)". It needs the dialog's views, which
 * onCreate finds before attaching it.
 */
package app.ui.color.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.c4x.quickreplyplus.preference.color_preference.color_picker.ColorPickerView;

/**
 * Default color listener.
 *
 * Listen color changing event and update view display.
 *
 */
public class ColorDisplayListener implements ColorPickerView.OnColorTouchListener {
    public final ColorPickerDialog dialog;

    public ColorDisplayListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onColorChanged(int color) {
        dialog.colorDisplay.setBackgroundColor(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        dialog.colorTextView.setText(String.format("(%d,%d,%d)", r, g, b));
    }
}
