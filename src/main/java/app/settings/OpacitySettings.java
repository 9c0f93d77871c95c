/*
 * Seek-bar dialog for opacity, stored as a float preference. Slider steps 2 to 20 are divided by
 * 20, giving 0.1 to 1.0. save skips the write when the result equals the value read at
 * construction.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

public final class OpacitySettings extends SettingsDialog {

    public final int min = 2;
    public final int max = 20;

    public final String title;
    public final String prefKey;
    public final float defaultValue;
    public int progress = 0;


    public OpacitySettings(Context context) {
        super(context);
        title = context.getString(R.string.sp_t_opacity);
        prefKey = context.getString(R.string.sp_k_opacity);
        // Read from preferences with the resource fraction as the fallback; progress is then this
        // value times 20, truncated.
        defaultValue = prefs.getFloat(prefKey, readFraction(R.fraction.sp_v_d_opacity));
        progress = (int) (defaultValue * max);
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
        return progress / (float) max;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }


    @Override
    public String formatValue() {
        // Shows the raw fraction, so progress 15 shows 0.75.
        return String.valueOf(getValue().floatValue());
    }

    @Override
    public void save() {
        float value = getValue();
        // An unchanged value leaves preferences untouched.
        if (defaultValue == value)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(prefKey, value);
        editor.apply();
    }

}
