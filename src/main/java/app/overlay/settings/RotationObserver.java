package app.overlay.settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.c4x.quickreplyplus.service.FloatService;

import g.m.q;

public final class RotationObserver<T> implements q {
	public final OverlaySettings owner;
	
	public RotationObserver(OverlaySettings owner) {
		this.owner = owner;
	}
	
	@Override
	public void a(Object o) {
		Boolean it = (Boolean) o;
		OverlaySettings p = this.owner;
		h.l.b.c.b(it, "it");
		// A null value cannot pass this unboxing.
		boolean value = it;
		Preference autorunPreference = p.autoRunPref;
		// The preference is only touched when the value differs, so repeated equal values do not
		// notify it again.
		if (autorunPreference != null && autorunPreference.q_2 != value) {
			autorunPreference.q_2 = value;
			autorunPreference.n(autorunPreference.G());
			autorunPreference.m();
		}
		// FloatService is started on every emitted value, true or false.
		Context context = this.owner.host.a();
		if (context != null) context.startService(new Intent(context, FloatService.class));
	}
}
