/*
 * A card's video list and status; values starts empty, so a reply without it still yields an empty
 * list.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataVideos implements Serializable {
    public List<CardDataVideosItem> values = new ArrayList<CardDataVideosItem>();
    public String status;
}
