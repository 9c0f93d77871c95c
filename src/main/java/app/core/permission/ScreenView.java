package app.core.permission;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Lets a presenter report progress and messages without holding any widget.
 */
public interface ScreenView {

    Context getContext();

    void runWhenReady(Function0<Unit> action);

    void showProgress();

    void hideProgress();

    void showMessage(String msg);

    void showMessageRes(int resId);
}
