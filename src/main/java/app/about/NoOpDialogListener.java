/*
 * Stateless dialog button listener that does nothing on click; one shared INSTANCE serves every
 * use.
 */
package app.about;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
	public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
