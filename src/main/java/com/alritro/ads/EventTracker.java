package com.alritro.ads;

import java.net.URL;

/** Handles all tracking including errors and custom events */
public final class EventTracker
{
	/** Dispatcher which delivers all reports of this tracker */
	public EventDispatcher listener;

	public EventTracker() { listener = new EventDispatcher(); }

	/** Report the occurrence of a reportable error event.
	 * @param internalError The occurring internal error
	 * @param trackable A trackable object to report on
	 */
	public final void trackError(InternalError internalError, Trackable trackable)
	{
		// Only certain error and trackable pairings map to a VAST code; every other pairing is
		// reported as unsupported.
		InternalError.VastError error = internalError.toVastError(trackable);
		if (error == InternalError.VastError.INVALID_ERROR) {
			AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.UNSUPPORTED_TYPE, String.format("Error type %s not supported for %s.", internalError.name(), trackable.getClass().getSimpleName()));
			listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.INVALID_ARGUMENT, err));
		} else {
			EventMap events = trackable.getEvents();
			if(trackable instanceof AdItem) {
				AdItem ad = (AdItem)trackable;
				// An item must be ready and placed before errors or events are tracked on it.
				if(ad.ready && ad.placement != AdItem.Placement.UNKNOWN) {
					// After an impression, errors are rejected instead of being sent.
					if(events.contains(TrackingEvent.AD_IMPRESSION)) {
						reportErrorAfterImpression();
					} else {
						trackSlotStart(ad);
						// SLOT_START fires quietly first, so the error follows a slot start that
						// is recorded only once.
						sendEvent(TrackingEvent.ERROR, trackable, error, true);
					}
				} else {
					reportNotReady();
				}
			} else if(trackable instanceof Creative) {
				Creative ctv = (Creative)trackable;
				AdItem ad = ctv.ad;
				// A creative's errors are checked against its ad's impression state; readiness is
				// not checked here.
				EventMap adTrackers = ad.events;
				if(adTrackers.contains(TrackingEvent.AD_IMPRESSION)) {
					reportErrorAfterImpression();
				} else {
					trackSlotStart(ad);
					sendEvent(TrackingEvent.ERROR, trackable, error, true);
				}
			} else {
				reportInvalidTrackable();
			}
		}
	}

	/** Trigger an event on a valid trackable.
	 * @param event The event to trigger
	 * @param trackable A trackable object to report on
	 */
	public final void trackEvent(TrackingEvent event, Trackable trackable)
	{
		// Events on a VastAd skip all readiness and error-state checks.
		if(trackable instanceof VastAd) {
			trackStrict(event, trackable);
			return;
		} else if(trackable instanceof AdItem) {
			AdItem ad = (AdItem)trackable;
			if(ad.ready && ad.placement != AdItem.Placement.UNKNOWN) {
				// Once ERROR has a URL group, all later events on this item are rejected.
				if(trackable.getEvents().contains(TrackingEvent.ERROR)) {
					reportAfterError(event, trackable);
				} else {
					trackSlotStart(ad);
					trackStrict(event, trackable);
				}
			} else {
				reportNotReady();
			}
		} else if(trackable instanceof Creative) {
			AdItem ad = ((Creative)trackable).ad;
			if(ad.events.contains(TrackingEvent.ERROR)) {
				reportAfterError(event, trackable);
			} else {
				// User-initiated events also fire the one-shot CREATIVE_INTERACTION.
				if(event.userInitiated)
					trackQuiet(TrackingEvent.CREATIVE_INTERACTION, trackable);
				trackStrict(event, trackable);
				// Also fire all earlier progress events
				if(event == TrackingEvent.CREATIVE_COMPLETE) {
					trackQuiet(TrackingEvent.CREATIVE_THIRD_QUARTILE, trackable);
					trackQuiet(TrackingEvent.CREATIVE_MID_POINT, trackable);
					trackQuiet(TrackingEvent.CREATIVE_FIRST_QUARTILE, trackable);
					trackQuiet(TrackingEvent.CREATIVE_START, trackable);
				} else if(event == TrackingEvent.CREATIVE_THIRD_QUARTILE) {
					trackQuiet(TrackingEvent.CREATIVE_MID_POINT, trackable);
					trackQuiet(TrackingEvent.CREATIVE_FIRST_QUARTILE, trackable);
					trackQuiet(TrackingEvent.CREATIVE_START, trackable);
				} else if(event == TrackingEvent.CREATIVE_MID_POINT) {
					trackQuiet(TrackingEvent.CREATIVE_FIRST_QUARTILE, trackable);
					trackQuiet(TrackingEvent.CREATIVE_START, trackable);
				} else if(event == TrackingEvent.CREATIVE_FIRST_QUARTILE) {
					trackQuiet(TrackingEvent.CREATIVE_START, trackable);
				}
			}
		} else {
			reportInvalidTrackable();
		}
	}

	private void trackSlotStart(AdItem ad) {
		trackQuiet(TrackingEvent.SLOT_START, ad.slot);
	}

	public final void fireUrls(UrlGroup g, InternalError.VastError err, boolean track) {
		for(URL u : g.allUrls()) {
			// When track is false, pixel failures are not reported to the listener.
			if(!track)
				new TrackingPixel(u, err, null);
			else
				new TrackingPixel(u, err, listener);
		}
	}

	/** Sends the given event, reporting to the client if the event was previously reported. */
	private void trackStrict(TrackingEvent event, Trackable trackable) {
		sendEvent(event, trackable, InternalError.VastError.INVALID_ERROR, true);
	}

	/** Sends the given event without reporting repeated events to the client. */
	private void trackQuiet(TrackingEvent event, Trackable trackable) {
		sendEvent(event, trackable, InternalError.VastError.INVALID_ERROR, false);
	}

	/** Fires all events on the trackable object and alerts the client if an event is fired more than once.
	 * @param event The event to fire
	 * @param trackable The trackable object to fire on
	 * @param errorCode The internal error, if {@code event} is {@code TrackingEvent.ERROR}
	 * @param track Set to true if client tracking is done, else only fires events.
	 * */
	private void sendEvent(TrackingEvent event, Trackable trackable, InternalError.VastError errorCode, boolean track) {
		// Errors on a creative are sent through its ad; one-shot events are sent only once
		UrlGroup g = (event == TrackingEvent.ERROR && trackable instanceof Creative) ? ((Creative)trackable).ad.getEvents().get(event) : trackable.getEvents().get(event);
		if(g != null) {
			// For one-shot events, fired marks the group as already fired. Repeatable events
			// never set it, so they fire every time.
			if(!g.fired) {
				if(event.oneShot)
					g.fired = true;
				fireUrls(g, errorCode, track);
			} else {
				// Quiet sends drop duplicates silently, which makes the back-filled milestones
				// harmless to repeat.
				if (track) {
					AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.DUPLICATE_TRACKING, String.format("Cannot track event %s more than once on %s.", event.name, trackable.getClass().getSimpleName()));
					listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.ILLEGAL_OPERATION, err));
				}
			}
		}
	}

	/** Server-side tracking: the server sends the event's pixels, so its URL groups are only marked as sent.
	 * @param event The event the server tracks
	 * @param ad The creative it is tracked on
	 */
	public final void trackDelegated(TrackingEvent event, LinearAd ad) {
		for (java.util.Map.Entry<TrackingKey, UrlGroup> e : ad.getEvents().map.entrySet())
			if (e.getKey().event == event)
				e.getValue().fired = true;
	}

	/** Reports an error on an unsupported trackable type */
	private void reportInvalidTrackable() {
		AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.INVALID_TRACKABLE, "Not a valid trackable object");
		listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.INVALID_ARGUMENT, err));
	}
	/** Reports an error on an ad that is not ready for tracking events */
	private void reportNotReady() {
		AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.NOT_READY, "Cannot track events or reports errors on an ad that is not ready.");
		listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.ILLEGAL_OPERATION, err));
	}

	/** Reports an error on attempting to track after an error is reported */
	public final void reportAfterError(TrackingEvent event, Trackable trackable) {
		AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.TRACK_AFTER_ERROR, String.format("Cannot track event %s on %s after an error has been reported.", event.name, trackable.getClass().getSimpleName()));
		listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.ILLEGAL_OPERATION, err));
	}

	/** Reports an error on reporting an error on an ad that has been seen */
	private void reportErrorAfterImpression() {
		AdError err = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.ERROR_AFTER_IMPRESSION, "Cannot report error on Ad after tracking AD_IMPRESSION.");
		listener.dispatch(new AdReport(AdReport.ReportCategory.TRACKER, AdReport.ReportCode.ILLEGAL_OPERATION, err));
	}
}
