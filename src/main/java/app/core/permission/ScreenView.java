package app.core.permission;

import android.content.Context;

import h.i;

/**
 * Lets a presenter report progress and messages without holding any widget.
 */
public interface ScreenView {

    Context getContext();

    void runWhenReady(h.l.a.a<i> action);

    void showProgress();

    void hideProgress();

    void showMessage(String msg);

    void showMessageRes(int resId);
}
