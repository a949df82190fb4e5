/*
 * Drives a full ad session the way a player would. A SessionFactory pointed at a local test server
 * builds the session, the listener logs each callback as a word in seen, and the PlayerEvents
 * handed over with each ad are used to report playback back. Assertions compare the order of those
 * words and the tracking paths the server recorded, waiting with await where pixels arrive later.
 * The last two tests build an AdBreak and a DefaultAdScheduler directly to check a single break
 * and the schedule rules on their own.
 */
package com.ads.session;

import static com.alritro.ads.AdRequestTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adserver.AdServerStandIn;
import com.alritro.ads.AdRequestTest;
import com.alritro.ads.Condition;
import com.alritro.ads.ContentMetadata;
import com.alritro.ads.AdSlot;
import com.alritro.ads.CreativeGroup;
import com.alritro.ads.DefaultCriterion;
import com.alritro.ads.VastAd;
import com.alritro.ads.ViewabilityRule;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ad session driven as a player drives it, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdSessionTest {
    /**
     * A new server for each test, stopped in tearDown.
     */
    AdServerStandIn server;
    /**
     * Listener callbacks in order, as short words, compared as one list string.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * PlayerEvents of the latest ad handed over; tests call it to play that ad.
     */
    PlayerEvents player;

    final SessionListener listener = new SessionListener() {
        public void onNeedContent() { seen.add("needContent"); }
        public void onAdBreakStart() { seen.add("breakStart"); }
        public void onSessionEvent(PlayerEvents evt) { seen.add("ad"); player = evt; }
        public void onSessionEnd() { seen.add("end"); }
        public void onError() { seen.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn(0);
        // Every session created after this sends its requests to the test server.
        SessionFactory.setPulseHost(server.base());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns only once the first ad has been handed over, so player is set.
     */
    Session startSession() throws Exception {
        ContentMetadata content = new ContentMetadata();
        content.contentId = "movie-7";
        Session session = SessionFactory.createSession(content, null);
        session.start(listener);
        await(() -> seen.contains("ad"));
        return session;
    }

    @Test
    public void sessionPlaysPreRollMidRollAndEnds() throws Exception {
        Session session = startSession();
        // The first request goes to the distributor path and carries the content id as the s
        // parameter.
        assertTrue(server.received().get(0).startsWith("/proxy/distributor/v2?rt=vp_3.0&pf=and_"));
        assertTrue(server.received().get(0).contains("&s=movie-7"));
        assertEquals("[breakStart, ad]", seen.toString());
        player.onAdStart();
        player.onAdComplete();
        // Completing the pre-roll's only ad ends the break and asks for content.
        assertEquals("[breakStart, ad, needContent]", seen.toString());

        session.onContentStart();
        // No break is due at 10 seconds, so nothing is added.
        session.onPlaybackProgress(10);
        assertEquals(3, seen.size());
        session.onPlaybackProgress(31);
        // The mid-roll's wrapper found no ad: the break ends at once and its inventory is reported.
        assertEquals("[breakStart, ad, needContent, breakStart, needContent]", seen.toString());
        session.onContentStart();
        // Ending content makes end the last callback.
        session.onContentEnd();
        assertEquals("end", seen.get(seen.size() - 1));
        // Pixels may arrive after the calls return, so they are awaited rather than asserted at
        // once.
        await(() -> server.pixels().contains("/track/midroll-inventory")
                && server.pixels().contains("/track/content-start")
                && server.pixels().contains("/track/vast-empty-error?code=303"));
        session.end();
    }

    @Test
    public void playbackReportingFiresThePixels() throws Exception {
        startSession();
        // The click-through and first media file come from the ad the server served.
        assertEquals("https://advertiser.example/landing", player.getUrl().toString());
        assertEquals(server.base() + "/media/spot-720.mp4", player.getMediaFiles().get(0).url.toString());
        player.onAdStart();
        player.onAdProgress(6);
        player.onAdClickThrough();
        player.onAdComplete();
        // Every pixel expected for start, progress past 5 seconds, click and complete across the
        // ad, its wrapper and the hop; containsAll ignores their order.
        List<String> expected = Arrays.asList("/track/preroll-slot-start", "/track/wrapper-impression",
                "/track/preroll-hop-impression", "/track/creative-view", "/track/start", "/track/wrapper-start",
                "/track/progress-5s", "/track/first-quartile", "/track/click", "/track/midpoint",
                "/track/third-quartile", "/track/complete", "/track/preroll-hop-complete");
        await(() -> server.pixels().containsAll(expected) && server.pixels().stream().anyMatch(p -> p.startsWith("/track/time-spent?ms=")));
        List<String> pixels = server.pixels();
        // The impression pixel is sent with a digits-only cb value.
        assertTrue(pixels.stream().anyMatch(p -> p.matches("/track/impression\\?cb=\\d+")));
        // Nothing of the played ad was reported as an error.
        assertTrue(pixels.stream().noneMatch(p -> p.matches("/track/(error|wrapper-error|preroll-hop-error).*")));
        assertEquals("[breakStart, ad, needContent]", seen.toString());
    }

    @Test
    public void aFailedAdReportsItsErrorEverywhereAlongTheChain() throws Exception {
        startSession();
        // REQUEST_FAILED is reported as code 401 on the ad, its wrapper and the hop, and the
        // session still moves on to content.
        player.onAdError(PlaybackError.REQUEST_FAILED);
        assertEquals("[breakStart, ad, needContent]", seen.toString());
        await(() -> server.pixels().containsAll(Arrays.asList("/track/error?code=401",
                "/track/wrapper-error?code=401", "/track/preroll-hop-error?code=401")));
        // The ad never started, so no impression is sent.
        assertTrue(server.pixels().stream().noneMatch(p -> p.startsWith("/track/impression")));
    }

    @Test
    public void playerReportsAfterAnAdErrorAreTakenOnTheFailedAd() throws Exception {
        startSession();
        player.onAdStart();
        player.onAdError(PlaybackError.COULD_NOT_PLAY);
        // Reports after the error change nothing the listener sees.
        player.onAdProgress(6);
        player.onAdPause();
        assertEquals("[breakStart, ad, needContent]", seen.toString());
    }

    @Test
    public void endingTheSessionDuringAPreRollAsksForNoContent() throws Exception {
        // Ending while the pre-roll ad is out sends neither needContent nor end.
        startSession().end();
        assertEquals("[breakStart, ad]", seen.toString());
    }

    @Test
    public void aBreakWhoseAdFailsToResolveEnds() throws Exception {
        CreativeGroup g = group();
        // The slot's single ad points at an empty reply, so it cannot resolve to a playable ad.
        g.slots.get(0).adUnits.add(AdRequestTest.pod(new URL(server.base() + "/vast/empty")));
        AdBreak adBreak = new AdBreak(SessionFactory.SessionFactoryHolder.getInstance(), g);
        // Callbacks are set directly on the break, with no Session behind them.
        adBreak.session = new AdBreakCallbacks() {
            public void forwardEvent(PlayerEvents evt) { seen.add("ad"); }
            public void onAdBreakEnd() { seen.add("breakEnd"); }
            public void onAdBreakFailed() { seen.add("error"); }
        };
        adBreak.prepareAds();
        adBreak.start();
        await(() -> !seen.isEmpty());
        // The only callback is breakEnd: no ad is forwarded and the failure callback is not used.
        assertEquals("[breakEnd]", seen.toString());
    }

    /**
     * Builds a rule whose optional sub-conditions must also hold.
     */
    static ViewabilityRule rule(Condition.ConditionKind kind, float at, ViewabilityRule.ComparisonOperator op, Condition... sub) {
        ViewabilityRule r = new ViewabilityRule();
        r.type = kind;
        r.value = at;
        r.operator = op;
        r.subConditions = Arrays.asList(sub);
        return r;
    }

    /**
     * One slot with an empty ad list, plus the given criteria.
     */
    static CreativeGroup group(Condition... criteria) {
        AdSlot slot = new AdSlot();
        slot.adUnits = new ArrayList<>();
        CreativeGroup g = new CreativeGroup();
        g.slots = Arrays.asList(slot);
        g.criteria = Arrays.asList(criteria);
        return g;
    }

    @Test
    public void schedulerMatchesConditionsAndHandsOutEachBreakOnce() {
        DefaultCriterion post = new DefaultCriterion();
        post.type = Condition.ConditionKind.ON_CONTENT_END;
        post.subConditions = new ArrayList<>();
        VastAd response = new VastAd();
        // Three groups: at position 30, at position 60 or later once time reaches 5, and on
        // content end.
        response.groups = Arrays.asList(
                group(rule(Condition.ConditionKind.PLAYBACK_POSITION, 30, ViewabilityRule.ComparisonOperator.EQUALS)),
                group(rule(Condition.ConditionKind.PLAYBACK_POSITION, 60, ViewabilityRule.ComparisonOperator.GREATER_THAN_OR_EQUALS,
                        rule(Condition.ConditionKind.PLAYBACK_TIME, 5, ViewabilityRule.ComparisonOperator.GREATER_THAN_OR_EQUALS))),
                group(post));
        DefaultAdScheduler scheduler = new DefaultAdScheduler(SessionFactory.SessionFactoryHolder.getInstance());
        scheduler.updateSchedule(response);
        PlaybackState state = new PlaybackState();

        // No group is pre-content, so none is returned.
        assertNull(scheduler.getPreContentBreak(state));
        state.position = 29;
        assertNull(scheduler.getPlaybackBreak(state));
        state.position = 30.5f;
        // 30.5 still counts as equal to 30.
        assertNotNull(scheduler.getPlaybackBreak(state));
        assertNull("a break plays once", scheduler.getPlaybackBreak(state));
        state.position = 61;
        // Position 61 passes the outer rule, but time 0 fails the sub-rule.
        assertNull("sub-condition not met", scheduler.getPlaybackBreak(state));
        state.time = 5;
        assertNotNull(scheduler.getPlaybackBreak(state));
        // The post-content group is matched by its own getter.
        assertNotNull(scheduler.getPostContentBreak(state));
    }
}
