/*
 * Lets the user drag order rows sideways to rearrange them, with swiping turned off. Each move
 * reorders AppOrderAdapter.items and rewrites every item's index and extraInfo.index to its new
 * position, then tells the adapter which row moved.
 */
package app.ui.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PkgSelectItem;

import kotlin.jvm.internal.Intrinsics;

public final class OrderDragCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            throw null;
        }
        if (viewHolder == null) {
            Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
            throw null;
        }
        // START or END allows horizontal dragging only, and zero swipe flags mean onSwiped is
        // never needed.
        return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END, 0);
    }

    /**
     * Moves the dragged row in the order list and renumbers every item from 0.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        AppOrderAdapter adapter = (AppOrderAdapter) recyclerView.getAdapter();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // For example, a move from 3 to 1 removes the item at 3 and inserts it at 1, so the items
        // at 1 and 2 shift to 2 and 3.
        adapter.items.add(to, adapter.items.remove(from));
        // Renumbering the whole list after each step keeps both index fields equal to list
        // position, at a cost that grows with list size.
        for (int pos = 0; pos < adapter.items.size(); pos++) {
            PkgSelectItem item = adapter.items.get(pos);
            item.index = pos;
            item.extraInfo.index = pos;
        }
        adapter.notifyItemMoved(from, to);
        // Returning true tells ItemTouchHelper the move was applied.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
