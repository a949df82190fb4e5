package com.alritro.ads;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Information about a reportable event drawable from the {@link VastAd} request and management API.
 */
public final class AdReport
{
	/**
	 * This tells whether a report concerns an ad request, a session or a tracker.
	 */
	public enum ReportCategory {
		AD,
		SESSION,
		TRACKER
	}

	public enum ReportCode {
		NO_AD_RESPONSE,
		INVALID_ARGUMENT,
		INVALID_RESPONSE,
		GENERAL_ERROR,
		REQUEST_FAILED,
		REQUEST_TIMEOUT,
		REQUEST_CANCELED,
		WARNING,
		ILLEGAL_OPERATION
	}

	/** Category this report belongs to */
	private final ReportCategory category;
	/** Error code this report holds */
	private final ReportCode code;
	/** Error data provided by this report */
	private final AdError error;
	/** Context URLs attached to this report */
	List<URL> urls = new ArrayList<URL>();

	/** Custom String representation.
	 * @return A string containing the report details including if any, related URLs
	 */
	@Override
	public final String toString() {
		// The urls field can be null when the four-argument constructor receives null, so it is
		// checked before the size.
		if (urls != null && urls.size() > 0)
			return String.format("[%s/%s] %s %s", category.name(), code.name(), error.toString(), urls.toString());
		return String.format("[%s/%s] %s", category.name(), code.name(), error.toString());
	}

	/** Constructor for a report without contextual data
	 * @param category The category this report belongs to
	 * @param errorCode The ID of this report
	 * @param error The error held by this report
	 */
	AdReport(ReportCategory category, ReportCode errorCode, AdError error) {
		this.category = category;
		this.code = errorCode;
		this.error = error;
	}

	/** Constructor for a report including related URLs.
	 * @param category The category this report belongs to
	 * @param errorCode The ID of this report
	 * @param error The error held by this report
	 * @param context An observed collection of URLs for debugging. If provided, a copy shall be made 
	 */
	AdReport(ReportCategory category, ReportCode errorCode, AdError error, List<URL> context) {
		this.category = category;
		this.code = errorCode;
		this.error = error;
		// The list is copied so that later changes to the caller's list do not alter this report;
		// a null list stays null.
		this.urls = context != null ? new ArrayList<URL>(context) : context;
	}
}
