package app.settings;

/**
 * Basic interface to handle return values via dialogs.
 */
public interface ValueListener {
    /**
     * @param saved `true` if values saved, `false` otherwise
     * @param value The value from the dialog
     */
    void onValueChanged(boolean saved, Object value);
}
