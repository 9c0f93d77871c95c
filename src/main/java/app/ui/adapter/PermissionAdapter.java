/*
 * Lists permission entries as rows with a title, summary and status label. Granted entries show
 * the granted text in the success colour and are not clickable. Denied entries show the denied
 * text in the error colour and run the entry's action through PermissionClickListener when tapped.
 * Callers fill the items list and notify the adapter themselves.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.R;

import app.model.AppEntry;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    /**
     * The list is final, so callers clear and refill it rather than replace it.
     */
    public final ArrayList<AppEntry> items = new ArrayList<>();

    public PermissionAdapter(final Context context) {
        // A null context fails at Kotlin's null check before the field is set.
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
        // attachToRoot is false, so the RecyclerView adds the row to the parent itself.
        final View v = LayoutInflater.from(context).inflate(
                R.layout.item_permission, parent, false
        );
        Intrinsics.checkNotNullExpressionValue(v, "v");
        return new PermissionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PermissionViewHolder holder = (PermissionViewHolder)viewHolder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }

        AppEntry appEntry = items.get(i);
        Intrinsics.checkNotNullExpressionValue(appEntry, "mItems[position]");

        holder.titleView.setText(appEntry.title);
        holder.summaryView.setText(appEntry.summary);

        // isChecked marks a permission as granted and picks the status branch.
        if (appEntry.isChecked) {
            holder.statusView.setText(context.getString(R.string.text_granted));
            holder.statusView.setTextColor(context.getColor(R.color.color_success));
            // Clicks are disabled because a recycled row may still hold a listener from an earlier
            // denied binding.
            holder.container.setClickable(false);
        } else {
            holder.statusView.setText(context.getString(R.string.text_denied));
            holder.statusView.setTextColor(context.getColor(R.color.color_error));
            holder.container.setClickable(true);
            // A fresh listener per bind ties the row to the current entry, so a recycled row never
            // runs another entry's action.
            holder.container.setOnClickListener(new PermissionClickListener(this, appEntry));
        }
    }

    /**
     * As a static nested class, holders keep no reference to the adapter and only cache the four
     * row views.
     */
    public static final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout container;
        public final TextView titleView;
        public final TextView summaryView;
        public final TextView statusView;

        public PermissionViewHolder(View view) {
            super(view);
            ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.container);
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "view.container");
            this.container = constraintLayout;
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            Intrinsics.checkNotNullExpressionValue(tvTitle, "view.tvTitle");
            this.titleView = tvTitle;
            TextView tvSummary = (TextView) view.findViewById(R.id.tvSummary);
            Intrinsics.checkNotNullExpressionValue(tvSummary, "view.tvSummary");
            this.summaryView = tvSummary;
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            Intrinsics.checkNotNullExpressionValue(tvStatus, "view.tvStatus");
            this.statusView = tvStatus;
        }
    }
}
