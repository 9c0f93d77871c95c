/*
 * Declares the presenter calls for loading apps, saving their order, releasing resources and
 * exposing both list adapters.
 */
package app.config.ui;

import app.ui.adapter.AppOrderAdapter;
import app.ui.adapter.AppSelectAdapter;

public interface MainContract {

    void loadApps();

    void release();

    void saveOrder();

    AppSelectAdapter getAppAdapter();

    AppOrderAdapter getOrderAdapter();
}
