/*
 * Seek-bar dialog whose slider value, 20 to 100, is saved unchanged as a float preference. The
 * constructor truncates the stored or resource default to an int progress, and formatValue shows
 * that integer. save skips the write when the value equals the one loaded.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

/**
 * Ball size stored directly as the progress value, in the range 20..100.
 */
public final class TextSizeSettings extends SettingsDialog {

    public final int min = 20;
    public final int max = 100;

    public final String title;
    public final String prefKey;
    public final float defaultValue;
    public int progress = 0;


    public TextSizeSettings(Context context) {
        super(context);
        title = context.getString(R.string.sp_t_size);
        prefKey = context.getString(R.string.sp_k_size);
        defaultValue = prefs.getFloat(prefKey, readFraction(R.fraction.sp_v_d_size));
        // A stored value loses its decimals: 42.7 starts the slider at 42.
        progress = (int) defaultValue;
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
    public Object getValue() {
        return (float) progress;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }


    @Override
    public String formatValue() {
        return String.valueOf(progress);
    }

    @Override
    public void save() {
        // Widens the int progress to float for both the comparison and the preference.
        float value = progress;
        // With 42.7 loaded, an untouched slider still writes 42, because 42 differs from 42.7.
        if (defaultValue == value)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(prefKey, value);
        editor.apply();
    }

}
