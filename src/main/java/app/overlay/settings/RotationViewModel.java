package app.overlay.settings;

import androidx.lifecycle.LiveData;

import g.m.p;
import g.m.x;

public final class RotationViewModel extends x {
	/**
	 * Backing state for {@link #enabled}.
	 */
	public final p<Boolean> mutableEnabled = new p<>();
	
	/**
	 * Read-only view of mutableEnabled for observers; values are set through mutableEnabled.
	 */
	public final LiveData<Boolean> enabled = mutableEnabled;
}
