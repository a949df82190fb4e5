package com.android.myplex.debug;

import android.app.Activity;
import android.os.Bundle;

import com.robi.aptvnew.R;

/**
 * Debug screen opened by the sixth tap on the profile's number text; the tap also toggles logging.
 */
public class NotificationDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows its layout; nothing is saved or restored here.
        setContentView(R.layout.activity_notification_debug);
    }
}
