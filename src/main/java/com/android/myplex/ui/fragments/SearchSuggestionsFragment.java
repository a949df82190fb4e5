/*
 * Shows paged search results in a list and routes taps on them to the matching screen. search()
 * builds a SearchRequest for the current page and queues it with RequestManager. Its callback
 * either swaps in a new adapter for a new query or appends to the current one for a page load. The
 * loading flag is shared by the scroll listener, search() and the callback, and it is what tells
 * the two cases apart: it is set just before a page request and cleared on response or failure.
 * The callback uses the views made in onCreateView, so that must run before search() is called.
 */
package com.android.myplex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.events.AppSettings;
import com.android.myplex.events.CardClickEvent;
import com.android.myplex.data.CardTracker;
import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.activities.MainActivity;
import com.android.obtevik.ui.fragments.SearchResultsAdapter;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.content.SearchRequest;
import com.obtevik.model.CardData;
import com.obtevik.model.CardResponseData;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Populates the Search Results in the Search View.
 */

public class SearchSuggestionsFragment extends BaseFragment {

    private static final String TAG = SearchSuggestionsFragment.class.getSimpleName();
    private View footerView;
    private ProgressBar footerProgressBar;
    /**
     * True only while a next-page request is in flight, so the callback appends instead of
     * replacing and search() keeps the incremented page number.
     */
    private boolean loading;
    /**
     * Set to false once a page returns fewer than 10 results, so paging stops until a new query.
     */
    private boolean canLoadMore = true;
    private SearchResultsAdapter adapter;
    private ListView suggestionList;
    private TextView noResultsText;
    /**
     * query and filter keep the values the scroll listener passes back to search() for each
     * further page.
     */
    public String query;
    public String filter;
    /**
     * Paging happens only while this is true, and nothing in this class sets it, so the caller
     * decides whether more pages may be fetched.
     */
    public boolean hasMore;
    /**
     * One-based page sent with each request: it is reset to 1 by a new query, incremented before a
     * page load and decremented when a page load fails.
     */
    private int pageNumber = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Triggers the next page when the last row, including the footer, comes into view.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public final void onScrollStateChanged(AbsListView view,
                                               int scrollState) {

        }

