/*
 * Drives one linear ad through its playback lifecycle, turning player callbacks into tracking
 * calls and finally handing control back to the ad break. A call is accepted only in the states
 * that allow it. Start needs WAITING; progress, pause and completion need PLAYING; resume needs
 * PAUSED; click-through takes PLAYING or PAUSED; and errors take WAITING or PLAYING. Anything else
 * goes to logError, which ends the break. Progress reports fire percent or absolute progress URLs
 * once each and quartile events, unless the ad asks for server-side tracking, in which case
 * delegated progress is reported instead. The PlaybackTimer, paused and resumed with the ad,
 * supplies the time-spent value sent on completion, and completion or error clears the response
 * and asks the listener for the next ad.
 */
package com.ads.session;

import com.alritro.ads.AdError;
import com.alritro.ads.AdItem;
import com.alritro.ads.EventMap;
import com.alritro.ads.EventTracker;
import com.alritro.ads.InternalError;
import com.alritro.ads.LinearAd;
import com.alritro.ads.MediaFile;
import com.alritro.ads.ProgressEvent;
import com.alritro.ads.TrackingEvent;
import com.alritro.ads.TrackingKey;
import com.alritro.ads.TrackingPixel;
import com.alritro.ads.UrlGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

final class AdPlayer implements PlayerEvents {

    /**
     * These are plain int constants that start at 1 because logError picks its message with state
     * - 1.
     */
    final static class AdState {
        public static final int WAITING = 1,
                PLAYING = 2,
                PAUSED = 3,
                COMPLETED = 4;
        private static final int[] ALL_STATES = {WAITING, PLAYING, PAUSED, COMPLETED};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return ALL_STATES.clone();
        }

