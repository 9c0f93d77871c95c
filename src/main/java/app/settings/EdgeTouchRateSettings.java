/*
 * Seek-bar dialog for the edge touch rate, stored as a float preference. Slider steps 2 to 20 map
 * to progress / 20, that is 0.10 to 1.00. save writes the float only when it differs from the
 * value loaded at construction.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

public final class EdgeTouchRateSettings extends SettingsDialog {

    public final int min = 2;
    public final int max = 20;

    public final String title;
    public final String prefKey;
    public final float defaultValue;
    public int progress = 0;


    public EdgeTouchRateSettings(Context context) {
        super(context);
        title = context.getString(R.string.sp_t_edge_touch_rate);
        prefKey = context.getString(R.string.sp_k_edge_touch_rate);
        // The stored value, or the resource fraction if none is stored; save compares against this
        // value.
        defaultValue = prefs.getFloat(prefKey,
                readFraction(R.fraction.sp_v_d_edge_touch_rate));
        // Converts the value back to a slider step by truncation: 0.5 gives progress 10.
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
        // Shows a truncated percentage: progress 10 gives 0.5, shown as 50%.
        return (int) (getValue() * 100) + "%";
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
