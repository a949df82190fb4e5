/*
 * Serializable Jackson-annotated operator group: a name, an integer country code and a list of
 * OperatorsListData entries, empty by default.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperatorData implements Serializable {

    public String name;
    public int countryCode;
    public List<OperatorsListData> operator = new ArrayList<OperatorsListData>();
}
