/*
 * Flips a selected app's multi-instance flag on each click and shows or hides the holder's marker
 * to match. INVISIBLE keeps the marker's space in the row's layout.
 */
package app.ui.adapter;

import android.view.View;

import app.model.PkgSelectItem;

public final class VisibilityToggleListener implements View.OnClickListener {

    public final PkgSelectItem item;

    public final AppOrderAdapter.OrderViewHolder holder;

    public VisibilityToggleListener(PkgSelectItem item, AppOrderAdapter.OrderViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        item.getExtraInfo().isMultiInstance = !item.getExtraInfo().isMultiInstance;
        holder.multiInstanceView.setVisibility(item.getExtraInfo().isMultiInstance ? View.VISIBLE : View.INVISIBLE);
    }

}
