/*
 * A row of medium cards: CardRowAdapter sized by the card_medium dimensions, which picks a card's
 * mdpi portraitcoverposter image when it has one.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Row of medium cards (prefers the "portraitcoverposter" image).
 */
public class MediumItemAdapter extends CardRowAdapter {
    public MediumItemAdapter(Context context, List<CardData> cards, boolean placeholder) {
        super(context, cards, placeholder, R.dimen.card_medium_width, R.dimen.card_medium_height, "portraitcoverposter");
    }
}
