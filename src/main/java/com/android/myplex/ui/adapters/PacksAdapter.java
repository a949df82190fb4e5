/*
 * Binds the user's pack list to rows of name and description. A null item stands for a pending
 * row, which shows a spinner only while isLoading is also true. Owners replace items or flip
 * isLoading and then notify the adapter. A click passes the pack bound to that row, which can be
 * null.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevik.model.CardDataPackages;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * The user's subscribed packs (My packs screen). A null entry is the placeholder row shown as a
 * spinner while isLoading; a tap on a row reports the view, position and pack.
 */
public class PacksAdapter extends RecyclerView.Adapter<PacksAdapter.PackViewHolder> {

    public interface PackClickListener {
        void onClick(View view, int position, CardDataPackages cardDataPackages);
    }

    /**
     * Starts true, so a null row shows its spinner until the owner sets this to false and rebinds.
     */
    public boolean isLoading = true;
    public List<CardDataPackages> items;
    public PackClickListener clickListener;
    private final LayoutInflater inflater;

    public PacksAdapter(Context context, List<CardDataPackages> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackViewHolder(inflater.inflate(R.layout.listitem_mypack, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackViewHolder holder, int position) {
        final CardDataPackages pack = items.get(position);
        // Both conditions are needed: once loading ends, a null row shows neither spinner nor
        // text.
        holder.progress.setVisibility(pack == null && isLoading ? View.VISIBLE : View.GONE);
        // Setting null clears any text left from a recycled row.
        holder.name.setText(pack == null ? null : pack.displayName);
        holder.description.setText(pack == null ? null : pack.cpDescripton);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The pack was captured at bind time and is null for the pending row, so
                    // listeners must accept null.
                    clickListener.onClick(v, holder.getAdapterPosition(), pack);
                }
            }
        });
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final ProgressBar progress;

        PackViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.pack_name);
            description = (TextView) view.findViewById(R.id.pack_description);
            progress = (ProgressBar) view.findViewById(R.id.pack_loading);
        }
    }
}
