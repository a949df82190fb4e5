/*
 * Serializable Jackson-annotated pair of genre and language filter term groups, ignoring unknown
 * properties.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterResData implements Serializable{

	public GenresData genres;
    public Languages languages;
}
