/*
 * Jackson-annotated match details: start and end times as strings, web and mobile URLs, data
 * provider and URL, status URL.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchInfo {

	public String matchStartTime;
	public String matchEndTime;
	public String matchUrl;
	public String matchMobileUrl;
	public String matchDataProvider;
	public String matchDataUrl;
	public String statusUrl;
}
