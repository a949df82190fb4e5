/*
 * Drives LoginActivity from launch through login against a local AppServer whose login reply code
 * each test can force. setUp points ApiUrls.host at that server and clears static login state left
 * by earlier tests. It also registers a Play services package and gives the shadow
 * TelephonyManager a SIM number and subscriber id. launch optionally grants READ_PHONE_STATE, then
 * builds the activity up to resumed. runUntil pumps the main looper with an advancing clock until
 * a condition holds or 20 s pass, and the helpers built on it wait for the next started activity
 * or the fragment in R.id.container. Tests cover a first start, a stored success status, forced
 * 410 and 216 replies, an unreachable server and a denied permission.
 */
package com.android.obtevik;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.myplex.ui.fragments.LoginFragment;
import com.android.myplex.ui.fragments.MsisdnFragment;
import com.android.obtevik.ui.activities.LoginActivity;
import com.obtevik.api.ApiUrls;
import com.obtevik.util.AppProperties;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login job as the host starts it (LAUNCHER LoginActivity), against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    private static final String MAIN = "com.android.myplex.ui.activities.MainActivity";
    private static final String SIM_NUMBER = "8801712345678";
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0).start();
        ApiUrls.host = server.getHost();
        // Building a new activity does not reset static fields, so network profiles and the stored
        // number left by an earlier test are cleared here.
        AppProperties.networkProfiles.clear();
        LoginFragment.msisdn = null;
        app = RuntimeEnvironment.getApplication();
        // Registers a package named like Google Play services in the shadow package manager, so
        // code that checks for it finds it installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The shadowed TelephonyManager reports this SIM number and subscriber id; tests compare
        // the session's value and the number field against SIM_NUMBER.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number(SIM_NUMBER);
        shadowOf(telephony).setSubscriberId("470010000000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Permission is granted on the application before the activity is built, so checks made during
     * setup() already see it; with false nothing is granted and the activity has to ask.
     */
    private LoginActivity launch(boolean permitted) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the main looper (and its clock) while the stand-in answers, until done (20 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 100 ms, so delayed posts such as the splash
        // become due, and sleeps 20 ms of real time so server replies can arrive. The 20 s
        // deadline is wall time, and on timeout it returns quietly, leaving the caller's
        // assertions to fail.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void runUntilStarted(final Activity activity) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so startedActivity can still take it
        // afterwards.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    private static void runUntilNumberScreen(final AppCompatActivity activity) throws InterruptedException {
        runUntil(() -> shown(activity) instanceof MsisdnFragment);
        // Asserted again because runUntil returns without failing when its deadline passes.
        assertTrue(shown(activity) instanceof MsisdnFragment);
    }

    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String startedActivity(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start yields null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, which is released on close, so ApiUrls.host
        // set to it points where nothing is listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void firstStartRegistersLoadsPropertiesAndLogsInWithTheSimNumber() throws Exception {
        LoginActivity activity = launch(true);
        assertTrue(shown(activity) instanceof LoginFragment);
        runUntilStarted(activity);

        // the server knew no number (216): one retry with the SIM's number created the user (201)
        assertEquals(MAIN, startedActivity(activity));
        assertEquals("success", SessionManager.getInstance().getLoginStatus());
        assertEquals(SIM_NUMBER, SessionManager.getInstance().getMsisdn());
        assertNotEquals(0, SessionManager.getInstance().getUserId());
        assertFalse(SessionManager.getInstance().getTabDetails().isEmpty());
        // A completed first login is also expected to start the GCM registration service.
        assertEquals("com.android.myplex.gcm.RegistrationIntentService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedSuccessStatusSkipsTheLoginCallAndOpensMainAfterTheSplash() throws Exception {
        LoginActivity first = launch(true);
        runUntilStarted(first);
        assertEquals(MAIN, startedActivity(first));
        // With the server gone and the host on an unused port, no network call from the second
        // launch can succeed, so reaching MAIN shows the stored status was used.
        server.stop();
        ApiUrls.host = "127.0.0.1:" + freePort();

        LoginActivity again = launch(true);
        // This is looper time, not wall time: after 1.5 s nothing has started, and by 2.5 s MAIN
        // has, which brackets the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(startedActivity(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MAIN, startedActivity(again));
        // No dialog at all means neither launch showed an error.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNumberOnServer410ShowsTheNumberScreenWhichLogsIn() throws Exception {
        // Every login reply is forced to 410, so the app lands on the number screen with an
        // editable field.
        server.setLoginCode(410);
        LoginActivity activity = launch(true);
        runUntilNumberScreen(activity);
        EditText number = (EditText) activity.findViewById(R.id.msisdn_number);
        assertTrue(number.isEnabled());

        // The forced code is set to 0 before submitting, and the login with the typed number is
        // then expected to succeed and be stored in the session.
        server.setLoginCode(0);
        number.setText("1811111111");
        activity.findViewById(R.id.msisdn_submit).performClick();
        runUntilStarted(activity);
        assertEquals(MAIN, startedActivity(activity));
        assertEquals("1811111111", SessionManager.getInstance().getMsisdn());
        assertEquals("success", SessionManager.getInstance().getLoginStatus());
    }

    @Test
    public void numberNotFound216RetriesOnceWithTheSimThenShowsTheKnownNumber() throws Exception {
        // 216 is forced for every login, so the one retry with the SIM number also gets 216. The
        // app then stops on the number screen, showing that number in a disabled field, and MAIN
        // is not started.
        server.setLoginCode(216);
        LoginActivity activity = launch(true);
        runUntilNumberScreen(activity);
        EditText number = (EditText) activity.findViewById(R.id.msisdn_number);
        assertEquals(SIM_NUMBER, number.getText().toString());
        assertFalse(number.isEnabled());
        assertNull(startedActivity(activity));
    }

    @Test
    public void registrationWithoutServerShowsTheNetworkErrorAndOkEndsTheLogin() throws Exception {
        // The server is stopped before launch, so the first request, registration, cannot reach
        // it.
        server.stop();
        ApiUrls.host = "127.0.0.1:" + freePort();
        LoginActivity activity = launch(true);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_error),
                ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        // OK is expected to finish the activity rather than retry, so nothing is started.
        assertTrue(activity.isFinishing());
        assertNull(startedActivity(activity));
    }

    @Test
    public void withoutPhonePermissionLoginWaitsAndAsksAgainUntilGranted() throws Exception {
        LoginActivity activity = launch(false);
        // Without the grant, the activity requests READ_PHONE_STATE with request code 112 and
        // shows no fragment yet.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shown(activity));

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Results are delivered by calling onRequestPermissionsResult directly; a denial shows the
        // warning dialog, whose OK asks for the permission again with the same code.
        activity.onRequestPermissionsResult(112, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_warning_text),
                ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is applied to the application before the granted result is delivered, so any
        // later permission check agrees with it; idle then runs the posted fragment transaction.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(112, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(activity));
        assertTrue(shown(activity) instanceof LoginFragment);
    }
}
