/*
 * Runs one content session as a state machine between the app's content and its ad breaks. The
 * constructor sends the session request at once. start either waits for the answer or calls
 * requestNextBreak, and the answer calls it instead if start came first. Content calls check
 * SessionState before acting; onPlaybackProgress and onContentEnd ask the scheduler for a break,
 * and playBreak links that break back through the AdBreakCallbacks methods. contentPhase decides
 * whether a finished break returns to content or ends the session, and a call in the wrong state
 * goes to fail, which reports to the listener.
 */
package com.ads.session;

import com.alritro.ads.AdError;
import com.alritro.ads.AdRequestManager;
import com.alritro.ads.ContentMetadata;
import com.alritro.ads.EventTracker;
import com.alritro.ads.SessionRequest;
import com.alritro.ads.TrackingConfig;
import com.alritro.ads.TrackingEvent;
import com.alritro.ads.VastAd;

final class ManagedSession implements Session, AdBreakCallbacks {
  SessionListener listener;
  SessionFactory factory;
  /**
   * The factory's request client, used in the constructor to ask for the session.
   */
  SessionRequest client;
  /**
   * Moves only forward, from PRE_CONTENT to PLAYING to POST_CONTENT.
   */
  int contentPhase;
  SessionState state;
  PlaybackState playbackState;
  EventTracker tracker;
  VastAd response;
  AdScheduler scheduler;
  /**
   * Non-null while the session request is outstanding; start waits only then.
   */
  AdRequestManager pendingRequest;
  /**
   * The break now playing, linked to this session by playBreak.
   */
  AdBreak currentBreak;
  /**
   * A single instance handed to abort, so onError can recognise the cancellation by identity and
   * ignore it.
   */
  final AdError cancelledError;

  private static final class ContentPhase {
    public static final int PRE_CONTENT = 1;
    public static final int PLAYING = 2;
    public static final int POST_CONTENT = 3;
    private static final int[] all = { PRE_CONTENT, PLAYING, POST_CONTENT };

    protected ContentPhase() {
    }
  }

  private enum SessionState
  {
    ManagedSessionStateBeforeStart, 
    ManagedSessionStateWaiting, 
    ManagedSessionStateBeforeContentPlayback, 
    ManagedSessionStateDuringContentPlayback, 
    ManagedSessionStateDuringAdBreak, 
    ManagedSessionStateDone;
  }

  protected ManagedSession(SessionFactory factory,
                           ContentMetadata contentMetadata,
                           TrackingConfig trackingConfig,
                           AdScheduler scheduler) {
    this.state = SessionState.ManagedSessionStateBeforeStart;
    this.contentPhase = ContentPhase.PRE_CONTENT;

    this.factory = factory;
    this.client = factory.pulseClient;
    this.tracker = factory.tracker;
    this.playbackState = new PlaybackState();
    this.scheduler = scheduler;
    this.cancelledError = new AdError("SessionCancelled");

    this.state = SessionState.ManagedSessionStateBeforeStart;
    this.response = null;

    // Sent before start, so the answer may come before or after it.
    this.pendingRequest = this.client.request(contentMetadata, trackingConfig,
      new SessionRequest.ResultListener() {
        public final void onSession(VastAd response) {
          // Cleared first, so a later start goes straight to requestNextBreak instead of waiting.
          pendingRequest = null;
          ManagedSession.this.response = response;
          scheduler.updateSchedule(response);
          if (state == SessionState.ManagedSessionStateWaiting)
            requestNextBreak();
        }

        public final void onError(AdError error) {
          if (error == cancelledError)
            return;
          // Other errors leave response null, so requestNextBreak goes straight to content without
          // ads.
          pendingRequest = null;
          if (state == SessionState.ManagedSessionStateWaiting)
            requestNextBreak();
        }
      }
    );
  }

  final void requestNextBreak()
  {
    AdBreak nextBreak = null;

    if (this.response != null)
    {
      // The timestamp is set from the factory's cutoff before every scheduler lookup.
      this.playbackState.timestamp = this.factory.cutoffTime;

      if ((nextBreak = this.scheduler.getPreContentBreak(this.playbackState)) != null)
        playBreak(nextBreak);
      else
        playContent();
    } else {
      playContent();
    }
  }

  public final void start(SessionListener listener)
  {
    // Stored before the state check so fail can reach this listener.
    this.listener = listener;
    if (this.state != SessionState.ManagedSessionStateBeforeStart) {
      fail("Did not expect to session start after session has already started.");
    } else if (this.pendingRequest != null)
    {
      this.state = SessionState.ManagedSessionStateWaiting;
    }
    else
    {
      requestNextBreak();
    }
  }

