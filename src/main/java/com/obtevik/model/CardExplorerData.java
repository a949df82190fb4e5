package com.obtevik.model;

/** Holds the card the user chose to subscribe to while the subscription runs. */
public class CardExplorerData {
    /**
     * Null until a card is chosen for subscribing.
     */
    public CardData cardDataToSubscribe;
}