        public final void onScroll(AbsListView view,
                                   int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Load the next page once the end of the list is reached
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                // All three guards must hold: the caller allows more pages, no page is already
                // loading, and the last page was full.
                if (hasMore && !loading && canLoadMore) {
                    // Set before search() so that search() does not reset pageNumber and the
                    // callback appends the results.
                    loading = true;

                    if (footerProgressBar != null) {
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                    // Moves to the following page before requesting it, for example from 1 to 2
                    // after the first full page.
                    pageNumber++;
                    search(query, filter);
                }
            }
        }
    };

    /**
     * Triggers the host activity's back handling first, then opens a screen chosen by the card's
     * type.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((MainActivity) context).onBackPressed();

            CardData cardData = adapter.getItem(position);

            if (cardData != null && cardData.generalInfo != null && cardData.generalInfo.title != null) {
                AnalyticsTracker.trackInlineSearch(cardData.generalInfo.title.toLowerCase(),adapter.getCount());
            }
            if (cardData != null) {
                try {
                    // A movie whose publishing house matches this name posts a CardClickEvent and
                    // stops, skipping the type routing below. Any exception here also ends the
                    // click without navigating.
                    if (cardData.generalInfo != null && "movie".equalsIgnoreCase(cardData.generalInfo.type) && cardData.publishingHouse != null && "hooq".equalsIgnoreCase(cardData.publishingHouse.publishingHouseName)) {
                        AppSettings.getInstance().postEvent(new CardClickEvent(cardData));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (cardData != null && cardData.generalInfo != null && cardData.generalInfo != null) {
                // Channel, season and series cards open RelatedVodFragment with the whole card
                // serialized into the bundle.
                if ("vodchannel".equalsIgnoreCase(cardData.generalInfo.type) || "tvseason".equalsIgnoreCase(cardData.generalInfo.type) || "tvseries".equalsIgnoreCase(cardData.generalInfo.type)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedVODCardData", cardData);
                    final RelatedVodFragment fragment = RelatedVodFragment.newInstance(bundle);
                    ((MainActivity) context).showFragment(fragment);
                } else if ("movie".equalsIgnoreCase(cardData.generalInfo.type)
                        || "vod".equalsIgnoreCase(cardData.generalInfo.type)) {
                    // Movie and vod cards register the current card with CardTracker, then open
                    // the card detail with auto-play on.
                    CardTracker.setCurrentCard(cardData);
                    Bundle bundle = new Bundle();
                    bundle.putString("card_data_type","program");
                    bundle.putString("selected_card_id", cardData._id);
                    bundle.putBoolean("auto_play", true);
                        // The partner content type is 3 when the publishing house name equals this
                        // literal exactly (case-sensitive, unlike the other comparisons) and 1
                        // otherwise.
                        bundle.putInt("partner_content_type", (cardData != null && cardData.publishingHouse != null && "SONYLIV".equals(cardData.publishingHouse.publishingHouseName) ? 3 : 1));
                        hostActivity.openCardDetail(bundle,cardData);
                }
                else if (cardData != null && cardData._id != null){
                    // Launch the channel fragment for the selected card
                    final ChannelFragment fragment;
                    // Any other card that has an id opens ChannelFragment.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedChannelData", cardData);
                    fragment = ChannelFragment.newInstance(bundle);
                    ((MainActivity) context).showFragment(fragment);
                }
            }
        }
    };
    public boolean isSearchTracked = false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        // With no context, no view is created and the list fields stay unset.
        if (context == null) {
            return null;
        }
        hostActivity = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.searchsuggestions, container, false);
        AnalyticsTracker.trackScreenView("search");
        this.suggestionList = (ListView)view.findViewById(R.id.suggestionlist);
        noResultsText = (TextView)view.findViewById(R.id.no_search_res_txt);

        // This empty adapter is not attached to the list; the list gets an adapter only from the
        // first non-empty new-query response.
        adapter = new SearchResultsAdapter(context, new ArrayList<CardData>());

        footerView = getActivity().getLayoutInflater().inflate(
                R.layout.view_footer_layout, suggestionList, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
        // The spinner stays hidden until a page load starts.
        footerProgressBar.setVisibility(View.GONE);
        // The footer is added before any adapter is set, which older Android releases require.
        suggestionList.addFooterView(footerView);

        suggestionList.setOnScrollListener(scrollListener);
        suggestionList.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public final boolean isNavigable() {
        return super.isNavigable();
    }

    /**
     * Sends one request for the given query, filter and current page; the callback updates the
     * views when it arrives.
     */
    public final void search(
                       String query,
                       String filter) {
        // A new query (not a page load) starts again at page 1 with paging allowed.
        if (!loading) {
            // Not loading means a fresh query, so it starts again at page 1 with paging allowed.
            pageNumber = 1;
            canLoadMore = true;
        }
        final SearchRequest.SearchRequestParams searchRequestParams = new SearchRequest.SearchRequestParams(query,
             filter, "dynamic", pageNumber);
        final SearchRequest request = new SearchRequest(searchRequestParams,
                new ResponseCallback<CardResponseData>() {
                    public void onResponse(ApiResponse<CardResponseData> response) {
                        if ((response != null) && (response.data != null)) {
                            CardResponseData cardResponseData = response.data;
                            if (footerProgressBar != null) {
                                footerProgressBar.setVisibility(View.GONE);
                            }

                            // A new query with no results shows the no-results text. For a page
                            // load, an empty page falls through: paging stops, loading clears and
                            // nothing is added.
                            if ((cardResponseData.results.size() == 0) && (!loading)) {
                                noResultsText.setVisibility(View.VISIBLE);
                                suggestionList.setVisibility(View.GONE);
                                return;
                            }
                            suggestionList.setVisibility(View.VISIBLE);
                            noResultsText.setVisibility(View.GONE);
                            // A short page marks the end; for example, 7 results stops any further
                            // paging for this query.
                            if (cardResponseData.results.size() < 10) {
                                canLoadMore = false;
                            }

                            if (loading) {
                                loading = false;
                                if (adapter != null) {
                                    List<CardData> results = cardResponseData.results;
                                    if (results != null) {
                                        // Appends the page to the adapter's list and refreshes it.
                                        if (adapter.items == null) {
                                            adapter.items = results;
                                        } else {
                                            adapter.items.addAll(results);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                // A new query replaces the adapter with one built on this
                                // response's results list.
                                adapter = new SearchResultsAdapter(context,
                                        cardResponseData.results);
                                suggestionList.setAdapter(adapter);
                            }


                        } else if (loading) {
                            // A page load with no data is treated as a failure so that the page
                            // number steps back.
                            onFailure(null, -200);
                        } else {
                            // A new query with no data shows the no-results text.
                            noResultsText.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.GONE);
                        }
                    }

                    // Clearing loading and stepping back the page number lets the next scroll to
                    // the end request the same page again. The footer spinner stays as it was.
                    public void onFailure(Throwable e, int errorCode) {
                        if (loading) {
                            // For example, if page 3 fails it goes back to 2, and the next scroll
                            // raises it to 3 again.
                            pageNumber--;
                        }
                        loading = false;
                    }
                });
        RequestManager.getInstance().addRequest(request);
    }
}
