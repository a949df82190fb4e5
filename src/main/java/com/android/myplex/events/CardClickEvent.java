package com.android.myplex.events;

import com.obtevik.model.CardData;

/** A card was tapped where the screen showing it has to handle it. */
public class CardClickEvent {
    /**
     * Kept as given; the constructor neither copies nor checks the card.
     */
    public final CardData cardData;

    public CardClickEvent(CardData cardData) {
        this.cardData = cardData;
    }
}
