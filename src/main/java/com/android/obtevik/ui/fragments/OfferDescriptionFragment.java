/*
 * Shows a notice screen for a user whom the arguments flag with a fixed key, and reports
 * subscription results to analytics. onCreateView inflates the layout and hides the text views and
 * the button. onActivityCreated then reveals them with a greeting, a partly bold message and an
 * exit button, but only when that key is present. Of the two SubscriptionListener callbacks, the
 * success one toasts the description, logs an analytics event and restarts MainActivity; the
 * failure one toasts and logs only when its flag is true and the description non-empty.
 */
package com.android.obtevik.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.obtevik.analytics.ActionTracker;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.ui.activities.MainActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.obtevik.subscribe.SubscriptionHelper;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.util.HashMap;
import java.util.Map;

public class OfferDescriptionFragment extends BaseFragment implements SubscriptionHelper.SubscriptionListener {
    private static final String logTag = OfferDescriptionFragment.class.getSimpleName();
    /**
     * Assigned in onActivityCreated, and onSubscriptionSuccess also uses it to build the
     * MainActivity intent, so that callback depends on onActivityCreated having run.
     */
    private Context activityContext;

    Typeface typeface;
    private TextView titleView;
    private TextView descriptionView;
    private TextView subscribeButton;
    private TextView noteView;
    private LinearLayout descriptionLayout;
    private ProgressBar progressBar;

    public OfferDescriptionFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_description, container, false);

        AnalyticsTracker.trackScreenView("offer");
        titleView = (TextView) view.findViewById(R.id.pack_offer_title);
        descriptionView = (TextView) view.findViewById(R.id.pack_offer_description);
        subscribeButton = (TextView) view.findViewById(R.id.pack_offer_subscribe_btn);
        noteView = (TextView) view.findViewById(R.id.app_note);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.descLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.card_loading_progres_bar);
        // Tints the spinner white by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        // Everything except the spinner starts invisible, keeping its layout space, until
        // onActivityCreated decides what to show.
        descriptionView.setVisibility(View.INVISIBLE);
        subscribeButton.setVisibility(View.INVISIBLE);
        noteView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityContext = this.getActivity();
        // Loads a font from the app's assets; it is applied bold to the title and italic to the
        // note.
        typeface = Typeface.createFromAsset(activityContext.getAssets(),
                "fonts/Vodafone-Regular.ttf");

        // Without arguments, or without the key, the views stay invisible.
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("non_vodafone_user")) {
                titleView.setText(activityContext.getString(R.string.hello));
                titleView.setTypeface(typeface, Typeface.BOLD);
                noteView.setTypeface(typeface, Typeface.ITALIC);
                String message = activityContext.getString(R.string.msg_for_non_vodafone_user_wifi);
                // If the message lacks the marker phrase, the description keeps its layout text
                // but is still made visible.
                if (message.contains("We`ve detected")) {
                    Spannable descriptionSpannable = new SpannableString(message);
                    // The bold span runs from the marker phrase up to the first "Please" after it,
                    // so "Hi. We`ve detected X. Please Y" bolds "We`ve detected X. ". With no
                    // "Please" after the marker, the text is shown unstyled.
                    int start = message.indexOf("We`ve detected");
                    int end = message.indexOf("Please", start);
                    if (start >= 0 && end > 0)
                        descriptionSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    descriptionView.setText(descriptionSpannable);
                }
                titleView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                noteView.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setText(activityContext.getString(R.string.exit_text));
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button finishes the host activity instead of subscribing.
                        getActivity().finish();
                    }
                });
                AnalyticsTracker.trackScreenView("non vodafone user");
                ActionTracker.getUserAgent();
                Map<String, String> eventAttributes = new HashMap<>();
                // Logs the non-operator page event at level 1 with empty attributes.
                AnalyticsTracker.trackIfLevelAllowed(1, AnalyticsTracker.NON_OPERATOR_PAGE, eventAttributes);
            }
        }

    }

    @Override
    public final boolean isNavigable() {
        // false lets the host run its own back handling (calling hostActivity.onBackPressed()
        // from here looped, as the host's onBackPressed asks isNavigable()).
        return false;
    }

    @Override
    public final void onSubscriptionSuccess(String desc, boolean success) {
        // The toast needs success to be true and a non-empty description, but the success event is
        // logged either way.
        if (success && desc != null && !desc.equals(""))
            DialogUtils.showToast(desc);
        Map<String, String> eventAttributes = new HashMap<>();
        AnalyticsTracker.trackIfLevelAllowed(3, AnalyticsTracker.OFFER_ACTIVATION_SUCCESS, eventAttributes);
        ActionTracker.getIpAddress();
        // Opens MainActivity and finishes the current activity only while the fragment is still
        // attached.
        if (getActivity() != null) {
            startActivity(new Intent(activityContext, MainActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public final void onSubscriptionFailed(String desc, boolean success) {
        // Nothing is shown or logged unless the success flag is true and the description is
        // non-empty.
        if (success && desc != null && !desc.equals("")) {
            DialogUtils.showToast(desc);
            Map<String, String> additionalAttributes = new HashMap<>();
            // A user id of 0 is reported as NA, and any other id as its decimal string.
            additionalAttributes.put(AnalyticsTracker.USER_ID, SessionManager.getInstance().getUserId() == 0 ? "NA" : "" + SessionManager.getInstance().getUserId());
            additionalAttributes.put("reason for failure", desc);
            AnalyticsTracker.trackIfLevelAllowed(3, AnalyticsTracker.OFFER_ACTIVATION_FAILED, additionalAttributes);
        }
    }
}
