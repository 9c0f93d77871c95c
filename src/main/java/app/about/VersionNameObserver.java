package app.about;

import android.widget.TextView;

import g.m.q;

public final class VersionNameObserver<T> implements q {
	public final TextView versionNameView;
	
	public VersionNameObserver(TextView versionNameView) {
		this.versionNameView = versionNameView;
	}
	
	/**
	 * Shows each emitted version name in the text view given at construction.
	 */
	@Override
	public void a(Object o) {
		String versionName = (String) o;
		TextView txt=this.versionNameView;
		h.l.b.c.b(txt, "txtVersionName");
		txt.setText(versionName);
	}
}
