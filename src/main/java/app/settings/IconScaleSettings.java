/*
 * Seek-bar dialog for icon scale, stored as a float preference from 0.10 to 1.00. Slider steps 2
 * to 20 map to progress / 20, and the constructor reverses that from the stored value. save writes
 * only when the value has moved from what was loaded.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

public final class IconScaleSettings extends SettingsDialog {

    public final int min = 2;
    public final int max = 20;

    public final CharSequence title;
    public final String prefKey;
    public final float defaultValue;
    public int progress = 0;


    public IconScaleSettings(Context context) {
        super(context);
        title = context.getString(R.string.sp_t_icon_scale);
        prefKey = context.getString(R.string.sp_k_icon_scale);
        // The stored value, or the resource fraction if none is stored; it is also the baseline
        // for save.
        defaultValue = prefs.getFloat(prefKey, readFraction(R.fraction.sp_v_d_icon_scale));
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
    public Object getValue() {
        return progress / (float) max;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }


    @Override
    public String formatValue() {
        // Integer math: 100 / 20 is 5, so progress 7 shows 35%.
        return progress * (100 / max) + "%";
    }

    @Override
    public void save() {
        // The same value getValue returns, computed as a primitive float.
        float value = progress / (float) max;
        if (defaultValue == value)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(prefKey, value);
        editor.apply();
    }
}
