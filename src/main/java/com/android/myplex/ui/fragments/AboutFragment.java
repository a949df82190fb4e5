/*
 * Builds the About screen by giving each of five text rows a click handler when the view is
 * created. Three rows open the in-app web view activity with a URL from ApiUrls and then log a
 * matching analytics action. The other two hand off to other apps: one shares a text message and
 * one opens the app's store listing. Every handler uses the context field from BaseFragment, which
 * onCreateView sets before wiring them.
 */
package com.android.myplex.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.obtevik.analytics.ActionTracker;
import com.android.myplex.ui.activities.LiveScoreWebView;
import com.obtevik.api.ApiUrls;
import com.robi.aptvnew.R;

public final class AboutFragment extends BaseFragment {
    TextView aboutApp;
    TextView termsAndConditions;
    TextView faq;
    TextView shareApp;
    TextView rateApp;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        // Without a host activity no layout is inflated and null is returned, so the fragment has
        // no view and no listeners are set.
        if (hostActivity == null) {
            return view;
        }
        // This overwrites whatever setContext stored, and the listeners read the field when
        // clicked, not when created.
        context = getActivity();
        view = layoutInflater.inflate(R.layout.fragment_about, viewGroup, false);
        aboutApp = (TextView) view.findViewById(R.id.about_app);
        termsAndConditions = (TextView) view.findViewById(R.id.tnc);
        faq = (TextView) view.findViewById(R.id.faq);
        shareApp = (TextView) view.findViewById(R.id.share_app);
        rateApp = (TextView) view.findViewById(R.id.rate_app);
        aboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The web view activity reads the page to show from the "url" extra, and the terms
                // and help rows use the same key.
                Intent intent = new Intent(context, LiveScoreWebView.class);
                intent.putExtra("url", ApiUrls.buildAboutUrl());
                context.startActivity(intent);
                // Tracking runs after startActivity, so if the launch throws, the click is not
                // recorded.
                ActionTracker.trackAboutApp();
            }
        });
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(context, LiveScoreWebView.class);
                intent.putExtra("url",ApiUrls.buildTncUrl());
                context.startActivity(intent);
                ActionTracker.trackTermsAndConditions();
            }
        });
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(context, LiveScoreWebView.class);
                intent.putExtra("url", ApiUrls.buildHelpUrl());
                context.startActivity(intent);
                ActionTracker.trackFaq();
            }
        });
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String shareMessage = context.getResources().getString(R.string.share_message);
                // ACTION_SEND with text/plain lets any app that accepts shared text receive the
                // message, and the chooser shows a picker even when a default app is set.
                Intent shareIntent= new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this app");
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        });
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String packageName = context.getResources().getString(R.string.packagename);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        return view;
    }
}
