package app.core.ui.widget.spread;

/**
 * Receives state changes of the spread launcher view
 */
public interface BehaviorListener {
    void onSizeChanged(int w, int h);

    /**
     * Called once per spread or collapse animation.
     */
    void onToggled();

    void onReset();

    void onCompleted();
}
