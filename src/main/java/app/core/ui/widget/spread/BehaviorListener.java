package app.core.ui.widget.spread;

/**
 * Receives state changes of the spread launcher view
 */
public interface BehaviorListener {
    void onDragged(int dx, int dy);

    /**
     * Called once per spread or collapse animation.
     */
    void onToggled();

    void onDragEnded();

    void onCompleted();
}
