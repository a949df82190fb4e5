package com.android.obtevik.ui.adapters;

import android.content.Context;

import com.obtevik.model.PackageDataResults;

import java.util.List;

/**
 * The user's subscribed packs (renewable or non-renewable grid of the account screen); a tap
 * reports the position for unsubscribing.
 */
public class SubscribedPackAdapter extends PackGridAdapter {

    /**
     * Rows and taps work as in PackGridAdapter. What a tap does is up to the clickListener set on
     * it.
     */
    public SubscribedPackAdapter(Context context, List<PackageDataResults> items) {
        super(context, items);
    }
}
