/*
 * Runs the account screen, the My packs activity, the subscription dialog and the offer fragment
 * under Robolectric against AppServer. Before each test, the server is restarted on a catalogue
 * whose first pack is flagged autoSubscribe. Each test logs in through registerAndLogin and the
 * SessionManager fields, then builds MainActivity (opened through its drawer), ActivityMyPacks or
 * the small Host. It pumps the main looper with waitFor or tap until the HTTP replies land, then
 * checks views, toasts and the server's subscribed-pack set. ApiUrls.host is global state: the
 * @Before points it at the restarted server, and the failure tests point it at a port where
 * nothing answers.
 */
package com.android.obtevik.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.activities.MainActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.views.SubscriptionDialog;
import com.android.obtevik.ui.activities.ActivityMyPacks;
import com.android.obtevik.ui.activities.SubscriptionWebActivity;
import com.android.obtevik.ui.fragments.MyTvAccountFragment;
import com.android.obtevik.ui.fragments.OfferDescriptionFragment;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.ServerTestBase;
import com.obtevik.api.request.account.PropertiesRequest;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataPackages;
import com.obtevik.model.PropertiesData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** Account screen, My packs, subscription dialog and offer screen against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest extends ServerTestBase {
    /**
     * Used both as the logged-in msisdn and as the key for the server's subscription set, so the
     * screen's number text, the consent URL and subscribedPacks all compare against it.
     */
    private static final String NUMBER = "8801811000001";

    /** Plain host of the fragments, as the app's hosts do it: R.id.content, back asks isNavigable(). */
    public static class Host extends BaseActivity {
        /**
         * Set by showFragment; onBackPressed reads it, so a fragment must be shown before back is
         * pressed.
         */
        BaseFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout has to supply the R.id.content container that showFragment adds fragments
            // into.
            setContentView(R.layout.activity_related_vodlist);
        }

        @Override
        public void showFragment(BaseFragment f) {
            fragment = f;
            // Set before the transaction so the host reference is already in place when the
            // fragment's lifecycle methods run during executePendingTransactions.
            f.hostActivity = this;
            getSupportFragmentManager().beginTransaction().add(R.id.content, f).commit();
            // Running the transaction at once means the fragment's views can be found on the host
            // as soon as showFragment returns, without idling the looper.
            getSupportFragmentManager().executePendingTransactions();
        }

        @Override
        public void onBackPressed() {
            // A false answer means the fragment left the press to the host, which then closes; the
            // offer test relies on this.
            if (!fragment.isNavigable()) {
                finish();
            }
        }
    }

    /** The stand-in's catalogue with the renewable pack marked autoSubscribe, the field the split reads. */
    @Before
    public void catalogueWithAutoRenewPack() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The default catalogue is edited as a JSON tree, so only the one field changes and the
        // rest of the file is kept.
        ObjectNode catalogue = (ObjectNode) mapper.readTree(new File(AppServer.DEFAULT_CATALOGUE));
        ((ObjectNode) catalogue.get("packs").get(0)).put("autoSubscribe", true); // pack_live
        // The edited copy lives in a temp file that is removed when the JVM exits.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, catalogue);
        // JUnit runs the superclass @Before first, so this stops the server ServerTestBase just
        // started. The replacement on a free port serves the edited file, and the base @After
        // later stops this new instance through the same field.
        server.stop();
        server = new AppServer(0, file).start();
        // The new server listens on a different port, so the data layer must be pointed at it
        // again.
        ApiUrls.host = server.getHost();
    }

    /** Logs in as the login screen does: register, msisdn login, number and status kept. */
    private void login(String number) {
        // registerAndLogin only talks to the server; the two session fields below are what the
        // screens read. AccountRequestsTest shows that a "success" status makes getSessionToken
        // return the client key.
        registerAndLogin(number);
        SessionManager.getInstance().setMsisdn(number);
        SessionManager.getInstance().setLoginStatus("success");
    }

    private static Host host() {
        // setup runs create, start and resume; visible attaches the window so views lay out and
        // RecyclerViews bind their holders.
        return Robolectric.buildActivity(Host.class).setup().visible().get();
    }

    /** MainActivity of a logged-in user with the stand-in's tabs, My TV Account opened from the drawer. */
    private MainActivity account() throws Exception {
        login(NUMBER);
        Result<PropertiesData> properties = new Result<PropertiesData>() { };
        // The properties request fills the session's tab details (checked in AccountRequestsTest),
        // so they are stored before MainActivity is built.
        run(new PropertiesRequest(new PropertiesRequest.PropertiesParams(
                SessionManager.getInstance().getClientKey(), "en", "wifi", "op", "mac"), properties), properties);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final RecyclerView drawer = list(main, R.id.recycleviewDrawerList);
        // Waiting until the last drawer position has a bound holder lets the loop below
        // dereference every position's holder without meeting null.
        waitFor(() -> drawer.findViewHolderForAdapterPosition(drawer.getAdapter().getItemCount() - 1) != null);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            View item = drawer.findViewHolderForAdapterPosition(i).itemView;
            // The item is matched by its localized title, not by position, so a change in drawer
            // order does not break the search.
            if (main.getString(R.string.My_Tv_Account).equals(((TextView) item.findViewById(R.id.drawer_item_title)).getText().toString())) {
                item.performClick();
                break;
            }
        }
        // The fragment's view must be inflated and its unsubscribed list must have an adapter
        // before the tests read the pack lists.
        waitFor(() -> list(main, R.id.mypacks_notsubscribed) != null && list(main, R.id.mypacks_notsubscribed).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Activities started while the account screen loaded are cleared, so
        // getNextStartedActivity in a test returns only what the test's own tap started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static boolean accountShown(MainActivity main) {
        // The account fragment is hosted in R.id.other_content; once it is removed, isAdded turns
        // false, so !accountShown tells the tests the screen has closed.
        android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.other_content);
        return shown instanceof MyTvAccountFragment && shown.isAdded();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling plus a 10 ms sleep, roughly five seconds, give background
        // HTTP threads time to post their replies; the final assert fails with "timed out" if the
        // condition is still false.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The idle before the click lets pending layout bind the holder; the position must be laid
        // out, or findViewHolderForAdapterPosition gives null and the click throws. The idle after
        // runs the work the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pack_name)).getText().toString();
    }

    @Test
    public void accountScreenListsPacksAndAPackTapOpensTheConsentPageWhoseReplyIsShown() throws Exception {
        final MainActivity host = account();
        assertEquals(NUMBER, ((TextView) host.findViewById(R.id.text_mobile_no)).getText().toString());
        RecyclerView autoPacks = list(host, R.id.mypacks_subscribed);
        RecyclerView manualPacks = list(host, R.id.mypacks_notsubscribed);
        // With nothing subscribed, both catalogue packs appear unsubscribed: pack_live, flagged
        // autoSubscribe in @Before, goes to mypacks_subscribed and pack_movies to
        // mypacks_notsubscribed, one each, and the subscribed header stays hidden.
        assertEquals(1, autoPacks.getAdapter().getItemCount());
        assertEquals("Live TV Pack", name(autoPacks, 0));
        assertEquals(1, manualPacks.getAdapter().getItemCount());
        assertEquals("Movies Pack", name(manualPacks, 0));
        assertEquals(View.GONE, host.findViewById(R.id.subscribedpacksheader).getVisibility());

        tap(manualPacks, 0);
        // Tapping an unsubscribed pack starts SubscriptionWebActivity, whose "url" extra carries
        // the msisdn, the pack id and action ACT.
        Intent consent = shadowOf(host).getNextStartedActivity();
        assertEquals(SubscriptionWebActivity.class.getName(), consent.getComponent().getClassName());
        String url = consent.getStringExtra("url");
        assertTrue(url, url.contains("/CG/consent?msisdn=" + NUMBER + "&mode=APP_CLIENT&evergentId=pack_movies&action=ACT"));

        // the consent page answers through its JavaScript object; the reply comes back as the result
        SubscriptionWebActivity web = Robolectric.buildActivity(SubscriptionWebActivity.class, consent).setup().get();
        // The object the activity registered on its WebView under KEY_REPLY_MESSAGE is fetched
        // through the WebView shadow.
        Object bridge = shadowOf(findWebView(web)).getJavascriptInterface(SubscriptionWebActivity.KEY_REPLY_MESSAGE);
        // The bridge's class is not visible here, so reply is found and called by reflection;
        // setAccessible lets the call through whatever the class's access.
        Method reply = bridge.getClass().getMethod("reply", String.class);
        reply.setAccessible(true);
        reply.invoke(bridge, "Pack request received");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        // The last loaded URL is still the consent URL, so the reply finished the activity without
        // navigating the WebView elsewhere.
        assertEquals(url, shadowOf(findWebView(web)).getLastLoadedUrl());

        // The two activities were built separately, so the web activity's result intent is handed
        // to MainActivity by hand, as the answer to the consent intent.
        shadowOf(host).receiveResult(consent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pack request received", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !accountShown(host));
        // The consent reply alone changes nothing on the server: no pack was subscribed.
        assertTrue(server.subscribedPacks(NUMBER).isEmpty());
    }

    private static WebView findWebView(Activity activity) {
        // Assumes the activity's content view is the WebView itself, so it is the first child of
        // android.R.id.content.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void accountScreenSplitsSubscribedPacksByRenewalAndUnsubscribesTheTappedOne() throws Exception {
        // Both packs are subscribed on the server before the account screen loads, so the screen
        // shows them in its subscribed lists.
        server.markSubscribed(NUMBER, "pack_live");
        server.markSubscribed(NUMBER, "pack_movies");
        final MainActivity host = account();
        assertTrue(accountShown(host));

        RecyclerView renewable = list(host, R.id.mypacks_subscribedrenewable);
        RecyclerView nonRenewable = list(host, R.id.mypacks_subscribednonrenewable);
        // The subscribed packs are split on autoSubscribe: pack_live, flagged true, goes to the
        // renewable list and pack_movies to the non-renewable one.
        assertEquals(1, renewable.getAdapter().getItemCount());
        assertEquals("Live TV Pack", name(renewable, 0));
        assertEquals(1, nonRenewable.getAdapter().getItemCount());
        assertEquals("Movies Pack", name(nonRenewable, 0));
        assertEquals(View.VISIBLE, host.findViewById(R.id.subscribedpacksheader).getVisibility());
        // Both catalogue packs are taken, so the unsubscribed list is empty.
        assertEquals(0, list(host, R.id.mypacks_notsubscribed).getAdapter().getItemCount());

        tap(renewable, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog opened by the tap on the renewable pack sends its unsubscribe
        // request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unsubscribed from Live TV Pack".equals(ShadowToast.getTextOfLatestToast()));
        // Only the tapped pack leaves the server's set.
        assertEquals(Collections.singleton("pack_movies"), server.subscribedPacks(NUMBER));
        waitFor(() -> !accountShown(host));
    }

    @Test
    public void accountScreenHidesTheLoaderAndSaysSoWhenPacksCannotBeFetched() throws Exception {
        login(NUMBER);
        ApiUrls.host = "127.0.0.1:1"; // nothing listens there
        Host host = host();
        // The fragment is shown in the plain Host rather than MainActivity, so its own pack
        // request is the only one that meets the dead address.
        host.showFragment(new MyTvAccountFragment());
        final View loader = host.findViewById(R.id.card_loading_progres_bar);
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertEquals(host.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    private ActivityMyPacks myPacks(String subscribedPack) throws Exception {
        server.markSubscribed(NUMBER, subscribedPack);
        login(NUMBER);
        final ActivityMyPacks activity = Robolectric.buildActivity(ActivityMyPacks.class).setup().visible().get();
        // Row 0 must already exist before the packs arrive, since waitFor would throw rather than
        // retry on a missing holder; it turns non-empty once the list is filled.
        waitFor(() -> name(list(activity, R.id.recyclerview), 0).length() > 0);
        assertEquals("Movies Pack", name(list(activity, R.id.recyclerview), 0));
        // Tapping the subscribed pack opens the custom unsubscribe dialog that the callers then
        // work with.
        tap(list(activity, R.id.recyclerview), 0);
        return activity;
    }

    private static Button dialogButton(int id) {
        // The buttons belong to the dialog's own layout, so they are found by id rather than
        // through AlertDialog.getButton.
        return (Button) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void myPacksCancelKeepsThePackAndConfirmUnsubscribesIt() throws Exception {
        ActivityMyPacks activity = myPacks("pack_movies");
        Button cancel = dialogButton(R.id.cancel_button);
        assertEquals(activity.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel sends nothing, so the server still holds the pack.
        assertEquals(Collections.singleton("pack_movies"), server.subscribedPacks(NUMBER));

        // A new dialog is opened by tapping the row again before the confirm path is tried.
        tap(list(activity, R.id.recyclerview), 0);
        Button ok = dialogButton(R.id.ok_button);
        assertEquals(activity.getString(R.string.otp_mobileno_submit), ok.getText().toString());
        ok.performClick();
        // A successful unsubscribe finishes the activity, so its finishing state marks the reply
        // has been handled.
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.pack_unsub_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(server.subscribedPacks(NUMBER).isEmpty());
    }

    @Test
    public void myPacksShowsTheServersReasonWhenUnsubscribingFails() throws Exception {
        final ActivityMyPacks activity = myPacks("pack_movies");
        registerAndLogin("1811000002"); // this device's user now holds no pack
        dialogButton(R.id.ok_button).performClick();
        // The toast is the failure prefix followed directly by the server's message, with no
        // separator added here.
        final String failed = activity.getString(R.string.pack_unsub_failed_txt) + "Not subscribed to this pack";
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(Collections.singleton("pack_movies"), server.subscribedPacks(NUMBER));
    }

    @Test
    public void myPacksShowsTheErrorInPlaceOfTheSpinnerWhenThePacksRequestFails() throws Exception {
        login(NUMBER);
        ApiUrls.host = "127.0.0.1:1";
        final ActivityMyPacks activity = Robolectric.buildActivity(ActivityMyPacks.class).setup().visible().get();
        waitFor(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, one more idle runs any view updates still posted by the failure
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the placeholder that existed before the request; on failure its pack_loading
        // spinner is hidden.
        assertEquals(View.GONE, list(activity, R.id.recyclerview).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.pack_loading).getVisibility());
    }

    @Test
    public void subscriptionDialogPackTapSubscribesAndTheStandInAnswersUnpaid() throws Exception {
        login(NUMBER);
        Host host = host();
        CardDataPackages pack = new CardDataPackages();
        pack.packageId = "pack_movies";
        pack.displayName = "Movies Pack";
        pack.actionButtonText = "Buy";
        CardData card = new CardData();
        // The card is built in memory with a single package, so the dialog needs no detail request
        // to fill its list.
        card.packages = Collections.singletonList(pack);

        new SubscriptionDialog(host).showSubscriptionDialog(card);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView packs = (ListView) dialog.findViewById(R.id.carddetail_list_packages);
        View row = packs.getChildAt(0);
        assertEquals("Movies Pack", ((TextView) row.findViewById(R.id.carddetailpack_name)).getText().toString());
        TextView subscribe = (TextView) row.findViewById(R.id.carddetailpack_subscribe_text);
        assertEquals("Buy", subscribe.getText().toString());
        // The tap closes the dialog and sends the subscription request; CatalogueRequestsTest
        // shows the same server answering onSubscriptionFailed for an unpaid pack.
        subscribe.performClick();

        assertFalse(dialog.isShowing());
        // no screen of the app listens: the server's answer is shown
        waitFor(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.subscribedPacks(NUMBER).isEmpty());
    }

    @Test
    public void offerScreenForNonOperatorUserShowsTheNoticeAndExits() throws Exception {
        Bundle args = new Bundle();
        // This boolean argument switches the fragment to its notice-and-exit mode.
        args.putBoolean("non_vodafone_user", true);
        Host host = host();
        OfferDescriptionFragment offer = new OfferDescriptionFragment();
        offer.setArguments(args);
        host.showFragment(offer);
        shadowOf(Looper.getMainLooper()).idle();

        TextView description = (TextView) host.findViewById(R.id.pack_offer_description);
        String message = host.getString(R.string.msg_for_non_vodafone_user_wifi);
        assertEquals(message, description.getText().toString());
        Spanned text = (Spanned) description.getText();
        // The first StyleSpan must start where "We`ve detected" begins in the message, so the
        // styled part is the text from there on.
        assertEquals(message.indexOf("We`ve detected"), text.getSpanStart(text.getSpans(0, message.length(), StyleSpan.class)[0]));
        TextView exit = (TextView) host.findViewById(R.id.pack_offer_subscribe_btn);
        assertEquals(host.getString(R.string.exit_text), exit.getText().toString());
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // In this mode the subscribe button is relabelled as exit, and its click finishes the
        // host.
        assertTrue(host.isFinishing());

        // back: the host asks isNavigable(), which must leave the press to the host, not call it again
        Host second = host();
        offer = new OfferDescriptionFragment();
        offer.setArguments(args);
        second.showFragment(offer);
        // Calling the Host's override directly tests only the isNavigable answer: finishing proves
        // it returned false.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
