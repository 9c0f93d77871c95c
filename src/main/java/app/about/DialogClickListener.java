/*
 * Handles a click on one of the command dialog's buttons: index 0 hands the owner presenter the
 * context and the text field to run the typed line, and any other index starts FloatService with
 * the reload-preferences extra set to true.
 */
package app.about;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.c4x.quickreplyplus.R;
import com.c4x.quickreplyplus.service.FloatService;

/**
 * Buttons of the command dialog: 0 runs the typed line, 1 makes FloatService reload its
 * preferences.
 */
public final class DialogClickListener implements View.OnClickListener {
	public final int which;
	
	public final SettingsPresenter owner;
	
	public final Context context;
	
	public final EditText editText;
	
	public DialogClickListener(int which, SettingsPresenter owner, Context context, EditText editText) {
		this.which = which;
		this.owner = owner;
		this.context = context;
		this.editText = editText;
	}
	
	@Override
	public final void onClick(View v) {
		// Only 0 is tested, so every other value, not just 1, takes the reload branch.
		if (which == 0) {
			owner.runCommand(context, editText);
		} else {
			Intent intent = new Intent(context, FloatService.class);
			intent.putExtra(context.getString(R.string.token_reload_prefs), true);
			context.startService(intent);
		}
	}
}
