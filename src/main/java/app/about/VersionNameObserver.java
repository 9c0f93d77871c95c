/*
 * Copies each version string emitted by the observed LiveData into the given TextView, a null
 * value included.
 */
package app.about;

import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class VersionNameObserver implements Observer<String> {
	public final TextView versionNameView;
	
	public VersionNameObserver(TextView versionNameView) {
		this.versionNameView = versionNameView;
	}
	
	@Override
	public void onChanged(String versionName) {
		versionNameView.setText(versionName);
	}
}
