/*
 * Renders a list of strings as spinner rows, using the same layout and binding for the closed
 * spinner and its drop-down. createView inflates simple_spinner_item and writes the string at the
 * given position into its text_spinner view.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.robi.aptvnew.R;

import java.util.List;

public final class SpinnerTextAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> items;
    public Resources resources;
    LayoutInflater inflater;

    public SpinnerTextAdapter(Context context,
                              List<String> items, Resources resources) {
        super(context, R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
        this.resources = resources;


        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A fresh row is inflated on every call, so convertView is never reused; it only decides
        // whether the inflater is fetched again.
        if (row == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        row = inflater.inflate(R.layout.simple_spinner_item, parent, false);

        TextView label = (TextView) row.findViewById(R.id.text_spinner);
        // position has to lie within items, and the label is made visible in each row.
        label.setText(items.get(position));
        label.setVisibility(View.VISIBLE);

        return row;

    }
}
