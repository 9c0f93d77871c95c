package app.about;

import androidx.lifecycle.LiveData;

import g.m.p;
import g.m.x;

public final class AboutViewModel extends x {
	/**
	 * Writable backing store; observers read it through versionName.
	 */
	public final p<String> mutableVersionName = new p<>();
	
	/**
	 * The version name shown on the about page.
	 */
	public final LiveData<String> versionName = this.mutableVersionName;
	
}
