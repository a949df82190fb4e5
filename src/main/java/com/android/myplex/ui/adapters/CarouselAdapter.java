/*
 * Builds the rows of a vertical list of carousels, choosing for each row either a banner pager or
 * a horizontal list of small, medium or big cards from the row's layout type. Each bind either
 * reuses the inner adapter cached in the child view's tag or creates a new one. Rows whose cards
 * are still missing show a preview or shared placeholder cards and start a CarouselDataTask. That
 * task fetches page one of the named carousel, stores the cards back into the shared carousels
 * list at the row's index and notifies that row, so the next bind swaps in the real cards. Clicks
 * on cards and on the "view all" layout go through the hosting activity to fragments or to
 * playback, with analytics events along the way.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autoscroll.AutoScrollViewPager;

import com.android.obtevik.analytics.ActionTracker;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.common.CardItemClickListener;
import com.android.myplex.data.CardTracker;
import com.android.myplex.download.FragmentFactory;
import com.android.myplex.download.ImageLoader;
import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.activities.MainActivity;
import com.android.myplex.ui.fragments.CarouselGridFragment;
import com.android.myplex.ui.fragments.RelatedVodFragment;
import com.android.myplex.ui.views.CustomLinearLayoutManager;
import com.android.myplex.ui.views.HorizontalSpacingDecoration;
import com.android.obtevik.ui.adapters.BannerSliderAdapter;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataImagesItem;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.MenuDataModel;
import com.robi.aptvnew.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The click handlers cast context to MainActivity or BaseActivity without checking, so the context
 * given to the constructor must be an instance of the type each click path uses.
 */
public class CarouselAdapter extends RecyclerView.Adapter {

    static final String TAG = CarouselAdapter.class.getSimpleName();
    /**
     * Listener interface for click events.
     */
    public interface OnCarouselItemClickListener {
        /**
         * Receives the clicked row view and the holder's adapter position, which RecyclerView
         * reports as NO_POSITION (-1) while the holder is not bound to a position.
         */
        public void onClick(View view, int position);
    }

    /**
     * Shared with CarouselDataTask, which writes fetched cards into the element at its row index.
     * getItemCount reads its size directly, so the list must be non-null before the outer
     * RecyclerView lays out.
     */
    public List<CarouselInfoData> carousels;
    /**
     * Not assigned in this class. The click listeners compare it case-insensitively with
     * "androidTvShows" and "myTvVideos", and the grid path passes it on as menu_group_type when it
     * is non-empty. cardClickListener calls equalsIgnoreCase on it, so it must be set before any
     * card is clicked.
     */
    public String groupType;

    Context context;

    /**
     * Set in onAttachedToRecyclerView. The data task posts a deferred notify on it when notifying
     * directly throws, so the adapter must be attached before a fetch can finish.
     */
    RecyclerView recyclerView;

