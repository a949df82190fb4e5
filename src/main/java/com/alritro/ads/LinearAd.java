package com.alritro.ads;

import java.net.URL;
import java.util.List;

/** A pre/mid/postroll spot embedded in a straightforward linear fashion in an ad break within content. */
public final class LinearAd extends Creative
{
	/**
	 * Skip policies for linear creatives.
	 */
	public enum SkipPolicy {
		/**
		 * NEVER blocks skipping, ALWAYS allows it, and AFTER_FIRST_COMPLETION allows it only after
		 * one full play.
		 */
		NEVER,
		ALWAYS,
		AFTER_FIRST_COMPLETION;
	}

	/** Indicates whether the ad may [not] be skipped */
	boolean skippable;
	/** Length of the linear asset in seconds */
	public float duration;
	/** Skip policy, stored as a SkipPolicy ordinal */
	int skipPolicy;
	/** Encoded asset(s) that can play within the provided dimensions  **/
	public List<MediaFile> mediaFiles;
	/** Total duration of the linear asset */
	long durationMillis;
	/** Dimensions of the linear asset */
	float width, height;
	/** Skip settings read from adInfo */
	float skipAfter, skipReset;
	/** Final clickthrough */
	public URL clickThrough;
}
