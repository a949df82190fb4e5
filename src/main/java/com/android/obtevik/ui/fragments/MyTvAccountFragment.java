/*
 * Shows the signed-in user's number and their TV packs, lets them start a subscription through a
 * consent web page, and lets them unsubscribe from a pack they already have. onCreateView binds
 * the views, shows the loader and sends a PackageList request. Its callback splits the returned
 * packs by their subscribed and autoSubscribe flags into lists, and each list gets its own
 * RecyclerView and adapter. Tapping an unsubscribed pack builds a consent URL and opens
 * SubscriptionWebActivity with request code 100, and onActivityResult turns that page's reply into
 * a toast before leaving the screen. Tapping a subscribed pack asks for confirmation, sends a
 * PackRequest, and closes the screen once a message comes back.
 */
package com.android.obtevik.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.myplex.ui.activities.MainActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.obtevik.ui.activities.SubscriptionWebActivity;
import com.android.obtevik.ui.adapters.PackGridAdapter;
import com.android.obtevik.ui.adapters.PackListAdapter;
import com.android.obtevik.ui.adapters.SubscribedPackAdapter;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.PackageList;
import com.obtevik.api.subscription.PackRequest;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.PackageData;
import com.obtevik.model.PackageDataResults;
import com.obtevik.model.PackagePriceDetails;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pack lists filled by the package callback and four click listeners that read from the
 * adapters built there, so a listener can only fire after a successful response has bound its
 * adapter.
 */
public class MyTvAccountFragment extends BaseFragment {
    static final String logTag = MyTvAccountFragment.class.getSimpleName();
    PackGridAdapter gridAdapter;
    SubscribedPackAdapter renewablePacksAdapter;
    SubscribedPackAdapter nonRenewablePacksAdapter;
    /**
     * Replaced by the response's own results list on success, while the other lists are filled by
     * appending.
     */
    List<PackageDataResults> allPackages;
    List<PackageDataResults> subscribedPackages;
    /**
     * Every unsubscribed pack, which is further split into autoSubscribePackages for the grid and
     * manualSubscribePackages for the list.
     */
    List<PackageDataResults> unsubscribedPackages;
    List<PackageDataResults> autoSubscribePackages;
    List<PackageDataResults> manualSubscribePackages;
    /**
     * Subscribed packs with autoSubscribe set; they are shown in the renewable grid and can be
     * unsubscribed from there.
     */
    List<PackageDataResults> renewableSubscribedPackages;
    /**
     * Subscribed packs without autoSubscribe; they are shown in the non-renewable grid and can be
     * unsubscribed from there.
     */
    List<PackageDataResults> nonRenewableSubscribedPackages;
    RecyclerView subscribedPacksList;
    RecyclerView unsubscribedPacksList;
    RecyclerView renewablePacksList;
    RecyclerView nonRenewablePacksList;
    PackListAdapter listAdapter;
    TextView nonRenewablePacksNotAvailableView;
    TextView renewablePacksNotAvailableView;
    ProgressBar loadingBar;
    private TextView mobileNumberView;
    /**
     * Toolbar navigation asks the host to drop this fragment, and the cast requires the host to be
     * a MainActivity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((MainActivity) getActivity()).removeFragment(MyTvAccountFragment.this);
        }
    };
    TextView subscribedNonRenewableTitle;
    TextView subscribedRenewableTitle;
    TextView subscribedPacksHeader;
    RelativeLayout subscribedListLayout;
    /**
     * Despite its name, this handles taps in the grid of unsubscribed auto-subscribe packs, and
     * position indexes gridAdapter's items.
     */
    PackGridAdapter.OnItemClickListener subscribedItemListener = new PackGridAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            String packageId = gridAdapter.getItem(position).packageId;
            SessionManager.getInstance().getConsentUrl();
            String hostName = getActivity().getString(R.string.config_domain_name);

