/*
 * Login screen that first makes sure the permissions NotificationHelper lists are granted, then
 * shows a LoginFragment in the container. onCreate either requests them with code 112 or, on a
 * fresh start, shows the fragment directly; onRequestPermissionsResult shows it once all are
 * granted, or explains and asks again. showFragment, pushFragment and removeFragment all work on
 * the single stored fragment. onBackPressed also checks that fragment before a two-press exit that
 * a Timer re-arms and onDestroy cancels.
 */
package com.android.obtevik.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.obtevik.ApplicationController;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.download.NotificationHelper;
import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.LoginFragment;
import com.crashlytics.android.Crashlytics;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

    static final String TAG = LoginActivity.class.getSimpleName();
    int backPressCount = 1;
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(!NotificationHelper.hasPermissions(this, NotificationHelper.getPermissions())) {
            ActivityCompat.requestPermissions(this, NotificationHelper.getPermissions(), 112);
        } else {
            // On recreation the fragment manager restores the earlier fragment, so a new one is
            // added only on a fresh start, and the field stays null until showFragment runs again.
            if (savedInstanceState == null) {
                fragment = new LoginFragment();
                showFragment(fragment);
            }
        }
        // Joins a Mixpanel experiment when one is available; a tweak value of 0 or more becomes
        // the session's default page index, while a negative value leaves SessionManager
        // untouched.
        if (ApplicationController.getMixpanel() != null
                && ApplicationController.getMixpanel().getPeople() != null) {
            ApplicationController.getMixpanel().getPeople().joinExperimentIfAvailable();
            if(AnalyticsTracker.getDefaultTabIndexTweak().get() >= 0) {
                SessionManager.init();
                SessionManager.setDefaultPageIndex(AnalyticsTracker.getDefaultTabIndexTweak().get());
            }
            Log.d(TAG, "Mainactivity: onMixpanelUpdatesReceived- mixpanelDefualtPageIndex- " + (int) AnalyticsTracker.getDefaultTabIndexTweak().get());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // an empty result (cancelled request) counts as not granted
                boolean isPermissionGranted = permissions.length > 0;
                // Each result must equal PERMISSION_GRANTED. For example, with results [GRANTED,
                // DENIED] the loop, walking from the end, meets DENIED first and clears the flag.
                for (int i = permissions.length - 1; i >= 0; --i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false;
                        break;
                    }
                }

                if (isPermissionGranted) {
                    fragment = new LoginFragment();
                    showFragment(fragment);
                } else {
                    // The dialog's callback re-requests with the same code only if a permission is
                    // still missing, so a denial leads back into this method and can repeat.
                    DialogUtils.showMessageDialog(this,
                            getResources().getString(R.string.permission_warning_text),
                            getResources().getString(R.string.permission_text),
                            getResources().getString(R.string.otp_mobileno_submit), new DialogUtils.MessageCallback() {
                        @Override
                        public void onSelected(String value) {
                            if (!NotificationHelper.hasPermissions(LoginActivity.this, NotificationHelper.getPermissions())) {
                                ActivityCompat.requestPermissions(LoginActivity.this, NotificationHelper.getPermissions(), 112);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Orientation requests are ignored on this screen.
     */
    @Override
    public final void setOrientation(int orientation) {

    }

    @Override
    public final void onOverlayOpened() {

    }

    @Override
    public final void onOverlayClosed() {

    }

    @Override
    public final void showFragment(BaseFragment newFragment) {
        if(newFragment == null) {
            return;
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, newFragment);
            // The field is updated before the commit, so later back presses and removeFragment act
            // on this newest fragment.
            fragment = newFragment;
            fragment.hostActivity = this;
            fragment.setContext(this);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
            if(Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public final void pushFragment(BaseFragment newFragment) {
        showFragment(newFragment);
    }

    /**
     * The argument is only checked for null; the transaction removes the fragment held in the
     * field and adds no back-stack entry.
     */
    @Override
    public final void removeFragment(BaseFragment overlay) {
        if(overlay == null) {
            return;
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            if (fragment != null)
                fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
            if(Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A navigable fragment consumes the press and nothing else happens.
        if (null != fragment && fragment.isNavigable()) {
            return;
        }
        // the first press shows a hint; another press before the timer re-arms exits
        boolean exit = false;
        // Traced from the start: the screen is armed with a count of 1, the press raises the count
        // to 2, and the toast shows, disarms and schedules the reset. A second press within 5000
        // ms finds it disarmed and finishes the activity.
        if (backPressArmed) {
            backPressCount++;
            Log.d(TAG, "back press count " + backPressCount);
            if (backPressCount > 1) {
                Log.d(TAG, "back press count reached to max " + backPressCount);
                DialogUtils.showToast(getString(R.string.app_back));
                backPressArmed = false;
                // A single Timer is created lazily and reused for every later reset.
                if (backPressTimer == null) {
                    backPressTimer = new Timer();
                }
                backPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // After resetDelayMs, 5000 ms, the count restarts at 1 and a press shows
                        // the hint again. This runs on the Timer thread, not the UI thread.
                        backPressArmed = true;
                        backPressCount = initialPressCount;
                        Log.d(TAG, "timer reset back press count " + backPressCount);
                    }
                }, resetDelayMs);
            }
        } else {
            finish();
            exit = true;
        }
        if (exit) {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * The count the reset timer puts back into backPressCount, which also starts at 1.
     */
    private final int initialPressCount = 1;
    /**
     * Milliseconds before the reset task re-arms the exit hint.
     */
    private final int resetDelayMs = 5000;
    /**
     * Shared between the UI thread and the Timer thread; true means the next press shows the hint
     * instead of exiting.
     */
    boolean backPressArmed = true;
    private Timer backPressTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling discards any pending reset, so its task does not run after the activity is
        // gone.
        if (backPressTimer != null) {
            backPressTimer.cancel();
        }
    }
}
