/*
 * Lists apps as checkable rows showing an icon, name and package name. Binding reads the icon from
 * iconCache, which must be set from outside, and restores the checkbox from each item's isChecked
 * flag. A click is handled by AppCheckClickListener, which edits that flag and the selectedItems
 * list and notifies the optional OnAppSelectListener. selectedItems starts empty and lasts as long
 * as the adapter, while items may be swapped wholesale.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.R;

import app.model.PkgSelectItem;
import app.model.UserPkgName;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    /**
     * Not created here; it must be assigned before the first bind, or onBindViewHolder throws a
     * NullPointerException.
     */
    public HashMap<UserPkgName, SoftReference<Bitmap>> iconCache;
    /**
     * The list is owned here, but AppCheckClickListener adds and removes entries directly and
     * enforces the limit of 48.
     */
    public final ArrayList<PkgSelectItem> selectedItems;
    /**
     * Replacing this list does not touch selectedItems, so earlier selections stay in it until
     * they are deselected.
     */
    public ArrayList<PkgSelectItem> items = new ArrayList<>();
    /**
     * This may stay null, and clicks then change the selection without any callback.
     */
    public OnAppSelectListener listener;

    public AppSelectAdapter(final Context context) {
        // A null context fails at Kotlin's null check before any field is set.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }

        this.context = context;

        this.selectedItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (viewGroup == null) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            throw null;
        }
        // attachToRoot is false, so the RecyclerView attaches the inflated row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_app_select, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(cont\u2026pp_select, parent, false)");
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AppViewHolder holder = (AppViewHolder) viewHolder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        PkgSelectItem item = items.get(i);
        Intrinsics.checkNotNullExpressionValue(item, "items[position]");

        // The icon is set only while the soft reference still holds a bitmap that is not recycled;
        // otherwise iconView shows the placeholder.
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
        // Rows are recycled, so the checkbox is reset from the item on every bind, or it would
        // show the previous row's state.
        holder.checkBox.setChecked(item.isChecked);
        holder.nameView.setText(item.appName);
        holder.packageView.setText(item.pkgName);
        // A new listener per bind captures the current item and position i. AppCheckClickListener
        // uses i to read back items and to set the item's index.
        holder.itemView.setOnClickListener(new AppCheckClickListener(this, item, i));
    }

    /**
     * Callback for selection changes. Selection passes the whole item, while deselection passes
     * only package name and user ID.
     */
    public interface OnAppSelectListener {
        void onAppSelected(final PkgSelectItem item);

        void onAppDeselected(final String pkgName, final int userId);
    }

    /**
     * Caches the four row views found once per inflated row.
     */
    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView packageView;
        public final CheckBox checkBox;

        public AppViewHolder(View view) {
            super(view);
            TextView tvName = (TextView) view.findViewById(R.id.txtAppName);
            Intrinsics.checkNotNullExpressionValue(tvName, "itemView.txtAppName");
            this.nameView = tvName;
            TextView tvPkg = (TextView) view.findViewById(R.id.txtPkgName);
            Intrinsics.checkNotNullExpressionValue(tvPkg, "itemView.txtPkgName");
            this.packageView = tvPkg;
            CheckBox cbCheck = (CheckBox) view.findViewById(R.id.check);
            Intrinsics.checkNotNullExpressionValue(cbCheck, "itemView.check");
            this.checkBox = cbCheck;
            ImageView ivImg = (ImageView) view.findViewById(R.id.img);
            Intrinsics.checkNotNullExpressionValue(ivImg, "itemView.img");
            this.iconView = ivImg;
        }
    }
}
