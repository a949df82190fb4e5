/*
 * A title and message pair read from JSON, with unknown fields ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDataPackagesUI implements Serializable {
    public String title;
    public String message;
}
