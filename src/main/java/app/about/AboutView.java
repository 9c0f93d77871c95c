package app.about;

import android.content.Context;

/**
 * Contract the presenter uses to reach the about screen's context.
 */
public interface AboutView {
	/*Returns the Context this view is currently associated with, for example to access application-specific resources.*/
	Context getContext();
}
