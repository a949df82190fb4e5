/*
 * Wraps a list of image entries; the list starts empty, so it is not null when the JSON leaves
 * values out.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataOttImages implements Serializable {
    public List<CardDataImagesItem> values = new ArrayList<CardDataImagesItem>();
}
