/*
 * Binds a list of packs to RecyclerView cards, showing each pack's display name, or its package
 * name when that is missing, and its description. Taps go to one settable listener as adapter
 * positions. The list and listener are public fields, so callers may swap either, but after
 * changing the items they must notify the adapter themselves.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevik.model.PackageDataResults;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Packs of the account screen as cards (name and description); a tap reports the position.
 */
public class PackGridAdapter extends RecyclerView.Adapter<PackGridAdapter.PackViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be null: getItemCount then reports 0, so nothing is bound.
     */
    public List<PackageDataResults> items;
    public OnItemClickListener clickListener;
    private final LayoutInflater inflater;

    public PackGridAdapter(Context context, List<PackageDataResults> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public PackageDataResults getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackViewHolder(inflater.inflate(R.layout.listitem_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(final PackViewHolder holder, int position) {
        PackageDataResults pack = items.get(position);
        holder.name.setText(pack.displayName != null ? pack.displayName : pack.packageName);
        holder.description.setText(pack.cpDescripton);
        // Set on every bind, since a recycled view may be reused for another pack.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Read at tap time, not captured at bind, so it stays right after inserts or
                    // removals; it can be RecyclerView.NO_POSITION (-1) for a row being removed.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        PackViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.pack_name);
            description = (TextView) view.findViewById(R.id.pack_description);
        }
    }
}
