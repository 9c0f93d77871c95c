package app.overlay.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.SwitchPreference;

import com.c4x.quickreplyplus.R;

/**
 * Turns the auto-rotate switch on once the permission check passes.
 */
public final class RotationDialogListener implements DialogInterface.OnClickListener {
	
	public final OverlaySettings owner;
	public RotationDialogListener(OverlaySettings owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing is stored or switched unless the permission check passes.
		if (owner.checkWriteSettingsPermission()) {
			// persist the switch as on, then check it
			SwitchPreference preference = owner.findPref(R.string.sp_k_auto_rotate);
			//noinspection ConstantConditions
			SharedPreferences.Editor editor = preference.getPreferenceManager().getSharedPreferences().edit();
			editor.putBoolean(preference.getKey(), true);
			// apply() updates the in-memory value at once and writes to disk later, so the stored
			// value is already true when the switch is checked below.
			editor.apply();
			preference.setChecked(true);
		}
	}
}
