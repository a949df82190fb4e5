/*
 * Shows the user's subscribed packs in a list and lets the user unsubscribe from one. onCreateView
 * builds the toolbar and list, fills the adapter with a single null placeholder, and sends a
 * subscribed-packs request. FetchPacksCallback then swaps in the real results through the
 * package-visible adapter, recyclerView and activityContext fields. Tapping a pack while Wi-Fi or
 * mobile data is connected asks for confirmation, shows a progress dialog and sends a pack request
 * with the pack's id and the session user id. UnsubscribeCallback closes that dialog through
 * dismissProgressDialog and reports the outcome.
 */
package com.android.myplex.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.myplex.events.AppSettings;
import com.android.myplex.events.UiEvent;
import com.android.myplex.ui.adapters.PacksAdapter;
import com.android.myplex.ui.views.BottomSpacingDecoration;
import com.android.myplex.ui.views.CustomLinearLayoutManager;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.subscription.PackRequest;
import com.obtevik.api.subscription.SubscribedPacksRequest;
import com.obtevik.model.CardDataPackages;
import com.obtevik.model.MySubscribedPacksResponseData;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.NetworkUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MyPacksFragment extends BaseFragment {

    static final String TAG = MyPacksFragment.class.getSimpleName();
    /**
     * Package-visible so FetchPacksCallback can replace its items and clear its loading flag when
     * results or a failure arrive.
     */
    PacksAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Assigned first thing in onCreateView, before either request is sent, so both callbacks can
     * read strings through it.
     */
    Context activityContext;
    private ImageView settingsButton;
    private ImageView channelImage;
    private TextView headerTitle;
    private View customToolbar;
    private Toolbar toolbar;
    private RelativeLayout toolbarLayout;
    /**
     * Holds only the most recent dialog shown on confirm; it stays null until the first
     * confirmation.
     */
    private ProgressDialog progressDialog;

    /**
     * Finishes the whole host activity, not just this fragment; it is attached to the toolbar's
     * settings button below.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityContext = getActivity();

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.fragment_single_recycler, container, false);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerview);
        toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        // Inflated with no parent, so the XML root's layout params are not applied; that is why
        // params are set by hand just below.
        customToolbar = LayoutInflater.from(activityContext).inflate(R.layout.custom_toolbar, null, false);
        headerTitle = (TextView) customToolbar.findViewById(R.id.toolbar_header_title);
        settingsButton = (ImageView) customToolbar.findViewById(R.id.toolbar_settings_button);
        channelImage = (ImageView) customToolbar.findViewById(R.id.toolbar_tv_channel_Img);
        toolbarLayout = (RelativeLayout) customToolbar.findViewById(R.id.custom_toolbar_layout);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbarLayout.setLayoutParams(params);


        toolbar.addView(customToolbar);
        final int currentapiVersion = Build.VERSION.SDK_INT;
        // The Context-based color lookup needs API 23, so older versions use the Resources call;
        // both read the same color.
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            toolbar.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.list_item_bkg));
        } else {
            toolbar.setBackgroundColor(activityContext.getResources().getColor(R.color.list_item_bkg));
        }
        headerTitle.setText("My Packs");
        settingsButton.setOnClickListener(backClickListener);

        // With no animator, the whole-list notifyDataSetChanged that follows the results redraws
        // without change animations.
        recyclerView.setItemAnimator(null);
        // a single null entry acts as placeholder until the packs are loaded
        adapter = new PacksAdapter(activityContext, new ArrayList<CardDataPackages>(Arrays.asList(new CardDataPackages[1])));
        recyclerView.setAdapter(adapter);
        // getDimension returns float pixels and the cast truncates, so 8.75 becomes 8.
        int marginSize = (int) activityContext.getResources().getDimension(R.dimen.margin_gap_4);
        recyclerView.addItemDecoration(new BottomSpacingDecoration(marginSize));

        // On results the callback replaces the placeholder and re-sets the adapter; on a missing
        // body or failure it clears the loading flag and shows a toast.
        ResponseCallback<MySubscribedPacksResponseData> callback = new FetchPacksCallback(this);

        SubscribedPacksRequest mySubscriptions = new SubscribedPacksRequest(callback);
        RequestManager.getInstance().process(mySubscriptions);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter hands back the tapped pack, which can be the null placeholder, so onConfirm
        // checks it before building the request.
        adapter.clickListener = new PacksAdapter.PackClickListener() {
            @Override
            public void onClick(View view, int position, final CardDataPackages cardDataPackages) {
                // Either connection type counts as online; with neither, only the network error
                // toast appears and no dialog opens.
                if (NetworkUtils.isWifiConnected(activityContext) || NetworkUtils.isMobileConnected(activityContext)) {
                    DialogUtils.showChoiceDialog(activityContext, getResources().getString(R.string.unsubscription_confirmation_dialog), getResources().getString(R.string.mypacks), getResources().getString(R.string.cancel), getResources().getString(R.string.otp_mobileno_submit), new DialogUtils.ChoiceCallback() {
                        @Override
                        public void onConfirm() {
                            if (cardDataPackages != null) {
                                if (activityContext != null) {
                                    // An earlier dialog is closed before the field is overwritten;
                                    // otherwise it would stay on screen with nothing left that
                                    // could dismiss it.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // Indeterminate and cancelable with no cancel listener, so
                                    // backing out hides the dialog while the request keeps
                                    // running.
                                    progressDialog = ProgressDialog.show(activityContext, "", "Loading...", true, true, null);
                                    // The default layout is replaced, so the progress bar must be
                                    // looked up after this call.
                                    progressDialog.setContentView(R.layout.layout_progress_dialog);
                                    ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.imageView1);
                                    // MULTIPLY tints the spinner drawable with the highlight
                                    // color.
                                    progressBar.getIndeterminateDrawable().setColorFilter(activityContext.getResources().getColor(R.color.red_highlight_color), PorterDuff.Mode.MULTIPLY);
                                }
                                PackRequest.PackRequestParams requestParams = new PackRequest.PackRequestParams(cardDataPackages.packageId, SessionManager.getInstance().getUserId());
                                // The callback dismisses this dialog on every response and every
                                // failure.
                                PackRequest packRequest = new PackRequest(requestParams, new UnsubscribeCallback(MyPacksFragment.this));
                                RequestManager.getInstance().process(packRequest);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                } else {
                    DialogUtils.showToast(getResources().getString(R.string.network_error));
                }
            }
        };

        return rootview;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Each time menu visibility changes, a UiEvent carrying the flag and 335 is posted through
        // AppSettings.
        AppSettings.getInstance().post(new UiEvent(visible, 335));
    }

    public void onResume() {
        super.onResume();

    }

    public void onPause() {
        super.onPause();
    }

    public static MyPacksFragment newInstance() {
        return new MyPacksFragment();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed, so the callbacks can call it
     * without checks.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