    public CarouselAdapter(Context context, List<CarouselInfoData> carousels) {
        super();
        this.context = context;
        this.carousels = carousels;
        // Built once from the margin_gap_4 dimension and truncated to whole pixels by the int
        // cast, so 4.5 becomes 4. The same decoration instance is shared by every inner list.
        this.itemDecoration = new HorizontalSpacingDecoration((int) this.context.getResources().getDimension(R.dimen.margin_gap_4));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder extends CarouselViewHolder, so this cast holds
        // for all four view types. Each branch below then narrows it to its own subclass.
        CarouselAdapter.CarouselViewHolder carouselViewHolder = (CarouselAdapter.CarouselViewHolder)holder;
        // Used when a row's own pageSize is zero or negative. A pageSize of 0 requests 10 cards,
        // and a pageSize of 20 requests 20.
        int CAROUSEL_INITIAL_PAGE_SIZE = 10;
        if(holder instanceof BannerViewHolder){
            BannerViewHolder bannerViewHolder = (BannerViewHolder)carouselViewHolder;
            if(carousels!=null){
                CarouselInfoData carouselData = carousels.get(position);
                if (carouselData.listCarouselData != null && !carouselData.listCarouselData.isEmpty()) {
                    BannerSliderAdapter adapter;
                    // The ViewPager's tag caches its slider adapter across rebinds; it is given the
                    // bound position's cards each time.
                    if (bannerViewHolder.viewPager.getTag() instanceof BannerSliderAdapter) {
                        adapter = (BannerSliderAdapter) bannerViewHolder.viewPager.getTag();
                        adapter.cards = carouselData.listCarouselData;
                        // cardCount must be refreshed together with cards. Five new cards give a
                        // cardCount of 5.
                        adapter.cardCount = adapter.cards.size();
                    } else {
                        // This runs once per pager. Looping and the 3000 interval are set only
                        // here, because later binds take the tagged adapter and skip this block.
                        adapter = new BannerSliderAdapter(context);
                        adapter.cards = carouselData.listCarouselData;
                        adapter.cardCount = adapter.cards.size();
                        adapter.infinite = true;
                        bannerViewHolder.viewPager.setInterval(3000);
                        bannerViewHolder.viewPager.setTag(adapter);
                        // Card types vodcategory, vodchannel, vodyoutubechannel and tvseason open
                        // a RelatedVodFragment with the card. Any other type, including a card
                        // whose generalInfo is null, is opened for playback through
                        // BaseActivity.openCard. Unlike cardClickListener, "tvseries" takes the
                        // playback path here.
                        adapter.clickListener = new BannerSliderAdapter.CardClickListener() {
                            @Override
                            public void onCardClick(CardData data) {

                                if (data != null) {
                                    if(data.generalInfo!=null && ("vodcategory".equalsIgnoreCase(data.generalInfo.type) ||
                                            "vodchannel".equalsIgnoreCase(data.generalInfo.type) ||
                                            "vodyoutubechannel".equalsIgnoreCase(data.generalInfo.type) ||
                                            "tvseason".equalsIgnoreCase(data.generalInfo.type))) {
                                        if(data.generalInfo!=null && data.generalInfo.title!=null){
                                            // vodchannel and tvseason are tracked as TV show
                                            // browsing and vodcategory as video browsing.
                                            // vodyoutubechannel sends no browse event, and nothing
                                            // is sent when the title is null.
                                            if("vodchannel".equalsIgnoreCase(data.generalInfo.type) || "tvseason".equalsIgnoreCase(data.generalInfo.type)){
                                                AnalyticsTracker.trackTvShowBrowse(data.generalInfo.title);
                                            }else if("vodcategory".equalsIgnoreCase(data.generalInfo.type)){
                                                AnalyticsTracker.trackVideoBrowse(data.generalInfo.title);
                                            }
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("selectedVODCardData", data);
                                        ((MainActivity) context).showFragment(RelatedVodFragment.newInstance(bundle));
                                    }else {
                                        // The card is recorded as current before the activity
                                        // opens it, and auto_play asks for immediate playback.
                                        CardTracker.setCurrentCard(data);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("selected_card_id", data._id);
                                        bundle.putBoolean("auto_play", true);
                                        if (data != null && data.generalInfo != null) {
                                            bundle.putString("card_data_type", data.generalInfo.type);
                                        }
                                        // partner_content_type is 3 only when the card's
                                        // publishing house name equals this literal exactly, case
                                        // included. Otherwise it is 1, so a card without
                                        // publishingHouse gets 1.
                                        boolean isSonyLiv = (data != null && data.publishingHouse != null && "SONYLIV".equals(data.publishingHouse.publishingHouseName));
                                        int partnerContentType = isSonyLiv ? 3 : 1;
                                        bundle.putInt("partner_content_type", partnerContentType);
                                        ((BaseActivity) context).openCard(bundle, data);
                                    }
                                }
                            }
                        };
                    }
                    // The adapter is set again on every bind, even when reused, so the pager
                    // rebuilds its pages from the cards just assigned to it.
                    bannerViewHolder.viewPager.setAdapter(adapter);
                    // Once cards exist, only the pager stays visible. The description and preview
                    // layouts are hidden, undoing the loading state a recycled holder may carry.
                    bannerViewHolder.descriptionLayout.setVisibility(View.GONE);
                    bannerViewHolder.viewPager.setVisibility(View.VISIBLE);
                    bannerViewHolder.previewLayout.setVisibility(View.GONE);
                    if (bannerViewHolder.viewPager != null) {
                        // Auto-scroll is started on every bind that has cards, including rebinds
                        // caused by the data task.
                        bannerViewHolder.viewPager.startAutoScroll();
                    }
                } else {
                    // When a banner has no cards yet, its preview layout stays visible while the
                    // data task loads them.
                    bannerViewHolder.previewLayout.setVisibility(View.VISIBLE);
                    bannerViewHolder.viewPager.setVisibility(View.GONE);
                    bannerViewHolder.descriptionLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(carouselData.name)) {
                        // A fetch starts only when the row has a name, so an unnamed banner keeps
                        // its preview. Each bind without cards starts another task, and the task's
                        // result rebinds this position.
                        executeDataTask(new CarouselDataTask(carouselData.name, carouselData.pageSize > 0 ? carouselData.pageSize : CAROUSEL_INITIAL_PAGE_SIZE, position));
                    }

                }
            }
        } else if(holder instanceof SmallItemViewHolder) {
            SmallItemViewHolder smallItemViewHolder = (SmallItemViewHolder)carouselViewHolder;
            // Rows of this type read from carousels by position. A null entry leaves the holder
            // exactly as its previous binding left it.
            if (carousels != null && !carousels.isEmpty()) {

                CarouselInfoData carouselData = carousels.get(position);
                if (carouselData != null) {
                    // A null title becomes an empty string, so a recycled row never keeps the
                    // previous row's title.
                    smallItemViewHolder.titleText.setText(carouselData.title == null ? "" : carouselData.title);
                    // The view-all layout carries the row's CarouselInfoData in its tag.
                    // carouselClickListener reads it back and ignores clicks whose tag is anything
                    // else.
                    smallItemViewHolder.viewAllLayout.setTag(carouselData);
                    smallItemViewHolder.viewAllLayout.setOnClickListener(carouselClickListener);
                    // The layout is hidden first, so a recycled row reverts unless this carousel
                    // enables show-all. When showAll is empty, whatever text the view already
                    // holds is kept.
                    smallItemViewHolder.viewAllLayout.setVisibility(View.GONE);
                    if (carouselData.enableShowAll) {
                        smallItemViewHolder.viewAllLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(carouselData.showAll)) {
                            smallItemViewHolder.viewAllText.setText(carouselData.showAll);
                        }
                    }

                    // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a few color
                    // names, and throws IllegalArgumentException otherwise. "#1A1A1A" sets a dark
                    // grey. A value like "greyish" is caught and printed, and the previous
                    // background stays.
                    if (!TextUtils.isEmpty(carouselData.bgColor)) {
                        try {
                            smallItemViewHolder.titleLayout.setBackgroundColor(Color.parseColor(carouselData.bgColor));
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only an xxhdpi icon found by findImageLink counts. When there is no match,
                    // or the link is exactly "Images/NoImage.jpg", the channel image stays hidden.
                    String imageLink = findImageLink(carouselData.images);
                    smallItemViewHolder.channelImage.setVisibility(View.GONE);
                    if (imageLink != null
                            && "Images/NoImage.jpg".compareTo(imageLink) != 0) {

                        if (imageLink != null) {
                            smallItemViewHolder.channelImage.setVisibility(View.VISIBLE);

                            // Picasso loads the image asynchronously into the view. The visibility
                            // change above happens first, so the view is visible before the image
                            // arrives.
                            Picasso.with(context).load(imageLink).into(smallItemViewHolder.channelImage);
                        }
                    } else {
                        smallItemViewHolder.channelImage.setVisibility(View.GONE);
                    }
                    SmallItemAdapter adapter;
                    if (carouselData.listCarouselData != null && !carouselData.listCarouselData.isEmpty()) {
                        // The inner RecyclerView's tag caches its SmallItemAdapter. A recycled row
                        // therefore reuses the adapter and its layout manager instead of
                        // rebuilding them.
                        if (smallItemViewHolder.recyclerView.getTag() instanceof SmallItemAdapter) {
                            adapter = (SmallItemAdapter) smallItemViewHolder.recyclerView.getTag();
                            // Placeholder or older cards are replaced in place once the bound
                            // carousel's cards differ from the ones the adapter holds.
                            if (adapter.placeholder || adapter.cards != carouselData.listCarouselData) {
                                // The check compares list references. The same list object skips
                                // the refresh, while a new list from the data task triggers
                                // notifyDataSetChanged even if its contents are equal.
                                List<CardData> cards = carouselData.listCarouselData;
                                if (cards != null) {
                                    // Clearing the flag makes later binds compare against the real
                                    // list and stop treating the row as loading.
                                    adapter.placeholder = false;
                                    adapter.cards = cards;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The position is updated even when the cards are unchanged, because a
                            // recycled row's tagged adapter may have served a different position
                            // before.
                            adapter.position = position;
                        } else {
                            // A horizontal, non-reversed layout manager is created for each inner
                            // list that gets a fresh adapter.
                            CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                    context,
                                    LinearLayoutManager.HORIZONTAL, false);
                            // Removing the item animator stops the full-list refresh from
                            // animating every item when placeholder cards are replaced.
                            smallItemViewHolder.recyclerView.setItemAnimator(null);
                            smallItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                            // Removing the decoration before adding it keeps the shared decoration
                            // from being attached twice when the same inner list is set up again,
                            // which would double the spacing.
                            smallItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                            smallItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                            smallItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                            adapter = new SmallItemAdapter(context, carouselData.listCarouselData, false);
                            adapter.clickListener = cardClickListener;
                            smallItemViewHolder.recyclerView.setTag(adapter);
                            // Pauses the shared ImageLoader while this row is dragged or settling
                            // and resumes it in any other state, so images load for cards that
                            // come to rest. The listener is added only in this branch, where an
                            // adapter with real cards is first created.
                            smallItemViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                                        ImageLoader.getInstance(context).pause();
                                    else
                                        ImageLoader.getInstance(context).resume();
                                }
                            });
                            adapter.position = position;

                        }
                    } else {
                        // Without cards, the row gets a fresh adapter over the shared placeholder
                        // list, flagged as placeholder so the next bind with data replaces its
                        // cards in place.
                        adapter = new SmallItemAdapter(context, getPlaceholderCards(), true);
                        CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL, false);
                        smallItemViewHolder.recyclerView.setItemAnimator(null);
                        smallItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                        smallItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                        smallItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                        smallItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                        adapter.clickListener = cardClickListener;
                        smallItemViewHolder.recyclerView.setTag(adapter);
                        adapter.position = position;
                        // The fetch uses the row's name and page size and reports back to this
                        // position. An unnamed row keeps its placeholders.
                        if (carouselData != null && !TextUtils.isEmpty(carouselData.name)) {
                            executeDataTask(new CarouselDataTask(carouselData.name, carouselData.pageSize > 0 ? carouselData.pageSize : CAROUSEL_INITIAL_PAGE_SIZE, position));
                        }
                    }
                    // Setting the adapter on every bind attaches a newly created adapter, or
                    // re-attaches the reused one after its cards were swapped.
                    smallItemViewHolder.recyclerView.setAdapter(adapter);
                }
            }
        } else if(holder instanceof MediumItemViewHolder) {
            // Runs the same steps as the small-item branch, with a MediumItemAdapter held in the
            // inner list's tag.
            MediumItemViewHolder mediumItemViewHolder = (MediumItemViewHolder)carouselViewHolder;
            if (carousels != null && !carousels.isEmpty()) {

                CarouselInfoData carouselData = carousels.get(position);
                if (carouselData != null) {
                    mediumItemViewHolder.titleText.setText(carouselData.title == null ? "" : carouselData.title);
                    mediumItemViewHolder.viewAllLayout.setTag(carouselData);
                    mediumItemViewHolder.viewAllLayout.setOnClickListener(carouselClickListener);
                    mediumItemViewHolder.viewAllLayout.setVisibility(View.GONE);
                    if (carouselData.enableShowAll) {
                        mediumItemViewHolder.viewAllLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(carouselData.showAll)) {
                            mediumItemViewHolder.viewAllText.setText(carouselData.showAll);
                        }
                    }

                    if (!TextUtils.isEmpty(carouselData.bgColor)) {
                        try {
                            mediumItemViewHolder.titleLayout.setBackgroundColor(Color.parseColor(carouselData.bgColor));
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String imageLink = findImageLink(carouselData.images);
                    mediumItemViewHolder.channelImage.setVisibility(View.GONE);
                    if (imageLink != null
                            && "Images/NoImage.jpg".compareTo(imageLink) != 0) {

                        if (imageLink != null) {
                            mediumItemViewHolder.channelImage.setVisibility(View.VISIBLE);

                            Picasso.with(context).load(imageLink).into(mediumItemViewHolder.channelImage);
                        }
                    } else {
                        mediumItemViewHolder.channelImage.setVisibility(View.GONE);
                    }
                    MediumItemAdapter adapter;
                    if (carouselData.listCarouselData != null && !carouselData.listCarouselData.isEmpty()) {
                        // The instanceof test is specific to each adapter class. The small, medium
                        // and big rows share one layout but are kept apart by view type in the
                        // recycled pool, so a holder only ever sees its own adapter class.
                        if (mediumItemViewHolder.recyclerView.getTag() instanceof MediumItemAdapter) {
                            adapter = (MediumItemAdapter) mediumItemViewHolder.recyclerView.getTag();
                            if (adapter.placeholder || adapter.cards != carouselData.listCarouselData) {
                                List<CardData> cards = carouselData.listCarouselData;
                                if (cards != null) {
                                    adapter.placeholder = false;
                                    adapter.cards = cards;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            adapter.position = position;
                        } else {
                            CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                    context,
                                    LinearLayoutManager.HORIZONTAL, false);
                            mediumItemViewHolder.recyclerView.setItemAnimator(null);
                            mediumItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                            mediumItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                            mediumItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                            mediumItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                            adapter = new MediumItemAdapter(context, carouselData.listCarouselData, false);
                            adapter.clickListener = cardClickListener;
                            mediumItemViewHolder.recyclerView.setTag(adapter);
                            mediumItemViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                                        ImageLoader.getInstance(context).pause();
                                    else
                                        ImageLoader.getInstance(context).resume();
                                }
                            });
                            adapter.position = position;

                        }
                    } else {
                        // The placeholder list is the same object for all three row types, so
                        // every loading row shows the same ten empty cards.
                        adapter = new MediumItemAdapter(context, getPlaceholderCards(), true);
                        CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL, false);
                        mediumItemViewHolder.recyclerView.setItemAnimator(null);
                        mediumItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                        mediumItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                        mediumItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                        mediumItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                        adapter.clickListener = cardClickListener;
                        mediumItemViewHolder.recyclerView.setTag(adapter);
                        adapter.position = position;
                        if (carouselData != null && !TextUtils.isEmpty(carouselData.name)) {
                            executeDataTask(new CarouselDataTask(carouselData.name, carouselData.pageSize > 0 ? carouselData.pageSize : CAROUSEL_INITIAL_PAGE_SIZE, position));
                        }
                    }
                    mediumItemViewHolder.recyclerView.setAdapter(adapter);
                }
            }
        } else if(holder instanceof BigItemViewHolder) {
            // Runs the same steps as the small-item branch, with a BigItemAdapter held in the
            // inner list's tag.
            BigItemViewHolder bigItemViewHolder = (BigItemViewHolder)carouselViewHolder;

            if (carousels != null && !carousels.isEmpty()) {

                CarouselInfoData carouselData = carousels.get(position);
                if (carouselData != null) {

                    bigItemViewHolder.titleText.setText(carouselData.title == null ? "" : carouselData.title);
                    bigItemViewHolder.viewAllLayout.setTag(carouselData);
                    bigItemViewHolder.viewAllLayout.setOnClickListener(carouselClickListener);
                    bigItemViewHolder.viewAllLayout.setVisibility(View.GONE);
                    if (carouselData.enableShowAll) {
                        bigItemViewHolder.viewAllLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(carouselData.showAll)) {
                            bigItemViewHolder.viewAllText.setText(carouselData.showAll);
                        }
                    }

                    if (!TextUtils.isEmpty(carouselData.bgColor)) {
                        try {
                            bigItemViewHolder.titleLayout.setBackgroundColor(Color.parseColor(carouselData.bgColor));
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String imageLink = findImageLink(carouselData.images);
                    bigItemViewHolder.channelImage.setVisibility(View.GONE);
                    if (imageLink != null
                            && "Images/NoImage.jpg".compareTo(imageLink) != 0) {

                        if (imageLink != null) {
                            bigItemViewHolder.channelImage.setVisibility(View.VISIBLE);

                            Picasso.with(context).load(imageLink).into(bigItemViewHolder.channelImage);
                        }
                    } else {
                        bigItemViewHolder.channelImage.setVisibility(View.GONE);
                    }

                    BigItemAdapter adapter;
                    if (carouselData.listCarouselData != null && !carouselData.listCarouselData.isEmpty()) {
                        if (bigItemViewHolder.recyclerView.getTag() instanceof BigItemAdapter) {
                            adapter = (BigItemAdapter) bigItemViewHolder.recyclerView.getTag();
                            // As in the other branches, an adapter created over placeholders is
                            // reused here, and only its cards are swapped once the data task has
                            // stored real ones.
                            if (adapter.placeholder || adapter.cards != carouselData.listCarouselData) {
                                List<CardData> cards = carouselData.listCarouselData;
                                if (cards != null) {
                                    adapter.placeholder = false;
                                    adapter.cards = cards;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            adapter.position = position;
                        } else {
                            CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                    context,
                                    LinearLayoutManager.HORIZONTAL, false);
                            bigItemViewHolder.recyclerView.setItemAnimator(null);
                            bigItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                            bigItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                            bigItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                            bigItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                            adapter = new BigItemAdapter(context, carouselData.listCarouselData, false);
                            adapter.clickListener = cardClickListener;
                            bigItemViewHolder.recyclerView.setTag(adapter);
                            bigItemViewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                                        ImageLoader.getInstance(context).pause();
                                    else
                                        ImageLoader.getInstance(context).resume();
                                }
                            });
                            adapter.position = position;

                        }
                    } else {
                        // A new placeholder adapter replaces any tagged adapter on each bind
                        // without cards, and the next data-bearing bind reuses it.
                        adapter = new BigItemAdapter(context, getPlaceholderCards(), true);
                        CustomLinearLayoutManager horizontalLayout = new CustomLinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL, false);
                        bigItemViewHolder.recyclerView.setItemAnimator(null);
                        bigItemViewHolder.recyclerView.setLayoutManager(horizontalLayout);
                        bigItemViewHolder.recyclerView.removeItemDecoration(itemDecoration);
                        bigItemViewHolder.recyclerView.addItemDecoration(itemDecoration);
                        bigItemViewHolder.recyclerView.setFocusableInTouchMode(false);
                        adapter.clickListener = cardClickListener;
                        bigItemViewHolder.recyclerView.setTag(adapter);
                        adapter.position = position;
                        if (carouselData != null && !TextUtils.isEmpty(carouselData.name)) {
                            executeDataTask(new CarouselDataTask(carouselData.name, carouselData.pageSize > 0 ? carouselData.pageSize : CAROUSEL_INITIAL_PAGE_SIZE, position));
                        }
                    }
                    bigItemViewHolder.recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null for any other view type. getItemViewType only returns 31 to 34, so
        // every case is covered.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 31:
                // View type 31 inflates the pager layout used by BannerViewHolder.
                View bannerView = LayoutInflater.from(context).inflate(R.layout.layout_movies_view_pager, parent, false);
                holder = new BannerViewHolder(bannerView);
                break;

            case 32:
                // Types 32, 33 and 34 inflate the same list layout and differ only in the holder
                // class. The holder class then decides which inner adapter onBindViewHolder
                // creates.
                View smallItemView = LayoutInflater.from(context).inflate(R.layout.listitem_carousel_linear_recycler, parent, false);
                holder = new SmallItemViewHolder(smallItemView);
                break;

            case 33:
                View mediumItemView = LayoutInflater.from(context).inflate(R.layout.listitem_carousel_linear_recycler, parent, false);
                holder = new MediumItemViewHolder(mediumItemView);
                break;
            case 34:
                View bigItemView = LayoutInflater.from(context).inflate(R.layout.listitem_carousel_linear_recycler, parent, false);
                holder = new BigItemViewHolder(bigItemView);
                break;

        }

        return holder;
    }


    /**
     * Looks up the views shared by the row layouts. findViewById returns null for any id the
     * inflated layout lacks.
     */
    public static class CarouselViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;
        final RecyclerView recyclerView;
        final LinearLayout viewAllLayout;
        final TextView viewAllText;
        final ImageView channelImage;
        final RelativeLayout titleLayout;
        private OnCarouselItemClickListener clickListener;
        public CarouselViewHolder(View view) {
            super(view);
            // Row clicks reach clickListener only when one has been set. Without one, onClick does
            // nothing.
            itemView.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.textview_genre_title);
            viewAllText = (TextView) view.findViewById(R.id.textview_view_all);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_movie);
            viewAllLayout = (LinearLayout) view.findViewById(R.id.layout_view_all);
            channelImage = (ImageView) view.findViewById(R.id.toolbar_tv_channel_Img);
            titleLayout = (RelativeLayout) view.findViewById(R.id.layout_carousel_title);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Reports the holder's current adapter position at click time, not the position it
                // had when it was bound.
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Adds the pager, slider title, description layout and preview layout that the banner branch
     * toggles, on top of the list fields it inherits.
     */
    final class BannerViewHolder extends CarouselViewHolder {

        private final AutoScrollViewPager viewPager;
        private final TextView titleView;
        private final LinearLayout descriptionLayout;
        private final LinearLayout previewLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.viewPager = (AutoScrollViewPager)itemView.findViewById(R.id.pager_ottapps);
            this.titleView = (TextView) itemView.findViewById(R.id.slider_title);
            this.descriptionLayout = (LinearLayout) itemView.findViewById(R.id.offer_description_layout);
            this.previewLayout = (LinearLayout) itemView.findViewById(R.id.previewLayout);
        }

    }

    /**
     * Carries no extra views. It exists so that view type 32 reaches the SmallItemAdapter branch
     * of onBindViewHolder.
     */
    final class SmallItemViewHolder extends CarouselViewHolder {
        public SmallItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Carries no extra views. It exists so that view type 33 reaches the MediumItemAdapter branch.
     */
    final class MediumItemViewHolder extends CarouselViewHolder {
        public MediumItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Carries no extra views. It exists so that view type 34 reaches the BigItemAdapter branch.
     */
    final class BigItemViewHolder extends CarouselViewHolder {
        public BigItemViewHolder(View view) {
            super(view);
        }
    }


    /**
     * From API 11, the task runs on the shared thread pool, so several rows can fetch at the same
     * time instead of queueing one after another on the default serial executor.
     */
    private static void executeDataTask(CarouselDataTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Captures the row's name, page size and position when it is created. Results arrive through
     * the MenuDataModel callback rather than the task's return value, so onPreExecute and
     * onPostExecute have nothing to do.
     */
    final class CarouselDataTask extends AsyncTask {
        final String carouselName;
        /**
         * The posted runnables read this field later, after the exception, so it still holds the
         * row index the task was created for.
         */
        int position;
        private int pageSize;

        public CarouselDataTask(String carouselName, int pageSize, int position) {
            this.carouselName = carouselName;
            this.position = position;
            this.pageSize = pageSize;
        }


        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            MenuDataModel menuDataModel = new MenuDataModel();
            // Requests page 1 with the row's page size. The cache callback and the online callback
            // both write into the same row, so a row can be rebound twice for one fetch.
            menuDataModel.fetchCarouseldata(context, carouselName, 1, pageSize,
                    true, new MenuDataModel.CarouselContentListCallback() {
                        @Override
                        public void onCacheResults(List<CardData> cardDatas) {
                            // Empty or null results are ignored, so the row stays in its loading
                            // state.
                            if (cardDatas != null && !cardDatas.isEmpty()) {
                                if (cardDatas != null
                                        && carousels
                                        != null && position < carousels.size()) {
                                    try {
                                        CarouselInfoData carouselInfoData = carousels.get(position);
                                       carouselInfoData.listCarouselData = cardDatas;
                                        // Notifying the row rebinds it, and the bind swaps the
                                        // placeholder adapter's cards for these.
                                        notifyItemChanged(position);
                                    } catch (IllegalStateException e) {
                                        // RecyclerView throws IllegalStateException when notified
                                        // during a layout or scroll pass. The cards are already
                                        // stored by then, so posting the same notify to run later
                                        // is enough to refresh the row.
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyItemChanged(position);
                                            }
                                        });
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onOnlineResults(List<CardData> cardDatas) {
                            // Applies the same guards as the cache callback: empty results are
                            // dropped, and the index must still be inside the list.
                            if (cardDatas != null && !cardDatas.isEmpty()) {
                                if (cardDatas != null
                                        && carousels
                                        != null && position < carousels.size()) {
                                    try {
                                        CarouselInfoData carouselInfoData = carousels.get(position);
                                        // Online results overwrite any cached results stored
                                        // earlier for the same position. This triggers a second
                                        // rebind, which swaps the row's cards in
                                        // onBindViewHolder.
                                        carouselInfoData.listCarouselData = cardDatas;
                                        notifyItemChanged(position);
                                    } catch (IllegalStateException e) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyItemChanged(position);
                                            }
                                        });
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Errors are ignored. The row keeps its placeholder cards or banner
                        // preview until a later bind starts another fetch.
                        @Override
                        public void onOnlineError(Throwable error, int errorCode) {

                        }
                    });
            // The result value is unused, because the callbacks above store the cards and notify
            // the row.
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }

    /**
     * Handles clicks on a carousel's "view all" layout.
     */
    private final View.OnClickListener carouselClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View view) {
            // This also rejects a null tag. Only layouts tagged by onBindViewHolder carry a
            // CarouselInfoData.
            if (!(view.getTag() instanceof CarouselInfoData)) {
                return;
            }
            CarouselInfoData carouselInfoData = (CarouselInfoData) view.getTag();
            if (carouselInfoData != null && carouselInfoData.name != null) {
                // Block repeated clicks for a short moment
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.setEnabled(true);
                    }
                }, delay);
                // The view is disabled right after its re-enable is scheduled delay milliseconds
                // later. A disabled view receives no clicks, so a second tap within 500 ms opens
                // nothing.
                view.setEnabled(false);
                if ("androidTvShows".equalsIgnoreCase(groupType)) {
                    // The event label is the title plus " list", lowercased, so "Top Picks" gives
                    // "top picks list". The count sent is always 1.
                    AnalyticsTracker.sendEvent("browse",
                            (carouselInfoData.title + " list").toLowerCase(),
                            "number of cards", 1L);
                    ActionTracker.trackAction("tv shows", carouselInfoData.title);
                } else if ("myTvVideos".equalsIgnoreCase(groupType)) {
                    AnalyticsTracker.sendEvent("browse",
                            (carouselInfoData.title + " list").toLowerCase(),
                            "number of cards", 1L);
                    ActionTracker.trackAction("videos", carouselInfoData.title);
                }
                // The layout type picks the destination: "browseList" opens a RelatedVodFragment,
                // "browseListBig" opens the fragment FragmentFactory builds, and anything else,
                // null included, opens a CarouselGridFragment.
                if("browseList".equalsIgnoreCase(carouselInfoData.showAllLayoutType)){
                    Bundle args = new Bundle();
                    if (carouselInfoData != null) {
                        args.putSerializable("carousel_data", carouselInfoData);
                    }
                    // from_view_carousel is set only on this path and marks the fragment as opened
                    // from a row's view-all.
                    args.putBoolean("from_view_carousel", true);
                    RelatedVodFragment relatedVodFragment = RelatedVodFragment.newInstance(args);
                    ((MainActivity)context).showFragment(relatedVodFragment);
                }else if("browseListBig".equalsIgnoreCase(carouselInfoData.showAllLayoutType)){
                    Bundle args = new Bundle();
                    args.putSerializable("carousel_data", carouselInfoData);
                    // This path always passes "movie" as menu_group_type, whatever groupType
                    // holds.
                    args.putString("menu_group_type", "movie");
                    ((MainActivity)context).showFragment(FragmentFactory.create(args));
                }else{
                    // The row's current cards are stored under its name plus "_1", so a carousel
                    // named "topMovies" is stored under "topMovies_1".
                    MenuDataModel.setSelectedMoviesCarouselList(
                            carouselInfoData.name + "_" + 1,
                            carouselInfoData.listCarouselData);
                    Bundle args = new Bundle();
                    args.putSerializable("carousel_data", carouselInfoData);
                    // In this branch the layout type is never "browseListBig", so carousel_grid is
                    // always set to true.
                    if (!"browseListBig".equalsIgnoreCase(carouselInfoData.showAllLayoutType)) {
                        args.putBoolean("carousel_grid", true);
                    }
                    // An empty or null groupType leaves menu_group_type out of the arguments.
                    if (!TextUtils.isEmpty(groupType)) {
                        args.putString("menu_group_type", groupType);
                    }

                    ((MainActivity)context).showFragment(CarouselGridFragment.newInstance(args));
                }
            }
        }
    };

    /**
     * Handles clicks on cards in the inner lists. carouselPosition selects the row in carousels
     * when it is zero or more, and a negative value means no row data is looked up.
     */
    public final CardItemClickListener cardClickListener = new CardItemClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public final void onClick(View view, int position, int carouselPosition, CardData card) {
            // The "myTvVideos" branch and the else branch below run the same steps; they differ
            // only in which group type reaches them.
            if(groupType.equalsIgnoreCase("myTvVideos")) {
                // A click on a card that is null or has no id does nothing, so placeholder cards
                // cannot open anything unless they carry an id.
                if (card == null || card._id == null) {
                    return;
                }
                CarouselInfoData carouselInfo = null;
                if (carouselPosition >= 0) {
                    carouselInfo = carousels.get(carouselPosition);
                }
                if (carouselInfo != null && carouselInfo.title != null) {
                    if (card.generalInfo != null && card.generalInfo.title != null && carouselInfo.title != null) {
                        // Inside this branch groupType is "myTvVideos", so the "browsed videos"
                        // event is the one sent, with the row title and card title.
                        if ("androidTvShows".equalsIgnoreCase(groupType))
                            AnalyticsTracker.trackBrowse("browsed tv shows", carouselInfo.title, card.generalInfo.title);
                        else if ("myTvVideos".equalsIgnoreCase(groupType)) {
                            AnalyticsTracker.trackBrowse("browsed videos", carouselInfo.title, card.generalInfo.title);
                        }
                    }
                }
                // The five listed types, tvseries included, open a RelatedVodFragment. Every other
                // card goes to playback.
                if (card.generalInfo != null && card.generalInfo.type != null && ("vodcategory".equalsIgnoreCase(card.generalInfo.type) ||
                        "vodchannel".equalsIgnoreCase(card.generalInfo.type) ||
                        "vodyoutubechannel".equalsIgnoreCase(card.generalInfo.type) ||
                        "tvseason".equalsIgnoreCase(card.generalInfo.type) ||
                        "tvseries".equalsIgnoreCase(card.generalInfo.type))) {

                    if ("vodchannel".equalsIgnoreCase(card.generalInfo.type) || "tvseason".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackTvShowBrowse(card.generalInfo.title);
                    } else if ("vodcategory".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackVideoBrowse(card.generalInfo.title);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedVODCardData", card);
                    // The row's data is attached only when carouselPosition is valid and the entry
                    // is non-null, so RelatedVodFragment may receive the card alone.
                    if (carouselPosition >= 0 && carousels != null && !carousels.isEmpty()) {
                        CarouselInfoData carouselData = carousels.get(carouselPosition);
                        if (carouselData != null) {
                            bundle.putSerializable("carousel_data", carouselData);
                        }
                    }
                    ((MainActivity) context).showFragment(RelatedVodFragment.newInstance(bundle));
                } else {
                    // card.generalInfo can be null here when the type check above failed.
                    if (card.generalInfo != null && "youtube".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackYoutubeBrowse(card.generalInfo.title);
                    }
                    // A click reported with position -222 records nothing and opens nothing. Only
                    // the youtube event above may still have been sent.
                    if (position != -222) {
                        CardTracker.setCurrentCard(card);
                        Bundle bundle = new Bundle();
                        bundle.putString("selected_card_id", card._id);
                        bundle.putBoolean("auto_play", true);
                        if (card != null && card.generalInfo != null) {
                            bundle.putString("card_data_type", card.generalInfo.type);
                        }
                        // This applies the same partner rule as the banner: 3 for an exact
                        // publishing house name match, 1 for every other card.
                        boolean isSonyLiv = (card != null && card.publishingHouse != null && "SONYLIV".equals(card.publishingHouse.publishingHouseName));
                        int partnerContentType = isSonyLiv ? 3 : 1;
                        bundle.putInt("partner_content_type", partnerContentType);
                        ((BaseActivity) context).openCard(bundle, card);
                        // The genre is set from the row title after openCard returns, and only
                        // when the row was found.
                        if (carouselInfo != null) {
                            AnalyticsTracker.setCurrentGenre(carouselInfo.title);
                        }
                    }
                }
            }else{
                // The same id guard as above applies to every group type other than "myTvVideos".
                if (card == null || card._id == null) {
                    return;
                }
                CarouselInfoData carouselInfo = null;
                if (carouselPosition >= 0) {
                    carouselInfo = carousels.get(carouselPosition);
                }
                if (carouselInfo != null && carouselInfo.title != null) {
                    if (card.generalInfo != null && card.generalInfo.title != null && carouselInfo.title != null) {
                        if ("androidTvShows".equalsIgnoreCase(groupType))
                            AnalyticsTracker.trackBrowse("browsed tv shows", carouselInfo.title, card.generalInfo.title);
                        else if ("myTvVideos".equalsIgnoreCase(groupType)) {
                            AnalyticsTracker.trackBrowse("browsed videos", carouselInfo.title, card.generalInfo.title);
                        }
                    }
                }
                // This is the same type split as the branch above: the five browse types open
                // RelatedVodFragment, and the rest go to playback.
                if (card.generalInfo != null && card.generalInfo.type != null && ("vodcategory".equalsIgnoreCase(card.generalInfo.type) ||
                        "vodchannel".equalsIgnoreCase(card.generalInfo.type) ||
                        "vodyoutubechannel".equalsIgnoreCase(card.generalInfo.type) ||
                        "tvseason".equalsIgnoreCase(card.generalInfo.type) ||
                        "tvseries".equalsIgnoreCase(card.generalInfo.type))) {

                    if ("vodchannel".equalsIgnoreCase(card.generalInfo.type) || "tvseason".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackTvShowBrowse(card.generalInfo.title);
                    } else if ("vodcategory".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackVideoBrowse(card.generalInfo.title);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedVODCardData", card);
                    if (carouselPosition >= 0 && carousels != null && !carousels.isEmpty()) {
                        CarouselInfoData carouselData = carousels.get(carouselPosition);
                        if (carouselData != null) {
                            bundle.putSerializable("carousel_data", carouselData);
                        }
                    }
                    ((MainActivity) context).showFragment(RelatedVodFragment.newInstance(bundle));
                } else {
                    if (card.generalInfo != null && "youtube".equalsIgnoreCase(card.generalInfo.type)) {
                        AnalyticsTracker.trackYoutubeBrowse(card.generalInfo.title);
                    }
                    // The same -222 rule applies here, and the same bundle keys as the branch
                    // above are filled before openCard.
                    if (position != -222) {
                        CardTracker.setCurrentCard(card);
                        Bundle bundle = new Bundle();
                        bundle.putString("selected_card_id", card._id);
                        bundle.putBoolean("auto_play", true);
                        if (card != null && card.generalInfo != null) {
                            bundle.putString("card_data_type", card.generalInfo.type);
                        }
                        boolean isSonyLiv = (card != null && card.publishingHouse != null && "SONYLIV".equals(card.publishingHouse.publishingHouseName));
                        int partnerContentType = isSonyLiv ? 3 : 1;
                        bundle.putInt("partner_content_type", partnerContentType);
                        ((BaseActivity) context).openCard(bundle, card);
                        if (carouselInfo != null) {
                            AnalyticsTracker.setCurrentGenre(carouselInfo.title);
                        }
                    }
                }
            }

        }


    };


    /**
     * The time the view-all layout stays disabled after a click.
     */
    private final static int delay = 500; // milli seconds


    private final RecyclerView.ItemDecoration itemDecoration;

    /**
     * One list per adapter, filled lazily with empty cards and handed by reference to every
     * placeholder row.
     */
    private final List<CardData> placeholderCards = new ArrayList<CardData>();

    /**
     * The first call adds 10 new CardData objects. Later calls return the same list without adding
     * more, so its size stays 10.
     */
    private List<CardData> getPlaceholderCards() {
        List<CardData> cards;
        if (!placeholderCards.isEmpty()) {
            cards = placeholderCards;
        } else {
            for (int i = 0; i < 10; i++) {
                placeholderCards.add(new CardData());
            }
            cards = placeholderCards;
        }
        return cards;
    }

    @Override
    public int getItemCount() {
        // One outer row per carousel entry, banners included.
        return carousels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match ignores case, so "HorizontalListMediumItem" gives 33. A null or unknown
        // layoutType falls through to 32.
        if(carousels!=null){
            if ("banner".equalsIgnoreCase(carousels.get(position).layoutType)) {
                return 31;
            }else if("horizontalListSmallItem".equalsIgnoreCase(carousels.get(position).layoutType)){
                return 32;
            }else if("horizontalListMediumItem".equalsIgnoreCase(carousels.get(position).layoutType)){
                return 33;
            }else if("horizontalListBigItem".equalsIgnoreCase(carousels.get(position).layoutType)){
                return 34;
            }
        }
         // Any row that is not recognised is drawn as a small-item list.
         return 32;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The field keeps the latest attached RecyclerView for the data task's posted retries.
        this.recyclerView = recyclerView;
        // Up to 50 recycled small-item holders (type 32) are pooled. Up to 100 off-screen rows are
        // cached and returned for their own position without rebinding, so scrolling back finds
        // their inner adapters intact.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(32, 50);
        recyclerView.setItemViewCacheSize(100);
    }

    /**
     * Finds the link of the xxhdpi icon image.
     *
     * @param images the list of card images
     * @return image link, or null if none matches
     */
    private static String findImageLink(List<CardDataImagesItem> images) {
        // A null or empty list has no link.
        if (images == null || images.isEmpty()) {
            return null;
        }
        CardDataImagesItem image;
        // The outer loops each run once, so this is a single pass over the images that returns the
        // first match in list order.
        for (String nextImageType : new String[]{"icon"}) {
            for (int i = 0; i <= 0; i++) {
                String nextExpectedImageProfileType = "xxhdpi";
                for (Iterator<CardDataImagesItem> imageItemIter = images.iterator(); imageItemIter
                        .hasNext(); ) {
                    image = imageItemIter.next();
                    // Both the type and the profile are compared ignoring case. From the images
                    // ("icon", "xhdpi") and ("ICON", "XXHDPI"), the second one's link is returned,
                    // and the link itself may be null.
                    if (nextImageType.equalsIgnoreCase(image.type) && nextExpectedImageProfileType.equalsIgnoreCase(image.profile)) {
                        return image.link;
                    }
                }
            }
        }

        return null;
    }
}
