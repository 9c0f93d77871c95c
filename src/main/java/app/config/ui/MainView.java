/*
 * Declares what a presenter may ask of its screen: a context, loading and empty-state toggles,
 * messages, a result, and an ItemTouchHelper to attach.
 */
package app.config.ui;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;

public interface MainView {

    Context getContext();

    void setNoAppFoundVisible(boolean visible);

    void showLoadingDialog();

    void attachItemTouchHelper(ItemTouchHelper ith);

    void setNoAppSelectedVisible(boolean visible);

    void setResult(int resultCode, Intent result);

    void showMessage(String msg);

    void dismissLoadingDialog();

}
