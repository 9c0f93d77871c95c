/*
 * Reacts to each value of RotationViewModel's enabled flag by enabling or disabling the owner's
 * autoRunPref and starting FloatService.
 */
package app.overlay.settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.c4x.quickreplyplus.service.FloatService;

import androidx.lifecycle.Observer;

public final class RotationObserver implements Observer<Boolean> {
	public final OverlaySettings owner;
	
	public RotationObserver(OverlaySettings owner) {
		this.owner = owner;
	}
	
	@Override
	public void onChanged(Boolean it) {
		// A null value throws here.
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
		boolean value = it;
		Preference autorunPreference = owner.autoRunPref;
		if (autorunPreference != null) {
			autorunPreference.setEnabled(value);
		}
		Context context = this.owner.host.getContext();
		// Skipped when the host has no context, as when the fragment is detached.
		if (context != null) context.startService(new Intent(context, FloatService.class));
	}
}
