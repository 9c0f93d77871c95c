/*
 * Runs the entry's stored action when its row is clicked, without reading the clicked view.
 */
package app.ui.adapter;

import android.view.View;

import app.model.AppEntry;

/**
 * 权限列表项被点击时出发
 */
public final class PermissionClickListener implements View.OnClickListener {

    public final AppEntry item;

    public PermissionClickListener(PermissionAdapter adapter, AppEntry appEntry) {
        this.item = appEntry;
    }

    @Override
    public final void onClick(View view) {
        item.action.invoke();
    }
}
