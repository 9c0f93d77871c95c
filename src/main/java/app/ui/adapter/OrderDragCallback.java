package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import g.q.e.n;

public final class OrderDragCallback extends n.d {

    @Override
    public int e(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        if (recyclerView == null) {
            h.l.b.c.e("recyclerView");
            throw null;
        }
        if (viewHolder == null) {
            h.l.b.c.e("viewHolder");
            throw null;
        }
        // movement flags: drag START | END, no swipe
        return 3145776;
    }
}
