package com.alritro.ads;

/** ReportListener delivers all notices including errors to client code. */
public interface ReportListener
{
	/** Called when an event is reported to the client. Interface should be implemented by client code in order to receive reports.
	 * @param report The reportable event
	 */
	void onReport(AdReport report);
}
