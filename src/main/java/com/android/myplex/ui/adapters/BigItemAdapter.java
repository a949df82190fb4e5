/*
 * A row of big cards: CardRowAdapter sized by the card_big dimensions, which picks a card's mdpi
 * banner image when it has one.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Row of big cards (prefers the "banner" image).
 */
public class BigItemAdapter extends CardRowAdapter {
    public BigItemAdapter(Context context, List<CardData> cards, boolean placeholder) {
        super(context, cards, placeholder, R.dimen.card_big_width, R.dimen.card_big_height, "banner");
    }
}
