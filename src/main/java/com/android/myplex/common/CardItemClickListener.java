package com.android.myplex.common;

import android.view.View;

import com.obtevik.model.CardData;

/**
 * Click on a card in a carousel row: the card's position in the row, the row's position in the
 * carousel list and the card.
 */
public interface CardItemClickListener {
    /**
     * position counts within the row; carouselPosition counts rows within the carousel list.
     */
    void onClick(View view, int position, int carouselPosition, CardData card);
}