  public final void end() {
    this.listener = null;

    if (this.currentBreak != null)
    {
      AdBreak currentBreak = this.currentBreak;
      // Unlinks the break and its player from this session before dropping the break.
      currentBreak.session = null;
      AdPlayer breakAd = currentBreak.currentAd;
      breakAd.adBreakListener = null;

      // Close is tracked only for a player that has a response and is still playing.
      if ((breakAd.adResponse != null) && (breakAd.state == AdPlayer.AdState.PLAYING)) {
        breakAd.tracker.trackEvent(TrackingEvent.CREATIVE_CLOSE, breakAd.currentAd());
      }

      // The break ends here without going on into content: the session is over.
      this.currentBreak = null;
    }

    if (this.pendingRequest != null) {
      this.pendingRequest.abort(this.cancelledError);
    }
    this.state = SessionState.ManagedSessionStateDone;
  }

  public final void onContentStart() {
    if (this.state != SessionState.ManagedSessionStateBeforeContentPlayback) {
      fail("Did not expect content to start playing ");
    } else {
      this.state = SessionState.ManagedSessionStateDuringContentPlayback;
      // Only the first content start is tracked; after a mid-roll break, contentPhase is already
      // PLAYING.
      if (this.contentPhase == ContentPhase.PRE_CONTENT) {
        this.tracker.trackEvent(TrackingEvent.SESSION_CONTENT_START, this.response);

        this.contentPhase = ContentPhase.PLAYING;
      }
    }
  }

  public final void onContentEnd()
  {
    if (this.state != SessionState.ManagedSessionStateDuringContentPlayback) {
      fail("Did not expect content to finish playing ");
    } else {
      // Set before the lookup so that, when the post-roll break ends, onAdBreakEnd calls finish
      // rather than playContent.
      this.contentPhase = ContentPhase.POST_CONTENT;

      this.playbackState.timestamp = this.factory.cutoffTime;
      AdBreak postContentBreak = this.scheduler.getPostContentBreak(this.playbackState);

      if (postContentBreak != null)
        playBreak(postContentBreak);
      else
        finish();
    }
  }

  public final void onPlaybackProgress(float time)
  {
    if (this.state != SessionState.ManagedSessionStateDuringContentPlayback) {
      fail("Did not expect content to progress ");
    } else {
      this.playbackState.position = time;
      this.playbackState.timestamp = this.factory.cutoffTime;

      // Every progress report can start a mid-roll; with no match, content just keeps playing.
      AdBreak playbackBreak = this.scheduler.getPlaybackBreak(this.playbackState);

      if (playbackBreak != null)
        playBreak(playbackBreak);
    }
  }

  public final void forwardEvent(PlayerEvents callbacks)
  {
    this.listener.onSessionEvent(callbacks);
  }

  public final void onAdBreakEnd()
  {
    this.currentBreak = null;

    // Back to content unless content has already ended.
    if (this.contentPhase != ContentPhase.POST_CONTENT)
      playContent();
    else
      finish();
  }

  public final void onAdBreakFailed()
  {
    this.listener.onError();
  }

  private void playBreak(AdBreak adBreak) {
    // State and session link are set before start, because start can end an empty break at once
    // through onAdBreakEnd, which then sets the next state. The listener also hears onAdBreakStart
    // before any ad event.
    this.state = SessionState.ManagedSessionStateDuringAdBreak;
    this.currentBreak = adBreak;
    this.currentBreak.session = this;
    this.currentBreak.prepareAds();
    this.listener.onAdBreakStart();
    this.currentBreak.start();
  }

  private void playContent() {
    this.state = SessionState.ManagedSessionStateBeforeContentPlayback;
    // The session then waits in BeforeContentPlayback for onContentStart.
    this.listener.onNeedContent();
  }

  private void finish() {
    this.state = SessionState.ManagedSessionStateDone;
    this.listener.onSessionEnd();
  }

  private void fail(String message) {
    String statusDescription = message;

    // Appends where the call came in; the message's trailing space gives, for example, "Did not
    // expect content to start playing while content is playing".
    switch (this.state)
    {
      case ManagedSessionStateBeforeStart:
        statusDescription = statusDescription + "before starting a content session";

        break;
      case ManagedSessionStateWaiting:
        statusDescription = statusDescription + "while waiting for the session response from the server";

        break;
      case ManagedSessionStateBeforeContentPlayback:
        statusDescription = statusDescription + "while waiting for content to start";

        break;
      case ManagedSessionStateDuringContentPlayback:
        statusDescription = statusDescription + "while content is playing";

        break;
      case ManagedSessionStateDuringAdBreak:
        statusDescription = statusDescription + "while inside an ad break";

        break;
      case ManagedSessionStateDone:
        statusDescription = statusDescription + "after session completed";

        break;
      default:
        statusDescription = statusDescription + this.state;
    }

    new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.LEGACY, statusDescription);
    this.listener.onError();
  }
}
