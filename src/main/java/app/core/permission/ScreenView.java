package app.core.permission;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Lets a presenter set the enter button and leave the screen without holding any widget.
 */
public interface ScreenView {

    Context getContext();

    void setButtonAction(Function0<Unit> action);

    void forceEnterApp();

    void enterApp();

    void setButtonText(String msg);

    void setButtonTextColor(int color);
}
