/*
 * Jackson-annotated response carrying CardData results, response headers and a start index
 * defaulting to 1.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardResponseData extends BaseResponseData {

	public List<CardData> results = new ArrayList<CardData>();
	/**
	 * The default is the immutable empty map, so assign a new map instead of adding entries.
	 */
	public Map<String, String> responseHeaders = Collections.emptyMap();
	public int 	mStartIndex			= 1;
	
}
