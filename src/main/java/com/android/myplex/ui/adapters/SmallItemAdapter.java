/*
 * A row of small cards: CardRowAdapter sized by the card_small dimensions, which picks a card's
 * mdpi coverposter image when it has one.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Row of small cards (prefers the "coverposter" image).
 */
public class SmallItemAdapter extends CardRowAdapter {
    public SmallItemAdapter(Context context, List<CardData> cards, boolean placeholder) {
        super(context, cards, placeholder, R.dimen.card_small_width, R.dimen.card_small_height, "coverposter");
    }
}
