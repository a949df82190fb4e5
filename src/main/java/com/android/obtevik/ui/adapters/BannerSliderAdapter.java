/*
 * Supplies the pages of an auto-scrolling banner carousel, one image view per card.
 * instantiateView finds the card for a page position, picks an mdpi image link by type priority,
 * and either loads that link or shows a default thumbnail. It also tags the view with the card so
 * that a tap reports that card to clickListener. When infinite is set, the page count is
 * Integer.MAX_VALUE and positions wrap over cardCount, so the caller fills cards and cardCount
 * before the pager asks for pages.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import autoscroll.AutoScrollAdapter;

import com.android.myplex.download.ImageLoader;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataImagesItem;
import com.robi.aptvnew.R;

import java.util.List;

public final class BannerSliderAdapter extends AutoScrollAdapter {
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
    public List<CardData> cards;
    private Context context;
    public int cardCount;
    /**
     * When true, getCount reports Integer.MAX_VALUE and toRealPosition wraps positions, so the
     * carousel can be swiped forward indefinitely.
     */
    public boolean infinite = false;
    public CardClickListener clickListener;

    public BannerSliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int mapPosition(int position) {
        return super.mapPosition(position);
    }

    @Override
    public int getCount() {
        if (infinite) {
            return Integer.MAX_VALUE;
        } else {
            return cards.size() ;
        }
    }

    /**
     * Maps a pager position to an index in cards; in infinite mode it is the remainder by
     * cardCount, e.g. position 7 with cardCount 3 gives index 1.
     */
    private int toRealPosition(int position) {
        if (!infinite) {
            return position;
        }
        return position % cardCount;
    }

    @Override
    public View instantiateView(int position, ViewGroup container) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_ottapp_slider, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.slider_image);
        CardData data = null;
        // An index past the end of cards leaves data null, which leads to the default thumbnail
        // and a null tag.
        if (toRealPosition(position) < cards.size()) {
            data = cards.get(toRealPosition(position));
        }
        imageView.setTag(data);
        String url = null;
        if (data != null && data.images != null && data.images.values != null && !data.images.values.isEmpty()) {
            // E.g. a card with a banner image only in hdpi and a coverposter in mdpi gets the
            // coverposter link, because a type is passed over unless it has an mdpi entry.
            String[] imagePriorityList = new String[]{"banner",
                    "portraitcoverposter", "coverposter"};
            // first mdpi image of the highest-priority type wins
            priorityLoop:
            for (String image : imagePriorityList) {
                for (CardDataImagesItem img : data.images.values) {
                    if (image.equalsIgnoreCase(img.type) && "mdpi".equalsIgnoreCase(img.profile)) {
                        url = img.link;
                        break priorityLoop;
                    }
                }
            }
        }
        // A missing link and the literal placeholder path both show the bundled default thumbnail
        // instead of going through ImageLoader.
        if (url == null || "Images/NoImage.jpg".compareTo(url) == 0) {
            imageView.setImageResource(R.drawable.tv_guide_thumbnail_default);
        } else {
            if (url != null) {
                ImageLoader.getInstance(context).load(url, imageView, R.drawable.tv_guide_thumbnail_default);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    CardData data = null;
                    // The card is read back from the view's tag at tap time, and a null tag still
                    // reaches onCardClick as null.
                    if (v.getTag() instanceof CardData) {
                        data = (CardData) v.getTag();
                    }
                    clickListener.onCardClick(data);
                }
            }
        });
        return layout;
    }
    public interface CardClickListener {
        public void onCardClick(CardData data);
    }
}
