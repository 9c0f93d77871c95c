/*
 * Key listener for an EditText that runs the owner's command when Enter is released.
 */
package app.about;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class EnterKeyListener implements View.OnKeyListener {
	public final SettingsPresenter owner;
	
	public final Context context;
	
	public final EditText editText;
	
	public EnterKeyListener(SettingsPresenter owner, Context context, EditText editText) {
		this.owner = owner;
		this.context = context;
		this.editText = editText;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
			// A null event throws here.
			Intrinsics.checkNotNullExpressionValue(event, "event");
		int keyAction=event.getAction();
		// Only the ACTION_UP of Enter runs the command, so one press runs it once. The key-down
		// and all other keys return false and go on to other handlers.
		if (keyAction == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			owner.runCommand(context, editText);
			return true;
		} else return false;
	}
}
