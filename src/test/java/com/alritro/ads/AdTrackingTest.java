/*
 * Checks TrackingPixel and EventTracker against a local AdServerStandIn, which records every pixel
 * as an HTTP request. Breaches of the tracking rules come back as AdReport items through
 * tracker.listener and are appended in call order, so tests check them by index. Pixels are sent
 * asynchronously and may arrive in any order, so tests wait for a count and then compare sorted
 * paths.
 */
package com.alritro.ads;

import static com.alritro.ads.AdRequestTest.assertReport;
import static com.alritro.ads.AdRequestTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServerStandIn;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TrackingPixel and EventTracker rules, with the pixels going to the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdTrackingTest {
    AdServerStandIn server;
    final List<AdReport> reports = new ArrayList<>();
    /**
     * One tracker per test instance; setUp hooks its listener to the reports list.
     */
    final EventTracker tracker = new EventTracker();

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn(0);
        tracker.listener.addListener(reports::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches "(Core:N)" in the report text, where N is the numeric error type passed in.
     */
    static void assertError(int type, AdReport report) {
        assertTrue(report.toString(), report.toString().contains("(Core:" + type + ")"));
    }

    URL url(String pixel) throws Exception {
        return new URL(server.base() + "/track/" + pixel);
    }

    /**
     * Waits until at least count pixels have arrived, then sorts them because their arrival order
     * is not fixed.
     */
    List<String> sortedPixels(int count) throws Exception {
        await(() -> server.pixels().size() >= count);
        List<String> pixels = server.pixels();
        Collections.sort(pixels);
        return pixels;
    }

    @Test
    public void trackingPixelFillsMacrosAndReportsFailures() throws Exception {
        // Constructing a TrackingPixel sends it. [ERRORCODE] becomes 301 for
        // WRAPPER_TIMEOUT_ERROR, and the URL-encoded cache-busting macro becomes digits, as the
        // regex below requires.
        new TrackingPixel(url("e?code=[ERRORCODE]&cb=%5BCACHEBUSTING%5D"), InternalError.VastError.WRAPPER_TIMEOUT_ERROR, tracker.listener);
        // A path the server does not know answers 404, which comes back as a REQUEST_FAILED report
        // whose text includes the status.
        new TrackingPixel(new URL(server.base() + "/no-such-pixel"), InternalError.VastError.INVALID_ERROR, tracker.listener);
        await(() -> server.received().size() == 2 && reports.size() == 1);
        assertTrue(server.pixels().get(0), server.pixels().get(0).matches("/track/e\\?code=301&cb=\\d+"));
        assertReport("REQUEST_FAILED", reports.get(0));
        assertTrue(reports.get(0).toString().contains("404"));
    }

    /**
     * Gives an ad slot-start, impression and error pixels whose paths start with the given prefix,
     * so that pixels from two ads can be told apart.
     */
    AdItem ad(String name) throws Exception {
        AdItem ad = new AdItem();
        ad.placement = AdItem.Placement.STANDARD_SPOT;
        ad.slot = new AdSlot();
        ad.slot.events.add(TrackingEvent.SLOT_START, url(name + "-slot"), true);
        ad.events.add(TrackingEvent.AD_IMPRESSION, url(name + "-impression"), true);
        ad.events.add(TrackingEvent.ERROR, url(name + "-error?code=[ERRORCODE]"), true);
        return ad;
    }

    @Test
    public void eventTrackerKeepsTheOrderOfImpressionEventsAndErrors() throws Exception {
        AdItem ad = ad("a");
        LinearAd creative = new LinearAd();
        creative.ad = ad;
        for (TrackingEvent e : Arrays.asList(TrackingEvent.CREATIVE_START, TrackingEvent.CREATIVE_FIRST_QUARTILE,
                TrackingEvent.CREATIVE_MID_POINT, TrackingEvent.CREATIVE_COMPLETE, TrackingEvent.CREATIVE_MUTE)) {
            creative.tracking.add(e, url(e.name), true);
        }

        // The ad is not ready yet, so the impression is refused with a NOT_READY report and no
        // pixel is sent.
        tracker.trackEvent(TrackingEvent.AD_IMPRESSION, ad);
        assertError(AdError.ErrorType.NOT_READY, reports.get(0));
        ad.ready = true;
        tracker.trackEvent(TrackingEvent.AD_IMPRESSION, ad);
        // The second impression on the same ad is reported as DUPLICATE_TRACKING and sends
        // nothing, so a-impression appears only once below.
        tracker.trackEvent(TrackingEvent.AD_IMPRESSION, ad);
        assertError(AdError.ErrorType.DUPLICATE_TRACKING, reports.get(1));
        // Errors after an impression are refused with ERROR_AFTER_IMPRESSION, and no a-error pixel
        // is sent.
        tracker.trackError(InternalError.AD_NO_AD, ad);
        assertError(AdError.ErrorType.ERROR_AFTER_IMPRESSION, reports.get(2));
        // Mid-point back-fills start and first quartile; completion then fills only what is left.
        tracker.trackEvent(TrackingEvent.CREATIVE_MID_POINT, creative);
        tracker.trackEvent(TrackingEvent.CREATIVE_COMPLETE, creative);
        // Mute is sent both times without a report, so the count stays at three and CREATIVE_MUTE
        // appears twice in the pixel list.
        tracker.trackEvent(TrackingEvent.CREATIVE_MUTE, creative);
        tracker.trackEvent(TrackingEvent.CREATIVE_MUTE, creative);
        assertEquals(3, reports.size());
        // Eight pixels: the impression together with its slot start, the mid-point with the start
        // and first quartile it fills in, completion, and two mutes.
        assertEquals(Arrays.asList("/track/CREATIVE_COMPLETE", "/track/CREATIVE_FIRST_QUARTILE", "/track/CREATIVE_MID_POINT",
                "/track/CREATIVE_MUTE", "/track/CREATIVE_MUTE", "/track/CREATIVE_START", "/track/a-impression", "/track/a-slot"),
                sortedPixels(8));

        AdItem failed = ad("b");
        failed.ready = true;
        // CREATIVE_MEDIA_FILE_TIMEOUT given for the ad itself produces an UNSUPPORTED_TYPE report.
        tracker.trackError(InternalError.CREATIVE_MEDIA_FILE_TIMEOUT, failed);
        assertError(AdError.ErrorType.UNSUPPORTED_TYPE, reports.get(3));
        // AD_NO_AD sends b's error pixel with code 303 and its slot start, and any later
        // impression is refused with TRACK_AFTER_ERROR.
        tracker.trackError(InternalError.AD_NO_AD, failed);
        tracker.trackEvent(TrackingEvent.AD_IMPRESSION, failed);
        assertError(AdError.ErrorType.TRACK_AFTER_ERROR, reports.get(4));
        // Ten pixels are the earlier eight plus b-error and b-slot.
        assertTrue(sortedPixels(10).containsAll(Arrays.asList("/track/b-error?code=303", "/track/b-slot")));
    }
}
