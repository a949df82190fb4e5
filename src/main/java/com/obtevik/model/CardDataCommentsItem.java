/*
 * One comment with author name, text, timestamp and user id, all kept as the strings the server
 * sends; unknown fields are ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** One user comment on a content. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataCommentsItem implements Serializable {
    public String name;
    public String comment;
    public String timestamp;
    public String userId;
}
