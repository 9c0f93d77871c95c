/*
 * Seek-bar dialog for spread speed, stored as a float multiplier in quarter steps. Progress 1 to 8
 * maps to progress / 4, that is 0.25x to 2.00x. save writes the float only when it differs from
 * the value loaded.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

public final class SpreadSpeedSettings extends SettingsDialog {

    public final int min = 1;
    public final int max = 8;

    public final String title;
    public final String prefKey;
    public final float defaultValue;
    public int progress = 0;


    public SpreadSpeedSettings(Context context) {
        super(context);
        title = context.getString(R.string.sp_t_spread_speed);
        prefKey = context.getString(R.string.sp_k_spread_speed);
        // Falls back to the resource fraction; the result is also the baseline for save.
        defaultValue = prefs.getFloat(prefKey,
                readFraction(R.fraction.sp_v_d_spread_speed));
        // The inverse of getValue: a stored 1.5 gives progress 6.
        progress = (int) (defaultValue * 4);
    }


    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public Float getValue() {
        return progress / 4f;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }


    @Override
    public String formatValue() {
        // Two decimals plus an "x", so progress 6 shows 1.50x. String.format uses the default
        // locale for the decimal separator.
        return String.format("%.2fx", getValue());
    }

    @Override
    public void save() {
        float value = getValue();
        if (defaultValue == value)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(prefKey, value);
        editor.apply();
    }
}
