/*
 * Jackson-annotated operator entry with a code, name and msisdnLength integer.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperatorsInfo  {
    public String code;
    public String name;
    public int msisdnLength;
}
