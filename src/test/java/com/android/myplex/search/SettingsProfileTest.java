/*
 * Opens SettingsActivity on the App Settings or About page through a fragment_type extra, and
 * opens ProfileActivity directly. It checks that the video quality choice and the profile name
 * persist, and that the About link and the hidden debug screen open. Persistence is tested by
 * leaving one activity and building a fresh one, so values must come back from stored settings,
 * not from the old views. The About URL uses the host of the server from ServerTestBase.
 */
package com.android.myplex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.myplex.debug.NotificationDebugActivity;
import com.android.myplex.ui.activities.LiveScoreWebView;
import com.android.myplex.ui.activities.ProfileActivity;
import com.android.myplex.ui.activities.SettingsActivity;
import com.obtevik.api.ServerTestBase;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App Settings, About and its web page, the profile screen and the debug screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The extra carries the resource's text, not its id, so the page is chosen by that string.
     */
    private SettingsActivity openSettings(int fragmentType) {
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra("fragment_type", app.getString(fragmentType));
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void appSettingsKeepChangedQuality() {
        SettingsActivity settings = openSettings(R.string.App_Settings);
        TextView quality = (TextView) settings.findViewById(R.id.videoplayerquality);
        // Quality starts as "(Auto)". Tapping the label brings up the radio group with auto
        // checked.
        assertEquals("(Auto)", quality.getText().toString());
        quality.performClick();
        RadioGroup group = (RadioGroup) settings.findViewById(R.id.myRadioGroup);
        assertEquals(R.id.auto, group.getCheckedRadioButtonId());
        // Choosing sd and finishing should be enough to store it, since the next instance is built
        // from scratch.
        settings.findViewById(R.id.sd).performClick();
        settings.finish();

        SettingsActivity reopened = openSettings(R.string.App_Settings);
        TextView label = (TextView) reopened.findViewById(R.id.videoplayerquality);
        // The sd choice reads back as "(Medium)", and the reopened radio group has sd checked.
        assertEquals("(Medium)", label.getText().toString());
        label.performClick();
        assertEquals(R.id.sd, ((RadioGroup) reopened.findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void aboutOpensServerPageInWebView() {
        // The expected page address is built from the server's host, so it matches whichever port
        // the server runs on.
        String url = "http://" + server.getHost() + "/debug/about";
        SettingsActivity about = openSettings(R.string.menu_about);
        about.findViewById(R.id.about_app).performClick();
        // The started intent is only recorded, so the web activity is built from it by hand to
        // check what it loads.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(LiveScoreWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
        LiveScoreWebView web = Robolectric.buildActivity(LiveScoreWebView.class, page).setup().get();
        // The WebView is the first child of the activity's content frame.
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void profileKeepsEditedName() {
        SessionManager.saveProfileName("Old Name");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView name = (TextView) profile.findViewById(R.id.profile_name_txt);
        assertEquals("Old Name", name.getText().toString());
        name.performClick();
        EditText edit = (EditText) profile.findViewById(R.id.profile_editTxt);
        assertEquals("Old Name", edit.getText().toString());
        // The name is typed with leading and trailing spaces; after confirming, the activity
        // finishes and the saved name is trimmed.
        edit.setText("  Asha Rahman ");
        profile.findViewById(R.id.confirm_btn).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Asha Rahman", SessionManager.getProfileName());

        // A new instance shows the stored name, so the profile reads it from SessionManager.
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha Rahman",
                ((TextView) reopened.findViewById(R.id.profile_name_txt)).getText().toString());
    }

    @Test
    public void sixthTapOnNumberOpensDebugScreen() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView number = (TextView) profile.findViewById(R.id.profile_mobile_txt);
        // The first five taps start nothing. Each getNextStartedActivity call consumes the
        // recorded intent, so the null check below sees only these taps.
        for (int i = 0; i < 5; i++) {
            number.performClick();
        }
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The sixth tap starts the debug activity.
        number.performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(NotificationDebugActivity.class.getName(), started.getComponent().getClassName());
        // Building it through setup checks that the debug screen starts from that intent without
        // throwing.
        Robolectric.buildActivity(NotificationDebugActivity.class, started).setup();
    }
}
