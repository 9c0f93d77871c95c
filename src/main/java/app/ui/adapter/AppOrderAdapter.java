/*
 * Shows the selected apps as a reorderable list of icons. Each row binds an icon from iconCache,
 * falling back to a placeholder, plus a marker for the item's multi-instance flag that a tap
 * toggles in place. Order changes come from dragCallback, which moves entries in items and
 * renumbers them. Callers must set iconCache and fill items before the first bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.R;

import app.model.PkgSelectItem;
import app.model.UserPkgName;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AppOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    /**
     * Must be assigned before the first bind, or onBindViewHolder throws a
     * NullPointerException.
     */
    public HashMap<UserPkgName, SoftReference<Bitmap>> iconCache;
    /**
     * The list backing the rows may be replaced by callers. The drag callback keeps each item's
     * index fields equal to its position here.
     */
    public ArrayList<PkgSelectItem> items = new ArrayList<>();
    /**
     * The callback is not attached here. The ItemTouchHelper that wraps it must serve a
     * RecyclerView whose adapter is this class, because onMove casts the list's adapter to
     * AppOrderAdapter.
     */
    public final ItemTouchHelper.Callback dragCallback = new OrderDragCallback();

    public AppOrderAdapter(final Context context) {
        // A null context fails at Kotlin's null check before any field is set.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }

        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the row to the
        // parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_app_order, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(cont\u2026app_order, parent, false)");
        return new AppOrderAdapter.OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AppOrderAdapter.OrderViewHolder holder = (AppOrderAdapter.OrderViewHolder) viewHolder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        PkgSelectItem item = items.get(i);
        Intrinsics.checkNotNullExpressionValue(item, "mItems[position]");

        // The icon is set only while the cached bitmap is still alive and not recycled; otherwise
        // the placeholder replaces the previous app's image.
        Bitmap bmp = null;
        SoftReference<Bitmap> bmpRef =
                iconCache.get(new UserPkgName(item.pkgName, item.userId));
        if (bmpRef != null) {
            bmp = bmpRef.get();
        }
        if (bmp != null && !bmp.isRecycled()) {
            holder.iconView.setImageBitmap(bmp);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_icon_unknown);
        }
        // INVISIBLE rather than GONE keeps the marker's space in the layout when it is hidden.
        holder.multiInstanceView.setVisibility(item.getExtraInfo().isMultiInstance ? View.VISIBLE : View.INVISIBLE);
        // Tapping the row flips the item's multi-instance flag and updates the marker at once.
        holder.itemView.setOnClickListener(new VisibilityToggleListener(item, holder));
    }

    /**
     * The holder finds the icon and marker views once per inflated row, so binding avoids repeated
     * lookups.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final ImageView multiInstanceView;

        public OrderViewHolder(View view) {
            super(view);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
            Intrinsics.checkNotNullExpressionValue(ivIcon, "itemView.icon");
            this.iconView = ivIcon;
            ImageView ivMultiInstance = (ImageView) view.findViewById(R.id.imgMultiInstance);
            Intrinsics.checkNotNullExpressionValue(ivMultiInstance, "itemView.imgMultiInstance");
            this.multiInstanceView = ivMultiInstance;
        }
    }
}
