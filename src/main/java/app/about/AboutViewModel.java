package app.about;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class AboutViewModel extends ViewModel {
	/**
	 * Writable backing store; observers read it through versionName.
	 */
	public final MutableLiveData<String> mutableVersionName = new MutableLiveData<>();
	
	/**
	 * The version name shown on the about page.
	 */
	public final LiveData<String> versionName = this.mutableVersionName;
	
}
