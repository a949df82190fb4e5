/*
 * Tests CardTracker.fetchCardDetails against the ServerTestBase server, together with the current
 * card that CardTracker keeps statically. fetch starts a lookup and polls the main looper until
 * the listener gets cached or online results or an error code. pointAtClosedPort then points
 * ApiUrls.host at a port where nothing listens. After that, fetches that reach the network end in
 * error code -300, while kept cards are still served from memory.
 */
package com.android.myplex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.myplex.data.CardTracker;
import com.android.obtevik.ApplicationController;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.ServerTestBase;
import com.obtevik.model.CardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;

/** CardTracker: details through the content detail request, the kept cards, the one listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardTrackerTest extends ServerTestBase {

    /** Listens as MainActivity does (cached / online / online error). */
    static class Listener implements CardTracker.ResultListener {
        /**
         * These stay null, or 0 for errorCode, until a callback arrives; fetch uses that to tell
         * whether anything came back.
         */
        List<CardData> online;
        List<CardData> cached;
        int errorCode;

        @Override
        public void onOnlineResults(List<CardData> cardDataList) {
            online = cardDataList;
        }

        @Override
        public void onCachedResults(List<CardData> cardDataList) {
            cached = cardDataList;
        }

        @Override
        public void onOnlineError(Throwable ex, int requestCode) {
            errorCode = requestCode;
        }
    }

    /**
     * Polls at most 500 rounds of 10 ms and returns even if nothing arrived, leaving every field
     * unset for the assertions to catch.
     */
    private static Listener fetch(String id, boolean refresh) {
        Listener listener = new Listener();
        new CardTracker().fetchCardDetails(id, refresh, listener);
        for (int i = 0; i < 500 && listener.online == null && listener.cached == null && listener.errorCode == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so that fetch needs no checked exception.
                throw new RuntimeException(e);
            }
        }
        return listener;
    }

    private static void pointAtClosedPort() throws Exception {
        // Port 0 picks a free port; closing the socket right after leaves nothing listening there,
        // so connections to it fail.
        ServerSocket socket = new ServerSocket(0);
        ApiUrls.host = "127.0.0.1:" + socket.getLocalPort();
        socket.close();
    }

    @Test
    public void fetchesDetailsOnlineThenGivesTheKeptCardUntilRefreshed() throws Exception {
        // The detail request needs a logged-in session.
        registerAndLogin("1712222222");
        Listener online = fetch("m3", false);
        // Nothing is kept for m3 yet, so the answer comes online and not from the cache.
        assertNull(online.cached);
        assertEquals("m3", online.online.get(0)._id);
        assertTrue(online.online.get(0).videos.values.get(0).link.endsWith("/videos/m3/index.m3u8"));

        pointAtClosedPort();
        // Without refresh the kept card comes back as a cached result even though the server is
        // unreachable.
        Listener kept = fetch("m3", false);
        assertEquals("m3", kept.cached.get(0)._id);
        assertNull(kept.online);
        // Refresh skips the kept card and goes to the network, which fails with -300.
        Listener refreshed = fetch("m3", true);
        assertNull(refreshed.cached);
        assertEquals(-300, refreshed.errorCode);
    }

    @Test
    public void currentCardIsKeptOnlyWhenValidAndDownloadStyleListenersGetTheSameResults() throws Exception {
        CardData programme = new CardData();
        programme._id = "p-kept";
        // setCurrentCard stores the very same object in lastCard.
        CardTracker.setCurrentCard(programme);
        assertSame(programme, CardTracker.lastCard);
        pointAtClosedPort();
        // without general info the kept card is not valid: it is fetched
        assertEquals(-300, fetch("p-kept", false).errorCode);

        // With general info present the kept card counts as valid and is given out without a
        // fetch.
        programme.generalInfo = new CardData.GeneralInfo();
        // Slot 0 gets the card delivered as an offline result and slot 1 the error code; an array
        // lets the anonymous listener write them.
        final Object[] got = new Object[2];
        // DownloadResultListener's names: onOfflineResults and onError
        CardTracker.ResultListener downloadStyle = new CardTracker.ResultListener() {
            @Override
            public void onOnlineResults(List<CardData> cardDataList) {
            }

            @Override
            public void onOfflineResults(List<CardData> cardDataList) {
                got[0] = cardDataList.get(0);
            }

            @Override
            public void onError(Throwable t, int result) {
                got[1] = result;
            }
        };
        // The kept card is delivered right away, so no polling is needed before the check.
        new CardTracker().fetchCardDetails("p-kept", false, downloadStyle);
        assertSame(programme, got[0]);
        // Refresh again goes to the closed port; the loop waits until the error code arrives.
        new CardTracker().fetchCardDetails("p-kept", true, downloadStyle);
        for (int i = 0; i < 500 && got[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(-300, got[1]);
    }

    @Test
    @Config(application = ApplicationController.class)
    public void playedTimeOfACardWithoutGeneralInfoIsSkipped() {
        // A null card and a card without general info must both be handled without throwing; the
        // test passes just by returning.
        AnalyticsTracker.trackPlayedVideoTime("play", "vod", null, 1, 60);
        AnalyticsTracker.trackPlayedVideoTimeByType("pause", new CardData(), 1, 60);
    }
}
