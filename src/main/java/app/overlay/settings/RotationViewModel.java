/*
 * Holds the rotation enabled flag; writers use mutableEnabled and observers use enabled, a
 * read-only view of the same object.
 */
package app.overlay.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class RotationViewModel extends ViewModel {
	/**
	 * Backing state for {@link #enabled}.
	 */
	public final MutableLiveData<Boolean> mutableEnabled = new MutableLiveData<>();
	
	public final LiveData<Boolean> enabled = mutableEnabled;
}
