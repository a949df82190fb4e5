/*
 * Binds CarouselInfoData menu entries to drawer rows. The highlighted row comes from the static
 * selectedIndex, which every instance shares; whoever changes it must rebind the rows for the
 * highlight to move. A click only reports the entry and its current index to
 * onDrawerItemClickListener; it does not change selectedIndex itself.
 */
package com.android.myplex.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevik.model.CarouselInfoData;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Rows of the navigation drawer (icon and title); the row at selectedIndex is highlighted and a
 * tap reports the entry and its index to onDrawerItemClickListener.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerHolder> {

    public interface OnDrawerItemClickListener {
        void onDrawerItemClicked(CarouselInfoData menuItem, int index);
    }

    /**
     * Static, so it outlives any one adapter; the default of 0 highlights the first row.
     */
    public static int selectedIndex = 0;
    private final List<CarouselInfoData> items;
    public OnDrawerItemClickListener onDrawerItemClickListener;

    public DrawerAdapter(List<CarouselInfoData> items, OnDrawerItemClickListener listener) {
        this.items = items;
        this.onDrawerItemClickListener = listener;
    }

    @Override
    public DrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(final DrawerHolder holder, int position) {
        CarouselInfoData item = items.get(position);
        holder.title.setText(item.title);
        // 0 stands for no icon resource, so setImageResource is skipped.
        if (item.menuIcon != 0) {
            holder.icon.setImageResource(item.menuIcon);
        }
        // Set on every bind, so a recycled row drops an old highlight.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // NO_POSITION comes when the row was removed before the click was handled; such
                // clicks are dropped.
                if (onDrawerItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onDrawerItemClickListener.onDrawerItemClicked(items.get(index), index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class DrawerHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        DrawerHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
            title = (TextView) view.findViewById(R.id.drawer_item_title);
        }
    }
}
