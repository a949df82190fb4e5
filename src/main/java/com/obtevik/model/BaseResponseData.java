/*
 * Jackson maps the shared reply fields into this class and drops unknown ones; code reads 0 when
 * the reply has no code field.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** Fields every server reply carries. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponseData implements Serializable {
    public int code;
    public String status;
    public String message;
    public String userid;
    public String country;
}
