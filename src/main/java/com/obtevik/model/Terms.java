/*
 * Jackson-bound pair of a term and its human-readable text, ignoring unknown JSON fields.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Terms implements Serializable {
    public String term;
    public String humanReadable;
}
