/*
 * One image entry of a card, with type, profile, link and resolution as strings; Jackson skips
 * other fields.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataImagesItem implements Serializable {
    public String type;
    public String profile;
    public String link;
    public String resolution;
}
