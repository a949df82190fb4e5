/*
 * Base class for the app's fragments that keeps the context, card data and host activity
 * references that subclasses read. It keeps the fragment registered on the app event bus only
 * while it is started. Subclasses receive bus events by overriding onEventMainThread, whose
 * default does nothing.
 */
package com.android.myplex.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.android.myplex.events.AppSettings;
import com.android.myplex.events.BusEvent;
import com.android.myplex.ui.activities.BaseActivity;
import com.obtevik.model.CardData;

public class BaseFragment extends Fragment {
    public BaseActivity hostActivity;
    protected CardData cardData;
    protected Context context;
    protected AppCompatActivity appCompatActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        this.appCompatActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public final void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

    /**
     * Whether the screen is navigable; false by default.
     */
    public boolean isNavigable() {
        return false;
    }

    @Override
    public void onStart() {
        // Pairing registration here with removal in onStop keeps bus delivery to the started
        // period, so a stopped fragment is not left registered.
        AppSettings.getEventBus().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppSettings.getEventBus().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(BusEvent busEvent) {
    }

}
