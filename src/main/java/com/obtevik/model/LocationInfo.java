/*
 * Serializable Jackson-annotated location with area, country and postal code strings, ignoring
 * unknown JSON properties.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationInfo implements Serializable {
		public String area;
	    public String country;
	    public String postalCode;
}
