package app.ui.color;

/**
 * Colour change listener
 */
public interface ColorListener {
	/**
	 * Called when the color is changed
	 *
	 * @param color RGB color
	 */
	void onColorChanged(int color);
}
