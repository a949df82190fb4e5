package com.alritro.ads;

import java.net.URL;
import java.util.List;

/** Defines properties in relation to event tracking */
public final class TrackingConfig
{
	/** Target URL */
	URL url;
	/**
	 * Width and height, as sent with the session request.
	 */
	int width;
	int height;
	/**
	 * Bitrate, as sent with the session request.
	 */
	int bitrate;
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