         protected AdState() {}
    }

    /**
     * The constructor never sets this. It must be assigned before any callback that completes,
     * fails or rejects a call, since those dereference it without a check.
     */
    AdBreakListener adBreakListener;
    SessionFactory factory;
    EventTracker tracker;
    AdItem adResponse;
    LinearAd ad;
    PlaybackTimer playbackTimer;
    int quartile; // records the last quartile seen, so that we don't repeat one
    int state; // See {@link AdState}

    protected AdPlayer(SessionFactory factory, AdItem adResponse) {
        this.factory = factory;
        this.tracker = factory.tracker;
        this.adResponse = adResponse;
        // Keeps the first creative as the fallback for currentAd once adResponse is cleared. The
        // cast throws ClassCastException if that creative is not a LinearAd.
        this.ad = (LinearAd) adResponse.creatives.get(0);
        this.playbackTimer = new PlaybackTimer();
        this.state = AdState.WAITING;
    }

    /**
     * Prefers the live first entry of the response over the copy taken at construction; once the
     * response is dropped, the copy is used.
     */
    final LinearAd currentAd() {
        if (adResponse != null && adResponse.creatives.get(0) != null) return (LinearAd) adResponse.creatives.get(0);
        return ad;
    }

    @Override
    public final URL getUrl() {
        return currentAd().clickThrough;
    }
    @Override
    public final List<MediaFile> getMediaFiles() {
        return Collections.unmodifiableList(currentAd().mediaFiles);
    }
    @Override
    public final void onAdStart() {
        if (state != AdState.WAITING) {
            logError("Did not expect ad to start playing ");
            return;
        }
        state = AdState.PLAYING;

        tracker.trackEvent(TrackingEvent.AD_IMPRESSION, adResponse);
        tracker.trackEvent(TrackingEvent.CREATIVE_VIEW, currentAd());
        tracker.trackEvent(TrackingEvent.CREATIVE_START, currentAd());
        // Resets quartile progress so that all of this ad's quartiles can fire.
        quartile = 0;

        playbackTimer.reset(); // Start the timer after information is fired
    }
    @Override
    public final void onAdComplete() {
        if (state != AdState.PLAYING) {
            logError("Did not expect ad to finish playing ");
            return;
        }

        LinearAd currentAd = currentAd();

        // Reporting progress at the ad's duration makes any unfired progress and quartile events
        // fire before completion.
        if (currentAd.duration > 0) {
            // Close enough to complete
            onAdProgress(currentAd.duration);
        }

        tracker.trackEvent(TrackingEvent.CREATIVE_COMPLETE, currentAd());

        // Moves the factory's shared cutoffTime forward to now when it is earlier; a later value
        // is left as is.
        Calendar now = Calendar.getInstance();
        if (factory.cutoffTime < now.getTimeInMillis()) {
            factory.cutoffTime = now.getTimeInMillis();
        }

        // Total playing time in milliseconds is the running span since the last start plus what
        // earlier pauses banked. Starting at 0, pausing at 4000, resuming at 10000 and completing
        // at 13000 gives 13000 - 10000 + 4000 = 7000.
        long elapsedMillis;
        if (playbackTimer.isRunning) {
            elapsedMillis = Calendar.getInstance().getTimeInMillis() - playbackTimer.startTime + playbackTimer.elapsedMillis;
        } else {
            elapsedMillis = playbackTimer.elapsedMillis;
        }
        float timeSpent = elapsedMillis;
        LinearAd completedAd = currentAd();
        // With server-side tracking the time-spent URLs are not fired; a delegated progress report
        // is sent instead.
        if (completedAd.ad.trackingOptions.has(TrackingEvent.SERVER_SIDE_TRACKING)) {
            tracker.trackDelegated(TrackingEvent.CREATIVE_PROGRESS, completedAd);
        } else {
            UrlGroup timeSpentUrls = completedAd.tracking.get(TrackingEvent.CREATIVE_TIME_SPENT);
            if (timeSpentUrls != null) {
                // Each time-spent URL has the literal or percent-encoded [c] macro replaced by the
                // whole milliseconds, so 7000.0 becomes 7000. A URL that turns malformed is
                // skipped and the others still fire.
                for (URL url : timeSpentUrls.allUrls()) {
                    URL reportUrl;
                    try {
                        // Replace the [c] macro with the time spent on the ad
                        reportUrl = new URL(url.toString().replaceAll("\\[c\\]|%5Bc%5D", String.valueOf((int) timeSpent)));
                    } catch (MalformedURLException e) {
                        continue;
                    }
                    new TrackingPixel(reportUrl, InternalError.VastError.INVALID_ERROR, tracker.listener);
                }
            }
        }

        // The response is cleared after tracking, so currentAd falls back to the copy held in ad.
        // A second completion call is then rejected by the state check.
        state = AdState.COMPLETED;
        adResponse = null; // Ad is not to be seen again

        adBreakListener.playNextAd();
    }
    @Override
    public final void onAdProgress(float position) {
        if (state != AdState.PLAYING) {
            logError("Did not expect ad to progress ");
            return;
        }

        LinearAd currentAd = currentAd();

        if (currentAd.ad.trackingOptions.has(TrackingEvent.SERVER_SIDE_TRACKING)) {
            tracker.trackDelegated(TrackingEvent.CREATIVE_PROGRESS, currentAd);
        } else {
            EventMap events = currentAd.tracking;
            // Only CREATIVE_PROGRESS keys are considered, and each one is cast to ProgressEvent,
            // so such keys must be ProgressEvent instances.
            for (TrackingKey key : events.map.keySet()) {
                if (key.event == TrackingEvent.CREATIVE_PROGRESS) {
                    UrlGroup urls = events.map.get(key);
                    if (!urls.fired) {
                        ProgressEvent progressEvent = (ProgressEvent) key;
                        boolean reached;
                        if (progressEvent.type == ProgressEvent.OffsetType.PERCENT) {
                            // Percent offsets need a known length; with duration 30, an offset
                            // of 50 is reached at position 15.
                            reached = currentAd.duration > 0.0F
                                    && position >= progressEvent.value / 100.0 * currentAd.duration;
                        } else {
                            // Absolute offsets are compared directly with position, so an offset
                            // of 5 fires once position reaches 5.
                            reached = position >= progressEvent.value;
                        }
                        if (reached) {
                            // The group is marked before firing, so it is sent at most once across
                            // all later progress calls.
                            urls.fired = true;
                            tracker.fireUrls(urls, InternalError.VastError.INVALID_ERROR, true);
                        }
                    }
                }
            }
        }

        final float duration = currentAd.duration;
        if (duration > 0) {
            // Only one branch runs per call, and each branch sets quartile to its own level. A
            // jump past several thresholds therefore skips the earlier ones. With duration 20, a
            // first report at 16 fires the third quartile and sets quartile to 3, after which the
            // midpoint and first quartile never fire.
            if (position >= 0.75 * duration && quartile < 3) {
                quartile = 3;
                tracker.trackEvent(TrackingEvent.CREATIVE_THIRD_QUARTILE, currentAd);

            } else if (position >= 0.50 * duration && quartile < 2) {
                quartile = 2;
                tracker.trackEvent(TrackingEvent.CREATIVE_MID_POINT, currentAd);

            } else if (position >= 0.25 * duration && quartile <= 0) {
                quartile = 1;
                tracker.trackEvent(TrackingEvent.CREATIVE_FIRST_QUARTILE, currentAd);
            }
        }
    }
    @Override
    public final void onAdPause() {
        if (state != AdState.PLAYING) {
            logError("Did not expect user ad pause ");
            return;
        }

        // Banks the running span into elapsedMillis and stops the timer, so time spent paused is
        // not counted by completion.
        if (playbackTimer.isRunning) {
            playbackTimer.elapsedMillis = Calendar.getInstance().getTimeInMillis() - playbackTimer.startTime + playbackTimer.elapsedMillis;
            playbackTimer.isRunning = false;
        }
        state = AdState.PAUSED;
        tracker.trackEvent(TrackingEvent.CREATIVE_PAUSE, currentAd());
    }
    @Override
    public final void onAdClickThrough() {
        if (state != AdState.PLAYING && state != AdState.PAUSED) {
            logError("Did not expect user click through ");
            return;
        }
        tracker.trackEvent(TrackingEvent.CREATIVE_CLICK_THROUGH, currentAd());
    }
    @Override
    public final void onAdResume() {
        if (state != AdState.PAUSED) {
            logError("Did not expect user ad resume ");
            return;
        }

        // Starts a new span without clearing elapsedMillis, so the time played before the pause is
        // kept.
        playbackTimer.startTimer();
        state = AdState.PLAYING;
        tracker.trackEvent(TrackingEvent.CREATIVE_RESUME, currentAd());
    }

    @Override
    public final void onAdError(PlaybackError error) {
        // A failure is accepted before or during playback but not while paused, and the state is
        // left unchanged.
        if (state != AdState.WAITING && state != AdState.PLAYING) {
            logError("Did not expect ad to fail ");
            return;
        }

        InternalError errorCode = null;

        // Maps each player failure to a media-file error code, which is reported with the current
        // creative.
        switch (error) {
            case REQUEST_FAILED:
                errorCode = InternalError.CREATIVE_MEDIA_FILE_NOT_FOUND;
                break;
            case NO_SUPPORTED_MEDIA_FILE:
                errorCode = InternalError.CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND;
                break;
            case REQUEST_TIMED_OUT:
                errorCode = InternalError.CREATIVE_MEDIA_FILE_TIMEOUT;
                break;
            case COULD_NOT_PLAY:
                errorCode = InternalError.CREATIVE_MEDIA_FILE_DISPLAY_ERROR;
                break;
        }
        tracker.trackError(errorCode, currentAd());

        // Dropping the response makes currentAd use the stored copy before the next ad is
        // requested.
        adResponse = null; // Skip the ad
        adBreakListener.playNextAd();
    }

    private void logError(String msg) {
        // Appends a phrase chosen by state - 1, so a progress call while WAITING reads "Did not
        // expect ad to progress while waiting for ad to start".
        msg+= new String[] {
                "while waiting for ad to start",
                "while ad is playing",
                "while ad is paused",
                "after ad completed"
        }[state - 1];

        new AdError(msg);
        // Any rejected call ends the whole ad break through the listener.
        adBreakListener.onBreakFinished();
    }
}