            // The URL puts the literal 880 in front of the stored mobile number and the pack id in
            // evergentId with action ACT, so pack id P1 ends the URL with
            // evergentId=P1&action=ACT.
            String tempConsentUrl = "https://" + hostName + "/CG/consent?msisdn=880" + SessionManager.getInstance().getMobileNumber()
                    + "&mode=APP_CLIENT&evergentId=" + packageId + "&action=ACT";
            // onActivityResult checks for request code 100, shows the page's reply and then leaves
            // the screen.
            startActivityForResult(SubscriptionWebActivity.createIntent(getActivity(), tempConsentUrl), 100);
        }
    };
    PackListAdapter.OnItemClickListener listItemListener = new PackListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Reads listAdapter.items directly, so the position must index that list.
            String packageId = listAdapter.items.get(position).packageId;
            SessionManager.getInstance().getConsentUrl();
            String hostName = getActivity().getString(R.string.config_domain_name);

            // This builds the same consent URL as the grid listener, so any change to its format
            // has to be made in both places.
            String tempConsentUrl = "https://" + hostName + "/CG/consent?msisdn=880" + SessionManager.getInstance().getMobileNumber()
                    + "&mode=APP_CLIENT&evergentId=" + packageId + "&action=ACT";
            startActivityForResult(SubscriptionWebActivity.createIntent(getActivity(), tempConsentUrl), 100);
        }

    };
    /**
     * Handles taps on renewable subscribed packs: after an unsubscribe confirmation dialog, it
     * sends a PackRequest for the tapped pack.
     */
    SubscribedPackAdapter.OnItemClickListener renewableItemListener = new SubscribedPackAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            final String packageId = renewablePacksAdapter.getItem(position).packageId;
            // The pay source is the operator string resource, read through the context field that
            // onCreateView assigns.
            final String paySource = context.getResources().getString(R.string.operator);

            AlertDialog.Builder builder;
            // From Lollipop on, the dialog uses the unsub style, and older versions get the
            // default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle_unsub);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(R.string.unsubscribe_title)
                    .setMessage(R.string.unsubscribe_text)
                    .setPositiveButton(Html.fromHtml("<font color='#171719'>Yes</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loader stays up until the request answers, and a failure
                                    // only hides it, which leaves the screen open.
                                    showLoading();
                                    PackRequest.PackRequestParams packRequestParams = new PackRequest.PackRequestParams(packageId, paySource);
                                    final PackRequest packRequest = new PackRequest(packRequestParams, new ResponseCallback<BaseResponseData>() {
                                        @Override
                                        public void onResponse(ApiResponse<BaseResponseData> response) {
                                            // The response can arrive after the fragment is
                                            // detached, so views and the activity are touched only
                                            // while it is added.
                                            if (isAdded()) {
                                                loadingBar.setVisibility(View.GONE);
                                                // Only a response that carries a message closes the
                                                // screen; any other response just hides the loader
                                                // and keeps the user here.
                                                if (response != null && response.data != null && response.data.message != null) {
                                                    showToast(response.data.message);
                                                    getActivity().onBackPressed(); // exit the screen
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int error) {
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    });
                                    RequestManager.getInstance().execute(packRequest);
                                }
                            }
                    )
                    .setNegativeButton(Html.fromHtml("<font color='#171719'>No</font>")
                            , new DialogInterface.OnClickListener() {
                                // Choosing No only closes the dialog, and no request is sent.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked the Cancel button
                                }
                            }
                    )
                    .setIcon(R.drawable.app_icon)
                    .show();

        }

    };
    /**
     * Same flow as renewableItemListener, except that the pack is read from
     * nonRenewablePacksAdapter.
     */
    SubscribedPackAdapter.OnItemClickListener nonRenewableItemListener = new SubscribedPackAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            final String packageId = nonRenewablePacksAdapter.getItem(position).packageId;
            final String paySource = context.getResources().getString(R.string.operator);

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle_unsub);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(R.string.unsubscribe_title)
                    .setMessage(R.string.unsubscribe_text)
                    .setPositiveButton(Html.fromHtml("<font color='#171719'>Yes</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading();
                                    PackRequest.PackRequestParams packRequestParams = new PackRequest.PackRequestParams(packageId, paySource);
                                    final PackRequest packRequest = new PackRequest(packRequestParams, new ResponseCallback<BaseResponseData>() {
                                        @Override
                                        public void onResponse(ApiResponse<BaseResponseData> response) {
                                            if (isAdded()) {
                                                loadingBar.setVisibility(View.GONE);
                                                if (response != null && response.data != null && response.data.message != null) {
                                                    showToast(response.data.message);
                                                    getActivity().onBackPressed(); // exit the screen
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int error) {
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    });
                                    RequestManager.getInstance().execute(packRequest);
                                }
                            }
                    )
                    .setNegativeButton(Html.fromHtml("<font color='#171719'>No</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked the Cancel button
                                }
                            }
                    )
                    .setIcon(R.drawable.app_icon)
                    .show();

        }

    };

    public MyTvAccountFragment() {
    }

    /**
     * Builds the view and starts loading. Every list is recreated here, so a new view starts from
     * empty lists before the callback appends to them.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is stored here because the listeners, the dialogs and the response callback all
        // read it later.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_mytvaccount, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.egp_close_icon);
        toolbar.setNavigationOnClickListener(backClickListener);

        toolbar.setTitle(context.getResources().getString(R.string.nav_movies_my_tv_account));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        loadingBar = (ProgressBar) view.findViewById(R.id.card_loading_progres_bar);
        mobileNumberView = (TextView) view.findViewById(R.id.text_mobile_no);
        subscribedPacksHeader = (TextView) view.findViewById(R.id.subscribedpacksheader);
        nonRenewablePacksNotAvailableView = (TextView) view.findViewById(R.id.nonrenewablepacksNotAvailable);
        renewablePacksNotAvailableView = (TextView) view.findViewById(R.id.renewablepacksNotAvailable);
        subscribedListLayout = (RelativeLayout) view.findViewById(R.id.subscribed_list);
        subscribedNonRenewableTitle = (TextView) view.findViewById(R.id.subscribedNonRenewable_packs);
        subscribedRenewableTitle = (TextView) view.findViewById(R.id.subscribedRenewable_packs);


        SessionManager.getInstance().getMobileNumber();
        // The number shown is the stored mobile number with the literal 880 in front, the same
        // form the consent URL uses.
        mobileNumberView.setText("880" + SessionManager.getInstance().getMobileNumber());

        // Before Lollipop, the loader is set to determinate and its indeterminate drawable is
        // tinted with the red highlight colour; newer versions keep the default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadingBar.setIndeterminate(false);
            loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.red_highlight_color), PorterDuff.Mode.MULTIPLY);
        }

        subscribedPacksList = (RecyclerView) view.findViewById(R.id.mypacks_subscribed);
        unsubscribedPacksList = (RecyclerView) view.findViewById(R.id.mypacks_notsubscribed);
        renewablePacksList = (RecyclerView) view.findViewById(R.id.mypacks_subscribedrenewable);
        nonRenewablePacksList = (RecyclerView) view.findViewById(R.id.mypacks_subscribednonrenewable);

        // The loader stays visible until the packages request answers or fails.
        showLoading();

        allPackages = new ArrayList<PackageDataResults>();
        subscribedPackages = new ArrayList<PackageDataResults>();
        unsubscribedPackages = new ArrayList<PackageDataResults>();
        autoSubscribePackages = new ArrayList<PackageDataResults>();
        renewableSubscribedPackages = new ArrayList<PackageDataResults>();
        nonRenewableSubscribedPackages = new ArrayList<PackageDataResults>();
        manualSubscribePackages = new ArrayList<PackageDataResults>();
        // Fills the lists from the package response. The lists are appended to rather than
        // cleared, so each call adds to whatever they already hold.
        final ResponseCallback<PackageData> getResponseCallback = new ResponseCallback<PackageData>() {
            @Override
            public void onResponse(final ApiResponse<PackageData> response) {
                loadingBar.setVisibility(View.GONE);
                // A null response or null data only hides the loader, and nothing else on the
                // screen changes.
                if (response == null || response.data == null) {
                    return;
                }
                // Only a status of SUCCESS, in any letter case, with at least one result fills the
                // screen; an empty result list leaves every RecyclerView without an adapter.
                if (response.data.status.equalsIgnoreCase("SUCCESS")) {
                    if (response.data.status.equalsIgnoreCase("SUCCESS") && response.data.results.size() > 0) {
                        allPackages = response.data.results;
                        // Each pack lands in exactly one of subscribed or unsubscribed, and each
                        // unsubscribed pack in exactly one of auto or manual. For example, A
                        // subscribed, B unsubscribed with auto, and C unsubscribed without auto
                        // give subscribed [A], grid [B] and list [C].
                        for (PackageDataResults packageResult : response.data.results) {
                            if (packageResult.subscribed) {
                                subscribedPackages.add(packageResult);
                            } else {
                                unsubscribedPackages.add(packageResult);
                                if (packageResult.autoSubscribe) {
                                    autoSubscribePackages.add(packageResult);
                                } else {
                                    manualSubscribePackages.add(packageResult);
                                }
                            }
                            for (PackagePriceDetails pk : packageResult.priceDetails) {
                                if (pk.name.equalsIgnoreCase("Retail Price")) {
                                    break;
                                }
                            }
                        }
                        // Unsubscribed packs: auto-subscribe offers in the grid, the others in the list.
                        gridAdapter = new PackGridAdapter(context, autoSubscribePackages);
                        gridAdapter.clickListener = subscribedItemListener;
                        subscribedPacksList.setLayoutManager(new GridLayoutManager(context, 2));
                        subscribedPacksList.setAdapter(gridAdapter);
                        listAdapter = new PackListAdapter(context, manualSubscribePackages);
                        listAdapter.clickListener = listItemListener;
                        unsubscribedPacksList.setLayoutManager(new LinearLayoutManager(context));
                        unsubscribedPacksList.setAdapter(listAdapter);
                        // The "not available" notes are hidden on every successful load, even when
                        // a subscribed section ends up empty.
                        renewablePacksNotAvailableView.setVisibility(View.GONE);
                        nonRenewablePacksNotAvailableView.setVisibility(View.GONE);
                        // Subscribed packs go to the renewable grid when autoSubscribe is set and
                        // to the non-renewable grid otherwise. When nothing is subscribed, the
                        // header and both sections keep their layout visibility.
                        if (subscribedPackages.size() > 0) {
                            subscribedPacksHeader.setVisibility(View.VISIBLE);


                            for (PackageDataResults packageResult : subscribedPackages) {
                                if (packageResult.autoSubscribe) {
                                    renewableSubscribedPackages.add(packageResult);

                                } else {
                                    nonRenewableSubscribedPackages.add(packageResult);
                                }
                            }

                            // An empty section's RecyclerView is hidden, while its title keeps the
                            // visibility set in the layout.
                            if (renewableSubscribedPackages.size() > 0) {
                                renewablePacksList.setVisibility(View.VISIBLE);
                                subscribedRenewableTitle.setVisibility(View.VISIBLE);
                                renewablePacksList.setLayoutManager(new GridLayoutManager(context, 2));
                                renewablePacksAdapter = new SubscribedPackAdapter(context, renewableSubscribedPackages);
                                renewablePacksAdapter.clickListener = renewableItemListener;
                                renewablePacksList.setAdapter(renewablePacksAdapter);
                            } else {
                                renewablePacksList.setVisibility(View.GONE);
                            }
                            if (nonRenewableSubscribedPackages.size() > 0) {
                                nonRenewablePacksList.setVisibility(View.VISIBLE);
                                subscribedNonRenewableTitle.setVisibility(View.VISIBLE);
                                nonRenewablePacksList.setLayoutManager(new GridLayoutManager(context, 2));
                                nonRenewablePacksAdapter = new SubscribedPackAdapter(context, nonRenewableSubscribedPackages);
                                nonRenewablePacksAdapter.clickListener = nonRenewableItemListener;
                                nonRenewablePacksList.setAdapter(nonRenewablePacksAdapter);
                            } else {
                                nonRenewablePacksList.setVisibility(View.GONE);
                            }

                        }


                    }

                }
            }

            @Override
            public void onFailure(Throwable error, int errorCode) {
                // A failure hides the loader and, while the fragment is attached, shows the
                // network-error toast; the lists stay empty.
                loadingBar.setVisibility(View.GONE);
                if (isAdded()) {
                    showToast(getString(R.string.network_error));
                }
            }
        };
        // The request is sent once per created view, and its callback does all of the binding
        // above.
        PackageList getRequest = new PackageList(getResponseCallback);

        RequestManager.getInstance().execute(getRequest);
        return view;
    }

    /**
     * Only shows the loader; each response or failure path hides it again.
     */
    final void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reply from the consent page, which both unsubscribed-pack listeners launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // A reply extra that is empty shows "subscription cancelled", while no data or no
            // extra shows no toast at all. The screen is left in every case for request code 100.
            if (data != null && data.hasExtra(SubscriptionWebActivity.KEY_REPLY_MESSAGE)) {
                String cacReply = data.getExtras().getString(SubscriptionWebActivity.KEY_REPLY_MESSAGE);
                if (!TextUtils.isEmpty(cacReply)) {
                    showToast(data.getExtras().getString(SubscriptionWebActivity.KEY_REPLY_MESSAGE));
                } else {
                    showToast("subscription cancelled");
                }
            }
            getActivity().onBackPressed(); // exit the screen
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection once the fragment has been destroyed.
        Runtime.getRuntime().gc();
    }


    /**
     * Uses getActivity() as the toast's context, so the fragment must be attached; the response
     * callbacks check isAdded before calling it.
     */
    protected final void showToast(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


}
