/*
 * Jackson-annotated operator entry with code, name and msisdnLength; the same fields as
 * OperatorsInfo.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperatorsListData {
    public String code;
    public String name;
    public int msisdnLength;

}
