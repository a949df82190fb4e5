/*
 * Jackson-annotated response listing CardDataPackages results, which start as an empty list;
 * unknown JSON properties are ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MySubscribedPacksResponseData extends BaseResponseData {

	public List<CardDataPackages> results = new ArrayList<CardDataPackages>();
	
}
