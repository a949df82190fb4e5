/*
 * Jackson-annotated package response: PackageDataResults entries, shared UI data, response headers
 * and a start index defaulting to 1.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageData extends BaseResponseData {

    public List<PackageDataResults> results = new ArrayList<PackageDataResults>();
    public CardDataPackagesUI ui;

	/**
	 * Immutable empty map by default, so replace it rather than add to it.
	 */
	public Map<String, String> responseHeaders = Collections.emptyMap();
	public int 	mStartIndex			= 1;
}
