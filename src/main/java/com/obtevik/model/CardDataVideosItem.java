/*
 * One video entry with type, link, profile and format strings; unknown JSON fields are ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataVideosItem implements Serializable {
    public String type;
    public String link;
    public String profile;
    public String format;
}
