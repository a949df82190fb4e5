/*
 * Shows a vertical list of carousels for the menu group named in the fragment arguments.
 * onCreateView installs an adapter holding one placeholder entry, then asks MenuDataModel for page
 * 1 of that group. Both the cached and the online callbacks replace the adapter's list when it is
 * non-empty, reattach the adapter, add an image-pausing scroll listener and record the group on
 * the adapter. setMenuVisibility rereads the group and, for two known groups, posts a visibility
 * UiEvent and logs analytics when shown. Card click events are passed on to the adapter's click
 * listener.
 */
package com.android.myplex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.obtevik.analytics.ActionTracker;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.events.AppSettings;
import com.android.myplex.events.CardClickEvent;
import com.android.myplex.events.UiEvent;
import com.android.myplex.download.ImageLoader;
import com.android.myplex.ui.adapters.CarouselAdapter;
import com.android.myplex.ui.views.BottomSpacingDecoration;
import com.android.myplex.ui.views.CustomLinearLayoutManager;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.MenuDataModel;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.List;

public class CarouselInfoFragment extends BaseFragment {

    static final String TAG = CarouselInfoFragment.class.getSimpleName();

    RecyclerView recyclerView;

    CarouselAdapter adapter;

    /**
     * Taken from the "fragment_type" argument; while it is null no menu fetch starts and
     * setMenuVisibility posts nothing.
     */
    String menuGroup;

    Context context;

    /**
     * Holds whichever non-null result arrived last, cached or online.
     */
    List<CarouselInfoData> carouselInfoList;

    /**
     * Sent as the page number to fetchMenuList and not changed in this class, so only the first
     * page is requested.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_carouselinfo, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // The margin_gap_8 dimension is truncated to whole pixels for the gap below each item.
        recyclerView.addItemDecoration(new BottomSpacingDecoration((int) (context.getResources().getDimension(R.dimen.margin_gap_8))));
        // With no item animator, swapping the whole list through notifyDataSetChanged redraws
        // without item animations.
        recyclerView.setItemAnimator(null);
        // Starting with one placeholder item keeps the list from being blank until a callback
        // supplies data.
        adapter = new CarouselAdapter(context, createPlaceholderList());
        recyclerView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("fragment_type")) {
            menuGroup = bundle.getString("fragment_type");
        }

        if (menuGroup != null) {
            // Either callback may deliver data; both run the same update, so a later online result
            // replaces an earlier cached one.
            new MenuDataModel().fetchMenuList(menuGroup, page, new MenuDataModel.MenuDataModelCallback() {

                @Override
                public void onCacheResults(List<CarouselInfoData> responseResult) {
                    if (responseResult != null) {
                        carouselInfoList = responseResult;
                        // An empty result changes nothing, leaving the placeholder or earlier data
                        // on screen.
                        if (carouselInfoList.size() > 0) {
                            if (carouselInfoList != null) {
                                adapter.carousels = carouselInfoList;
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setAdapter(adapter);
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    // Image loading pauses while the list is dragged or flinging
                                    // and resumes once it reaches the idle state.
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                        ImageLoader.getInstance(context).pause();
                                    } else {
                                        ImageLoader.getInstance(context).resume();
                                    }
                                }
                            });
                            // The adapter's list is replaced before the group is recorded, so the
                            // group is only set when a non-empty result arrives.
                            adapter.groupType = menuGroup;
                        }

                    }
                }

                @Override
                public void onOnlineResults(List<CarouselInfoData> responseResult) {
                    if (responseResult != null) {
                        carouselInfoList = responseResult;
                        if (carouselInfoList.size() > 0) {
                            if (carouselInfoList != null) {
                                adapter.carousels = carouselInfoList;
                                adapter.notifyDataSetChanged();
                            }
                            recyclerView.setAdapter(adapter);
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);
                                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                        ImageLoader.getInstance(context).pause();
                                    } else {
                                        ImageLoader.getInstance(context).resume();
                                    }
                                }
                            });
                            adapter.groupType = menuGroup;
                        }

                    }
                }

                @Override
                public void onOnlineError(Throwable error, int errorCode) {
                    // A failure leaves the placeholder or cached list in place; the message and
                    // code are only assembled into this builder.
                    StringBuilder builder = new StringBuilder();
                    builder.append("onOnlineError: error- ").append(error.getMessage()).append(" errorCode- ")
                            .append(errorCode);
                }
            });
        }

        // The layout manager is attached after the fetch has started; RecyclerView does not lay
        // out items until one is set.
        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        return v;
    }


    // Single placeholder item shown until the menu data arrives.
    private static List<CarouselInfoData> createPlaceholderList() {
        List<CarouselInfoData> result = new ArrayList<CarouselInfoData>();
        // The bound i <= 0 lets only i = 0 run, so the list always holds exactly one banner item.
        for (int i = 0; i <= 0; i++) {
            CarouselInfoData dummyData = new CarouselInfoData();
            dummyData.title = "No information available";
            dummyData.layoutType = "banner";
            result.add(dummyData);
        }
        return result;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // The arguments are read again here because this method may run before onCreateView has
        // set menuGroup.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("fragment_type")) {
            menuGroup = bundle.getString("fragment_type");
        }

        // Matching ignores case, so "ANDROIDTVSHOWS" takes this branch too; any group other than
        // the two named posts nothing and logs nothing.
        if ("androidTvShows".equalsIgnoreCase(menuGroup)) {
            // The UiEvent is posted for both showing and hiding, carrying the visibility flag,
            // while the screen view and action are logged only when shown.
            AppSettings.getInstance().post(new UiEvent(isVisibleToUser, 332));
            if (isVisibleToUser) {
                AnalyticsTracker.trackScreenView("vodchannel");
                ActionTracker.trackAction("tv shows");
            }
        } else if ("myTvVideos".equalsIgnoreCase(menuGroup)) {
            AppSettings.getInstance().post(new UiEvent(isVisibleToUser, 333));
            if (isVisibleToUser) {
                AnalyticsTracker.trackScreenView("vodcategory");
                ActionTracker.trackAction("videos");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing until onCreateView has created the adapter, or when the adapter has no click
     * listener; otherwise the event's card data goes to the listener with a null view and the
     * fixed values -222 and -1.
     */
    public void onEventMainThread(CardClickEvent clickEvent) {
        if (adapter != null && adapter.cardClickListener != null) {
            adapter.cardClickListener.onClick(null, -222, -1,
                    clickEvent.cardData);
        }
    }

}
