/*
 * Base of the titled card-list screens. onCreateView inflates a title and a RecyclerView, then
 * passes the arguments to the subclass's bind, which calls showCarousel or showCards. Both go
 * through show, which makes a new MediumItemAdapter and layout manager on each call. showCarousel
 * borrows the click listener of a one-item CarouselAdapter and fetches the first page when the
 * carousel has no cards. showCards opens a tapped card through hostActivity.
 */
package com.android.myplex.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.myplex.common.CardItemClickListener;
import com.android.myplex.data.CardTracker;
import com.android.myplex.ui.adapters.CarouselAdapter;
import com.android.myplex.ui.adapters.CardRowAdapter;
import com.android.myplex.ui.adapters.MediumItemAdapter;
import com.obtevik.model.CardData;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.MenuDataModel;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A titled list (or grid) of cards shown on top of the home screen: the cards of one carousel
 * (view all) or single cards. Shared by CarouselGridFragment, RelatedVodFragment and
 * ChannelFragment.
 */
public abstract class CardListFragment extends BaseFragment {
    TextView titleView;
    RecyclerView list;
    CardRowAdapter cardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        titleView = (TextView) view.findViewById(R.id.card_list_title);
        list = (RecyclerView) view.findViewById(R.id.card_list);
        // Missing arguments become an empty bundle, so bind never receives null.
        bind(getArguments() != null ? getArguments() : new Bundle());
        return view;
    }

    /** Fills the list from the fragment's arguments. */
    abstract void bind(Bundle args);

    /**
     * Shows a carousel's cards; card clicks go the way they go from the carousel's home row. A
     * carousel whose cards are not loaded yet loads its first page by name.
     */
    final void showCarousel(final CarouselInfoData carousel, String groupType, boolean grid) {
        titleView.setText(carousel.title);
        // Built only for its cardClickListener, set up with the group type; it is never attached
        // to a view.
        CarouselAdapter rowsAdapter = new CarouselAdapter(getActivity(), Collections.singletonList(carousel));
        rowsAdapter.groupType = groupType == null ? "" : groupType;
        List<CardData> cards = carousel.listCarouselData != null ? carousel.listCarouselData : new ArrayList<CardData>();
        show(cards, rowsAdapter.cardClickListener, grid);
        // The carousel sits at index 0 of the list given to rowsAdapter, and clicks report this
        // value as carouselPosition.
        cardAdapter.position = 0;
        // The fetch asks for page 1 with the carousel's pageSize, or 10 when that is not positive.
        if (cards.isEmpty() && carousel.name != null) {
            new MenuDataModel().fetchCarouseldata(getActivity(), carousel.name, 1,
                    carousel.pageSize > 0 ? carousel.pageSize : 10, true,
                    new MenuDataModel.CarouselContentListCallback() {
                        @Override
                        public void onCacheResults(List<CardData> cardDatas) {
                            // Cached results are handled the same way as online ones.
                            onOnlineResults(cardDatas);
                        }

                        @Override
                        public void onOnlineResults(List<CardData> cardDatas) {
                            // Empty or null results keep the current list. Results are also stored
                            // on the carousel object, and the adapter is read when the results
                            // arrive, so it is the latest one that gets updated.
                            if (cardDatas != null && !cardDatas.isEmpty()) {
                                carousel.listCarouselData = cardDatas;
                                cardAdapter.cards = cardDatas;
                                cardAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onOnlineError(Throwable error, int errorCode) {
                        }
                    });
        }
    }

    /** Shows single cards; a click opens the card in the player. */
    final void showCards(String title, List<CardData> cards) {
        titleView.setText(title);
        show(cards, new CardItemClickListener() {
            @Override
            public void onClick(View view, int position, int carouselPosition, CardData card) {
                // A card without an id does nothing when tapped.
                if (card == null || card._id == null) {
                    return;
                }
                CardTracker.setCurrentCard(card);
                Bundle bundle = new Bundle();
                bundle.putString("selected_card_id", card._id);
                bundle.putBoolean("auto_play", true);
                if (card.generalInfo != null) {
                    bundle.putString("card_data_type", card.generalInfo.type);
                }
                boolean isSonyLiv = card.publishingHouse != null && "SONYLIV".equals(card.publishingHouse.publishingHouseName);
                // SONYLIV content is sent as partner type 3 and all other content as 1.
                bundle.putInt("partner_content_type", isSonyLiv ? 3 : 1);
                hostActivity.openCard(bundle, card);
            }
        }, false);
    }

    private void show(List<CardData> cards, CardItemClickListener listener, boolean grid) {
        // Always medium cards, never placeholders.
        cardAdapter = new MediumItemAdapter(getActivity(), cards, false);
        cardAdapter.clickListener = listener;
        // A grid has 3 columns; otherwise the cards form a vertical list.
        list.setLayoutManager(grid ? new GridLayoutManager(getActivity(), 3)
                : new LinearLayoutManager(getActivity()));
        list.setAdapter(cardAdapter);
    }
}
