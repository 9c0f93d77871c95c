/*
 * An AlertDialog with its own layout holding a title, color picker, color swatch, RGB label and
 * two buttons. Callers set the public title, button texts, listeners and selectedColor before the
 * dialog is shown. onCreate inflates the layout, finds the views and applies whichever of those
 * fields are non-null, then attaches a ColorDisplayListener so picker touches update the swatch
 * and label. setTitle works before or after creation because it writes to the view if it exists
 * and otherwise stores the text for onCreate.
 */
package app.ui.color.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.c4x.quickreplyplus.R;
import com.c4x.quickreplyplus.preference.color_preference.color_picker.ColorPickerView;

/**
 * Default Color Picker dialog view
 */
public class ColorPickerDialog extends AlertDialog {
	public CharSequence title, positiveText, negativeText;
	public View.OnClickListener positiveListener, negativeListener;
	public ColorPickerView colorPicker;

	public Button negativeButton, positiveButton;
	public TextView titleView;
	/**
	 * These start as black with the matching label; onCreate shows both and passes selectedColor
	 * to the picker.
	 */
	public int selectedColor = Color.BLACK;
	public String colorLabel = "(0,0,0)";

	public TextView colorTextView;
	public TextView colorDisplay;

	public ColorPickerDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		if (window != null) window.setGravity(Gravity.CENTER);

		// The layout must be set before the findViewById calls, or each lookup returns null.
		setContentView(R.layout.dialog_color_picker);
		colorTextView = findViewById(R.id.tvColorText);
		colorDisplay = findViewById(R.id.tvColorDisplay);
		titleView = findViewById(R.id.tvTitle);
		positiveButton = findViewById(R.id.btnPositive);
		negativeButton = findViewById(R.id.btnNegative);
		colorTextView.setText(colorLabel);
		colorDisplay.setBackgroundColor(selectedColor);

		if (title != null) {
			titleView.setText(title);
		}

		/* Configure color picker view */
		colorPicker = findViewById(R.id.colorPicker);
		colorPicker.setSelectedColor(selectedColor);
		colorPicker.setOnColorTouchListener(new ColorDisplayListener(this));

		/* Set the positive button (OK, Save, Agree, ...) */
		if (positiveText != null) {
			positiveButton.setText(positiveText);
		}
		if (positiveListener != null) positiveButton.setOnClickListener(this.positiveListener);

		// Set the negative button (Cancel, Disagree, ...)
		if (negativeText != null) {
			negativeButton.setText(negativeText);
		}

		if (negativeListener != null) negativeButton.setOnClickListener(this.negativeListener);
	}

	/**
	 * Sets the title
	 *
	 * @param title resource Id of the title
	 */
	@Override
	public void setTitle(int title) {
		super.setTitle(title);
		// Before onCreate titleView is null, so the resource text is kept in title and applied
		// once the views are found.
		if (titleView != null) {
			titleView.setText(title);
		} else {
			this.title = getContext().getResources().getText(title);
		}
	}

	/**
	 * Sets the title
	 *
	 * @param title title
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		} else {
			this.title = title;
		}
	}
}
