package app.overlay.settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

/**
 * This specifies the view contract between the Fragment(view) and the Presenter
 */
public interface RotationView {
	/**
	 * Find the Preference with the given key.
	 *
	 * @param key The key of the Preference to find.
	 */
	<T extends Preference> T findPreference(CharSequence key);
	
	/**
	 * Scroll to the position of the rotation setting in the recyclerview.
	 */
	void scrollToRotationSetting();
	
	/**
	 * Displays a dialog asking the user to allow our app to write settings
	 */
	void showPermissionDialog();
	
	/**
	 * Start an Activity for a result.
	 */
	void startActivityForResult(Intent intent, int requestCode);

	/**
	 * clear the highlight on the preference.
	 */
	void clearHighlight();
	
	/**
	 * Returns the Context this view is associated with.
	 */
	Context getContext();
}
