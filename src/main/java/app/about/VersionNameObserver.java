package app.about;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class VersionNameObserver<T> implements Observer<String> {
	public final TextView versionNameView;
	
	public VersionNameObserver(TextView versionNameView) {
		this.versionNameView = versionNameView;
	}
	
	/**
	 * Shows each emitted version name in the text view given at construction.
	 */
	@Override
	public void onChanged(String versionName) {
		TextView txt=this.versionNameView;
		Intrinsics.checkNotNullExpressionValue(txt, "txtVersionName");
		txt.setText(versionName);
	}
}
