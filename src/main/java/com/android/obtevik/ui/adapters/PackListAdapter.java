package com.android.obtevik.ui.adapters;

import android.content.Context;

import com.obtevik.model.PackageDataResults;

import java.util.List;

/**
 * Packs of the account screen as rows of a vertical list; same rows and listener as PackGridAdapter.
 */
public class PackListAdapter extends PackGridAdapter {

    /**
     * Adds nothing: rows, binding and tap reporting all come from PackGridAdapter.
     */
    public PackListAdapter(Context context, List<PackageDataResults> items) {
        super(context, items);
    }
}
