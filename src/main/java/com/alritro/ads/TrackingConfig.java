package com.alritro.ads;

import java.net.URL;
import java.util.List;

/** Defines properties in relation to event tracking */
public final class TrackingConfig
{
	/** Target URL */
	URL url;
	/**
	 * Tracking counters and bit flags.
	 */
	int count;
	int index;
	/**
	 * The meaning of the flags is set by the code that consumes this config.
	 */
	int flags;
	/** List of allowed percentage-based time points */
	List<Float> percentages;
	/** List of allowed time points */
	public List<Float> timePoints;
	/** List of tracking time points */
	public enum TrackingPoint {
		ON_BEFORE_CONTENT,
		PLAYBACK_POSITION,
		ON_CONTENT_END,
		ON_PAUSE,
		PLAYBACK_TIME; 
	}
	/** List of allowed tracking time points */
	List<TrackingPoint> events;
}
