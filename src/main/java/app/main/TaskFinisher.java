/*
 * Closes the screen according to a stored preference. When the remove-task flag is true, it calls
 * finishAndRemoveTask on the view, and otherwise it calls finish. The flag's default comes from a
 * boolean resource, so an unset preference follows that resource.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4x.quickreplyplus.R;

import androidx.preference.PreferenceManager;

/**
 * Concrete implementation of FinishPresenter interface.
 */
public final class TaskFinisher implements FinishPresenter {

    public final FinishView view;

    public TaskFinisher(final FinishView view) {
        this.view = view;
    }

    @Override
    public void close() {
        final Context context = view.getContext();
        // A view with no context makes close do nothing at all.
        if (context != null) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp.getBoolean(view.getContext().getString(R.string.sp_k_remove_task),
                    context.getResources().getBoolean(R.bool.sp_v_d_remove_task))) {
                view.finishAndRemoveTask();
            } else {
                view.finish();
            }
        }
    }
}
