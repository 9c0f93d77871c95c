package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.FractionRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.preference.PreferenceManager;

import com.c4x.quickreplyplus.R;

/**
 * Base dialog for one seek-bar setting. Subclasses map the bar's integer progress to the stored
 * float value.
 */
public abstract class SettingsDialog extends AppCompatDialog {
    /**
     * Get the title of the dialog content
     */
    public abstract CharSequence getTitle();

    /**
     * Get the minimum of the value
     */
    public abstract int getMin();

    /**
     * Get the maximum of the value
     */
    public abstract int getMax();

    /**
     * Get/set the current progress of the values
     */
    public abstract int getProgress();

    /**
     * Called on every bar change; formatValue and save both read the stored progress.
     */
    public abstract void setProgress(int progress);

    /**
     * Get the value
     */
    public abstract Object getValue();

    /**
     * Format the value to the text what will be displayed on the dialog
     *
     * @return The formatted text
     */
    public abstract String formatValue();

    /**
     * Save the settings
     */
    public abstract void save();

    public final SharedPreferences prefs;

    public ValueListener onValueChangedListener;

    public SettingsDialog(Context context) {
        // Theme id 0 lets AppCompatDialog resolve the default dialog theme.
        super(context, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        setContentView(R.layout.dialog_seek);

        // The views below exist only after setContentView.
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getTitle());


        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtMsg.setText(formatValue());


        AppCompatSeekBar seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        // Min and max are set before progress, because the bar clamps progress to the current
        // range.
        seekBar.setMin(getMin());
        seekBar.setMax(getMax());
        seekBar.setProgress(getProgress());
        // The listener is attached last, so setting the initial progress does not trigger it.
        seekBar.setOnSeekBarChangeListener(new SettingsSeekListener(this));

        Button btnNegative = (Button) findViewById(R.id.btnNegative);
        // Codes 0 and 1 tell the shared listener which button was pressed.
        btnNegative.setOnClickListener(new DialogButtonListener(0, this));

        Button btnPositive = (Button) findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(new DialogButtonListener(1, this));
    }

    /**
     * Method to access to the resource using the {@link TypedValue} for devices with API &lt; 29<br>
     * Android Q will use {@link android.content.res.Resources#getFloat}
     *
     * @param id The resource id
     * @return The float value of the resource
     */
    public final float readFraction(@FractionRes int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TypedValue value = new TypedValue();
            try {
                getContext().getResources().getValue(id, value, true);
                // Only float-typed resources are accepted; any other type ends in the exception
                // below.
                if (value.type == TypedValue.TYPE_FLOAT)
                    return value.getFloat();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every failure on older versions ends here, including a lookup that threw.
            throw sneakyThrow(new Exception("not found"));
        }

        return getContext().getResources().getFloat(id);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
