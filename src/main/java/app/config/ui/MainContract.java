package app.config.ui;

import app.ui.adapter.AppOrderAdapter;
import app.ui.adapter.AppSelectAdapter;

/**
 * Actions and adapters that the app-selection screen exposes to its controller.
 */
public interface MainContract {

    void openSettings();

    void refreshPermissions();

    void saveOrder();

    AppSelectAdapter getAppAdapter();

    AppOrderAdapter getOrderAdapter();
}
