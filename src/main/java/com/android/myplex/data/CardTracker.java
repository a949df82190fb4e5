package com.android.myplex.data;

import android.text.TextUtils;

import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.content.ContentDetailRequest;
import com.obtevik.model.CardData;
import com.obtevik.model.CardResponseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the card being played and the cards already fetched, and fetches a card's details by id
 * through the content detail request.
 */
public class CardTracker {

    /** The card last chosen for playing (or last fetched). */
    public static CardData lastCard;
    /** Operators offered when subscribing. */
    public static List<String> operators;
    /**
     * Static, so every tracker shares the kept cards for the life of the process. Entries are
     * replaced by id and never removed here.
     */
    private static final Map<String, CardData> cachedCards = new HashMap<>();

    /** Notification text and id the details are fetched for, if any. */
    public String message;
    public String nid;
    public ResultListener listener;

    /**
     * Gets the results of {@link #fetchCardDetails}. Cached results come to onCachedResults
     * (also called onOfflineResults), errors to onOnlineError (also called onError).
     */
    public interface ResultListener {
        void onOnlineResults(List<CardData> cardDataList);

        default void onCachedResults(List<CardData> cardDataList) {
            onOfflineResults(cardDataList);
        }

        default void onOfflineResults(List<CardData> cardDataList) {
        }

        default void onOnlineError(Throwable ex, int requestCode) {
            onError(ex, requestCode);
        }

        default void onError(Throwable ex, int requestCode) {
        }
    }

    /** Marks the card as the one being played and keeps it. */
    public static void setCurrentCard(CardData cardData) {
        cacheCard(cardData);
    }

    public static void cacheCard(CardData cardData) {
        if (cardData == null) {
            return;
        }
        // lastCard is set even for a card without an id, which is not cached.
        lastCard = cardData;
        if (cardData._id != null) {
            cachedCards.put(cardData._id, cardData);
        }
    }

    /** A card is complete enough to be shown and played when it has an id and its general info. */
    public static boolean isCardValid(CardData cardData) {
        return cardData != null && !TextUtils.isEmpty(cardData._id) && cardData.generalInfo != null;
    }

    /**
     * Gives the card with the given id: a kept, valid card goes to onCachedResults at once unless
     * {@code refresh} is set; otherwise the details are requested and come to onOnlineResults or
     * onOnlineError.
     */
    public void fetchCardDetails(String id, boolean refresh, ResultListener resultListener) {
        // The listener is replaced on each call, so the response to an earlier request goes to the
        // newest listener.
        this.listener = resultListener;
        // A kept card without an id or general info is fetched again.
        if (!refresh) {
            CardData cardData = cachedCards.get(id);
            if (isCardValid(cardData)) {
                List<CardData> cardDataList = new ArrayList<>();
                cardDataList.add(cardData);
                // Called synchronously, before this method returns.
                resultListener.onCachedResults(cardDataList);
                return;
            }
        }
        ContentDetailRequest request = new ContentDetailRequest(
                new ContentDetailRequest.ContentDetailParams(id, "static"),
                new DetailResponseCallback(this, id));
        RequestManager.getInstance();
        RequestManager.addRequest(request);
    }

    /** Takes the content detail response for one id to the tracker's listener. */
    public static class DetailResponseCallback implements ResponseCallback<CardResponseData> {
        final CardTracker tracker;
        final String id;

        public DetailResponseCallback(CardTracker tracker, String id) {
            this.tracker = tracker;
            this.id = id;
        }

        @Override
        public void onResponse(ApiResponse<CardResponseData> response) {
            // With no listener the response is dropped and its cards are not cached either.
            if (tracker.listener == null) {
                return;
            }
            // An unsuccessful or empty response is reported with request code -200. With no
            // response at all, the message names the id.
            if (response == null || !response.success || response.data == null) {
                tracker.listener.onOnlineError(new IOException(response == null ? "no response for " + id
                        : response.message), -200);
                return;
            }
            // Every returned card with an id is cached, not only the one asked for.
            for (CardData cardData : response.data.results) {
                if (cardData != null && cardData._id != null) {
                    cachedCards.put(cardData._id, cardData);
                }
            }
            tracker.listener.onOnlineResults(response.data.results);
        }

        @Override
        public void onFailure(Throwable ex, int requestCode) {
            if (tracker.listener != null) {
                tracker.listener.onOnlineError(ex, requestCode);
            }
        }
    }
}
