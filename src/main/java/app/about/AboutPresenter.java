/*
 * Contract the about fragment calls: it builds the version string for the long-press state,
 * supplies listeners for the page's buttons, and is released on destroy.
 */
package app.about;

import android.view.View;

public interface AboutPresenter {
	void release();
	
	String buildVersionName(boolean longPressed);
	
	View.OnClickListener getLogoClickListener();
	
	View.OnClickListener getUpdateClickListener();
	
	View.OnClickListener getGuideClickListener();
	
	View.OnClickListener getReportClickListener();
	
	View.OnClickListener getUpdateLogClickListener();
	
	View.OnClickListener getDonateClickListener();
	
	View.OnLongClickListener getDonateLongClickListener();
}
