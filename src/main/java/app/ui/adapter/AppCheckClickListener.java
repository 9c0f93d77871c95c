/*
 * Toggles one app row's selection when the row is clicked. Checking adds the item to the adapter's
 * selectedItems list, records its list position in the item and tells the optional listener.
 * Unchecking reverses this and reports only the package name and user ID. Selection is capped at
 * 48 items.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.c4x.quickreplyplus.R;

import app.model.PkgSelectItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * App 列表项被点击时触发
 */
public final class AppCheckClickListener implements View.OnClickListener {
    public final AppSelectAdapter adapter;

    public final PkgSelectItem pkgItem;

    public final int index;

    public AppCheckClickListener(final AppSelectAdapter adapter,
                                 final PkgSelectItem pkgItem, final int index) {
        this.adapter = adapter;
        this.pkgItem = pkgItem;
        this.index = index;
    }

    @Override
    public final void onClick(final View view) {
        if (pkgItem.isChecked) {
            PkgSelectItem clickedItem = pkgItem;
            clickedItem.isChecked = false;
            Intrinsics.checkNotNullExpressionValue(view, "it");
            // The clicked view is the whole row, so the checkbox is looked up inside it, and a
            // missing checkbox fails at the null check.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            Intrinsics.checkNotNullExpressionValue(checkBox, "it.check");
            checkBox.setChecked(false);
            // The item is read back from the adapter's list at the index captured when the row was
            // bound.
            final PkgSelectItem item = adapter.items.get(index);
            Intrinsics.checkNotNullExpressionValue(item, "items[position]");
            // ArrayList.remove compares by equals and drops only the first matching entry.
            adapter.selectedItems.remove(item);
            AppSelectAdapter.OnAppSelectListener listener = adapter.listener;
            if (listener != null) {
                listener.onAppDeselected(item.pkgName, item.userId);
            }
        } else {
            // at most 48 apps can be selected
            if (adapter.selectedItems.size() >= 48) {
                return;
            }
            pkgItem.isChecked = true;
            Intrinsics.checkNotNullExpressionValue(view, "it");
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            Intrinsics.checkNotNullExpressionValue(checkBox, "it.check");
            checkBox.setChecked(true);
            pkgItem.index = index;
            adapter.selectedItems.add(pkgItem);
            AppSelectAdapter.OnAppSelectListener listener = adapter.listener;
            if (listener != null) {
                listener.onAppSelected(pkgItem);
            }
        }
    }

}
