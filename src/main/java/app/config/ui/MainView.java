package app.config.ui;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;

public interface MainView {

    Context getContext();

    void setLoading(boolean loading);

    void dismissDialog();

    void attachItemTouchHelper(ItemTouchHelper ith);

    void setSaveEnabled(boolean enable);

    /**
     * Same arguments as an Activity result: a result code plus an optional Intent.
     */
    void setResult(int resultCode, Intent result);

    void showMessage(String msg);

    void reloadData();

}
