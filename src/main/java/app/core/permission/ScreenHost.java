/*
 * Lets a caller refresh the screen and reach its permission list adapter.
 */
package app.core.permission;

import app.ui.adapter.PermissionAdapter;

public interface ScreenHost {

    void refresh();

    PermissionAdapter getPermissionAdapter();

}
