/*
 * Defines a closed set of tracking events as constants, each carrying flags that EventTracker
 * reads. oneShot makes sendEvent mark the event's URL group as fired, so a second strict send is
 * reported as DUPLICATE_TRACKING. userInitiated makes trackEvent on a creative also send
 * CREATIVE_INTERACTION. Each constant records itself in a name-keyed registry as it is built.
 */
package com.alritro.ads;

import java.util.HashMap;
import java.util.Map;

/** Event definitions */
public final class TrackingEvent {

	/**
	 * Must be declared above the constants, because static fields initialize in textual order and
	 * each constant's constructor puts itself into this map.
	 */
	private static final Map<String, TrackingEvent> registry = new HashMap<String, TrackingEvent>();
	/**
	 * Private, so only the constants below exist; a repeated identifier would replace the earlier
	 * registry entry.
	 */
	private TrackingEvent(String identifier, boolean isOneShot, boolean isUserInitiated) {
		registry.put(identifier, this);
		name = identifier;
		oneShot = isOneShot;
		userInitiated = isUserInitiated;
	}
	/** A safe identifier for the enumeration */
	final String name;
	/** Indicates whether the event can only be fired once */
	final boolean oneShot;
	/** True if the event may only be triggered in response to user interaction */
	final boolean userInitiated;

	/** Relevant to all tracked assets */
	public static final TrackingEvent SESSION_CONTENT_START = new TrackingEvent("SESSION_CONTENT_START", true, false);
	/**
	 * Error reporting on an AdItem, or on a Creative through its ad, is refused once that ad's
	 * event map contains AD_IMPRESSION.
	 */
	public static final TrackingEvent AD_IMPRESSION = new TrackingEvent("AD_IMPRESSION", true, false);
	public static final TrackingEvent CREATIVE_VIEW = new TrackingEvent("CREATIVE_VIEW", true, false);

	/** Timed events */
	public static final TrackingEvent CREATIVE_START = new TrackingEvent("CREATIVE_START", true, false);
	public static final TrackingEvent CREATIVE_FIRST_QUARTILE = new TrackingEvent("CREATIVE_FIRST_QUARTILE", true, false);
	/**
	 * Sending a progress event on a creative quietly backfills the earlier ones. For example,
	 * CREATIVE_MID_POINT also sends FIRST_QUARTILE and START, which fire only if they have not
	 * fired yet.
	 */
	public static final TrackingEvent CREATIVE_MID_POINT = new TrackingEvent("CREATIVE_MID_POINT", true, false);
	public static final TrackingEvent CREATIVE_THIRD_QUARTILE = new TrackingEvent("CREATIVE_THIRD_QUARTILE", true, false);
	public static final TrackingEvent CREATIVE_COMPLETE = new TrackingEvent("CREATIVE_COMPLETE", true, false);

	/** User interaction events */
	public static final TrackingEvent CREATIVE_CLICK_THROUGH = new TrackingEvent("CREATIVE_CLICK_THROUGH", false, true);
	/**
	 * Not one-shot, so the fired flag is never set and these events can be sent repeatedly.
	 */
	public static final TrackingEvent CREATIVE_MUTE = new TrackingEvent("CREATIVE_MUTE", false, true);
	public static final TrackingEvent CREATIVE_UNMUTE = new TrackingEvent("CREATIVE_UNMUTE", false, true);
	public static final TrackingEvent CREATIVE_PAUSE = new TrackingEvent("CREATIVE_PAUSE", false, true);
	public static final TrackingEvent CREATIVE_REWIND = new TrackingEvent("CREATIVE_REWIND", false, true);
	public static final TrackingEvent CREATIVE_RESUME = new TrackingEvent("CREATIVE_RESUME", false, true);
	public static final TrackingEvent CREATIVE_FULLSCREEN = new TrackingEvent("CREATIVE_FULLSCREEN", false, true);
	public static final TrackingEvent CREATIVE_EXIT_FULLSCREEN = new TrackingEvent("CREATIVE_EXIT_FULLSCREEN", false, true);
	public static final TrackingEvent CREATIVE_EXPAND = new TrackingEvent("CREATIVE_EXPAND", false, true);
	public static final TrackingEvent CREATIVE_COLLAPSE = new TrackingEvent("CREATIVE_COLLAPSE", false, true);
	public static final TrackingEvent CREATIVE_ACCEPT_INVITATION = new TrackingEvent("CREATIVE_ACCEPT_INVITATION", false, true);
	public static final TrackingEvent CREATIVE_CLOSE = new TrackingEvent("CREATIVE_CLOSE", false, true);
	public static final TrackingEvent CREATIVE_SKIP = new TrackingEvent("CREATIVE_SKIP", false, true);
	/** Custom events (i.e. not specified by any other constant) */
	static final TrackingEvent CUSTOM = new TrackingEvent("CUSTOM", false, false);

	/** Internal time tracking events */
	public static final TrackingEvent CREATIVE_TIME_SPENT = new TrackingEvent("CREATIVE_TIME_SPENT", false, false);
	public static final TrackingEvent CREATIVE_PROGRESS = new TrackingEvent("CREATIVE_PROGRESS", false, false);

	/** Internal -- should not be listened for */
	static final TrackingEvent CREATIVE_INTERACTION = new TrackingEvent("CREATIVE_INTERACTION", true, false);
	/**
	 * Sent quietly on the item's slot ahead of each AdItem event and each AdItem or Creative
	 * error. Being one-shot, it fires only the first time, and later quiet sends do nothing.
	 */
	static final TrackingEvent SLOT_START = new TrackingEvent("SLOT_START", true, false);
	/**
	 * One-shot. For a Creative, sendEvent reads the ERROR group from the creative's ad, and
	 * trackEvent refuses later events once the ad's event map contains ERROR.
	 */
	public static final TrackingEvent ERROR = new TrackingEvent("ERROR", true, false);
	/** Tracking option: the server sends this ad's pixels, the client only delegates */
	public static final TrackingEvent SERVER_SIDE_TRACKING = new TrackingEvent("SERVER_SIDE_TRACKING", false, false);
}
