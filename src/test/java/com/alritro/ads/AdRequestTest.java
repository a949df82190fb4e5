/*
 * Drives SessionRequest and AdChainLoader against a local AdServerStandIn and checks what reaches
 * one shared ResultListener and the error reports. Each test gets a new server and SessionRequest
 * in setUp, and the server is stopped after every test. The listener only stores the latest
 * session or error in fields. Tests poll those fields with await, which pumps the Robolectric main
 * looper so that callbacks posted there are delivered. Reports from request.errors are collected
 * in arrival order, so tests pick them out by index.
 */
package com.alritro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.os.Looper;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SessionRequest.request against the ad-server stand-in: result, abort, timeout and bad replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRequestTest {
    AdServerStandIn server;
    SessionRequest request;
    /**
     * Every AdReport emitted by request.errors, in order; assertions address them as
     * reports.get(0), get(1) and so on.
     */
    final List<AdReport> reports = new ArrayList<>();
    VastAd session;
    AdError error;

    /**
     * Keeps only the most recent callback per kind, so a test that expects a second error must set
     * error back to null first.
     */
    final SessionRequest.ResultListener listener = new SessionRequest.ResultListener() {
        public void onSession(VastAd s) { session = s; }
        public void onError(AdError e) { error = e; }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port; base() then gives the URL that the
        // SessionRequest is built on.
        server = new AdServerStandIn(0);
        request = new SessionRequest(new URL(server.base()));
        request.errors.addListener(reports::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, about ten seconds, and idles the main looper each
     * round so that posted callbacks run. If the condition still fails it fails the test with
     * "timed out". It is public static because AdTrackingTest reuses it.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Relies on the report's text form: code NO_AD_RESPONSE passes only if toString contains
     * "/NO_AD_RESPONSE]".
     */
    static void assertReport(String code, AdReport report) {
        assertTrue(report.toString(), report.toString().contains("/" + code + "]"));
    }

    static ContentMetadata content(String id) {
        ContentMetadata content = new ContentMetadata();
        content.contentId = id;
        return content;
    }

    @Test
    public void requestLoadsTheSessionAndResolvesItsWrapperChains() throws Exception {
        ContentMetadata content = content("movie-7");
        content.extras = new HashMap<>();
        content.extras.put("genre", "drama");
        // A key containing a space: the query check below expects it dropped while genre goes out
        // as cp.genre.
        content.extras.put("bad key", "x");
        TrackingConfig config = new TrackingConfig();
        config.url = new URL("http://referrer.example/page");
        request.request(content, config, listener);
        await(() -> session != null);
        // The first request the server saw is the session request, whose query carries the content
        // extras and the referrer as ru.
        String query = server.received().get(0);
        assertTrue(query, query.contains("&cp.genre=drama&") && !query.contains("bad") && query.contains("&ru=http"));

        AdItem preRoll = session.groups.get(0).slots.get(0).adUnits.get(0);
        assertEquals(AdItem.Placement.STANDARD_SPOT, preRoll.placement);
        // The pre-roll's wrapper chain was followed to an inline ad, so the item is both ready and
        // marked as third-party resolved.
        assertTrue(preRoll.ready && preRoll.thirdPartyResolved);
        LinearAd spot = (LinearAd) preRoll.creatives.get(0);
        assertEquals(server.base() + "/media/spot-720.mp4", spot.mediaFiles.get(0).url.toString());
        assertEquals(20f, spot.duration, 0);
        // Three impression URLs end up on the resolved pre-roll.
        assertEquals(3, preRoll.events.get(TrackingEvent.AD_IMPRESSION).allUrls().size());
        // The mid-roll's wrapper answered with an empty VAST: it falls back to the inventory entry.
        AdItem midRoll = session.groups.get(1).slots.get(0).adUnits.get(0);
        assertEquals(AdItem.Placement.INVENTORY, midRoll.placement);
        assertReport("NO_AD_RESPONSE", reports.get(0));
        // The empty wrapper answer also fires that ad's error pixel, with 303 substituted for the
        // error code.
        assertTrue(server.received().contains("/track/vast-empty-error?code=303"));
        assertNull(error);
    }

    /** An unresolved pod whose chain is one wrapper hop to each of the given VAST URLs */
    public static AdItem pod(URL... hops) {
        // Both the pod and each hop carry a timeout of 5.
        AdItem pod = new AdItem();
        pod.timeout = 5;
        pod.chain = new ArrayList<>();
        for (URL url : hops) {
            AdItem hop = new AdItem();
            hop.nextUrl = url;
            hop.timeout = 5;
            pod.chain.add(hop);
        }
        return pod;
    }

    /**
     * Wraps one ad in a single slot, group and VastAd, the smallest tree that AdChainLoader walks.
     */
    static VastAd sequence(AdItem ad) {
        AdSlot slot = new AdSlot();
        slot.adUnits = Arrays.asList(ad);
        CreativeGroup group = new CreativeGroup();
        group.slots = Arrays.asList(slot);
        VastAd sequence = new VastAd();
        sequence.groups = Arrays.asList(group);
        return sequence;
    }

    @Test
    public void unresolvedChainsAreFollowedAndAFailedLastHopIsAnError() throws Exception {
        AdItem pod = pod(new URL(server.base() + "/vast/wrapper"));
        pod.completed = false;
        // The loader starts work as soon as it is constructed and reports through the listener;
        // the instance itself is not kept.
        new AdChainLoader(sequence(pod), listener, request.errors);
        await(() -> session != null);
        assertTrue(pod.thirdPartyResolved && pod.creatives.size() == 1);

        // Here the only hop answers with an empty VAST, so the chain ends with no ad and the
        // listener gets a MISSING_DATA error instead of a session.
        new AdChainLoader(sequence(pod(new URL(server.base() + "/vast/empty"))), listener, request.errors);
        await(() -> error != null);
        assertEquals(AdError.ErrorType.MISSING_DATA, error.code);
    }

    @Test
    public void badJsonAndBadArgumentsEndInErrors() throws Exception {
        request.request(content("broken-session"), null, listener);
        await(() -> error != null);
        assertEquals(AdError.ErrorType.REQUEST_TIMEOUT, error.code);
        assertReport("INVALID_RESPONSE", reports.get(0));

        // Cleared so that the next assertion sees the error from the second request, not the one
        // left by the first.
        error = null;
        ContentMetadata negative = content("movie-7");
        negative.duration = -1;
        request.request(negative, null, listener);
        // No await here: the negative duration is rejected before any network call, so the error
        // is already set on return.
        assertEquals(AdError.ErrorType.INVALID_ARGUMENT, error.code);
        assertReport("INVALID_ARGUMENT", reports.get(1));
        assertNull(session);
    }

    @Test
    public void abortEndsAPendingRequestOnce() throws Exception {
        // The delay keeps the request pending long enough to abort it after the server has logged
        // it.
        server.delayMillis = 1500;
        AdRequestManager pending = request.request(content("movie-7"), null, listener);
        await(() -> server.received().size() == 1);
        AdError stop = new AdError("stop");
        pending.abort(stop);
        // A second abort changes nothing: the stored error is still the first one and only one
        // report exists.
        pending.abort(new AdError("again"));
        assertSame(stop, error);
        assertEquals(1, reports.size());
        assertReport("REQUEST_CANCELED", reports.get(0));
        // Waits past the server delay and then idles, so a late reply would have been delivered;
        // it must not produce a session.
        Thread.sleep(1700);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session);
    }

    @Test
    public void watchdogTimesTheRequestOut() throws Exception {
        // The reply is held for 3 s, but idleFor moves the looper clock ahead 13 s, so the
        // request's watchdog fires first.
        server.delayMillis = 3000;
        request.request(content("movie-7"), null, listener);
        await(() -> server.received().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(AdError.ErrorCode.TIMEOUT, error.code);
        assertReport("REQUEST_TIMEOUT", reports.get(0));
    }
}
