package app.overlay.settings;

import android.content.Intent;

/**
 * This specifies the contract between the RotationView and the implementation of the
 * business logic.
 */
public interface RotationPresenter {
	void start();
	
	void release();
	
	/**
	 * Receives results of activities the view started, matched by request code.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
