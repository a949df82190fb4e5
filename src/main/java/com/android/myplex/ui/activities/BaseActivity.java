package com.android.myplex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.android.myplex.events.AppSettings;
import com.android.myplex.events.BusEvent;
import com.android.myplex.ui.fragments.BaseFragment;
import com.obtevik.model.CardData;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: the fragment host services its fragments call (push, remove, play a
 * card, orientation, action bar, overlays), the event bus registration for the screen's
 * onEventMainThread handlers while started, and the app's default font.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here gives every view this screen inflates the app's default
        // font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so bus events posted while the screen is
        // stopped do not reach its handlers.
        AppSettings.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        // Pairs with the register in onStart. Each start registers once, so each stop has to
        // unregister.
        AppSettings.getEventBus().unregister(this);
        super.onStop();
    }

    /** Empty on purpose; screens add handlers for the events they show. */
    public void onEventMainThread(BusEvent busEvent) {
    }

    public void showFragment(BaseFragment fragment) {
        // showFragment, addFragment and showOverlay all go through pushFragment, so a screen that
        // overrides pushFragment handles all three.
        pushFragment(fragment);
    }

    /** Shows the fragment; each screen places it in its own container. */
    public void pushFragment(BaseFragment fragment) {
    }

    public void addFragment(BaseFragment fragment) {
        pushFragment(fragment);
    }

    public void showOverlay(BaseFragment overlay) {
        pushFragment(overlay);
    }

    public void removeFragment(BaseFragment fragment) {
        if (fragment != null) {
            // A null fragment is ignored. commitAllowingStateLoss does not throw once state is
            // saved, but such a removal can be lost if the activity is recreated.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** Plays the card in MainActivity, which plays the card of an "_id" extra. */
    public void playContent(Bundle bundle, CardData cardData) {
        // Only the card's id travels; the bundle is not passed on. CLEAR_TOP with SINGLE_TOP
        // reuses a MainActivity already on the stack and finishes the screens above it.
        startActivity(new Intent(this, MainActivity.class).putExtra("_id", cardData._id)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void openCard(Bundle bundle, CardData cardData) {
        // openCard and openCardDetail both just play the card.
        playContent(bundle, cardData);
    }

    public void openCardDetail(Bundle bundle, CardData cardData) {
        playContent(bundle, cardData);
    }

    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    public void hideActionBar() {
        // There is no action bar when the theme has none; hide and show then do nothing.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void onOverlayOpened() {
    }

    public void onOverlayClosed() {
    }

    public void hideProgress() {
    }

    public void onNetworkResult(int status) {
    }

    public void onRefresh() {
    }

    public void onDataLoaded() {
    }
}
