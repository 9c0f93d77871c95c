/*
 * Exposes a context and the two ways TaskFinisher can close the screen.
 */
package app.main;

import android.content.Context;

/**
 * View for TaskFinisher
 */
public interface FinishView {

    Context getContext();

    void finishAndRemoveTask();

    void finish();
}
