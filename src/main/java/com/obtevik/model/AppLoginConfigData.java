/*
 * Login configuration read from JSON with type, medium and msisdn; Jackson skips any other fields
 * the reply carries.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppLoginConfigData implements Serializable {
    public String type;
    public String medium;
    public String msisdn;
}
