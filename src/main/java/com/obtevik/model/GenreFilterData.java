/*
 * Response wrapper whose results hold genre and language filter data, ignoring unknown JSON
 * properties.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenreFilterData extends BaseResponseData implements Serializable {

    public FilterResData results;
}
